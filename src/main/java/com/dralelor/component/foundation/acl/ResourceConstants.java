package com.dralelor.component.foundation.acl;

/**
 * This interface defines global constants for resource paths.
 */

public interface ResourceConstants
{

    /**
     * The control characters to separate the paths elements.
     */
    String ResourcePathDelimiter = "/";	

    /**
     * The wildcard character used for path elements.
     */
    String ResourcePathWildCard = "*"; 

    /** 
     * Replacement for null or empty path elements/paths.
     */
    String ResourcePathEmpty = "-";

    /**
     * Possible permission classes.
     * Permissions in the same class can 'override' each other.
     */
    enum ResourceClass
    {
    	OBJECT,			// used for business object related resources
    	BUSINESSMGR		// used for businessmanager permissions
	}
    
    /**
     * Possible Permission types.
     */
    enum PermissionType 
	{
    	/**
    	 * The string value feeds toString and intValue, so it must stay a parseable integer.
    	 */
    	BUSINESSMGR("2"),	// used for business mgr legacy permissions
		FUNCTIONAL("100");	// used for functional permissions
    	
    	private final String value;
    	
    	PermissionType(String value) {this.value = value;}

    	@Override
    	public String toString() 
    	{
    		return value;
    	}
    	
    	public int intValue() 
    	{
    		// Parses the stored string on every call; a non-numeric value would throw
    		// NumberFormatException.
    		return Integer.valueOf(value);
    	}
    	
    	/**
    	 * Matches constant names, not the numeric values returned by toString, and returns null
    	 * for anything else, including null input.
    	 */
    	public static PermissionType fromString(String str) 
    	{
    		if ("BUSINESSMGR".equals(str)) return BUSINESSMGR;
    		if ("FUNCTIONAL".equals(str)) return FUNCTIONAL;
    		return null;
    	}
    }
}
