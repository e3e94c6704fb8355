package com.dralelor.beehive.core.pipelet.localization;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * This pipelet updates an existing locale. It updates the passed
 * active flag when passed. Sets the passed regional attribute in the locale
 * when passed.
 *
 */
public class UpdateLocale extends Pipelet	{
	/**
	 *  Input. The locale to edit. 
	 *  Type: {@link LocaleInformation}
	 */
	public static final String DN_LOCALE = "Locale";
	
	/**
     * Input. The active flag to set specified using String values "true" or "false". 
     * Any other value, including null, leaves the active flag unchanged.
     * Type: String
     */
	public static final String DN_ACTIVE = "Active";
	
	/**
	 * Input. The attribute key to set.
	 * Type: String
	 */
	public static final String DN_SETREGIONALSETTINGSKEY = "SetRegionalAttributeKey";
	
	/**
	 * Input. The attribute value to set. 
	 * Type: String
	 */
	public static final String DN_SETREGIONALSETTINGSVALUE = "SetRegionalAttributeValue";
	
	/* (non-Javadoc)
	 * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	 */
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		LocaleInformation locale = (LocaleInformation)dict.get(DN_LOCALE);
		
		if(null == locale)
		{
			// The locale is the only mandatory input; every other input may be missing and then
			// leaves that part of the locale untouched.
			throw new PipeletExecutionException("Mandatory input parameter 'Locale' not available in pipeline dictionary.");
		}		
		
		String active = (String)dict.get(DN_ACTIVE);
		final String setRegionalSettingsKey = (String)dict.get(DN_SETREGIONALSETTINGSKEY);
		String setRegionalSettingsValue = (String)dict.get(DN_SETREGIONALSETTINGSVALUE);
		
		// Comparison is exact and case-sensitive: "TRUE", "yes" or null leave the active flag
		// unchanged rather than clearing it.
		if("true".equals(active)) {
			locale.setActiveSafe(true);
		}
		else if("false".equals(active)) {
			locale.setActiveSafe(false);
		}

		// Only the key is checked, so a present key with a null value is still passed to
		// setRegionalAttribute.
		if(setRegionalSettingsKey != null)
			locale.setRegionalAttribute(setRegionalSettingsKey, setRegionalSettingsValue);

		return PIPELET_NEXT;
	}
}
