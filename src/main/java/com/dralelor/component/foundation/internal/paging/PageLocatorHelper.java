package com.dralelor.component.foundation.internal.paging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.component.foundation.capi.paging.PageLocator;
import com.dralelor.component.foundation.capi.paging.PageLocatorHistory;

/**
 * This provides helper functions to look up and remove the {@link PageLocator} to "navigate"
 * between the pages of a paging model.
 */
public class PageLocatorHelper {

    /**
     * Remove a page locator object from session. Please make sure to purge history information in page locator objects after use.
     * 
     * @param pageLocatorName
     *            The name of the page locator object in session
     * @param pageLocatorHistoryName
     *            The name of the page locator history object for removing its history items
     * @throws SystemException
     *             An Exception object's super class, this is the most Generic exception thrown if a severe problem
     *             with the Beehive platform itself has been detected.
     * @see PageLocatorHistory
     * @see PageLocator
     */
    public static void removePageLocator(String pageLocatorName, String pageLocatorHistoryName)
            throws SystemException {
        SessionMgr manager = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        Session session = manager.getCurrentSession();
        if (session == null) {
            throw new RuntimeException("Could not get current session.");
        }
        // The history is read before the null-name check, so a missing session fails even when
        // there is nothing to remove.
        PageLocatorHistory history = (PageLocatorHistory) session.getObject(pageLocatorHistoryName);
        // A null name removes nothing, and the history is left as it is.
        if (pageLocatorName == null) {
            return;
        }
        // The locator is dropped from the session before its name leaves the history, and both
        // happen only when the name is not null.
        session.removeObject(pageLocatorName);
        if(history != null){
            history.remove(pageLocatorName);
        }
    }

    /**
     * Gets the page locator from session, using a passed in name.
     * 
     * @param incomingPageLocatorName
     *            The incoming page locator name
     * @param pageLocatorHistoryName
     *            The page locator history name
     * @param usePageLocatorHistory
     *            Determines if a history object is used.
     * @param addToPageLocatorHistory
     *            Determines if the page locator name is added to the history.
     * @return the page locator
     * @throws com.dralelor.beehive.core.capi.common.SystemException
     * @see PageLocator
     */
    public static PageLocator lookupPageLocator(String incomingPageLocatorName, String pageLocatorHistoryName,
            boolean usePageLocatorHistory, boolean addToPageLocatorHistory)
            throws SystemException {
        SessionMgr manager = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        Session session = manager.getCurrentSession();
        if (session == null) {
            throw new RuntimeException("Could not get current session.");
        }
        PageLocatorHistory history = null;
        // With no history name, the history is skipped entirely, and neither fallback nor
        // recording can happen.
        if (pageLocatorHistoryName != null) {
            history = (PageLocatorHistory) session.getObject(pageLocatorHistoryName);
        }
        String pageLocatorName = incomingPageLocatorName;
        // The latest history entry is used only when the caller gave no name, asked for the
        // history, and a history object exists.
        if (usePageLocatorHistory && pageLocatorName == null
                && history != null) {
            pageLocatorName = history.getLatestPageLocatorName();
        }
        if (pageLocatorName == null) {
            return null;
        }
        // A name that resolves to nothing in the session returns null, and the history is not
        // updated.
        PageLocator locator = (PageLocator) session.getObject(pageLocatorName);
        if (locator == null) {
            return null;
        }
        // The name is recorded only after a locator was actually found, so the history never gains
        // names of absent locators.
        if (addToPageLocatorHistory && history != null) {
            history.add(pageLocatorName);
        }
        return locator;
    }

}
