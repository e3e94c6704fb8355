package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainAliasInfo;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceException;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.internal.file.cache.FileHandle;

import java.io.File;

final public class DomainAliasNames {
    /**
     * If true, reread the configuration file on every access to the configuration. Otherwise, it is only reread when
     * a modification of the configuration file is detected.
     */
    private static boolean checkAlways = false;
    /**
     * Affects every instance because the flag is static.
     */
    public static void __setCheckAlways(boolean flag) {
        checkAlways = flag;
    }
    
    private final String  domainName;
    
    public DomainAliasNames(String domainName) {
        this.domainName = domainName;
    }

    /** site preference's: */
    private static final String SECURE_HOST = "SecureHost";
    private static final String INSECURE_HOST = "InsecureHost";

    public static final String ALIAS_FILE_NAME = "config/url/aliases";

    /**
     * The FileHandle of the site's alias file.
     */
    private volatile FileHandle handle = null;
    /** Remember the last directory we got opened */
    private volatile String lastSiteDir = null;
    /**
     * The configuration object. It is <code>null</code> if it has not been
     * loaded yet or the site directory could not be found.
     */
    private volatile HostNamesConfiguration hostAliasConfig = null;
    
    /**
     * Return host aliases configuration.  This may return null if the 
     * configuration has not been loaded or the site directory is unknown.
     * @return host alias configuration, or null 
     */
    public HostNamesConfiguration getHostAliasConfig() {
        // With checkAlways set, every read reloads the file; otherwise the caller must have called
        // reloadConfiguration first or null is returned.
        if (checkAlways) reloadConfiguration();
      
        return this.hostAliasConfig;
    }
    
    /**
     * Load / force reload the configuration data.
     */
    public void reloadConfiguration() {
        HostNamesConfiguration newHostAliasConfig = null;
        boolean handleChange = false;
        boolean aliasChange = false;
        String siteDir = FileUtils.getSiteBaseDirectory(this.domainName);
        // An unknown site directory clears any previously loaded configuration.
        if (siteDir == null) {
            newHostAliasConfig = null;        
            aliasChange = true;
        } else {
            // Double-checked creation of the file handle so concurrent callers build one handle
            // per site directory change.
            if (this.handle == null || !siteDir.equals(this.lastSiteDir)) {
                synchronized (this) {
                    if (this.handle == null || !siteDir.equals(this.lastSiteDir)) {
                        this.handle = new FileHandle(new File(siteDir, ALIAS_FILE_NAME));
                        this.lastSiteDir = siteDir;
                        handleChange = true;
                    }
                }
            }
            // Reload when forced, when the handle is new, when the file changed, or when nothing
            // has been loaded yet.
            if (checkAlways || handleChange || this.handle.hasBeenModified() || null == hostAliasConfig) {
                newHostAliasConfig = loadFrom(this.handle);
                aliasChange = true;
            }
        }
        
        // The configuration field is replaced in one volatile write, so readers see either the old
        // or the new object.
        if (aliasChange) {
            this.hostAliasConfig = newHostAliasConfig;
        }
    }
    /**
     * Sets this.hostAliasConfig directly.
     */
    public void __setHostAliasConfig(HostNamesConfiguration config) {
        this.hostAliasConfig = config;
    }
    
    /**
     * Returns the configuration object from the specified file. It 
     * will always return a valid object.
     */
    private HostNamesConfiguration loadFrom(FileHandle handle) {        
        HostNamesConfiguration hostAliasConfig = new HostNamesConfiguration(getSiteLocaleId());
        // A missing alias file still yields an empty configuration that may be filled from
        // preferences.
        if (handle.toFile().exists())
        {
            try
            {
                // A read error keeps whatever was parsed before the failure.
                hostAliasConfig.read(handle.toFile());
            }
            catch (RuntimeException e)
            {
                // log the problem and go on with the configuration read so far
                Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e, "error reading site 'aliases'. " + e.getMessage());
            }
        }
        // try and pull in preferences
        if(null == hostAliasConfig.getHttpHost() && null == hostAliasConfig.getHttpsHost()) {
            // Preferences are only consulted when the file set neither host, so any host from the
            // file wins over both preferences.
            setHostNamesFromPreferences(hostAliasConfig);
        }

