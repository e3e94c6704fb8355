package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;

/**
 * Pipelet that takes a locale id (String) as input (optional) and outputs the locale information for that locale id. If
 * no locale information can be found with the given locale id, this pipelet tries to get the locale information from
 * the current request (thus using the current locale of the request), unless the locale fallback is configured as
 * "Default Locale". If the answer is still null, it gets the default system locale.<br>
 * This means you will always get a result unless your system somehow fails to provide you with the default system
 * locale.<br>
 * <p>
 * 
 */
public class GetLocale extends Pipelet {
    /**
     * Input parameter: The id of a locale, e.g., "en_US", "de_DE", ...
     */
    /** {@pipelet.input} */
    public static final String IO_LOCALEID_NAME = "LocaleId";

    /**
     * Output parameter: The LocaleInformation object
     */
    /** {@pipelet.output} */
    public static final String IO_LOCALE_NAME = "Locale";

    /**
     * Configuration parameter: locale fallback
     */
    /** {@pipelet.config.parameter} */
    private String cfg_localeFallback;

    private static final String CFG_DEFAULT_LOCALE = "Default Locale";

    private boolean considerRequestLocale = true;

    /**
     * {@inheritDoc}
     * 
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    @SuppressWarnings("unchecked")
    public void init() {
        cfg_localeFallback = (String) getConfiguration().get("LocaleFallback");

        // only consider the request locale if the fall-back is not the default locale
        if (null != cfg_localeFallback && 0 < cfg_localeFallback.trim().length()
                && cfg_localeFallback.trim().equals(CFG_DEFAULT_LOCALE)) {
            considerRequestLocale = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public int execute(PipelineDictionary dict) {
        String localeId = (String) dict.get(IO_LOCALEID_NAME);
        LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");

        LocaleInformation localeInformation = null;

        // An unknown id yields null here and falls through to the later fallbacks, so an invalid
        // id never causes an error.
        if (null != localeId) {
            localeInformation = localeMgr.getLocaleByID(localeId);
        }

        if (null == localeInformation && considerRequestLocale) {
            // Skipped when the fallback is configured as the default locale, so the request's own
            // locale is bypassed.
            localeInformation = Request.getCurrent().getLocale();
        }

        if (null == localeInformation) {
            // Last resort, so the output is null only if the manager has no default locale.
            localeInformation = localeMgr.getDefaultLocale();
        }

        dict.put(IO_LOCALE_NAME, localeInformation);

        return PIPELET_NEXT;
    }
}
