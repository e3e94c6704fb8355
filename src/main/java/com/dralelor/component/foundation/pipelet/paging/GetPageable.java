/*
 * Fetches a registered PageableIterator from the PagingMgr by ID and places it in the dictionary
 * under "Pageable". The ID comes from the "PageableID" input, falling back to the configured
 * "DefaultPageableID". A missing ID throws, while an ID with no registered pageable leaves through
 * the error exit.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

public class GetPageable
    extends Pipelet
{
    public static final String IO_PAGEABLEID_NAME = "PageableID";
    public static final String IO_PAGEABLE_NAME = "Pageable";

    /**
     * Null when the configuration has no "DefaultPageableID"; execute then depends on the
     * dictionary input.
     */
    private String cfg_defaultPageableID;


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        cfg_defaultPageableID = (String) getConfiguration().get("DefaultPageableID");
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        String inputPageableID = (String) dict.get(IO_PAGEABLEID_NAME);
        // The dictionary value wins whenever it is non-null, even if it is an empty string.
        String pageableID = (inputPageableID != null) ? inputPageableID : cfg_defaultPageableID;

        // Raised only when neither the input nor the configuration supplied an ID.
        if (pageableID == null)
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_PAGEABLEID_NAME + "' not available.");

        // Looked up on each call rather than cached in init.
        PagingMgr mgr = (PagingMgr) NamingMgr.getInstance().lookupManager("PagingMgr");

        PageableIterator pageable = mgr.lookupPageable(pageableID);

        // An unknown ID is reported through the error exit instead of an exception.
        if (pageable == null)
            return PIPELET_ERROR;

        dict.put(IO_PAGEABLE_NAME, pageable);

        return PIPELET_NEXT;
    }
}
