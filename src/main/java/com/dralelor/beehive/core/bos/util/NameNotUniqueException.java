package com.dralelor.beehive.core.bos.util;

/**
 *  Signals a name uniqueness violation due to not reusable objects temporarily
 */
public class NameNotUniqueException extends Exception  {
	// array of UUIDs of currently non-reusable objects with duplicate names
	public String[] uuids = null;
	// the actual exception text that will be shown.
	public String message = null;

	/* public constructor to be instantiated with no UUID */
	public NameNotUniqueException(){
		super();
		message = "";
		// The UUID array starts empty, so getUUIDs never returns null from this constructor.
		uuids = new String[0];
	}

	/* public constructor to be instantiated with a message and no UUID */
	public NameNotUniqueException(String aMessage){
		super();
		message = aMessage;
		uuids = new String[0];
	}

	/* public constructor to be instantiated with an UUID array */
	public NameNotUniqueException(String[] uuidArray){
		super();
		message = "";
		// The array is kept as passed, not copied, so a null array stays null.
		uuids = uuidArray;
	}

	/** return the message of the exception in text form */
	@Override
	public String getMessage(){
		// Returns the message field, which never holds the text given to super.
		return message;
	}
	
	/** return an array of UUIDs that each specify a non-reusable object that stole the name */
	public String[] getUUIDs(){
		return uuids;
	}
}
