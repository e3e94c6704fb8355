/*
 * Resolves a Currency from an optional Mnemonic input through CurrencyMgr. With Fallback
 * configured as 'Site Currency', it falls back to the currency of the current site domain. init
 * fixes the fallback flag once. execute puts its result under Currency, and the result is null
 * when neither lookup gives one.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.currency.Currency;
import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/***
Gets a currency by the mnemonic or the site currency.
*/

public class GetCurrency extends Pipelet
{
	public static final String DN_MNEMONIC      = "Mnemonic";
	public static final String DN_CURRENCY      = "Currency";
	public static final String CN_FALLBACK = "Fallback";
	
	private boolean siteCurrencyFallback = false;

	public void init() throws PipelineInitializationException, SystemException
	{
		// Configuration for <Fallback>
		String cfg_fallback = (String)this.getConfiguration().get(CN_FALLBACK);
		// Any other Fallback value, including a missing one, leaves the fallback off.
		siteCurrencyFallback = "Site Currency".equals (cfg_fallback);
	}


	/**
	   Execute this Pipelet
	*/
	public int execute(PipelineDictionary dict)	throws PipeletExecutionException, SystemException
	{
		String mnemonic = (String)dict.get(DN_MNEMONIC);

		CurrencyMgr currencyMgr = (CurrencyMgr)NamingMgr.getInstance().lookupManager("CurrencyMgr");

		Currency currency = null; 
		
		// The length is checked before trimming. So a mnemonic of only spaces, such as " ",
		// reaches getCurrency as an empty string.
		if (mnemonic !=null && mnemonic.length() > 0)
		{
			currency = currencyMgr.getCurrency (mnemonic.trim());
		}
		
		// The fallback also applies when a non-empty mnemonic was given but getCurrency returned
		// null for it. An unrecognised code with fallback on therefore yields the site currency.
		if (currency == null && siteCurrencyFallback)
		{
			Domain site = DomainProvider.getInstance().getSiteDomain();
			currency = currencyMgr.getSiteCurrency (site);
		}

		dict.put (DN_CURRENCY, currency);
		return PIPELET_NEXT; 
	}
}
