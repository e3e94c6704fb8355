package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 	This staging decorator updates the table statistics after the replication 
 * 	procedure automatically.
 * 	
 */
public class TableStatisticsDecorator 
	extends AnalyzeTablesDecorator
{
	private static final long serialVersionUID = 3254480240521392077L;

    
    /**
     * 	The constructor instantiates the internal decorator object.
     * 
     * @param processor the staging processor to extend
     */
	public TableStatisticsDecorator(BasicStagingProcessor processor)
	{
		super(processor);
	}
	

	/**
	 *	Prepares the context.
     * 
     * @throws InitializationException if a problem happens during hook execution
	 */
	@Override
    public void onPrePreparationHook(StagingContext ctx, List<StagingProcessComponent> components)
		throws InitializationException
	{
        // The row count map is created only if absent, so counts already in the context are kept;
        // StorefrontURLStagingProcessor later adds to it through trackTableRowCounts.
        if (!ctx.containsKey("TableRowCounts"))
        {
        	ctx.put("TableRowCounts", new HashMap<String, Integer>());
		}        
    	
    	// invoke parent preparation hook
        super.onPrePreparationHook(ctx, components);
    	
	}
	    

    /**
     *	This callback method is invoked during the preparation procedure.
     *	It analyzes the source tables of each given staging component's parent staging group
     *	once, if analyzing of editing tables is enabled.
     *
     * @throws InitializationException if a problem happens during hook execution
     */
   	@Override
   	public void onPreparationHook(StagingContext ctx, StagingProcessComponent component)
  		throws InitializationException
   	{
          // analyze data from the live tables before replication
   	      if (getStagingMgr().getAnalyzeEditing())
   	      {
   	  	      try
   	  		  {
   	  	             // Assumes "AnalyzedTables" was put into the context earlier, for example by
   	  	             // the parent preparation hook; if it is missing, the contains call throws and
   	  	             // the error is wrapped as an InitializationException.
   	  	             List<String>   analyzed = (List<String>)ctx.get("AnalyzedTables");
   	  	             StagingGroup    group = component.getStagingGroup().getParentStagingGroup();
   	  	              
   	  	             // Groups are tracked by the parent group's UUID, so sibling components
   	  	             // analyze the shared tables only once.
   	  	             if (!analyzed.contains(group.getUUID()))
   	  	             {
   	  	                 analyzed.add(group.getUUID());

   	  	                 analyzeSourceTables(group);
   	  	             }
   	  	          }
   	  	          catch (Exception ex)
   	  	          {
   	  	              throw new InitializationException("ISH-CORE-2054", ex);
   	  	          }
   	      }
    }  
    

	/**
	 *	This callback method is invoked after the replication procedure is executed.
	 *	It analyzes the target tables of each given staging component's parent staging group once.
	 *
     * @throws ReplicationException if a problem happens during hook execution
	 */
  	@Override
  	public void onPostReplicationHook
	  	(StagingContext ctx, List<StagingProcessComponent> components)
	  	throws ReplicationException
  	{
        try
        {
            // The same list is reused from preparation, so a parent group whose source tables were
            // analyzed then is skipped here and its target tables are not analyzed.
            List<String>   analyzed = (List<String>)ctx.get("AnalyzedTables");
            
            for (StagingProcessComponent component : components)
            {
                StagingGroup    stagingGroup = component.getStagingGroup().getParentStagingGroup();
                
                if (!analyzed.contains(stagingGroup.getUUID()))
                {
                    analyzed.add(stagingGroup.getUUID());
                    analyzeTargetTables(ctx, stagingGroup);
                }
            }
        }
        catch (Exception ex)
        {
            throw new ReplicationException("ISH-CORE-2056", ex);
        }
        finally
        {
            // remove analysed ID list after operation finishes
            ctx.remove("AnalyzedTables");
            
            // The connection is closed even when analysis fails, and the list is removed so the
            // next run starts empty.
            _dbProcessor.closeConnection();
        }
	}

    
    /**
     * 	This method analyzes all tables of a particular source staging group in case its
     * 	definition object got modified.
     * 
     * @param group the source staging group to analyze if modified
     */
    private void analyzeSourceTables(StagingGroup group)
		throws SystemException, SQLException
    {
  	    for (StagingTable table : group.getStagingTables())
  	    { 	     			    			
  	 		String	name     = table.getTableName();                		
  	 		// safeGet guards the live suffix before building the physical table name.
  	 		String	suffix	 = LegacyUtils.safeGet(table.getLiveTableNameSuffix());
  	 		String	tname = StagingNamingUtil.getTableName(name, suffix);
  	 		
  	 		// verify if original object definition is changed 			
        	if (getStagingMgr().isSourceModified(tname))
        	{
                 // analyze source table data
            	getStagingMgr().analyzeTable(_dbProcessor.con, tname);  	 
        	}
    	}                	
    }
    	

    /**
     * 	This method analyzes all tables of a particular target staging group 
     * 	if data was written.
     * 
     * @param ctx the staging context
     * @param group the target staging group to analyze
     */
    private void analyzeTargetTables(StagingContext ctx, StagingGroup group)
		throws SystemException, SQLException
    {
  	    for (StagingTable table : group.getStagingTables())
  	    { 	     			    			
  	 		String	name = table.getTableName();
  	 		String tname = StagingNamingUtil.getTableName(name, table.getDestinationTableNameSuffix());
  			// Defaults to analyzing; only a recorded row count can veto it, so tables with no
  			// tracked count are always analyzed.
  			boolean analyze = true;

  	 		// check if there is an object count quota for this table
  	 		if (getObjectCountMgr().definesObjectCountQuota(name))
  	 		{
  	 			// log that an object count quota is defined for this table
  	 			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, 
  	 					"ISH-CORE-3001", name);
  	 		}
  	 		else
  	 		{
  	 			// check if this table got modified through replication
	  	 		Map<String, Integer> context = (Map<String , Integer>) ctx.get("TableRowCounts");
	  	 		if (context != null)
	  	 		{
	  	 			Integer rowCount = context.get(tname);
	  	 			if (rowCount!=null)
	  	 			{
	  	 				// A table with an object count quota skips this check and is always
	  	 				// analyzed, after the quota is logged.
	  	 				analyze = getStagingMgr().isTargetModified(tname, rowCount.intValue());
	  	 			}
	  	 		}
  	 		}
  	 			
  	 		if (analyze)
  	 		{
  	 	        // analyze target table data
  	            getStagingMgr().analyzeTable(_dbProcessor.con, tname);	 		
  	 		}
    	}                	
    }

}
