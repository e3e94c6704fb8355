/*
 * Finds a PageLocator by name through PageLocatorHelper and puts it into the pipeline dictionary.
 * The configuration can also have it copy the locator's stored parameters back into the
 * dictionary, and store the locator in the session under a configured name. The name comes from
 * the "PageLocatorName" input or else the configured default. The same history flag governs both
 * the lookup and whether the session name is added to the "PageLocatorHistory" session object, so
 * configuration read in init shapes every execute call.
 */
package com.dralelor.component.foundation.pipelet.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.capi.paging.PageLocator;
import com.dralelor.component.foundation.capi.paging.PageLocatorHistory;
import com.dralelor.component.foundation.internal.paging.PageLocatorHelper;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GetPageLocator
    extends Pipelet
{
    public static final String IO_PAGELOCATORNAME_NAME = "PageLocatorName";
    public static final String IO_PAGELOCATORHISTORY_NAME = "PageLocatorHistory";
    public static final String IO_PAGELOCATOR_NAME = "PageLocator";

    /**
     * Each setting stays null when absent from the pipelet configuration; only the restore flag is
     * checked in init.
     */
    private String cfg_defaultPageLocatorName;
    private String cfg_restorePageLocatorDictionary;
    private String cfg_usePageLocatorHistory;
    private String cfg_sessionPageLocatorName;


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
        throws PipelineInitializationException, SystemException
    {
        Map conf = getConfiguration();

        cfg_defaultPageLocatorName = (String) conf.get("DefaultPageLocatorName");
        cfg_restorePageLocatorDictionary = (String) conf.get("RestorePageLocatorDictionary");
        // Any non-empty value passes this check, but only "true" (any case) later turns the
        // restore on; for example "false" or "yes" both skip it.
        if (StringUtils.isEmpty(cfg_restorePageLocatorDictionary))
            throw new PipelineInitializationException("Mandatory attribute 'RestorePageLocatorDictionary' was not found in pipelet configuration.");
        cfg_usePageLocatorHistory = (String) conf.get("UsePageLocatorHistory");
        cfg_sessionPageLocatorName = (String) conf.get("SessionPageLocatorName");
    }


    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    public int execute(PipelineDictionary dict)
        throws PipeletExecutionException, SystemException
    {
        String inputPageLocatorName = (String) dict.get(IO_PAGELOCATORNAME_NAME);
        String pageLocatorName = (inputPageLocatorName != null) ? inputPageLocatorName : cfg_defaultPageLocatorName;
        // Defaults to on: a missing setting or anything other than "false" (case ignored) enables
        // history, so "FALSE" disables it and "no" leaves it enabled.
        boolean usePageLocatorHistory = (cfg_usePageLocatorHistory == null) || !("false".equalsIgnoreCase(cfg_usePageLocatorHistory));

        // The history flag is passed for both boolean arguments of the helper.
        PageLocator locator = PageLocatorHelper.lookupPageLocator(
            pageLocatorName,
            IO_PAGELOCATORHISTORY_NAME,
            usePageLocatorHistory,
            usePageLocatorHistory);

        // An unknown or unresolvable name ends in the error exit, with nothing written to the
        // dictionary or the session.
        if (locator == null)
            return PIPELET_ERROR;

        // Each stored parameter name/value pair is written into the dictionary under its own name,
        // so a later pipelet sees it as a plain input.
        if ("true".equalsIgnoreCase(cfg_restorePageLocatorDictionary)) {
            Iterator names = locator.getParameterNames();
            while (names.hasNext()) {
                String name = (String) names.next();
                String value = locator.getParameter(name);

                dict.uncheckedPut(name, value);
            }
        }

        // Output is written only after the optional restore, so the "PageLocator" entry is set
        // even if a parameter carried that same name.
        dict.put(IO_PAGELOCATOR_NAME, locator);

        // Session storage is optional and is switched on by a non-empty "SessionPageLocatorName"
        // setting.
        if (!(StringUtils.isEmpty(cfg_sessionPageLocatorName))) {

            SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
            Session session = sessionMgr.getCurrentSession();
            if (session == null)
                throw new PipeletExecutionException("Could not get current session.");

            // The history records the session key name rather than the looked-up name, and it is
            // written back to the session so a newly created history is kept.
            if (usePageLocatorHistory) {
                PageLocatorHistory history = (PageLocatorHistory) session.getObject(IO_PAGELOCATORHISTORY_NAME);
                if (history == null)
                    history = new PageLocatorHistory(5);

                history.add(cfg_sessionPageLocatorName);
                session.putObject(IO_PAGELOCATORHISTORY_NAME, history);
            }

            // Stores the same locator object under the configured session name, next to the
            // dictionary entry.
            session.putObject(cfg_sessionPageLocatorName, locator);
        }

        return PIPELET_NEXT;
    }
}
