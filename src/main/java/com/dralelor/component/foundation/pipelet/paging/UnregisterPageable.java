/*
 * Passes the "PageableID" from the dictionary to PagingMgr.registerPageable with null, and does
 * nothing when no ID is given. The PagingMgr is looked up once in init, which must therefore run
 * before execute. Every call returns PIPELET_NEXT unless the manager throws.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

public class UnregisterPageable
    extends Pipelet
{

    public static final String IO_PAGEABLEID_NAME = "PageableID";

    /**
     * Set only by init; execute dereferences it without a check.
     */
    private PagingMgr pagingMgr = null;


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        pagingMgr = (PagingMgr) NamingMgr.getInstance().lookupManager("PagingMgr");
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {

        // No configured default exists here; the ID must come from the dictionary.
        String pageableID = (String) dict.get(UnregisterPageable.IO_PAGEABLEID_NAME);
        // A missing ID is not an error; the step is simply skipped.
        if (pageableID != null)
            pagingMgr.registerPageable(pageableID, null);

        return PIPELET_NEXT;
    }
}
