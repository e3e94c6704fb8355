/*
 * Looks up a PageLocator by name and, when it refers to a pageable ID, passes that ID to
 * PagingMgr.registerPageable with null. The name comes from the "PageLocatorName" input or the
 * configured default. A locator that is not found, or that holds no pageable ID, is skipped, and
 * every branch returns PIPELET_NEXT.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.paging.PageLocator;
import com.dralelor.component.foundation.internal.paging.PageLocatorHelper;

/**
 * Invalidates the <code>Pageable</code> of a <code>PageLocator</code>, i.e.,
 * unregisters the <code>Pageable</code>.
 */
public class InvalidatePageLocatorPageable
    extends Pipelet
{

    /**
     * Name of the pipeline dictionary input parameter for the page locator
     * name to lookup.
     */
    public static final String IO_PAGELOCATORNAME_NAME = "PageLocatorName";


    /**
     * Name of the page locator history used for the lookup.
     */
    public static final String IO_PAGELOCATORHISTORY_NAME = "PageLocatorHistory";


    /**
     * Null when "DefaultPageLocatorName" is not configured; the lookup then receives whatever the
     * input gave.
     */
    private String cfg_defaultPageLocatorName;


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        cfg_defaultPageLocatorName = (String) getConfiguration().get("DefaultPageLocatorName");
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        String inputPageLocatorName = (String) dict.get(IO_PAGELOCATORNAME_NAME);
        // A non-null input name always takes precedence over the configured default.
        String pageLocatorName = (inputPageLocatorName != null) ? inputPageLocatorName : cfg_defaultPageLocatorName;

        // The flags here are fixed (true, false) rather than configurable, unlike in
        // GetPageLocator.
        PageLocator pageLocator = PageLocatorHelper.lookupPageLocator(
            pageLocatorName,
            IO_PAGELOCATORHISTORY_NAME,
            true,
            false);

        // A missing locator is not an error here; the pipeline simply continues.
        if (pageLocator == null) {
            return PIPELET_NEXT;
        }
        else if (pageLocator.getPageableID() == null) {
            // A locator without a pageable ID has nothing to pass to the PagingMgr.
            return PIPELET_NEXT;
        }
        else {
            // unregister the locator's page iterator
            PagingMgr pmgr = (PagingMgr)NamingMgr.getInstance().lookupManager("PagingMgr");
            // The PagingMgr is looked up only on this branch, so the two skip paths never touch
            // it.
            pmgr.registerPageable(pageLocator.getPageableID(), null);

            return PIPELET_NEXT;
        }
    }
}
