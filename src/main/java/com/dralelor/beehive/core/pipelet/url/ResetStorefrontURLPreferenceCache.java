package com.dralelor.beehive.core.pipelet.url;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;

/**
 * <p>
 * Sends an event that will cause the storefront URL preference cache to be reset. 
 * </p>
 */
public class ResetStorefrontURLPreferenceCache extends Pipelet {

    /**
     * Domain object.
     */
    public static final String DN_DOMAIN = "Domain";
        
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException {
		// The manager is looked up on every call; DN_DOMAIN is not read, so the reset event is not
		// scoped to a domain here.
		StorefrontURLMgr mgr = (StorefrontURLMgr) NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
		mgr.sendResetPreferenceCacheEvent();
		return PIPELET_NEXT;
    }
}
