package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 *	The staging processor that implements the logic to replicate storefront URL data 
 *	for the specified domains.
 *	
 */
public class StorefrontURLStagingProcessor 
	extends FullFasterDomainSpecificStagingProcessor
{
	private static final long serialVersionUID = -4800604355689887251L;

	/**
	 * Placeholders: {0} destination table, {1} destination columns, {2} source columns, {3} source
	 * view, {4} the where clause built by convert2SQLList. The same column list fills {1} and {2},
	 * so the view and the table must expose matching columns.
	 */
	private static final String STMT_REPLICATE_DATA				= "INSERT /*+ APPEND */ INTO {0} dest ({1}) SELECT {2} FROM {3} src WHERE {4}";

	private static final Map<String, String>			        stagingGroupTableMap;
	private static final Map<String, Collection<Integer>>       stagingGroupTypeMap;
	
    static 
    {
    	// maps specific staging groups to corresponding table
    	stagingGroupTableMap = new HashMap<String, String>();
    	// Every staging group, general or per type, maps to the single StorefrontUrl table, so all
    	// groups share one shadow table and one pass per hook.
    	stagingGroupTableMap.put("StorefrontUrl", 		  	"StorefrontUrl");
    	stagingGroupTableMap.put("StorefrontUrl_Pipeline",	"StorefrontUrl");
    	stagingGroupTableMap.put("StorefrontUrl_Category",	"StorefrontUrl");
    	stagingGroupTableMap.put("StorefrontUrl_Folder",	"StorefrontUrl");

    	// maps staging group types per staging group IDs
    	stagingGroupTypeMap = new HashMap<String, Collection<Integer>>();
        // The general group carries all three URL types, so staging it together with a per-type
        // group for the same domain adds no new types; the TreeSet in createStagingGroupTypeMap
        // drops the duplicates.
        stagingGroupTypeMap.put("StorefrontUrl",			Arrays.asList(StorefrontURLType.PIPELINE_ALIAS.getTypeCode(), StorefrontURLType.CATEGORY_URL.getTypeCode(), StorefrontURLType.FOLDER_URL.getTypeCode()));		        
        stagingGroupTypeMap.put("StorefrontUrl_Pipeline",	Arrays.asList(StorefrontURLType.PIPELINE_ALIAS.getTypeCode()));
        stagingGroupTypeMap.put("StorefrontUrl_Category",	Arrays.asList(StorefrontURLType.CATEGORY_URL.getTypeCode()));
        stagingGroupTypeMap.put("StorefrontUrl_Folder",		Arrays.asList(StorefrontURLType.FOLDER_URL.getTypeCode()));
    }
    
	
   /**
    *	The default constructor initializes all required SQL statements.
    */    
	public StorefrontURLStagingProcessor()
	{
		super();
		
		// initialize all required SQL statements
		deleteTableStmt										= "TRUNCATE TABLE {0} REUSE STORAGE";
		// Replaces the parent's replicate statement so replicateData can append a type and domain
		// filter as {4}.
		replicateTableStmt									= STMT_REPLICATE_DATA;
	}			

		
  	/**
  	 *	This method is invoked before the synchronization procedure is executed.
  	 * 
     * @throws SynchronizationException if a problem happens during hook execution
  	 */
  	@Override
  	public void onPreSynchronizationHook
  		(StagingContext ctx, List<StagingProcessComponent> components)
  		throws SynchronizationException
  	{
  	    try
        {
            // The connection is opened here and not closed in this method; closing is left to a
            // later step in the process.
            openConnection();
            
            // create staging group map
            Map<String, Map<String, Collection<Integer>>> groups = createStagingGroupTypeMap(components);
            
            // clear the shadow table per staging table and set DML indexes to unusable
            for (String groupID : groups.keySet())
            {
            	// The keys of groups are the values of stagingGroupTableMap, here always
            	// "StorefrontUrl", and are looked up as a staging group UUID.
            	StagingGroup	group		= getStagingEntityMgr().getStagingGroupByUUID(groupID);
            	Map<String, Collection<Integer>>	domainTypeMap	= groups.get(groupID);
            	
            	// Order per table matters: truncate first, mark indexes unusable, then bulk load
            	// the rows outside the staged set, so the replication hook only has to add the
            	// staged rows.
            	for (StagingTable table : group.getStagingTables())
            	{
            		// delete shadow table
            		deleteShadowTable(table);
            		
            		// set all SQL data manipulation indexes to unusable            		
        			setIndexesUnusable(table);                		
            		
            	    // replicate the data not covered by the staged types
            		replicateData(ctx, table, domainTypeMap, true);
            	}
            }
        }
        catch (Exception ex)
        {
        	// The trace is printed before wrapping, so the cause also shows on the console.
        	ex.printStackTrace();
            throw new SynchronizationException("ISH-CORE-2104", ex);
        }
  	}

  	
  	/**
  	 *	This callback method is invoked before the database replication procedure is executed.
  	 * 
     * @throws ReplicationException if a problem happens during hook execution
  	 */
  	@Override
  	public void onPreReplicationHook
	  	(StagingContext ctx, List<StagingProcessComponent> components)
	  	throws ReplicationException
  	{		
         // Runs after the synchronization hook has already filled the shadow table with the
         // unstaged rows; this hook adds the staged rows from the editing view, so together the
         // two loads cover each row once.
         try
         {
             openConnection();

             // create staging group map
             Map<String, Map<String, Collection<Integer>>> groups = createStagingGroupTypeMap(components);
             
             // fill the shadow table per staging table with the staged data
             for (String groupID : groups.keySet())
             {
             	StagingGroup	group		= getStagingEntityMgr().getStagingGroupByUUID(groupID);
             	Map<String, Collection<Integer>>	domainTypeMap	= groups.get(groupID);
             	
             	for (StagingTable table : group.getStagingTables())
             	{                		
             		// replicate only other data
             		replicateData(ctx, table, domainTypeMap, false);
            	    
            	    // rebuild DML indexes
            		rebuildUnusableIndexes(table);
            	}
             }
         }
         catch (Exception ex)
         {
             // Unlike the synchronization hook, this path does not print the stack trace before
             // wrapping.
             throw new ReplicationException("ISH-CORE-2106", ex);
         }
  	}

  	
    /**
     * 	This method replicates data of the corresponding staging table context  
     *	into a shadow table.
     *
     * @param ctx the staging context
     * @param table the staging table
     * @param domainTypeMap a map of domains and storefront URL types to replicate
     * @param sync true if triggered from before the synchronization step
     * 
     * @throws SQLException 
     * @throws StagingProcessException 
     */
    protected void replicateData
    	(StagingContext ctx, StagingTable table, Map<String, Collection<Integer>> domainTypeMap, boolean sync)
		throws SQLException, StagingProcessException
    {
        // sync selects the live view and the NOT IN filter; otherwise the editing view with the IN
        // filter. The two filters are complements, so no row is copied twice.
        String name     = table.getTableName();
        String destSuffix = table.getDestinationTableNameSuffix();
    	String columnNameList = getViewColumnNameList(table);
        
        // execute table data replication statement against the database
        String[] msgEntries = 
        {
        	StagingNamingUtil.getTableName(name, destSuffix),	//table name
        	columnNameList, 									//dest columns
            columnNameList,										//src columns
            sync?
            StagingNamingUtil.getViewName(name):
    		StagingNamingUtil.toEditingDBObject(StagingNamingUtil.getViewName(name)),		// source view            
            convert2SQLList(table, domainTypeMap, sync)        	//where clause
        };
        
        // The returned row count is recorded under the destination table name, where
        // TableStatisticsDecorator reads it to decide whether to analyze.
        int result = executeSQL(replicateTableStmt, msgEntries);
        
        // log destination table row count
        trackTableRowCounts(ctx, StagingNamingUtil.getTableName(name, destSuffix), result);

    }
    
  	
	/**
	 * 	This method creates a map containing a map of domain IDs for each storefront URL type 
	 * 	groups map. 
	 * 
	 * @param components a list of staging components of the same processor
	 * @return the staging groups
	 */
	protected Map<String, Map<String, Collection<Integer>>> createStagingGroupTypeMap(List<StagingProcessComponent> components)
	{
		// initialize available domains per staging group
		Map<String, Map<String, Collection<Integer>>> groups = new HashMap<String, Map<String, Collection<Integer>>>();
		// Several components can name the same domain; their type sets merge into one set per
		// domain under the shared table group.
		for (StagingProcessComponent component : components)
		{
			String	typeStagingGroupID = component.getStagingGroupID();
			// An unknown staging group ID yields a null table key, and stagingGroupTypeMap.get
			// then returns null, so addAll throws NullPointerException.
			String tableStagingGroupID = stagingGroupTableMap.get(typeStagingGroupID);
			String domainID =component.getStagingDomainID();						
			
			// map domain to corresponding table staging group
			Map<String, Collection<Integer>>	domainTypeMap	= groups.get(tableStagingGroupID);
			if (domainTypeMap == null)
			{
				domainTypeMap	= new HashMap<String, Collection<Integer>>();
				groups.put(tableStagingGroupID, domainTypeMap);
			}
			
			// create storefront URL type collection
		    Collection<Integer> types	= domainTypeMap.get(domainID);
		    if (types == null)
		    {
		    	// A TreeSet keeps the types unique and sorted, so the IN list is stable; for
		    	// example, the Category and Folder groups on one domain give the set {0,
		    	// CATEGORY_URL, FOLDER_URL}.
		    	types	= new TreeSet<Integer>();
		    	
		    	// type 0 is always part of the collection
		    	types.add(new Integer(0));
		    	domainTypeMap.put(domainID, types);
		    }
		    
		    // add all required types per domain
		    types.addAll(stagingGroupTypeMap.get(typeStagingGroupID));
		}
		
		// return domain map for each storefront URL type groups
		return groups;
	}
	

	/**
	 * 	This method builds the where clause of the replication statement.
	 *
	 * @param table the staging table context
	 * @param domainTypeMap a map of domains and storefront URL types to replicate
	 * @param not true to select all data except the given types and domains
	 * @return replication statement where clause
	 */
	protected String convert2SQLList(StagingTable table, Map<String, Collection<Integer>> domainTypeMap, boolean not)
	{
		// Example with not=false and domain D with types {0,2}: "(<col>='D' AND type IN(0,2))".
		// With not=true it becomes "(<col>='D' AND type NOT IN(0,2)) OR (<col> NOT IN ('D'))".
		StringBuilder buf = new StringBuilder(512);
		
		// An empty map gives an empty clause and the statement ends in "WHERE ", so at least one
		// component is needed. Every domain's type set holds 0, so the trailing-comma trim always
		// has a comma to remove.
		for (String domainid : domainTypeMap.keySet())
		{
			if (buf.length() > 0)
			{
				buf.append(" OR ");
			}
			buf.append('(');
			buf.append(getColumnNameOfDomainID(table));
			// Domain IDs are placed into the SQL text inside quotes, without bind parameters.
			buf.append("='").append(domainid).append('\'');
			buf.append(" AND type ");
			buf.append(not?"NOT IN(":"IN(");
			
			for (Integer type : domainTypeMap.get(domainid))			
			{
				buf.append(type).append(',');
			}
			// Drops the trailing comma left by the loop.
			buf = new StringBuilder(buf.substring(0, buf.length() - 1));
			buf.append("))");				
		}
		
		// also include the data of all other domains
		if (not)
		{
			buf.append(" OR (");
			buf.append(getColumnNameOfDomainID(table));
			buf.append(" NOT IN (");
			
			for (String domainid : domainTypeMap.keySet())			
			{
				buf.append('\'').append(domainid).append('\'');
				buf.append(',');
			}
			// Drops the trailing comma after the last quoted domain ID.
			buf = new StringBuilder(buf.substring(0, buf.length() - 1));
			buf.append("))");				
		}
		return buf.toString();
	}

}
