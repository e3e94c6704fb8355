/*
 * Runs the domain-specific staging in two hooks, per staging group and per table, with the same
 * steps in the same order. Synchronization opens the connection and builds a map from group UUID
 * to domain list. For each table, it clears the shadow table, calls setIndexesUnusable, and
 * replicates the listed domains from live to shadow. Replication copies each table's domains from
 * editing to live before calling rebuildUnusableIndexes, and every failure is rethrown wrapped
 * with a fixed message code.
 */
package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.util.List;
import java.util.Map;

public class FullFasterDomainSpecificStagingProcessor extends FullFastDomainSpecificStagingProcessor
{

    private static final long serialVersionUID = 8254386240521892177L;

	@Override
	public void onPreSynchronizationHook(StagingContext ctx,
			List<StagingProcessComponent> processedComponents)
			throws SynchronizationException {
		try 
		{
			openConnection();
			// The map's keys are looked up as staging group UUIDs, and its values are the domain
			// lists that every table of that group receives.
			Map<String, List<String>> groups = createStagingGroupMap(processedComponents);
			
			for (String groupID : groups.keySet())
			{
				StagingGroup group = getStagingEntityMgr().getStagingGroupByUUID(groupID);
				List<String> domains = groups.get(groupID);
				
				for(StagingTable table : group.getStagingTables())
				{
					deleteShadowTable(table);
					// This sits between the delete and the copy, so the bulk copy runs against a
					// freshly emptied table.
					setIndexesUnusable(table);
					replicateDomainsFromLive2ShadowTable(ctx, table, domains);	
				}
			}
		} 
		catch(Exception ex)
		{
			throw new SynchronizationException("ISH-CORE-2104", ex);
		}
	}

	@Override
	public void onPreReplicationHook(StagingContext ctx, List<StagingProcessComponent> domainSpecificComponents)
			throws ReplicationException {
		try 
		{
			openConnection();
			
			Map<String, List<String>> groups = createStagingGroupMap(domainSpecificComponents);
			
			for (String groupID : groups.keySet())
			{
				StagingGroup group = getStagingEntityMgr().getStagingGroupByUUID(groupID);
				List<String> domains = groups.get(groupID);
				
				for(StagingTable table : group.getStagingTables())
				{
					replicateDomainFromEditing2LiveTable(ctx, table, domains);
					// Follows the editing-to-live copy of the same table, not the end of the whole
					// group.
					rebuildUnusableIndexes(table);	
				}
			}
		} 
		catch(Exception ex)
		{
			// Checked and runtime exceptions alike become a ReplicationException, so callers see a
			// single failure type.
			throw new ReplicationException("ISH-CORE-2106", ex);
		}		
	}
	
}
