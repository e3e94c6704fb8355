/*
 * Sets a site's time zone and rebuilds the site's analytics and A/B test statistics jobs when the
 * zone actually changes. init() reads the default zone and looks up both job managers once.
 * execute() takes the zone from the dictionary or that default, reads the current zone before
 * overwriting it, and compares the two to decide whether the jobs are recreated. A SystemException
 * while reading or writing the zone is logged and leads to the error exit with no jobs touched.
 */
package com.dralelor.component.foundation.pipelet.domain;

import com.dralelor.beehive.core.capi.abtest.ABTestStatisticsMgr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.internal.acexp.AcExprMgr;

import org.apache.commons.lang3.ObjectUtils;

public class SetSiteTimeZone extends Pipelet
{
    /**
     * Configuration key: default time zone
     */
    public static final String CN_DEFAULT_TIME_ZONE = "DefaultTimeZone";
    
    /**
     * IO Dictionary key: site domain 
     */
    public static final String DN_SITE_DOMAIN = "SiteDomain";
    
    /**
     * IO Dictionary key: time zone 
     */
    public static final String DN_TIME_ZONE = "TimeZone";

    // configuration parameters
    private String cfg_defaultTimeZone;

    /**
     * Both managers are used only when the zone changed, so a run that keeps the same zone never
     * touches them.
     */
    private AcExprMgr acExprMgr;
    private ABTestStatisticsMgr abTestStatisticsMgr;
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @Override
    public void init() throws PipelineInitializationException, SystemException
    {
        cfg_defaultTimeZone = (String)getConfiguration().get( CN_DEFAULT_TIME_ZONE );
        acExprMgr = (AcExprMgr)NamingMgr.getInstance().lookupManager( "AcExprMgr" );
        abTestStatisticsMgr = (ABTestStatisticsMgr)NamingMgr.getInstance().lookupManager( "ABTestStatisticsMgr" );
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
     */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        Domain siteDomain = (Domain)dict.get( DN_SITE_DOMAIN );
        if ( siteDomain == null ) {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + DN_SITE_DOMAIN+ "' not available in pipeline dictionary." );
        }        
        
        // The dictionary input wins over the configured default; if both are absent, null is
        // passed on to the helper as the new zone.
        String timeZone = (String)dict.get( DN_TIME_ZONE );
        if ( timeZone == null ) {
            timeZone = cfg_defaultTimeZone;
        }
        
        String lastTimeZone = null;
        try {
            // The old zone must be read before the write, otherwise the comparison below would
            // always see the new value and the jobs would never be rebuilt.
            lastTimeZone = TimeZoneHelper.getSiteTimeZone( siteDomain);
            TimeZoneHelper.setSiteTimeZone( timeZone, siteDomain );
        } catch ( SystemException ex ) {
            Logger.log( LogScope.ERROR, "core", this,
                    "core.Exception",
                    ex );
            return PIPELET_ERROR;
        }
        
        // jobs depend on the site time zone, so they are rebuilt only when it changed
        if ( ! ObjectUtils.equals( lastTimeZone, timeZone ) ) {
            // Reached only when ObjectUtils.equals reports a difference, and it treats two nulls
            // as equal: old "UTC" and new "UTC" skip the rebuild, while old null and new "UTC"
            // rebuild both job sets.
            acExprMgr.createOrReplaceAnalyticsJobs( siteDomain );
            abTestStatisticsMgr.createOrReplaceABTestStatisticsJobs( siteDomain );
        }
        
        return PIPELET_NEXT;
    }

}
