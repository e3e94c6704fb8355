package com.dralelor.beehive.core.internal.currency;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.currency.Currency;
import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.component.foundation.xml.XMLBindingHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

/**
 * Currency Mgr provides information about the available currencies
 *
 * Dependencies: PreferenceMgr, DomainMgr
 */
public class CurrencyMgrImpl extends ManagerImpl implements CurrencyMgr
{
    /**
     * The property key for the site currency.
     */
    private static final String SITE_CURRENCY_KEY = "SiteCurrency";

    /**
     * The property key of the allowed site currencies.
     */
    private static final String ALLOWED_SITE_CURRENCIES_KEY = "AllowedSiteCurrencies";

    @XmlRootElement(name = "system-currencies")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class SystemCurrencies
    {
        @XmlElement(name = "currency")
        protected List<CurrencyImpl> currencies = new ArrayList<CurrencyImpl>( 200 );
    }

    /**
     * Sorts the system currency first, then EUR, then all others alphabetically by currency name.
     * Example: USD, EUR, then Australian Dollar before Swiss Franc. Mnemonics and names must be
     * non-null or compare throws.
     */
    private class CustomCurrencyComparator implements Comparator<Currency>
    {

        @Override
        public int compare( Currency c1, Currency c2 )
        {
            String c1code = c1.getMnemonic();
            String c2code = c2.getMnemonic();
            if (c1code.equals( SYSTEM_CURRENCY_MNEMONIC) )
            {
                if (c2code.equals( SYSTEM_CURRENCY_MNEMONIC))
                {
                    return 0;
                }
                return -1;
            }
            if (c2code.equals( SYSTEM_CURRENCY_MNEMONIC) )
            {
                // The inner check here cannot match, because equal system mnemonics already
                // returned above; it only keeps the branch symmetric.
                if (c1code.equals( SYSTEM_CURRENCY_MNEMONIC))
                {
                    return 0;
                }
                return 1;
            }
            if (c1code.equals( "EUR" ) )
            {
                if (c2code.equals( "EUR" ))
                {
                    return 0;
                }
                if (c2code.equals( SYSTEM_CURRENCY_MNEMONIC))
                {
                    return 1;
                }
                return -1;
            }
            if (c2code.equals( "EUR" ) )
            {
                if (c1code.equals( "EUR" ))
                {
                    return 0;
                }
                if (c1code.equals( SYSTEM_CURRENCY_MNEMONIC))
                {
                    return -1;
                }
                return 1;
            }
            // Ties between two currencies with the same name keep their XML order, since
            // Collections.sort is stable.
            return c1.getCurrencyName().compareTo( c2.getCurrencyName() );
        }
    }

    /**
     * LinkedHashMap keeps the order set by the comparator, so createCurrencyIterator returns
     * currencies in that sorted order.
     */
    private final Map<String, Currency> currencyMap = new LinkedHashMap<String, Currency>();

    /**
     * Singleton instance.
     */
    private static CurrencyMgrImpl instance = new CurrencyMgrImpl();

    /**
     * Singleton Constructor that reads currencies.xml from the localization directory
     *
     */
    private CurrencyMgrImpl()
    {
        File currencyResourceFile = new File( FileUtils.getDirectoryFromSystemAsFile( "LOCALIZATION_DIR_ENTITY" ), "currencies.xml" );

        String currencyXML;
        try
        {
            currencyXML = org.apache.commons.io.FileUtils.readFileToString( currencyResourceFile, "UTF-8" );
        }
        catch ( IOException e )
        {
            // The IOException is not chained, so only the file path shows up in the failure.
            throw new RuntimeException( "Unable to read currency resources from: " + currencyResourceFile.getAbsolutePath() );
        }

        SystemCurrencies currencies = XMLBindingHandler.unmarshal( SystemCurrencies.class, currencyXML );

        // Sorting must happen before filling the map, because the map's insertion order is the
        // order exposed to callers.
        Collections.sort( currencies.currencies, new CustomCurrencyComparator() );
        for ( CurrencyImpl currency : currencies.currencies )
        {
            String key = currency.getMnemonic();
            // A mnemonic defined twice stops startup instead of letting the later definition
            // silently replace the first.
            if ( currencyMap.containsKey( key ) )
            {
                throw new RuntimeException( "Duplicated currency definition '" + key + "' at " + currencyResourceFile.getAbsolutePath() );
            }
            currencyMap.put( key, currency );
        }
    }

    /**
     * Returns the reference to the singleton instance of the CurrencyMgr.
     *
     * @return Reference to singleton instance
     */
    public static CurrencyMgr getInstance()
    {
        return instance;
    }

