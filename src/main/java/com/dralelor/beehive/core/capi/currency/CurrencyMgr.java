/*
 * Declares the manager that resolves Currency objects by mnemonic and holds per-site settings: one
 * site currency and a list of allowed currencies. StaticMoneyFormat fetches it from NamingMgr
 * under REGISTRY_NAME and calls getCurrency to turn a Money's mnemonic into symbol and code data.
 */
package com.dralelor.beehive.core.capi.currency;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.Iterator;
import java.util.List;

public interface CurrencyMgr extends Manager
{
    /**
     * Key under which NamingMgr hands out this manager; StaticMoneyFormat passes exactly this
     * value to lookupManager.
     */
    String REGISTRY_NAME = "CurrencyMgr";
    String PREF_KEY_SITE_CURRENCY = "SiteCurrency";

    public static final String SYSTEM_CURRENCY_MNEMONIC = "USD";
    
    public static final String DEFAULT_CURRENCY_NAME = "Default";
    
    public static final int DEFAULT_CURRENCY_CODE = 999;

    public static final String ALLOWED_CURRENCIES_SEPARATOR = ";";

    public static final int MAX_ALLOWED_CURRENCIES_PER_SITE = 20;
        
    public Currency getCurrency(String aMnemonic);

    public Currency getSystemCurrency();

    public String getSystemCurrencyMnemonic();

    public Iterator<Currency> createCurrencyIterator();

    public boolean containsCurrency(String mnemonic);

    /**
     * The site currency can be requested either by a site ID string or by a site Domain.
     */
    public Currency getSiteCurrency(String siteId);

    public Currency getSiteCurrency(Domain site);

    public void setSiteCurrency(Domain site, String mnemonic);

    public List<Currency> getAllowedSiteCurrencies(Domain site);

    public List<String> getAllowedSiteCurrencyMnemonics(Domain site);

    public boolean setAllowedSiteCurrencies(Domain site, String mnemonics);

    public boolean setAllowedSiteCurrencies(Domain site, List<Currency> currencies);

    public boolean isCurrencyAllowed(Domain site, Currency currency);
}
