/*
 * Looks up the CurrencyMgr through the NamingMgr and puts an iterator over its currencies under
 * Currencies in the pipeline dictionary. It reads no input and needs no configuration.
 */
package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/***
Returns the currencies defined in the system.
*/
public class GetCurrencies extends Pipelet
{
	public static final String DN_CURRENCIES = "Currencies";
	
	/***
	The actual pipelet
	*/
	public int execute(PipelineDictionary dict)	throws PipeletExecutionException, SystemException
	{
		// retrieve the currencies from the mgr
		CurrencyMgr currencyMgr = (CurrencyMgr)NamingMgr.getInstance().lookupManager("CurrencyMgr");
		// A new iterator is made on each execute, and pipeline steps that read Currencies share
		// its single pass.
		dict.put(DN_CURRENCIES, currencyMgr.createCurrencyIterator());
		return PIPELET_NEXT; 
	}
}
