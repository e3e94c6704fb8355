/*
 * Manages per-site identifiers for the pipeline page cache and the static content cache: it reads
 * them, and it invalidates a cache by replacing its identifier with a fresh time-based one. Only
 * domains that are sites are touched; a null or non-site domain reads as null and is ignored on
 * invalidation. Staging invalidations log the new identifier, while other invalidations log which
 * session user cleared the cache when a session exists. One shared instance is obtained through
 * getInstance.
 */
package com.dralelor.beehive.core.internal.pagecache;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;

public class PageCacheMgrImpl implements PageCacheMgr {

	private static PageCacheMgrImpl instance;

	/**
	 * Creates the shared instance lazily; the method is synchronized so that concurrent first
	 * calls cannot create two instances.
	 */
	public synchronized static PageCacheMgrImpl getInstance() {
		if (instance == null) {
			instance = new PageCacheMgrImpl();
		}
		return instance;
	}

	private PageCacheMgrImpl() {
	}

	public String getPipelinePageCacheID(Domain site) {
		return (null != site && site.isSite()) ? LegacyUtils.safeGet(site
				.getPageCacheID()) : null;
	}

	public String getStaticContentCacheID(Domain site) {
		return (null != site && site.isSite()) ? LegacyUtils.safeGet(site
				.getStaticContentCacheID()) : null;
	}

	/**
	 * Each half calls createPageCacheID on its own, so the two new identifiers can differ by a
	 * millisecond.
	 */
	public void invalidatePageCache(Domain site, boolean staging) {
		invalidatePipelinePageCache(site, staging);
		invalidateStaticContentCache(site, staging);
	}

	public void invalidatePipelinePageCache(Domain site, boolean staging) {

		if (null != site && site.isSite()) {

			String newPageCacheID = createPageCacheID();
			if (staging) {
				Logger.log(StagingConstants.LOG_SCOPE, "core", this,
						"ISH-CORE-2912", newPageCacheID);
			} else {

				SessionMgr sMgr = (SessionMgr) NamingMgr.getInstance()
						.lookupManager("SessionMgr");
				Session session = sMgr.getCurrentSession();

				// Without a current session the cache is still invalidated, only without the user
				// log entry.
				if (null != session) {
					String login = session.getUserName();
					Logger.log(LogScope.SYSLOG, "core", this, "core.StdInfo1",
							"User " + login
									+ " clears pipeline page cache of "
									+ site.getDomainName() + ".");
				}
			}

			site.setPageCacheID(newPageCacheID);
		}
	}

	public void invalidateStaticContentCache(Domain site, boolean staging) {

		if (null != site && site.isSite()) {

			String newPageCacheID = createPageCacheID();
			if (staging) {
				Logger.log(StagingConstants.LOG_SCOPE, "core", this,
						"ISH-CORE-2913", newPageCacheID);
			} else {

				SessionMgr sMgr = (SessionMgr) NamingMgr.getInstance()
						.lookupManager("SessionMgr");
				Session session = sMgr.getCurrentSession();

				if (null != session) {
					String login = session.getUserName();
					Logger.log(LogScope.SYSLOG, "core", this, "core.StdInfo1",
							"User " + login
									+ " clears static content cache of "
									+ site.getDomainName() + ".");
				}
			}
			site.setStaticContentCacheID(newPageCacheID);
		}
	}

	/**
	 * The identifier is the current time in milliseconds as a decimal string, e.g. 1234 ms gives
	 * "1234", so calls within the same millisecond yield equal values.
	 */
	public String createPageCacheID() {
		return String.valueOf(System.currentTimeMillis());
	}

}
