package com.dralelor.beehive.core.dbinit.preparer.localization;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;

import java.util.ResourceBundle;

/**
 * Preparer to create the active locales named by its parameters. The first parameter
 * names the resource bundle of the regional settings (keys
 * <code>localeID.attribute</code>, for example <code>default.decimalDecimalSeparator</code>);
 * each further parameter is <code>localeID[:javaLocale]</code>, for example
 * <code>default:en</code> or <code>en_US</code>; without a Java locale the locale ID is
 * used. Locales that exist already are kept.
 */
public class PrepareLocales extends Preparer
{
    /**
     * The regional settings bundle and at least one locale are required.
     */
    @Override
    public boolean checkParameters()
    {
        return getNumberOfParameters() > 1;
    }

    @Override
    public boolean prepare()
    {
        LocaleMgr localeMgr = (LocaleMgr)NamingMgr.getInstance().lookupManager("LocaleMgr");
        try
        {
            // A missing bundle throws MissingResourceException, which fails the preparer before
            // any locale is created.
            ResourceBundle regionalSettings = ResourceBundle.getBundle(getParameter(0));
            for (int i = 1; i < getNumberOfParameters(); i++)
            {
                String[] parts = getParameter(i).split(":", 2);
                // "default:en" gives ID "default" and language "en". "en_US" gives ID "en_US",
                // language "en" and country "US". With limit 2, "zh_CN_x" keeps "CN_x" as the
                // country.
                String[] javaLocale = (parts.length > 1 ? parts[1] : parts[0]).split("_", 2);
                // An existing locale keeps its settings; the regional settings are not applied
                // again.
                if (localeMgr.getLocaleByID(parts[0]) == null)
                {
                    LocaleInformation locale = localeMgr.createLocale(parts[0], javaLocale[0],
                                    javaLocale.length > 1 ? javaLocale[1] : "");
                    locale.setActive(true);
                    for (String key : regionalSettings.keySet())
                    {
                        // The trailing dot keeps ID "en" from picking up the keys of "en_US".
                        if (key.startsWith(parts[0] + "."))
                        {
                            locale.setRegionalAttribute(key.substring(parts[0].length() + 1),
                                            regionalSettings.getString(key));
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            return false;
        }
        return true;
    }
}
