package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * The pipelet SetDomainStatus is a tool pipelet to modify the status of
 * domains.<br/>
 * A typical pipelet usage scenario is: You can switch a domain to
 * maintainence state then modify e.g. content or products in the site. <br/>
 * After this you could use the SetDomainStatus pipelet step to switch the
 * domain to live.<br/>
 * 
 */
public class SetDomainStatus extends Pipelet {
	/**
	 * IO dictionary parameter: Name of target dictionary variable
	 */
	public static final String IO_DOMAIN_NAME = "Domain";

	/**
	 * IO dictionary parameter: Name of target dictionary variable
	 */
	public static final String IO_STATUS_NAME = "Status";

	// configuration parameters
	private String cfg_defaultStatus;

	// the domain manager
	private DomainMgr domainMgr;

	/**
	 * @see Pipelet#init() method of one-time initialization
	 */
	@Override
	public void init() {
		cfg_defaultStatus = (String) getConfiguration().get("DefaultStatus");

		// No null check is made on this lookup, unlike PreferenceMgr in SetDomainPreference.
		domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager(
				"DomainMgr");
	}

	/**
	 * @see Pipelet#execute(PipelineDictionary) method of main execution time
	 *      run.
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {
		Domain domain = (Domain) dict.get(IO_DOMAIN_NAME);
		if (domain == null) {
			throw new PipeletExecutionException(
					"Mandatory input parameter '" + IO_DOMAIN_NAME
							+ "' not available in pipeline dictionary.");
		}

		String status = (String) dict.get(IO_STATUS_NAME);
		if (status == null) {
			status = cfg_defaultStatus;
		}

		// A missing status is not treated as an error. It is logged and the pipeline continues on
		// the normal exit.
		if (status == null) {
			Logger.log(LogScope.WARN, "core", this, "core.Warning",
					"No domain status configured in pipelet: SetDomainStatus");
			return PIPELET_NEXT;
		}

		// Status names map to codes 1 to 4: Live=1, Maintenance=2, Disabled=3, ToBeDeleted=4.
		// Matching is case-sensitive, so "live" is rejected as illegal.
		int statusCode = 0;
        boolean invalidatePageCache = false;
		if ("Live".equals(status)) {
			statusCode = 1;
            invalidatePageCache = true;
		} else if ("Maintenance"
				.equals(status)) {
			statusCode = 2;
            invalidatePageCache = true;
		} else if ("Disabled".equals(status)) {
			statusCode = 3;
            invalidatePageCache = true;
		} else if ("ToBeDeleted"
				.equals(status)) {
			statusCode = 4;
            // A domain marked for deletion keeps its page cache. Only the three serving states
            // invalidate it.
            invalidatePageCache = false;
		} else {
			// An unknown status also continues on PIPELET_NEXT, so callers cannot tell it apart
			// from success by the exit alone.
			Logger.log(LogScope.WARN, "core", this, "core.Warning",
					"Illegal domain status configured in pipelet: SetDomainStatus. Status="
							+ status);
			return PIPELET_NEXT;
		}

		// When the domain is already in the target status, the pipelet skips both the status write
		// and the cache invalidation.
		if (domain.getStatus() == statusCode) {
			return PIPELET_NEXT;
		}

		domainMgr.setDomainStatus(statusCode, domain);
        
        if (invalidatePageCache) {
            // the cached elements are flagged as invalid
            PageCacheMgr pageCacheMgr = (PageCacheMgr)NamingMgr.getInstance().lookupManager( "PageCacheMgr" );
            // The false argument is passed as it stands to PageCacheMgr.
            pageCacheMgr.invalidatePageCache( domain, false );
        }

		return PIPELET_NEXT;
	}
}
