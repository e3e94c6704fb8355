package com.dralelor.beehive.core.capi.pagecache;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * Manager interface for pagecache functionality. The pagecache is intented to cache
 * the output of Pipelines in a serializable format. Pages are invalidated based
 * on expiration date or domain (a page is associated with an upper-most domain, eg
 * the site).
 *
 * There are currently two caches used by the PageCache - one handles caching
 * for anonymous (and ok credential shoppers, user is uuid only), while the other
 * caches pages for logged in users. This one might return different responses
 * to different users (eg my account).
 *
 */
public interface PageCacheMgr extends Manager
{
    /**
     * Name of this manager
     */
    public static final String REGISTRY_NAME = "PageCacheMgr";

    /**
     * Helper method to create a page cache ID from the current request.
     * Returns null if page is not cachable.
     *
     * @return              a page cache id
     */
    public String createPageCacheID();

    /**
     * Invalidate the pagecache. If deep is true, all subdomains will be removed from the
     * cache as well
     * @param domain
     * @param deep
     */
    public void invalidatePageCache(Domain domain, boolean deep);

    /**
     * Invalidate the static content cache. If deep is true, all subdomains will be removed from the cache as well
     * @param domain
     * @param deep
     */
    public void invalidateStaticContentCache(Domain domain, boolean deep);

    /**
     * Invalidate the pipeline page cache. If deep is true, all subdomains will be removed from the cache as well
     * @param domain
     * @param deep
     */
    public void invalidatePipelinePageCache(Domain domain, boolean deep);

}
