package com.dralelor.beehive.core.capi.localization;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class offering static helper methods
 */
public class LocaleHelper
{
    private static final int MAX_FALLBACK_LEVELS = 2;
    private final static char DASH = '-';
    private final static char UNDERSCORE = '_';

    /**
     * Creates a locale identifier string from the specified inputs. For internal representation, the LocaleMgr uses
     * underscore as delimiter.
     * 
     * @param language Lower case two-letter ISO-639 language code. Must not be null or empty.
     * @param country Optional upper case two-letter ISO-3166 country code. May be null or empty.
     * 
     * @return locale ID as used in LocaleMgr, including underscore.
     */
    public static String createLocaleID(String language, String country)
    {
        // Internal IDs use "_": ("de", "AT") gives "de_AT", and ("de", null) gives "de".
        return createLocaleID(language, country, UNDERSCORE);
    }

    /**
     * Creates a locale identifier string from the specified inputs. Note that for internal representation, the
     * LocaleMgr uses underscore as delimiter. For external representation, a dash is used.
     * 
     * @param language Lower case two-letter ISO-639 language code. Must not be null or empty.
     * @param country Optional upper case two-letter ISO-3166 country code. May be null or empty.
     * 
     * @return locale ID as used for communication between browser and server (e.g. HTTP accept-language header), thus
     *         including dash as delimiter.
     */
    public static String createXMLLocaleID(String language, String country)
    {
        // The same as above but joined with "-", e.g. "de-AT".
        return createLocaleID(language, country, DASH);
    }

    /**
     * Creates a locale identifier string from the specified inputs.
     * 
     * @param language Lower case two-letter ISO-639 language code. Must not be null or empty.
     * @param country Optional upper case two-letter ISO-3166 country code. May be null or empty.
     * @param delimiter The character which is used to delimit language and country code in The returned locale ID
     *            string representing the given language/country pair.
     * 
     * @return the locale ID as String representing the given language/country pair.
     */
    private static String createLocaleID(String language, String country, char delimiter)
    {
        // An empty or null country leaves out both the delimiter and the country. Language is not
        // checked, so a null language yields "null".
        return language + (StringUtils.isEmpty(country) ? "" : delimiter + country);
    }

    /**
     * Creates a java.util.Locale instance from the given language and country identifiers.
     * 
     * @param language Lower case two-letter ISO-639 language code. Must not be null or empty.
     * @param country Optional upper case two-letter ISO-3166 country code. May be null or empty.
     * 
     * @return the Java locale instance specified by the language and country code.
     */
    public static Locale createLocale(String language, String country)
    {
        // Only the non-empty side is trimmed. The country is checked for emptiness before
        // trimming, so a blank country like " " still builds a two-part Locale with an empty
        // country.
        return StringUtils.isEmpty(country) ? new Locale(language.trim()) : new Locale(language.trim(), country.trim());
    }

    /**
     * Convenience support to get the locale for the current request.
     * <p>
     * More specifically, it:
     * <ol>
     * <li>returns the locale of the current request if there is one</li>
     * <li>otherwise, it returns the default locale instance</li>
     * </ol>
     * 
     * @return the request locale or, without a current request, the default locale.
     */
    public static LocaleInformation getRequestLocale()
    {
        Request request = Request.getCurrent();
        if (request == null)
        {
            // Code running outside a request gets the system default locale, not a site default.
            return getLocaleMgr().getDefaultLocale();
        }

        return request.getLocale();
    }

    /**
     * Convenience method to get the list of locales for local fallback determination. The fallback list is ordered:
     * the designated fallback of this locale appears first, followed by its own fallback, and so on.
     * 
     * @return the fallback list, which is empty if there are no fallback locales.
     */
    public static List<LocaleInformation> getFallbackList(LocaleInformation locale)
    {
        // The capacity is only a size hint; chains longer than two levels still grow the list. The
        // starting locale itself is never included.
        List<LocaleInformation> result = new ArrayList<LocaleInformation>(MAX_FALLBACK_LEVELS);
        // A fallback cycle would loop forever, because nothing here detects repeats. A null
        // argument throws.
        while ((locale = locale.getFallback()) != null)
        {
            result.add(locale);
        }

        return result;
    }

    /**
     * Convenience method to get the list of locale ids for local fallback determination. The fallback list is ordered:
     * the designated fallback of this locale appears first, followed by its own fallback, and so on.
     * 
     * @return the fallback list, which is empty if there are no fallback locales.
     */
    public static List<String> getFallbackIDList(LocaleInformation locale)
    {
        // This mirrors getFallbackList but collects the IDs, with the same no-cycle precondition.
        List<String> result = new ArrayList<String>(MAX_FALLBACK_LEVELS);
        while ((locale = locale.getFallback()) != null)
        {
            result.add(locale.getLocaleID());
        }

        return result;
    }

    /**
     * Looks up the locale manager from the NamingMgr.
     * 
     * @return the locale manager instance.
     */
    private static LocaleMgr getLocaleMgr()
    {
        // The lookup happens on every call, and the result is cast to LocaleMgr without a check.
        return (LocaleMgr) NamingMgr.getInstance().lookupManager(LocaleMgr.REGISTRY_NAME);
    }
}
