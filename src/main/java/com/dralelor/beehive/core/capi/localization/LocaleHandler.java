package com.dralelor.beehive.core.capi.localization;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.core.locale.LocaleSupport;
import com.dralelor.core.locale.UnknownLocaleException;
import com.dralelor.core.locale.UnsupportedLocaleException;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resolves a requested locale ID and checks that it may be used in the current context.
 */
public class LocaleHandler
{
    @Autowired
    protected LocaleMgr localeMgr;

    /**
     * Checks Locale ID validity and throws exception if invalid. If the locale ID is null or blank, this method
     * uses the default locale of the current site.
     * 
     * @param localeID Locale Id to check. Can be <code>null</code> or empty.
     * 
     * @return the locale to be ultimately accessed.
     * 
     * @throws UnknownLocaleException If locale ID is not know to the handler
     * @throws UnsupportedLocaleException If locale is not supported/allowed for current context (site)
     * 
     */

    public LocaleInformation checkLocale(String localeID)
    {

        // validate locale ID and get locale
        DomainProvider domainProvider = DomainProvider.getInstance();
        // Site may be null outside a site context. In that case any known locale is returned
        // unchecked.
        Domain site = domainProvider.getSiteDomain();
        LocaleInformation locale = null;

        // A null, empty or whitespace-only ID means the site's default locale.
        if (StringUtils.isBlank(localeID))
        {
            locale = this.localeMgr.getDefaultSiteLocale(site);
        }
        else
        {
            // The external ID is converted to its Java form before lookup.
            locale = this.localeMgr.getLocaleByID(LocaleSupport.toJava(localeID));
        }
        if (null == locale)
        {
            // The exception message quotes the raw input, which may be blank when the site has no
            // default.
            throw new UnknownLocaleException(MessageFormat.format("unknown locale ''{0}''", localeID));
        }

        // check if the locale has been explicitly activated in context of the site
        // for storefront specification the locale must have been activated for the site
        // for admin specification any active locale is allowed
        if (null == site)
        {
            // Without a site there is no activation rule to apply.
            return locale;
        }
        else
        {
            // Storefront requests need site-level activation, while other contexts only need the
            // locale to be globally active.
            if (DomainProvider.isStorefrontSite(Request.getCurrent().getSession(), domainProvider.getCurrentSite()))
            {
                if (this.localeMgr.isAllowedSiteLocale(site, locale))
                {
                    return locale;
                }
                else
                {
                    throw new UnsupportedLocaleException(MessageFormat.format("The locale ''{0}'' is not supported/activated for this site.", localeID));
                }
            }
            else
            {
                if (locale.isActive())
                {
                    return locale;
                }
                else
                {
                    throw new UnsupportedLocaleException(MessageFormat.format("The locale ''{0}'' is not supported/activated.", localeID));
                }
            }
        }

    }
}
