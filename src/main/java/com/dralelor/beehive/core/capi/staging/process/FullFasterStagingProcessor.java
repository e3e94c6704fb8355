/*
 * Replicates every table of one component's staging group by running the same four steps per
 * table. Each table is emptied, gets setIndexesUnusable, is refilled from editing content, then
 * gets rebuildUnusableIndexes, and any exception becomes a ReplicationException.
 */
package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;

public class FullFasterStagingProcessor extends FullFastStagingProcessor
{

    private static final long serialVersionUID = 3554681240521292679L;

	@Override
    public void onReplicationHook(StagingContext ctx, StagingProcessComponent component) throws ReplicationException
    {
        try 
        {
        	for(StagingTable table : component.getStagingGroup().getStagingTables())
            {
        		deleteShadowTable(table);
        		setIndexesUnusable(table);
                // Inserts every row of the editing object into the shadow table named with the
                // destination suffix, then records the inserted row count in the context.
                replicateContentFromEditing2Live(ctx, table);
                rebuildUnusableIndexes(table);
            }
        } 
        catch (Exception ex) 
        {
            throw new ReplicationException("ISH-CORE-2111", ex);
        }
    }
}
