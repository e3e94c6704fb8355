/*
 * Invalidates the page cache of the site named "Sites-Site" inside the current ORM transaction and
 * reports the outcome as a boolean; any exception during begin, site lookup or invalidation rolls
 * back and returns false.
 */
package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

public class WebadapterHelper extends MigrationHelper {

    /**
     * Invalidates the page cache of the "Sites-Site" site
     * @return true if the page cache was invalidated; false otherwise
     */
    public boolean invalidateBMSitesPageCaches ()
    {
        DomainMgr       domainMgr   = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        PageCacheMgr    pageCacheMgr   = (PageCacheMgr) NamingMgr.getInstance().lookupManager("PageCacheMgr");
        // The transaction is begun inside the try and committed only after both calls succeed, so
        // a failed invalidation leaves nothing committed.
        Transaction     tx          = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();

        try
        {
            tx.begin();
            Domain bmSite = domainMgr.getSiteByName( "Sites-Site" );
            pageCacheMgr.invalidatePageCache( bmSite, false );
        }
        catch (Exception ex)
        {
            tx.rollback();
            return false;
        }

        // Commit sits outside the try, so an exception thrown by commit itself reaches the caller
        // instead of returning false.
        tx.commit();
        return true;
    }
}
