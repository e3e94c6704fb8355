package com.dralelor.core.locale;

/**
 * Converts locale IDs between the Java form used inside the server ("en_US") and the form used
 * in transport and URLs ("en-US", as in IETF language tags). IDs without a country, and the
 * locale "default", are the same in both forms.
 */
public final class LocaleSupport
{
    private LocaleSupport()
    {
    }

    /**
     * @param javaLocaleId a locale ID in Java form, for example "en_US"
     * @return the ID in transport form, for example "en-US"; null for null
     */
    public static String fromJava(String javaLocaleId)
    {
        // Every underscore is replaced, for example "zh_Hant_TW" becomes "zh-Hant-TW". An ID with
        // no underscore is returned as is.
        return javaLocaleId == null ? null : javaLocaleId.replace('_', '-');
    }

    /**
     * @param localeId a locale ID in transport form, for example "en-US"
     * @return the ID in Java form, for example "en_US"; null for null
     */
    public static String toJava(String localeId)
    {
        // Every hyphen is replaced, for example "en-US" becomes "en_US".
        return localeId == null ? null : localeId.replace('-', '_');
    }
}
