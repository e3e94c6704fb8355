package com.dralelor.beehive.core.pipelet.currency;

import com.dralelor.beehive.core.capi.currency.Currency;
import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Pipelet to retrieve the current site currency. It requires from the caller to specify the site domain.
 */
public class GetSiteCurrency extends Pipelet
{
    /**
     * Input parameter name designating the site domain.
     */
    public static final String DN_SITE_DOMAIN = "SiteDomain";

    /**
     * Output parameter name designating the current site currency.
     */
    public static final String DN_SITE_CURRENCY = "SiteCurrency";

    @Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        // Only a null site domain is rejected; a present value of another type fails with a
        // ClassCastException instead.
        final Domain siteDomain = (Domain) dict.get( DN_SITE_DOMAIN );
        if ( siteDomain == null )
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + DN_SITE_DOMAIN + "' not available in pipeline dictionary." );
        }

        final CurrencyMgr mgr = (CurrencyMgr) NamingMgr.getInstance().lookupManager( "CurrencyMgr" );

        // The result is put into the dictionary as returned, even when it is null.
        final Currency siteCurrency = mgr.getSiteCurrency( siteDomain );
        dict.put( DN_SITE_CURRENCY, siteCurrency );

        // Always exit 1 once the domain is present.
        return PIPELET_NEXT;
    }
}
