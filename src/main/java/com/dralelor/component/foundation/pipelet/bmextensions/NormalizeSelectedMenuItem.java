package com.dralelor.component.foundation.pipelet.bmextensions;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Pipelet normalizes the main menu item selection, which is important if there are different pages that mark the same
 * menu item as selected. Else it could be that menu items may not be marked selected correctly anymore if requests are
 * forwarded to other pages then usual (i.e. errors). To resolve this issue it is possible to store the current menu item
 * selection in the users session. This will create lasting selection until the menu item is replaced by another one.
 */
public class NormalizeSelectedMenuItem extends Pipelet
{
    /**
     * Input-parameter and output parameter: The selected main menu item. When this parameter does not exist or the value
     * is <code>null</code> or blank, it looks up it's value in the session (using {@link #LAST_SELECTED_MENU_ITEM_KEY}).
     * If there is a non-null value, the menu item from the session is selected. If - by chance - there is no value for
     * the menu item in the session then the menu item selection is set to <code>null</code>.
     */
    public static final String SELECTED_MENU_ITEM_KEY = "SelectedMenuItem";

    /**
     * The key under which the currently selected menu item is store in the session.
     */
    public static final String LAST_SELECTED_MENU_ITEM_KEY = "OldSelectedMenuItem";

    /**
     * Contains mappings from old menu item ids into new menu item ids.
     */
    private Map<String, String> menuItemMap;

    /**
     * Maps legacy menu item ids onto current ones; ids missing here pass through unchanged in
     * execute.
     */
    @Override
    public void init()
    {
        // Capacity 30 is enough for the 29 entries below without a rehash.
        menuItemMap = new HashMap<String, String>(30);

        // Several old ids share one new id, so pages that used different ids mark the same menu
        // item as selected.
        menuItemMap.put("ChannelMap", "sites");
        menuItemMap.put("Channels", "sites");
        menuItemMap.put("SiteDevelopment", "studio");
        menuItemMap.put("Organization Profile", "organization");
        menuItemMap.put("Roles", "organization");
        menuItemMap.put("Users", "organization");
        menuItemMap.put("DataReplication", "data-replication");
        menuItemMap.put("ReplicationProcesses", "global-data-rep");
        menuItemMap.put("ReplicationTasks", "global-data-rep");
        menuItemMap.put("CustomObjectTypes", "global-prefs");
        menuItemMap.put("Exchange Rates", "global-prefs");
        menuItemMap.put("Locales", "global-prefs");
        menuItemMap.put("Analytics", "analytics");
        menuItemMap.put("Content", "content");
        menuItemMap.put("ChannelCustomer", "customers");
        menuItemMap.put("ChannelCustomerGroup", "customers");
        menuItemMap.put("ChannelCustomerMgmt", "customers");
        menuItemMap.put("OnlineMarketing", "marketing");
        menuItemMap.put("PurchaseOrderList", "orders");
        menuItemMap.put("Catalogs", "prod-cat");
        menuItemMap.put("CatalogOverview", "prod-cat");
        menuItemMap.put("ChannelCatalogs", "prod-cat");
        menuItemMap.put("ChannelImportExport", "prod-cat");
        menuItemMap.put("ChannelProducts", "prod-cat");
        menuItemMap.put("ChannelUserMgmt", "prod-cat");
        menuItemMap.put("Search", "search");
        menuItemMap.put("LinkManagement", "short-links");
        menuItemMap.put("CustomObjects", "site-obj");
        menuItemMap.put("ChannelDomainPreference", "site-prefs");
    }

    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        String newMenuItem;
        String oldMenuItem = (String) dict.get(SELECTED_MENU_ITEM_KEY);
        // A blank value counts as absent, so whitespace never overwrites the selection stored in
        // the session.
        if (oldMenuItem == null || oldMenuItem.trim().length() == 0)
        {
            // retrieve old menu item from session
            newMenuItem = getSelectedMenuItemFromSession(dict);
        }
        else
        {
            // An id that is already current, or unknown, is kept unchanged by the fallback below.
            newMenuItem = menuItemMap.get(oldMenuItem);

            if (newMenuItem == null)
            {
                // use old menu item id as fallback
                newMenuItem = oldMenuItem;
            }
            // store new menu item into the session
            storeLastSelectedMenuItemIntoSession(dict, newMenuItem);
        }
        // The dictionary value is always replaced, and it becomes null when neither input nor
        // session supplies one.
        dict.put(SELECTED_MENU_ITEM_KEY, newMenuItem);
        return PIPELET_NEXT;
    }

    /**
     * Stores the currently selected menu item into the session.
     * 
     * @param dict
     * @param newMenuItem
     * @throws PipeletExecutionException
     */
    private void storeLastSelectedMenuItemIntoSession(PipelineDictionary dict, String newMenuItem)
            throws PipeletExecutionException
    {
        Session session = getSession(dict);
        session.putObject(LAST_SELECTED_MENU_ITEM_KEY, newMenuItem);
    }

    /**
     * Retrieves the last selected menu item from the session. If present, it is returned. The return value null is
     * returned if and only if there is no stored menu item in the session.
     * 
     * @param dict
     * @return
     * @throws PipeletExecutionException
     */
    private String getSelectedMenuItemFromSession(PipelineDictionary dict) throws PipeletExecutionException
    {
        Session session = getSession(dict);
        String smi = (String) session.getObject(LAST_SELECTED_MENU_ITEM_KEY);
        // Returns null only when the session holds no selection, which leaves the selection
        // cleared.
        return smi;
    }

    private Session getSession(PipelineDictionary pipelineDictionary) throws PipeletExecutionException
    {
        Session session = null;
        try
        {
            // A failing lookup or cast is ignored, and the session manager is used instead.
            session = (Session) pipelineDictionary.get("CurrentSession");
        }
        catch (Throwable t)
        {
            // nop, fall through
        }
        if (session == null)
        {
            // Falls back to the request's current session when the dictionary does not provide
            // one.
            session = this.getSessionManager().getCurrentSession();
        }

        if (session == null)
        {
            // Reading or storing a selection requires a session, so a missing one aborts the
            // pipelet.
            throw new PipeletExecutionException("Could not get current session.");
        }
        return session;
    }

    private SessionMgr getSessionManager()
    {
        return (SessionMgr) (NamingMgr.getInstance().lookupManager("SessionMgr"));
    }
}
