package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.search.QueryTask;

/**
 * <p>
 * Create Query Object Task
 * </p>
 */
public class CreateQueryTask extends Pipelet {
	// input / output keys
	public static final String IO_QUERYTASK_NAME = "QueryTask";

	// configuration keys
	public static final String CN_CONFIG_HINT = "config_hint";
	public static final String CN_CONFIG_DISTINCT_GUARANTEED = "config_distinctGuaranteed";

	// default settings
	private String config_hint;
	private boolean config_distinctGuaranteed;

	/**
	 * Called once at pipelet initialization time.
	 */
	@SuppressWarnings("unchecked")
	public void init() {
		// get configuration from pipelet descriptor
		config_hint = (String) getConfiguration().get(CN_CONFIG_HINT);
		// Distinct defaults to true when the key is absent; any value other than "true", in any
		// case, turns it off.
		config_distinctGuaranteed = true;
		String isDistinct = (String) getConfiguration().get(CN_CONFIG_DISTINCT_GUARANTEED);

		if (null != isDistinct) {
			config_distinctGuaranteed = new Boolean(isDistinct).booleanValue();
		}
	}

	/**
	 * Constant for the PipelineDictionary key DN_LOCALE_INFORMATION
	 */
	public static final String DN_LOCALE_INFORMATION = "LocaleInformation";

	/**
	 * Executes this pipelet on given pipeline dictionary.
	 * 
	 * @param pd
	 *            pipeline dictionary
	 * @return returns PIPELET_NEXT on success and PIPELET_ERROR on error
	 */
	public int execute(PipelineDictionary pd) {
		// get locale from request or overriding localeInformation
		String locale;
		// A LocaleInformation from the dictionary takes precedence; otherwise a current request
		// must exist to supply the locale.
		LocaleInformation localeInformation = (LocaleInformation) pd.get(DN_LOCALE_INFORMATION);
		if (localeInformation != null) {
			locale = localeInformation.getLocaleID();
		} else {
			locale = Request
					.getCurrent().getLocale().getLocaleID();
		}

		Logger.logDebug("core",this,"Create QueryTask");
		Logger.logDebug("core",this,"  set hint to '" + config_hint + "'");
		Logger.logDebug("core",this,"  set distinct to '"
				+ config_distinctGuaranteed + "'");

		// for now we don't set here any query object specific attributes
		QueryTask qt = new QueryTask(locale);
		// The hint may be null when it is not configured, and it is passed through unchanged.
		qt.setHint(config_hint);
		qt.setDistinctGuaranteed(config_distinctGuaranteed);

		// now create query task and store it into pipeline dictionary
		pd.put(IO_QUERYTASK_NAME, qt);

		return PIPELET_NEXT;
	}
}
