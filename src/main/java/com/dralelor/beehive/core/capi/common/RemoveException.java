/*
 * Unchecked exception signalling that removing an entity failed, built empty, from a message, or
 * wrapping another exception.
 */
package com.dralelor.beehive.core.capi.common;

/**
 * Indicates failure in removing an entity.
 */
public class RemoveException extends RuntimeException
{
	private static final long serialVersionUID = 1946412097L;

    public RemoveException() {
    	super();    	    	
    }
    
    public RemoveException(String msg ) {
    	super( msg );    	
    }
        
    public RemoveException(Exception e) {
    	super(e);
    }

}