    /**
     * @see CurrencyMgr#getCurrency(java.lang.String)
     */
    @Override
    public Currency getCurrency( String aMnemonic )
    {
        // Null and empty mnemonics return null without a map lookup.
        if ( StringUtils.isEmpty( aMnemonic ) )
        {
            return null;
        }
        return currencyMap.get( aMnemonic );
    }

    /**
     * Returns the base currency of the system.
     */
    @Override
    public Currency getSystemCurrency()
    {
        return getCurrency( getSystemCurrencyMnemonic() );
    }

    private final static String SYSTEM_CURRENCY_MNEMONIC = "USD";

    @Override
    public String getSystemCurrencyMnemonic()
    {
        return SYSTEM_CURRENCY_MNEMONIC;
    }

    /**
     * @see CurrencyMgr#createCurrencyIterator()
     */
    @Override
    public Iterator<Currency> createCurrencyIterator()
    {
        return currencyMap.values().iterator();
    }

    /**
     * Returns <code>true</code> if the currency defined in mnemonic is part of the currency table,
     * otherwise <code>false</code>
     *
     * @param aMnemonic currency to check
     * @return <code>true</code> if the currency given as mnemonic is defined, otherwise
     *         <code>false</code>.
     */
    @Override
    public boolean containsCurrency( String aMnemonic )
    {
        return getCurrency( aMnemonic ) != null;
    }

    /**
     * Returns the site currency of a given domain. The site currency is specified by a site
     * preference.
     *
     * @param siteName Name of the site
     * @return {@link Currency} of the input site or the system {@link Currency}, or
     *         <code>null</code> if the site doesn't exist
     */
    @Override
    public Currency getSiteCurrency( String siteName )
    {
        Domain domain = getDomainMgr().getDomainByName( siteName );
        return domain == null ? null : getSiteCurrency( domain );
    }

    /**
     * Returns the site currency of a given site. The site currency is specified by a site
     * preference.
     *
     * @param site Input site
     * @return {@link Currency} of the input site or the system {@link Currency}
     */
    @Override
    public Currency getSiteCurrency( Domain site )
    {
        String currencyCode = null;
        Currency currency = null;
        try
        {
            // A missing or wrongly typed preference is not an error; the method falls back to the
            // system currency.
            currencyCode = getPreferenceMgr().getStringPreference( SITE_CURRENCY_KEY, site );
        }
        catch ( PreferenceNotFoundException | ValueTypeViolationException e )
        {
            // Preference not defined or wrong value type
        }

        if ( currencyCode != null )
        {
            currency = getCurrency( currencyCode );
        }

        // An unknown mnemonic stored in the preference also falls back to the system currency, so
        // the result is non-null whenever USD is defined in currencies.xml.
        if ( currency == null )
        {
            currency = getSystemCurrency();
        }

        return currency;
    }

    /**
     * Set the site preference for the site currency
     *
     * @param site Input site
     * @param aMnemonic The currency to set
     */
    @Override
    public void setSiteCurrency( Domain site, String aMnemonic )
    {
        try
        {
            getPreferenceMgr().setStringPreference( SITE_CURRENCY_KEY, aMnemonic, site );

        // make sure that the currency (at least) is in the list of allowed currencies
            String allowed = getPreferenceMgr().getStringPreference( ALLOWED_SITE_CURRENCIES_KEY, site );
            // This is a substring test, so "US" would count as present inside "USD;EUR". When the
            // currency is missing, the whole allowed list is replaced by this single currency.
            if ( allowed == null || !allowed.contains( aMnemonic ) )
            {
                setAllowedSiteCurrencies( site, aMnemonic );
            }
        }
        catch ( ValueTypeViolationException | CreateException | PreferenceNotFoundException e )
        {
            throw new SystemException( "Inconsistent site state (currency: " + aMnemonic + ").", e );
        }
    }

    /**
     * Get the site preference for the allowed site currencies.
     */
    @Override
    public List<Currency> getAllowedSiteCurrencies( Domain site )
    {
        // With multi-currency disabled, the allowed list is always just the site currency and the
        // preference is ignored.
        if ( ServerEnvironment.isMultiCurrencyEnabled() )
        {
            try
            {
                return toCurrencyList( getPreferenceMgr().getStringPreference( ALLOWED_SITE_CURRENCIES_KEY, site ) );
            }
            catch (Exception ex)
            {
                throw new RuntimeException( ex );
            }
        }
        else
        {
            List<Currency> result = new ArrayList<Currency>();
            result.add( getSiteCurrency( site ) );
            return result;
        }
    }

