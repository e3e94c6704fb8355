/*
 * Wraps the dictionary's "Pageable" in a new PageLocator, stores it in the current session under a
 * locator name, and also outputs it as "PageLocator". It may set a handler pipeline on the locator
 * and may append the name to the session's "PageLocatorHistory". Name and handler each come from
 * dictionary input first and configuration second. Checks run in a fixed order: the pageable, then
 * the session, then the name, so a call missing both session and name reports the session.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.capi.paging.PageLocator;
import com.dralelor.component.foundation.capi.paging.PageLocatorHistory;

public class SetPageLocator
    extends Pipelet
{
    /**
     * Name of the pipeline dictionary input parameter for the pageable.
     */
    public static final String IO_PAGEABLE_NAME = "Pageable";

    /**
     * Name of the pipeline dictionary input parameter for the page locator name.
     */
    public static final String IO_PAGELOCATORNAME_NAME = "PageLocatorName";


    /**
     * Name of the pipeline dictionary input parameter for the handler
     * pipeline.
     */
    public static final String IO_HANDLERPIPELINE_NAME = "HandlerPipeline";


    /**
     * Session key of the page locator history.
     */
    public static final String IO_PAGELOCATORHISTORY_NAME = "PageLocatorHistory";


    /**
     * Name of the pipeline dictionary output parameter for the constructed
     * page locator.
     */
    public static final String IO_PAGELOCATOR_NAME = "PageLocator";

    /**
     * Both defaults stay null when not configured.
     */
    private String cfg_defaultPageLocatorName;
    private String cfg_defaultHandlerPipeline;
    public static final String CN_USE_PAGE_LOCATOR_HISTORY = "UsePageLocatorHistory";
    /**
     * init overwrites this initial value, possibly with null; a null value still means history is
     * used.
     */
    private String cfg_usePageLocatorHistory = "true";


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        cfg_usePageLocatorHistory = (String) getConfiguration().get(CN_USE_PAGE_LOCATOR_HISTORY);
        cfg_defaultPageLocatorName = (String) getConfiguration().get("DefaultPageLocatorName");
        cfg_defaultHandlerPipeline = (String) getConfiguration().get("DefaultHandlerPipeline");
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        PageableIterator pageable = (PageableIterator) dict.get(IO_PAGEABLE_NAME);
        if (pageable == null)
            throw new PipeletExecutionException(
                "Mandatory input parameter '" + IO_PAGEABLE_NAME + "' not available in pipeline dictionary.");

        String pageLocatorName = (String) dict.get(IO_PAGELOCATORNAME_NAME);
        String handlerPipeline = (String) dict.get(IO_HANDLERPIPELINE_NAME);
        // Unlike GetPageLocator, the comparison is case-sensitive: only exactly "false" disables
        // history, so "FALSE" keeps it on.
        boolean usePageLocatorHistory = (cfg_usePageLocatorHistory == null) || !(cfg_usePageLocatorHistory.equals("false"));

        SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        Session session = sessionMgr.getCurrentSession();
        if (session == null)
            throw new PipeletExecutionException("Could not get current session.");

        String locatorName = (pageLocatorName != null) ? pageLocatorName : cfg_defaultPageLocatorName;
        if (locatorName == null)
            throw new PipeletExecutionException("Mandatory input parameter '" + IO_PAGELOCATORNAME_NAME + "' not available.");

        // A session without a history gets a new one, which is stored back below even when history
        // use is off.
        PageLocatorHistory history = (PageLocatorHistory) session.getObject(IO_PAGELOCATORHISTORY_NAME);
        if (history == null)
            history = new PageLocatorHistory(5);

        PageLocator locator = new PageLocator(pageable);
        // A non-null input wins over the default, even when it is blank.
        String handler = (handlerPipeline != null) ? handlerPipeline : cfg_defaultHandlerPipeline;

        // A blank handler is dropped rather than set; for example input "  " hides a configured
        // default and leaves the locator without a pipeline.
        if ((handler != null) && (handler.trim().length() > 0))
            locator.setPipeline(handler);

        if (usePageLocatorHistory)
            history.add(locatorName);

        // A locator already stored under this name is replaced by the new one.
        session.putObject(locatorName, locator);
        session.putObject(IO_PAGELOCATORHISTORY_NAME, history);

        dict.put(IO_PAGELOCATOR_NAME, locator);

        return PIPELET_NEXT;
    }
}
