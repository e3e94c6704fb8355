package com.dralelor.beehive.core.internal.database;

import com.dralelor.beehive.core.internal.domain.DomainMgrImpl;

import java.sql.Connection;
import java.util.Map;

/**
 * This is the default implementation of a {@link CleanupHandler} that is used to remove 
 * obsolete database entities. It removes content of expired domains and content whose
 * deletion failed. Furthermore, it purges anonymous wishlists that are older than the
 * configured retention period (7 days by default).
 * 
 */
public class DefaultCleanupHandler extends AbstractCleanupHandler {
	/**
	 * The constructor expects the current database connection and the logger to record messages.
	 * @param con
	 */
	public DefaultCleanupHandler(Connection con, StringBuilder logMessages, Map<String, String> parameterMap) {
		super(con, logMessages, parameterMap);
	}
	
	@Override	
	protected void doCleanup() {
	    // remove any content linked to domains that have been marked as deleted
	    executeCleanupTask("cleanup.removeExpiredDomainContent", null, true);
	    // remove any content that was not successfully removed
	    executeCleanupTask("cleanup.removeFailedDeletionContent", null, true);
	    // the retention days are read from the preference "AnonymousProductListRetentionDays"
	    // remove expired anonymous wishlists
	    Object[] parameters = new Object[] {new Integer(getAnonymousProductListRetentionDays())};
	    // The steps run in a fixed order and each one runs even when an earlier one failed,
	    // because executeCleanupTask does not throw on failure.
	    executeCleanupTask("cleanup.removeExpiredWishlists(?)", parameters, false);
	    // remove orphan processes without parent
	    executeCleanupTask("cleanup.removeOrphanProcesses", null, false);
	    // remove dangling customer group assignments
	    executeCleanupTask("cleanup.removeCustomerGroupAssignments", null, false);
	}
	
	/**
	 * Returns the number of days a product list must not have been modified in order to qualify for cleanup.
	 * 
	 * @return
	 */
	private int getAnonymousProductListRetentionDays() {
	    // Any failure, such as a missing "Sites" domain or an unreadable preference, falls back to
	    // the 7 day default instead of stopping the cleanup.
	    try {
	        // read the value from the "Sites" domain
            return getPreferenceMgr().getIntPreference("AnonymousProductListRetentionDays",
                    DomainMgrImpl.getInstance().getDomainByName("Sites"));
	    }
	    catch (Exception e) {
	        // fall back to a default of 7 days
	        return 7;
	    }
	}

}
