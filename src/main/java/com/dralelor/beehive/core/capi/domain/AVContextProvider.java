/*
 * A singleton that picks the AVContext under which an attribute's values are kept. The choice
 * depends on whether the attribute definition is localizable, site-specific, both or neither. For
 * a locale-only attribute, the LocaleInformation itself serves as the context. Site and
 * site-plus-locale contexts are created once per key and reused from a ConcurrentHashMap keyed by
 * site ID and locale ID. A missing session, locale or site leads to DefaultContext.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleHelper;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.SessionMgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AVContextProvider
{

    private static final AVContextProvider instance = new AVContextProvider(); 

    /**
     * Entries are only ever added, never removed. One context per site, and one per site and
     * locale pair, lives as long as the singleton.
     */
    private final Map<AVContextKey, AVContext> cache = new ConcurrentHashMap<>();

    private AVContextProvider()
    {
    }

    public static AVContextProvider getInstance()
    {
        return instance;
    }


    public AVContext getContext(ObjectAttributeDefinition attrDef)
    {
        // Without a current session, no request locale or site is consulted and DefaultContext is
        // returned.
        SessionMgr mgr = (com.dralelor.beehive.core.capi.request.SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        if (mgr.getCurrentSession() == null)
            return DefaultContext.getInstance();
        return getContext(attrDef, LocaleHelper.getRequestLocale(), DomainProvider.getInstance().getSiteDomain());
    }

    public AVContext getContext(ObjectAttributeDefinition attrDef, LocaleInformation locale, Domain site)
    {
        NullArgumentException.assertArgs("getContext()", attrDef);

        // DefaultContext is returned when neither flag is set or when a required input is null.
        // For example, a localizable, site-specific attribute with a locale but a null site gets
        // the default.
        if ((!(attrDef.isLocalizable()) && !(attrDef.isSiteSpecific()))  || (attrDef.isLocalizable() && locale == null) || (attrDef.isSiteSpecific() && site == null))
        {
            return DefaultContext.getInstance();
        }

        // The remaining cases are locale only (the locale itself), site only (a cached
        // SiteContext) and both (a cached LocalizableSiteContext).
        if (attrDef.isLocalizable() && !(attrDef.isSiteSpecific()))
            return locale;
        else if (!(attrDef.isLocalizable()) && attrDef.isSiteSpecific())
        {
            return getSiteContext(site);
        }
        else
        {
            return getLocalizableSiteContext(site, locale);
        }
    }


    public AVContext getSiteContext(Domain site)
    {
        NullArgumentException.assertArgs("getSiteContext()", site);

        // A null site was already rejected by assertArgs, so this check fails only for a Domain
        // whose isSite() is false.
        if (!isValidSiteDomain(site))
        {
            throw new IllegalArgumentException("Domain is not a Site.");
        }

        String siteID = DomainProvider.getSiteID(site);

        // A null locale ID marks a site-only key, so site-only and site-plus-locale contexts share
        // one map without colliding.
        AVContextKey key = new AVContextKey(siteID, null);

        AVContext context = getAVContextFromCache(key);
        if (context != null)
            return context;

        context = new SiteContext(siteID);
        putAVContextToCache(key, context);

        return context;
    }

    public AVContext getLocalizableSiteContext(Domain site, LocaleInformation locale)
    {
        NullArgumentException.assertArgs("getLocalizableSiteContext()", site, locale);

        if (!isValidSiteDomain(site))
        {
            throw new IllegalArgumentException("Domain is not a Site.");
        }
        String siteID = DomainProvider.getSiteID(site);

        AVContextKey key = new AVContextKey(siteID, locale.getLocaleID());

        AVContext context = getAVContextFromCache(key);
        if (context != null)
            return context;

        context = new LocalizableSiteContext(siteID, locale);
        putAVContextToCache(key, context);

        return context;
    }

    private static boolean isValidSiteDomain(Domain site)
    {
        return (site != null && site.isSite());
    }

    private AVContext getAVContextFromCache(AVContextKey key)
    {
        return this.cache.get(key);
    }

    private void putAVContextToCache(AVContextKey key, AVContext context)
    {
        this.cache.put(key, context);
    }

    /**
     * The key's equality covers both IDs and is null-safe. ("s1", null) equals ("s1", null) but
     * differs from ("s1", "en").
     */
    class AVContextKey
    {
        String siteID;
        String localeID;

        AVContextKey(String siteID, String localeID)
        {
            this.siteID = siteID;
            this.localeID = localeID;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Uses the usual 31-multiplier combination, and a null field contributes 0.
            result = prime * result + ((this.localeID == null) ? 0 : this.localeID.hashCode());
            result = prime * result + ((this.siteID == null) ? 0 : this.siteID.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The exact class is compared, so only AVContextKey instances can be equal.
            if (getClass() != obj.getClass())
                return false;
            AVContextKey other = (AVContextKey)obj;
            if (this.localeID == null)
            {
                if (other.localeID != null)
                    return false;
            }
            else if (!this.localeID.equals(other.localeID))
                return false;
            if (this.siteID == null)
            {
                if (other.siteID != null)
                    return false;
            }
            else if (!this.siteID.equals(other.siteID))
                return false;
            return true;
        }

    }
}
