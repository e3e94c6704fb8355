package com.dralelor.beehive.core.internal.url;

/**
 * Enumeration of URL locale mapping types.
 *
 */
public enum URLLocaleMappingTypeEnum
{
	/** No locale handling from mapping setting. */
    NO_LOCALE_URL_HANDLING(0, "None", "none"),
    
    /** Locale is detected from host name. */
    LOCALE_FROM_HOST(1, "Host Name", "host"),
    
    /** Locale is detected from GET parameter. */
    LOCALE_AS_URL_PARAMETER(2, "URL Parameter", "parameter"),
    
    /** Locale is detected from the path postfix. */
    LOCALE_IN_PATH(3, "Path", "path");
    
    /**
     * The type codes 0 to 3 match the integer stored in URLLocaleMappingPO.type, whose default is
     * 0, that is NO_LOCALE_URL_HANDLING.
     */
    private int typeCode;
    
    private String name;

	private String impexName;
	
	/**
	 * Constructor for locale mapping type
	 * 
	 * @param typeCode int unique code for locale matching type
	 * @param name display name, associated with type
	 * @param impexName name used for impex data import/export
	 * 
	 * @see URLLocaleMappingTypeEnum#NO_LOCALE_URL_HANDLING
	 * @see URLLocaleMappingTypeEnum#LOCALE_AS_URL_PARAMETER
	 * @see URLLocaleMappingTypeEnum#LOCALE_FROM_HOST
	 * @see URLLocaleMappingTypeEnum#LOCALE_IN_PATH
	 */
	private URLLocaleMappingTypeEnum(int typeCode, String name, String impexName)
	{
		this.typeCode = typeCode;
		this.name     = name;
		this.impexName    = impexName;
	}
	
	/**
	 * Gets ID of locale matching type
	 * @return int ID of locale matching type
	 */
	public int getTypeCode()
	{
		return typeCode;
	}
	
	/**
	 * Gets display name of locale matching type
	 * @return String display name for locale matching type
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Gets impex name of locale matching type, used for impex data import/export
	 * 
	 * @return String impex name for locale matching type
	 */
	public String getImpexName()
	{
		return impexName;
	}
	
	/**
	 * Gets String value for locale matching type. It returns display name.
	 * 
	 * @return String display name for locale matching type
	 */
	@Override
	public String toString()
	{
		return getName();
	}
	
	/**
	 * Returns URLLocaleMappingTypeEnum corresponding to id
	 * @param typeCode
	 * @return URLLocaleMappingTypeEnum for matching typeCode
	 */
	public static URLLocaleMappingTypeEnum valueOf(Integer typeCode)
	{
		// This overloads the generated valueOf(String); a null typeCode throws
		// NullPointerException on intValue, and an unknown code returns null.
		for (URLLocaleMappingTypeEnum type : URLLocaleMappingTypeEnum.values()) 
			{
	            if (type.getTypeCode() == typeCode.intValue())
	            {
	                return type;
	            }
	        }
		return null;
	}
	
	/**
	 * Returns URLLocaleMappingTypeEnum corresponding to impex name
	 * @param impexName
	 * @return URLLocaleMappingTypeEnum for matching impex name
	 */
	public static URLLocaleMappingTypeEnum impexValueOf(String impexName)
	{
		// The match is exact and case-sensitive, so "Host" does not match "host"; unknown names
		// and null both return null.
		for (URLLocaleMappingTypeEnum type : URLLocaleMappingTypeEnum.values()) 
			{
	            if (type.getImpexName().equals(impexName))
	            {
	                return type;
	            }
	        }
		return null;
	}

}
