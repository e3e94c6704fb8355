package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * InvalidatePageCache Pipelet 
 */
public class InvalidatePageCache extends Pipelet
{	
    /**
     * Constant for invalidating the pipeline page cache. 
     */
    public static final String INVALIDATE_PIPELINE_PAGE_CACHE = "PIPELINE PAGE CACHE";
    
    /**
     * Constant for invalidating the static content cache.
     */
    public static final String INVALIDATE_STATIC_CONTENT_CACHE = "STATIC CONTENT CACHE";
    
    /**
     * Constant for invalidating the pipeline page- and static content cache.
     */
    public static final String INVALIDATE_BOTH = "BOTH";
    
    /**
     * Name of the Site object which input parameter. 
     */
    public static final String DN_SITE = "Site";
    
	/**
	 * Determines the type of the cache that needs to be invalidated.
	 * Valid values: 'PIPELINE PAGE CACHE', 'STATIC CONTENT CACHE' or 'BOTH'
	 */
    public static final String CN_CACHE_TYPE = "CacheType";
    
    /**
	 * Configured Cache Type.
	 * Valid values: 'PIPELINE PAGE CACHE', 'STATIC CONTENT CACHE' or 'BOTH'
	 */
    private String cfg_cacheType = "";
    
    /**
     * Determines whether the pipeline page cache should be invalidated.
     */
    private boolean invalidatePipelinePacheCache;
    
    /**
     * Determines whether the static content cache should be invalidated.
     */
    private boolean invalidateStaticContentCache;
    
	/**
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 * @param dict
	 * 			The incoming dictionary
	 * @return
	 * 			PIPELET_NEXT
	 * @throws PipeletExecutionException
	 */
    public int execute( final PipelineDictionary dict ) throws PipeletExecutionException
    {
        // retrieve the site from the input dictionary
        final Domain site = (Domain) dict.get( DN_SITE );
        // sanity check: site must be set
        if (null == site)
        {
            throw new PipeletExecutionException( "Mandatory input parameter " + "'" + DN_SITE + "'" + " not available in pipeline dictionary." );
        }

    	// get the page cache manager by using the naming manager
        final PageCacheMgr pageCacheMgr = (PageCacheMgr)NamingMgr.getInstance().lookupManager( "PageCacheMgr" );
        // invalidate the pipeline page cache for the site
        if ( invalidatePipelinePacheCache )
        {
        	// The false argument is passed unchanged to the manager; its meaning is defined by
        	// PageCacheMgr.
        	pageCacheMgr.invalidatePipelinePageCache( site, false );
        }
        // invalidate the static content cache for the site
        if ( invalidateStaticContentCache )
        {
        	pageCacheMgr.invalidateStaticContentCache( site, false );
        }

        return PIPELET_NEXT;
    }

    /**
     *
     *  Checks the pipelet configuration
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     * @throws PipelineInitializationException
     * 			Thrown if the configuration is not valid.
     */
    public void init() throws PipelineInitializationException 
    {
    	// check the used cache type read from the configuration
    	this.cfg_cacheType = (String) getConfiguration().get( CN_CACHE_TYPE );
		// The cache type is validated once at init, so execute only reads the two flags.
		if( null == this.cfg_cacheType )
		{
			throw new PipelineInitializationException( "Mandatory attribute " + "'" + CN_CACHE_TYPE + "'" + " not found in pipelet configuration." );
		}

    	// check the used cache type read from the configuration
		if( INVALIDATE_PIPELINE_PAGE_CACHE.equals( this.cfg_cacheType ))
		{
			this.invalidatePipelinePacheCache = true;
			this.invalidateStaticContentCache = false;
		}
		else if( INVALIDATE_STATIC_CONTENT_CACHE.equals( this.cfg_cacheType ))
		{
			this.invalidatePipelinePacheCache = false;
			this.invalidateStaticContentCache = true;
		}
		else if( INVALIDATE_BOTH.equals( this.cfg_cacheType ))
		{
			this.invalidatePipelinePacheCache = true;
			this.invalidateStaticContentCache = true;
		}
		else
		{
			// Any other value, including an empty string, fails initialization instead of
			// invalidating nothing silently.
			throw new PipelineInitializationException( "Invalid value for mandatory attribute " + "'" + CN_CACHE_TYPE + "'" + " in pipelet configuration: " + this.cfg_cacheType );
		}
    }

}
