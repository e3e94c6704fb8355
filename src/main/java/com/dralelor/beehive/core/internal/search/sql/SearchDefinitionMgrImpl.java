package com.dralelor.beehive.core.internal.search.sql;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.search.QueryObject;
import com.dralelor.beehive.core.capi.search.QueryRelation;

import java.io.File;
import java.util.Iterator;

/**
 * This is the reference implementation for the SearchDefinitionMgr.
 * The class responsible for retrieving and storing the QueryObjectDefinition's from the XML configuration.
 */
public class SearchDefinitionMgrImpl extends ManagerImpl implements SearchDefinitionMgr 
{
	/** The singleton instance */
	private static SearchDefinitionMgr instance;
	
	/** The XML based definition of query objects and relation configuration. */
	private XMLSearchDefinition xmlConfig = null;
	
    /**
	 * Returns this manager instance.
	 * @return 	this manager instance
	 */
	public static synchronized SearchDefinitionMgr getInstance()
	{
		// Lazy creation under the class lock, so concurrent first calls share one instance.
		if(instance == null)
		{
			instance = new SearchDefinitionMgrImpl();
		}		
		return instance;
    }
	
    protected SearchDefinitionMgrImpl()
	{
    }
    
    
    /**
     * Returns the QueryObjectDefinition for the queryObject passed.
     * 
     * @param queryObject	the query object.
     * @return	a QueryObjectDefinition describing the query object.
     * 
     * @exception	IllegalArgumentException thrown if queryObject is null.
     */
    @Override
    public QueryObjectDefinition getQueryObjectDefinition(QueryObject queryObject)
    {
    	if(queryObject == null)
    	{
    		throw new IllegalArgumentException("queryObject may not be null.");
    	}

    	// Delegates by object name; the result is null when no definition has that name.
    	return getQueryObjectDefinition(queryObject.getObjectName());
    }

    /**
     * Returns an Iterator over all QueryObjectDefinition's.
     * 
     * @return	an Iterator over all QueryObjectDefinition's
     */
    @Override
    public Iterator<?> createQueryObjectDefinitionsIterator()
    {
    	// xmlConfig is only set by reset(), so every lookup here throws a NullPointerException
    	// until reset() has run once.
    	return xmlConfig.getQueryObjectDefinitions().iterator();
    }

    
    /**
     * Returns the QueryRelationDefinition for the queryRelation passed.
     * 
     * @param queryRelation	the query relation.
     * @return	a QueryRelationDefinition describing the table relations for the query object relation.
     * 
     * @exception	IllegalArgumentException thrown if queryRelation is null.
     */
    @Override
    public QueryRelationDefinition getQueryRelationDefinition(QueryRelation queryRelation)
    {
    	if(queryRelation == null)
    	{
    		throw new IllegalArgumentException("queryRelation may not be null.");
    	}

    	// Relations are keyed by source name, relation name and target name, so all three must
    	// match the configured values.
    	return xmlConfig.getQueryRelationDefinition(queryRelation.getSource().getObjectName(), queryRelation.getTarget().getObjectName(), queryRelation.getRelationName());

    }
    
    /**
     * Returns an Iterator over all QueryRelationDefinition's.
     * 
     * @return	an Iterator over all QueryRelationDefinition's
     */
    @Override
    public Iterator<?> createQueryRelationDefinitionsIterator()
    {
    	return xmlConfig.getQueryRelationDefinitions().iterator();
    }

    /**
     * Refresh the internal search definition cache.
     */
    @Override
    public synchronized void reset()
	{     
    	// Synchronized, yet lookups are not, so a lookup running during a reset sees either the
    	// old or the new xmlConfig.
    	readXMLConfiguration();
    }
    
    /**
     * Return the corresponding QueryObjectDefinition for the name of the target query object passed.
     * 
     * @param objectName	the lower case name of the target queryobject for which the definition is to be returned.
     * 
     * @return	a QueryObjectDefinonition for the objectName passed or null if an invalid objectName was passed.
     */
    private QueryObjectDefinition getQueryObjectDefinition(String objectName)
    {
    	return xmlConfig.getQueryObjectDefinition(objectName);
    }
    
    
    /**
     * Either replaces xmlConfig with a fully parsed definition or throws, so a failed reset leaves
     * the previous definition in place.
     */
    private void readXMLConfiguration()
    {    	
    	File xmlFile = new File(FileUtils.getDirectoryFromSystemAsFile("SEARCHDEF_DIR_ENTITY"), "search-definitions.xml");
    	     
    	// Checked before parsing so a missing or unreadable file fails with its absolute path in
    	// the message.
    	if(!xmlFile.exists() || !xmlFile.canRead())
        {
    		throw new RuntimeException("Couldn't find search definitions at: " + xmlFile.getAbsolutePath());
        }
    	     	    	 
        try 
        {
        	xmlConfig = new XMLSearchDefinition(xmlFile);
        	
		} 
        catch (Throwable ex) 
        {
			// Throwable is caught so that parse failures surface as one RuntimeException that
			// carries the file path and keeps the cause.
			throw new RuntimeException("Exception parsing search definitions at '" +  xmlFile.getAbsolutePath() + "'. Reason: " + ex.getMessage(), ex); //NOPMD
		}        
    	
        
    }

    
}
