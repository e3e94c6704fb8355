/*
 * Reads and writes a domain's source-code settings as five named preferences through
 * PreferenceMgr, bundling them into a SourceCodePreferences value. The default redirects are
 * stored as specification strings: they are parsed into SourceCodeRedirectInfo on read and
 * serialized with toSpecification on write. Any exception from the preference calls is rethrown
 * wrapped in a RuntimeException with the original as its cause.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.sourcecode.redirect.SourceCodeRedirectInfo;
import com.dralelor.beehive.core.web.sourcecode.SourceCodePreferences;
import com.dralelor.beehive.core.web.sourcecode.SourceCodePreferencesProvider;

/**
 * This manager reads/writes the source-code preferences of a domain.
 */
public class SourceCodePreferencesMgr
    implements SourceCodePreferencesProvider
{
    public static final String BEAN_ID = "sourceCodePreferencesManager";

    /**
     * Preference keys; each one is read and written per domain, so every domain keeps its own
     * values.
     */
    public static final String NAME_URL_PARAMETER_NAME = "SourceCodeUrlParameterName";
    public static final String NAME_COOKIE_MAX_AGE_IN_DAYS = "SourceCodeCookieMaxAgeInDays";
    public static final String NAME_REDIRECT_URL = "SourceCodeRedirectUrl";
    public static final String NAME_DEFAULT_ACTIVE_REDIRECT_SPECIFICATION = "SourceCodeDefaultActiveRedirectSpecification";
    public static final String NAME_DEFAULT_INACTIVE_REDIRECT_SPECIFICATION = "SourceCodeDefaultInactiveRedirectSpecification";

    /**
     * Filled by the constructor from NamingMgr; a later setPreferenceManager call replaces it, for
     * example to inject another instance.
     */
    private PreferenceMgr preferenceManager;

    public void setPreferenceManager(PreferenceMgr preferenceManager)
    {
        this.preferenceManager = preferenceManager;
    }

    public SourceCodePreferencesMgr()
    {
        setPreferenceManager((PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr"));
    }

    public SourceCodePreferences getSourceCodePreferences(Domain domain)
    {
        // A new preferences object is built on every call and filled with five reads, so changes
        // made to it are not stored until setSourceCodePreferences is called.
        SourceCodePreferences preferences = new SourceCodePreferences();

        try
        {
            preferences.setUrlParameterName(preferenceManager.getStringPreference(NAME_URL_PARAMETER_NAME, domain));
            // The cookie age is read as an int preference; what a missing value yields depends on
            // PreferenceMgr.
            preferences.setCookieMaxAgeInDays(preferenceManager.getIntPreference(NAME_COOKIE_MAX_AGE_IN_DAYS, domain));
            preferences.setRedirectUrl(preferenceManager.getStringPreference(NAME_REDIRECT_URL, domain));

            preferences.setDefaultActiveRedirectInfo(SourceCodeRedirectInfo.parse(
                preferenceManager.getStringPreference(NAME_DEFAULT_ACTIVE_REDIRECT_SPECIFICATION, domain)
            ));

            preferences.setDefaultInactiveRedirectInfo(SourceCodeRedirectInfo.parse(
                preferenceManager.getStringPreference(NAME_DEFAULT_INACTIVE_REDIRECT_SPECIFICATION, domain)
            ));
        }
        catch (Exception e)
        {
            // Wrapping lets callers avoid checked exceptions while keeping the original exception
            // as the cause.
            throw new RuntimeException(e);
        }

        return preferences;
    }

    public void setSourceCodePreferences(Domain domain, SourceCodePreferences preferences)
    {
        // The five writes run in order and earlier ones are not undone here, so a failure partway
        // leaves the preceding preferences already written.
        try
        {
            preferenceManager.setStringPreference(NAME_URL_PARAMETER_NAME, preferences.getUrlParameterName(), domain);
            preferenceManager.setIntPreference(NAME_COOKIE_MAX_AGE_IN_DAYS, preferences.getCookieMaxAgeInDays(), domain);
            preferenceManager.setStringPreference(NAME_REDIRECT_URL, preferences.getRedirectUrl(), domain);

            // toSpecification is called directly on both default redirects, so a null default
            // throws NullPointerException, which the catch wraps in a RuntimeException.
            preferenceManager.setStringPreference(
                NAME_DEFAULT_ACTIVE_REDIRECT_SPECIFICATION,
                preferences.getDefaultActiveRedirectInfo().toSpecification(),
                domain
            );

            preferenceManager.setStringPreference(
                NAME_DEFAULT_INACTIVE_REDIRECT_SPECIFICATION,
                preferences.getDefaultInactiveRedirectInfo().toSpecification(),
                domain
            );
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }


}