        return hostAliasConfig;
    }
    
    private void setHostNamesFromPreferences(HostNamesConfiguration config)
    {
        Domain siteDomain = this.getDomainMgr().getDomainByName(this.domainName);
        if (siteDomain != null)
        {
            // Preferences are read from the site of the domain, not the domain itself.
            siteDomain = siteDomain.getSite();
            if (siteDomain != null)
            {
                // pull in preferences.
                PreferenceMgr prefs = this.getPreferenceMgr();
                String val;
                try
                {
                    val = prefs.getStringPreference(INSECURE_HOST, siteDomain);
                    // Blank or whitespace-only preference values are ignored and leave the host
                    // unset.
                    if(null != val && 0 != val.trim().length()) {
                        config.setHttpHost(val);
                    }
                }
                catch (PreferenceException e)
                {
                    // log the problem and go on
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e, "Exception reading http host name " + e.getMessage());
                }
                // Each host is read independently, so a failure on the http host does not prevent
                // reading the https host.
                try
                {
                    val = prefs.getStringPreference(SECURE_HOST, siteDomain);
                    if(null != val && 0 != val.trim().length()) {
                        config.setHttpsHost(val);
                    }
                }
                catch (PreferenceException e)
                {
                    // log the problem and go on
                    Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", e, "Exception reading https host name " + e.getMessage());
                }
            }
        }
        
    }

    /**
     * Returns an array of domain aliases that are configured for the current 
     * domain.
     * @return array of aliases, list may be empty.
     */
    public String[] getDomainAliasNames()
    {
        HostNamesConfiguration cfg = this.getHostAliasConfig();
        // A missing configuration gives an empty array, never null.
        return null == cfg ? new String[0] : cfg.getHostAliases();
    }

    /**
     * Returns whether the given alias is configured.
     */
    public boolean hasDomainAlias(String name)
    {
        HostNamesConfiguration cfg = this.getHostAliasConfig();
        return null != cfg && cfg.hasHostAliases(name);
    }

    /**
     * Returns the alias info for the given alias and user agent, or null.
     */
    public DomainAliasInfo getInfoForDomainAlias(String name, String userAgent)
    {
        HostNamesConfiguration cfg = this.getHostAliasConfig();
        return null == cfg ? null : cfg.select(name, userAgent);
    }


    /**
     * Returns the configured http host, or null.
     */
    public String getHttpHost()
    {
        HostNamesConfiguration cfg = this.getHostAliasConfig();
        return null == cfg ? null : cfg.getHttpHost();
    }


    /**
     * Returns the configured https host, or null.
     */
    public String getHttpsHost()
    {
        HostNamesConfiguration cfg = this.getHostAliasConfig();
        return null == cfg ? null : cfg.getHttpsHost();
    }

    /**
     * Return the default locale for this site. Find the locale of the domain. Will return 'null' if the domain instance
     * can't be found.
     * 
     * @return String with the ID of the site's default locale.
     */
    private String getSiteLocaleId()
    {
        if (this.domainName == null)
        {
            return null;
        }
        Domain domain = this.getDomainMgr().getDomainByName(this.domainName);
        if (domain == null)
        {
            return null;
        }
        Domain site = domain.getSite();
        if (site == null)
        {
            return null;
        }
        LocaleInformation localeInfo = this.getLocaleMgr().getDefaultSiteLocale(site);
        return (localeInfo == null) ? null : localeInfo.getLocaleID();
    }

    /**
     * Return a reference to the DomainMgr
     * 
     * @return DomainMgr
     */
    private DomainMgr getDomainMgr()
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }
    /**
     * Return a reference to the LocaleMgr
     * 
     * @return LocaleMgr
     */
    private LocaleMgr getLocaleMgr()
    {
        return (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
    }

    /**
     * Return a reference to the PreferenceMgr
     * 
     * @return PreferenceMgr
     */
    private PreferenceMgr getPreferenceMgr()
    {
        return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
    }
}
