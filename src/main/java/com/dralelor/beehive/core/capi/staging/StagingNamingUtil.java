package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.naming.NamingMgr;

/**
 * Naming helpers for staging database objects.
 */
public class StagingNamingUtil {
	
	private StagingNamingUtil() {
	    // default constructor; util class
	}
	
	/**
	 * Returns the name of the live synonym identified by the specified name.
	 *
	 * @param name A name identifying the live synonym.
	 *
	 * @return The name of the live synonym.
	 */
	public static String getLiveSynonymName(String name)
	{
	    // The live synonym name is the given name unchanged.
	    return name;
	}

	
	public static String getTableName(String name, String activeTableSuffix)
	{
	    return determineNameWithSuffix(name, activeTableSuffix);
	}
	
	public static String getViewName(String name)
	{
	    // Views always use the fixed suffix "$S".
	    return determineNameWithSuffix(name, "$S");
	}

	

	/**
	 * Returns the name of the live synonym insisting of editing source and live synonym
	 * identified by the specified name.
	 *
	 * @param name A name identifying the live synonym.
	 * @return The name of the live synonym.
	 */
	
	public static String getEditingLiveSynonymName(String name, String dbLinkName) {
		// A non-null link is appended as "@link", for example "X" with "L" gives "X@L".
		StringBuilder buf = new StringBuilder(getLiveSynonymName(name));
		if( dbLinkName != null) buf.append('@').append(dbLinkName);
		return buf.toString();
	}


	/**
	 * Returns the name of the source view insisting of editing source and view
	 * identified by the specified name.
	 *
	 * @param name A name identifying the view.
	 * @return The name of the view.
	 */
	public static String getSourceViewName(String name, String dbLinkName) {
		StringBuilder buf = new StringBuilder(getViewName(name));
		if( dbLinkName != null) buf.append('@').append(dbLinkName);
		return buf.toString();
	}
	
	
	
	/**
	 * Determine a unique name by a source name, a (new) table/view suffix and a dbLink.
	 * 
	 * @param srcName
	 * @param suffix
	 * @return
	 */
	private static String determineNameWithSuffix(String srcName, String suffix) {
	    
	    if (srcName == null)
	        return null;
	    
	    // With no suffix, the name is returned as it is, with no shortening.
	    if (suffix == null || suffix.equals(""))
	        return srcName;

	    String name = srcName;
		String dbLink = "";		
		StringBuilder result = new StringBuilder();
		
		// A database link takes precedence over a schema prefix; if both are present, the schema
		// part stays in the name.
		int atIndex = srcName.indexOf('@');
		int schemaPointIndex = srcName.indexOf('.');
		
		if( atIndex > 0) {	
			name = srcName.substring(0, atIndex);
			// The link keeps its '@', so it can be appended after the suffix unchanged.
			dbLink = srcName.substring(atIndex, srcName.length());				
		}
		else if(schemaPointIndex > 0) {				
			name = name.substring(schemaPointIndex+1);
			// The schema prefix, with its dot, is written out first and is not counted against the
			// length limit.
			result.append(srcName.substring(0, schemaPointIndex+1));
		} 		
		// The base name is cut to 21 characters before the suffix. A name ending in "_AV" keeps
		// that ending, for example 25 characters become 18 plus "_AV".
		if( name.length() > 21) {

			if(name.toUpperCase().endsWith("_AV")) {
				// shorten the name but keep the _AV ending
				result.append(name.substring(0, 18)).append("_AV");
			} else {
				result.append(name.substring(0, 21));
			}

		} else {
			result.append(name);
		} 
		result.append(suffix);
		result.append(dbLink);

		return result.toString();
	}
	
	
	

	
	/**
	 * Returns the given database object qualified for the editing system: prefixed
	 * with the editing schema name if one is configured, otherwise suffixed with the
	 * database link name if one is configured.
	 *
	 * @param DBObject The name of the database object.
	 * @return The qualified name, or <code>null</code> if neither is configured or the lookup fails.
	 */
	public static String toEditingDBObject(String DBObject) {
		
		// The manager is looked up on every call.
		final StagingMgr stagingMgr = 
			(StagingMgr) NamingMgr.getInstance().lookupManager(StagingMgr.REGISTRY_NAME);

		String editingSchemaName = null;
		String dbLinkName = null;
		// Any failure while reading the configuration gives null instead of an exception.
		try
		{
			editingSchemaName = stagingMgr.getEditingSchemaName();
			dbLinkName = stagingMgr.getDatabaseLinkName();
		}
		catch(Throwable t)
		{
			return null;
		}
		// A schema name wins over a database link, giving "schema.OBJ"; otherwise the result is
		// "OBJ@link".
		if( editingSchemaName != null && editingSchemaName.length() > 0) {
			return new StringBuilder(editingSchemaName).append('.').append(DBObject).toString();
		}
		else if( dbLinkName != null && dbLinkName.length() > 0)
		{
			return new StringBuilder(DBObject).append('@').append(dbLinkName).toString();
		}
		else
		{
			return null;
		}
	}
}