    /**
     * Returns the mnemonics of the allowed site currencies.
     */
    @Override
    public List<String> getAllowedSiteCurrencyMnemonics( Domain site )
    {
        List<String> result = new ArrayList<String>();
        for ( Currency currency : getAllowedSiteCurrencies( site ))
        {
            result.add( currency.getMnemonic() );
        }
        return result;
    }

    /**
     * Set the site preference for the allowed site currencies. The list needs to contain the
     * current site currency; a maximum of 20 values is allowed.
     *
     * @param currencies the allowed site currencies
     */
    @Override
    public boolean setAllowedSiteCurrencies( Domain site, List<Currency> currencies )
    {
        try
        {
            // Validation runs in this order: site currency exists, list non-empty, list contains
            // the site currency, then at most 20 entries. All failures come out wrapped in
            // RuntimeException by the catch below.
            Currency defaultSiteCurrency = this.getSiteCurrency( site );
            if ( defaultSiteCurrency == null )
            {
                throw new IllegalArgumentException( "Attempting to set allowed site currencies to NULL." );
            }
            else if ( null == currencies || 0 == currencies.size() )
            {
                throw new IllegalArgumentException( "No valid currencies found in a NULL or empty string." );
            }
            else if ( !currencies.contains( defaultSiteCurrency ) )
            {
                throw new IllegalArgumentException( "Attempting to set allowed site currencies to: " + toCurrencyString( currencies )
                                                    + " but the default site currency :" + defaultSiteCurrency
                                                    + " is not in this string." );
            }
            else if ( currencies.size() > 20 )
            {
                throw new IllegalArgumentException( "Attempting to set too many: " + currencies.size()
                                                    + " allowed site currencies but the limit is: "
                                                    + 20 );
            }

            getPreferenceMgr().setStringPreference( ALLOWED_SITE_CURRENCIES_KEY, toCurrencyString( currencies ), site );
            return true;
        }
        catch (Exception e)
        {
            throw new RuntimeException( e );
        }
    }

    /**
     * Set the site preference for the allowed site currencies
     *
     * @param site Input site
     * @param strCurrencies The currency mnemonics separated by ';'
     */
    @Override
    public boolean setAllowedSiteCurrencies( Domain site, String strCurrencies )
    		throws IllegalArgumentException
    {
        // Unknown mnemonics are dropped, and an empty result becomes the system currency, so "XXX"
        // stores the system currency if that is the site currency and is rejected otherwise.
        return setAllowedSiteCurrencies( site, toCurrencyList( strCurrencies ) );
    }

    /**
     * @param currencies
     * @return joined mnemonics separated by ';
     */
    private String toCurrencyString( Collection<Currency> currencies )
    {
        StringBuffer buf = new StringBuffer();
        for (Currency currency : currencies )
        {
            // Example: USD and EUR are joined as "USD;EUR" with no trailing separator.
            if ( buf.length() > 0 )
            {
                buf.append( ";" );
            }
            buf.append( currency.getMnemonic() );
        }
        return buf.toString();
    }


    /**
     * @param config mnemonics separated by ';'
     * @return the known currencies, or the system currency if none is known
     */
    private List<Currency> toCurrencyList( String config )
    {
        try
        {
            ArrayList<Currency> result = new ArrayList<Currency>();
            if ( null != config )
            {
                // No trimming is done, so "USD; EUR" yields " EUR", which is not found and is
                // silently skipped.
                for ( String aMnemonic : config.split( ";" ) )
                {
                    Currency currency = getCurrency( aMnemonic );
                    if ( currency != null )
                    {
                        result.add( currency );
                    }
                }
            }
            // Never returns an empty list; when nothing is recognized the system currency is
            // returned instead.
            if ( result.isEmpty() )
            {
                result.add( getSystemCurrency() );
            }
            return result;
        }
        catch ( Exception ex )
        {
            throw new RuntimeException( ex );
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.currency.CurrencyMgr#isCurrencyAllowed
     *  (com.dralelor.beehive.core.capi.domain.Domain, com.dralelor.beehive.core.capi.currency.Currency)
     */
    @Override
    public boolean isCurrencyAllowed( Domain site, Currency currency )
    {
        // Null arguments give false rather than an exception.
        if ( site == null || currency == null )
        {
            return false;
        }
        return getAllowedSiteCurrencies( site ).contains( currency );
    }

    private DomainMgr getDomainMgr()
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager( "DomainMgr" );
    }

    private PreferenceMgr getPreferenceMgr()
    {
        return (PreferenceMgr) NamingMgr.getInstance().lookupManager( "PreferenceMgr" );
    }

}
