package com.dralelor.beehive.core.internal.user;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents the password history of a user
 * Helper class to process the password history list of a user
 */
public class PasswordHistory
{
	
	private static final String HISTORY_DELIMITER = ",";

	/**
	 * Entries are stored newest first.
	 */
	List<String> history;
	int historyLength;

	
	public static class UnsupportedCharacterException extends Exception
	{
		private static final long serialVersionUID = -6555175008733785676L;
		public UnsupportedCharacterException(String message)
		{
			super(message);
		}
	}

	/**
	 * Converts the string to a list of at most maxNr entries, skipping empty ones
	 * 
	 * @param string The history string
	 * @param maxNr The maximum number of entries to read
	 */
    private static List<String> stringToPasswordList(String string, int maxNr)
    {
    	List<String> list = new LinkedList<String>();
    	
    	if (string == null)
    	{
    		return list;
    	}
    	
    	String[] pwds = string.split(HISTORY_DELIMITER);
    	// Parsing stops after maxNr split parts; a blank part still counts toward that limit. For
    	// example, "a,,b" with maxNr 2 yields only [a].
    	for (int i=0; (i < pwds.length && i < maxNr); i++)
    	{
    		String pwd = pwds[i].trim();
    		if (! "".equals(pwd))
    		{
    			list.add(pwd);
    		}
    	}
    	
    	return list;
	}

	/**
     * Constructor for password history.
     * If an empty string is passed to historyString, an empty password history is created
     * 
     * @param historyString
     * @param maxLength
     */
    public PasswordHistory(String historyString, int maxLength)
    {
    	history = stringToPasswordList(historyString, maxLength);
    	// A negative maxLength is treated as 0, which makes containsPassword always false and
    	// toString empty.
    	historyLength = (maxLength < 0) ? 0 : maxLength;
    }
    
    /**
     * get the history string
     * 
     * @return The history string
     */
    public String getHistoryString()
    {
    	return toString();
    }
    
    /**
     * add a password to the internal list
     * 
     * @param encryptedPassword
     * @throws UnsupportedCharacterException
     */
    public void addNewPassword(String encryptedPassword) throws UnsupportedCharacterException
    {
    	if (encryptedPassword == null)
    	{
    		return;
    	}
    	
    	// The delimiter is rejected because a cipher containing a comma would split into two
    	// entries when the history is read back.
    	if (encryptedPassword.indexOf(HISTORY_DELIMITER) >= 0)
    	{
    		throw new UnsupportedCharacterException("Password cipher '" + encryptedPassword + "' can't contain delimiter '" + HISTORY_DELIMITER + "'.");
    	}
    	// The list itself is not trimmed here; entries beyond historyLength are only dropped when
    	// the history is checked or serialized.
    	history.add(0, encryptedPassword);
    }
    
    /**
     * Investigates the history and finds out if the plain text password has been used,
     * validating it against each stored entry with the given encrypter.
     * 
     * @param plainTextPassword
     * @param login
     * @param encrypter
     * @return true if the password was already part of the history
     */
    public boolean containsPassword(String plainTextPassword, String login, PasswordEncrypter encrypter)
    {

    	Iterator it = history.iterator();
    	// Only the newest historyLength entries are checked against the password.
    	for (int i=0; it.hasNext() && i < historyLength; i++)
    	{
    		String encryptedPassword = (String)it.next();
    		if (encrypter.isPasswordValid(login, plainTextPassword, encryptedPassword))
    		{
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Converts the password history to its string representation
     * 
     * @return The password history.
     */
    public String toString()
    {
    	StringBuilder histStr = new StringBuilder(100);
    	Iterator it = history.iterator();
    	// Serialization keeps only the newest historyLength entries. For example, with length 2
    	// and [c,b,a], the result is "c,b".
    	for (int i = 0; it.hasNext() && i < historyLength; i++)
    	{
    		String pwd = (String) it.next();
    		if (histStr.length() > 0)
    		{
    			histStr.append(HISTORY_DELIMITER);
    		}
    		histStr.append(pwd);
    	}
    	return histStr.toString();
    }
    
}
