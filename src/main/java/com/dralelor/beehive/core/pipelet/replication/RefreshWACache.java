package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.domain.DomainPO;

import java.util.List;

/**
 * Pipelet to refresh (or invalidate as per the provided cache invalidation policy) the web adapter pipeline 
 * page cache and/or static content cache.
 * The site names for which the cache needs to be refreshed are fetched from
 * the staging context.
 * cache invalidation policy may be configured, refer to init() for info.
 */
public class RefreshWACache extends Pipelet
{
    // Cache invalidation policies
    final static int        ALL_CACHES = 1;
    final static int        PIPELINEPAGECACHE = 2;
    final static int        STATICCONTENTCACHE = 3;
    
    /**
     * These names are the only accepted values of the configuration parameter and are matched
     * exactly, case included.
     */
    final static String     ALL_CACHES_NAME = "All";
    final static String     PIPELINEPAGECACHE_NAME = "Pipeline page cache";
    final static String     STATICCONTENTCACHE_NAME = "Static content cache";
        
    // Configuration variables
    private int                 cacheInvalidationPolicy = ALL_CACHES;
    /**
     * Used only for the log message, so it can differ from the policy actually applied.
     */
    private String              cacheInvalidationPolicyName = ALL_CACHES_NAME;

    /**
     * Name of the configuration parameter indicating the cache invalidation policy.
     */
    public static final String  CN_CACHE_INVALIDATION_POLICY = "PageCacheInvalidationPolicy";
    private String              cfg_pageCacheInvalidationPolicy = "";
    
    
    /**
     * Dictionary name of the domain names.
     */
    public static final String  DN_SITE_NAMES_ITERATOR = "SiteNames";
    
    /**
     * Dictionary name of the StagingContext.
     */
    public static final String  DN_STAGING_CONTEXT = "StagingContext";

    
    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException
    {
        // retrieve parameters
        cfg_pageCacheInvalidationPolicy = 
            (String) getConfiguration().get(CN_CACHE_INVALIDATION_POLICY);
        
        // The parameter is mandatory, but an empty string passes this check and leaves the policy
        // at the default of all caches.
        if(null == cfg_pageCacheInvalidationPolicy)
            throw new PipelineInitializationException(
                "Mandatory attribute '" + CN_CACHE_INVALIDATION_POLICY + 
                    "' not found in pipelet configuration.");
    
        // validate the cache invalidation policy
        if(cfg_pageCacheInvalidationPolicy.equals(ALL_CACHES_NAME))
            cacheInvalidationPolicy = ALL_CACHES;
        else if(cfg_pageCacheInvalidationPolicy.equals(PIPELINEPAGECACHE_NAME))
            cacheInvalidationPolicy = PIPELINEPAGECACHE;
        else if(cfg_pageCacheInvalidationPolicy.equals(STATICCONTENTCACHE_NAME))
            cacheInvalidationPolicy = STATICCONTENTCACHE;
        
        // An unknown non-empty name keeps the all-caches policy but is still logged as the policy
        // name, so the log can name a policy that was not applied.
        if(cfg_pageCacheInvalidationPolicy.length() > 0)
            cacheInvalidationPolicyName = cfg_pageCacheInvalidationPolicy;
    }


    /**
     * Refreshes the WA pipeline page cache and/or static content cache for
     * a given set of sites.
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override 
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // Get mandatory context from dictionary      
        StagingContext ctx = (StagingContext) dict.get(DN_STAGING_CONTEXT);
        if(null == ctx)
            throw new PipeletExecutionException("Mandatory input parameter '" 
                + DN_STAGING_CONTEXT + "' not available in pipeline dictionary.");
        
        
        // The site list is read from the staging context, not from the pipeline dictionary; the
        // dictionary name for site names is not read here.
        List<String> siteNames = (List<String>)ctx.get("CacheRefreshSites");
        // A missing or empty list is logged and still returns 1, so callers see no difference from
        // a successful refresh.
        if (null == siteNames || siteNames.isEmpty())
        {
            Logger.log(StagingConstants.LOG_SCOPE, "core",
                            this, "ISH-CORE-2932");
            return PIPELET_NEXT;
        }
        
        // get the domain manager for domain look ups
        DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        
        // Neither looked-up manager is null-checked; a null one only fails inside the loop, where
        // the catch below logs and swallows it.
        PageCacheMgr pageCacheMgr = 
            (PageCacheMgr) NamingMgr.getInstance().lookupManager("PageCacheMgr");
        
        // Errors during invalidation are logged and not propagated.
        try
        {
            // clear cache entries for all given sites
            Domain site;
                   
            // Sites are processed in list order; a duplicate name is refreshed and invalidated
            // again.
            for (String siteName : siteNames)
            {
                site = domainMgr.getDomainByName(siteName);
                // An unknown site name is logged and skipped so the remaining sites are still
                // handled.
                if (site == null)
                {
                    Logger.log(StagingConstants.LOG_SCOPE, "core",
                                    this, "ISH-CORE-2909", siteName);
                    continue;
                }
                
                // Only an existing site is refreshed from its persistent state;
                // a new site has nothing to refresh.
                if (!((DomainPO)site).isNew())
                    ((DomainPO)site).refresh();
                
                // Logged before invalidation, so an entry here does not prove the invalidation
                // succeeded.
                Logger.log(StagingConstants.LOG_SCOPE, "core",
                                this, "ISH-CORE-2910", site.getDomainName(), 
                                cacheInvalidationPolicyName);
                
                switch(cacheInvalidationPolicy)
                {
                    // The default branch shares the all-caches call, so any unmatched policy code
                    // clears both caches.
                    default:
                    case ALL_CACHES:
                        pageCacheMgr.invalidatePageCache(site, true);
                        break;
                    case PIPELINEPAGECACHE:
                        pageCacheMgr.invalidatePipelinePageCache(site, true);
                        break;
                    case STATICCONTENTCACHE:
                        pageCacheMgr.invalidateStaticContentCache(site, true);
                        break;
                }
            }
            
        }
        catch (Throwable ex)
        {
            // One failure ends the loop, so sites after the failing one are not invalidated, yet
            // the pipelet still returns 1.
            Logger.log(LogScope.ERROR, "core",
                       this, "ISH-CORE-2911", ex, ex.getMessage());
        }
        
            
        return PIPELET_NEXT;
    }
}
