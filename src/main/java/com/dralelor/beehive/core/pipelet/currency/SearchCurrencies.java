/*
 * Reads a site domain and an optional search term, and fetches the site's allowed currencies from
 * the currency manager. It stores an iterator over them in the dictionary. With a non-empty term,
 * only currencies whose mnemonic or name contains the term are kept.
 */
package com.dralelor.beehive.core.pipelet.currency;

import com.dralelor.beehive.core.capi.currency.Currency;
import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Pipelet to search the allowed currencies of a site.
 * 
 */
public class SearchCurrencies extends Pipelet
{
    /**
     * Input parameter name designating the site domain.
     */
    public static final String DN_SITE_DOMAIN = "SiteDomain";

    /**
     * Input parameter name to filter the results.
     */
    public static final String DN_SEARCH_TERM = "SearchTerm";

    /**
     * Output parameter name designating the iterator over allowed site currencies.
     */
    public static final String DN_CURRENCIES_ITERATOR = "CurrenciesIterator";

    @Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {

        final Domain siteDomain = (Domain) dict.get( DN_SITE_DOMAIN );
        // A missing domain throws instead of taking the error exit.
        if ( siteDomain == null )
        {
            throw new PipeletExecutionException(
                    "Mandatory input parameter '" + DN_SITE_DOMAIN + "' not available in pipeline dictionary." );
        }

        // The search term is optional. A null value is handled by the isEmpty check below.
        final String searchTerm = (String) dict.get( DN_SEARCH_TERM );

        final CurrencyMgr mgr = (CurrencyMgr) NamingMgr.getInstance().lookupManager( "CurrencyMgr" );

        final Collection<Currency> allowedCurrencies = mgr.getAllowedSiteCurrencies( siteDomain );

        // isEmpty is true for both null and "", so either one yields the manager's collection
        // unfiltered and in its own order.
        if ( StringUtils.isEmpty( searchTerm ) )
        {
            dict.put( DN_CURRENCIES_ITERATOR, allowedCurrencies.iterator() );
        }
        else
        {
            // The HashSet drops currencies that are equal by Currency.equals. It also gives no
            // defined order, unlike the unfiltered branch.
            final Set<Currency> result = new HashSet<Currency>();
            for ( Currency currency : allowedCurrencies )
            {
                final String mnemonic = currency.getMnemonic();
                final String name = currency.getCurrencyName();
                // The match is a case-sensitive substring test. For example, "EU" matches mnemonic
                // "EUR" but "eu" does not. A null mnemonic or name is skipped rather than
                // dereferenced.
                if ( ( null != mnemonic && mnemonic.contains( searchTerm ) ) ||
                     ( null != name && name.contains( searchTerm ) ) )
                {
                    result.add( currency );
                }
            }

            dict.put( DN_CURRENCIES_ITERATOR, result.iterator() );
        }
        return PIPELET_NEXT;
    }
}
