package com.dralelor.beehive.core.internal.url.mapper;

/**
 * <p>
 * <code>MappingOptions</code> holds the options of a configured URL mapping.
 * </p>
 */
public class MappingOptions 
{
	/**
	 * 0 = case sensitive, 1 = insensitive ("i" option), 2 = insensitive including query string
	 * parameters ("I" option).
	 */
	private int caseMode = 0;
	/**
	 * Stays null unless the "ie" option set it.
	 */
	private String characterEncoding = null;

	MappingOptions()
	{
	}

	/**	
	 * Handle input encoding for parsing url entries
	 */
	public String getCharacterEncoding()
	{
		return characterEncoding;
	}
	public void setCharacterEncoding(String characterEncoding)
	{
		this.characterEncoding = characterEncoding;
	}
	
	/**	
	 * If mode is: sensitive -> doesn't ignore case
     * If mode is: insensitive -> ignores case
	 */	
	public int getCaseMode()
	{
		return caseMode;
	}
	public void setCaseMode(final int mode)
	{
		caseMode = mode;
	}
	
}
