package com.dralelor.component.foundation.pipelet.bmextensions;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

/**
 * Removes the input parameter {@link #SELECTED_MENU_ITEM_KEY} from the pipeline dictionary and removes the 
 * {@link #LAST_SELECTED_MENU_ITEM_KEY} from the users session. By doing so we unmark all main menu items in the
 * application.
 */
public class UnselectCurrentMenuItem extends Pipelet
{
    /**
     * Input-parameter: The selected main menu item, which is removed from the pipeline dictionary.
     */
    public static final String SELECTED_MENU_ITEM_KEY = "SelectedMenuItem";

    /**
     * The key under which the currently selected menu item is store in the session.
     */
    public static final String LAST_SELECTED_MENU_ITEM_KEY = "OldSelectedMenuItem";
    
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // unselect the menu item in the current request dictionary
        dict.remove(SELECTED_MENU_ITEM_KEY);
        // unselect the menu item in the user's session (if there is a session)
        Session session = getSession(dict);
        // A missing session is tolerated here, unlike in NormalizeSelectedMenuItem, because
        // clearing only needs to happen when a session exists.
        if(null != session){
            session.removeObject(LAST_SELECTED_MENU_ITEM_KEY);
        }
        return PIPELET_NEXT;
    }

    private Session getSession(PipelineDictionary dict)
    {
        Session session = null;
        try
        {
            // Any failure reading or casting the dictionary entry is swallowed, and the session
            // manager is tried next.
            session = (Session) dict.get("CurrentSession");
        }
        catch (Throwable t)
        {
            // nop, fall through
        }
        if (session == null)
        {
            SessionMgr mgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
            // The result may be null; the caller checks for that rather than this method throwing.
            session = mgr.getCurrentSession();
        }
        return session;
    }
}
