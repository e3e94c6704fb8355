/*
 * Prepares and fills domain-filtered shadow tables in two hooks that share one staging group map.
 * Before synchronization it opens the connection and groups the components by staging group UUID.
 * For each table of each group, it empties the shadow table, calls setIndexesUnusable, then copies
 * that group's domains from live to shadow. Before replication it copies the domains from editing
 * to live and then calls rebuildUnusableIndexes on each table.
 */
package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.util.List;
import java.util.Map;

public class FullFasterDomainNameSpecificStagingProcessor extends FullFastDomainNameSpecificStagingProcessor
{
	
    private static final long serialVersionUID = 3294400240521362070L;

	@Override
	public void onPreSynchronizationHook(StagingContext ctx,
			List<StagingProcessComponent> processedComponents)
			throws SynchronizationException {
		try 
		{
			openConnection();
			// Each key is a staging group UUID whose value is the list of domains passed on for
			// every table of that group.
			Map<String, List<String>> groups = createStagingGroupMap(processedComponents);
			
			for (String groupID : groups.keySet())
			{
				StagingGroup group = getStagingEntityMgr().getStagingGroupByUUID(groupID);
				List<String> domains = groups.get(groupID);
				
				for(StagingTable table : group.getStagingTables())
				{
					// The full DELETE on the shadow table must come first, so the domain rows
					// copied next do not sit beside rows left from an earlier run.
					deleteShadowTable(table);
					setIndexesUnusable(table);
					replicateDomainsFromLive2ShadowTable(ctx, table, domains);	
				}
			}
		} 
		catch(Exception ex)
		{
			// Any exception from any group or table lands here, so the first failure stops all
			// remaining tables.
			throw new SynchronizationException("ISH-CORE-2104", ex);
		}
	}

	@Override
	public void onPreReplicationHook(StagingContext ctx,
			List<StagingProcessComponent> components)
			throws ReplicationException {
		try 
		{
			openConnection();
			Map<String, List<String>> groups = createStagingGroupMap(components);
			
			for (String groupID : groups.keySet())
			{
				StagingGroup group = getStagingEntityMgr().getStagingGroupByUUID(groupID);
				List<String> domains = groups.get(groupID);
				
				for(StagingTable table : group.getStagingTables())
				{
					replicateDomainFromEditing2LiveTable(ctx, table, domains);
					// Runs after the copy for the same table, so indexes are only rebuilt once
					// that table's rows are in place.
					rebuildUnusableIndexes(table);	
				}
			}
		} 
		catch(Exception ex)
		{
			throw new ReplicationException("ISH-CORE-2106", ex);
		}		
	}

	
}
