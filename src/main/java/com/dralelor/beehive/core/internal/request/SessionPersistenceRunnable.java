/*
 * Background ORM task that walks the manager's storefront sessions and persists those whose data
 * or dictionary has changed.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.util.Iterator;

class SessionPersistenceRunnable
    extends ORMRunnable
{
    private final SessionMgrImpl mgr;


    public SessionPersistenceRunnable(SessionMgrImpl mgr)
    {
        this.mgr = mgr;
    }

    @Override
    public void ormRun()
    {
        Iterator storefrontSessionIter = this.mgr.createStorefrontSessionIterator();

        while (storefrontSessionIter.hasNext())
        {
            StorefrontSession session = (StorefrontSession)storefrontSessionIter.next();
            // store all sessions that changed
            if (session.getDataChanged() || session.getDictChanged())
            {
                // Unchanged sessions are skipped, so each run writes only the sessions modified
                // since they were last stored.
                this.mgr.storeSessionState(session, false);
            }
        }
    }

}
