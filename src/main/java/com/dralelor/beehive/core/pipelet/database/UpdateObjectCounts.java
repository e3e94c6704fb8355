/*
 * Looks up the ObjectCountMgr and compares the counts it computes from the database against its
 * stored counts. The computed counts are written back only when objectCounterModified reports a
 * difference, and the pipelet always continues with PIPELET_NEXT.
 */
package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.database.ObjectCountMgr;

import java.util.Map;

/**
 * Updates the stored object counts from values computed by looking into the database dynamically.
 *
 */
public class UpdateObjectCounts extends Pipelet
{
    @Override
    public int execute( PipelineDictionary dict )
    {
        ObjectCountMgr ocm = (ObjectCountMgr)NamingMgr.getInstance().lookupManager( "ObjectCountMgr" );

        Map<String, Integer> dynamicCounts = ocm.getDynamicObjectCounts();

        // Retrieve the stored values.
        Map<String, Integer> storedCounts = ocm.getStoredObjectCounts();

        boolean objectCountsNeedUpdate = ocm.objectCounterModified( dynamicCounts, storedCounts );

        if( objectCountsNeedUpdate )
        {
            // Skipping the write when nothing changed avoids an unneeded update of the stored
            // counts.
            ocm.updateStoredObjectCounts( dynamicCounts );
        }

        return PIPELET_NEXT;
    }
}
