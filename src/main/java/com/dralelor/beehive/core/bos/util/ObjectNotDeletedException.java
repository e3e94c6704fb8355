package com.dralelor.beehive.core.bos.util;

/**
 *  Signals a deletion problem due to dependent non deleted objects
 */
public class ObjectNotDeletedException extends Exception  {
	// description of the problem
	public String message = null;
	
	// UUIDs of currently non-deleted, but deletable objects
	public String[] uuids = null;

	/* public constructor to be instantiated without message-text */
	public ObjectNotDeletedException(){
		super();
		// The uuids field stays null here.
		message = "";
	}

	/* public constructor to be instantiated with message-text */
	public ObjectNotDeletedException(String aMessage){
		super();
		message = aMessage;
	}
	
	/* public constructor to be instantiated with an UUID array */
	public ObjectNotDeletedException(String[] uuidArray){
		super(); 
		// The message field stays null here.
		uuids = uuidArray;
	}
	
	// Returns the message, null if only UUIDs were given
	@Override
	public String getMessage(){
		return message;
	}
	
	// Returns the UUIDs, null if none were given
	public String[] getUUIDs(){
		return uuids;
	}
	
	
	/**
	 * Fixed serial number so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1946412097L;
}
