package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.util.UTF8ResourceBundleControl;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TemplateResourceBundleMgr is responsible for lookup resource strings in template cartridges.
 * Loading of resources can be configured whether to reload changed resources or not reload.
 * The source directory for looking up resources is determined by the cartridge name.
 *
 */
public class TemplateResourceBundleMgr
{

    /**
     * Serializes only the creation of new class loaders in getLoader; reads of the loader map, and
     * the timestamp-only updates, go on without it.
     */
    private static final Object mutex = new Object();

    /**
     * Filename of resource bundles. The default is "message".
     */
    public static final String DEFAULT_BUNDLE_NAME = "message";

    /**
     * whether to log if a resource is missing.
     */
    private static boolean logMissingResources = false;

    /**
     * Cached class loader of a cartridge resource directory together with
     * the directory timestamp and the time of the last check.
     *
     */
    private class LoaderCacheEntry {

        /**
         * Newest lastModified of the resource directory or of its direct entries when last
         * checked; 0 marks a directory that was missing or unreadable.
         */
        private final long dirTimestamp;
        /**
         * Wall-clock millis of the last directory check; compared against checkSourceInterval to
         * throttle file system access.
         */
        private final long dirLastCheckTimestamp;
        /**
         * Null when the directory had no usable timestamp, so getString then finds no loader and
         * caches the miss.
         */
        private final ClassLoader classLoader;

        LoaderCacheEntry(long dirTimestamp, long dirCheckTimestamp, ClassLoader loader){
            this.dirTimestamp = dirTimestamp;
            this.dirLastCheckTimestamp = dirCheckTimestamp;
            this.classLoader = loader;
        }
    }

    /**
     * map to hold class loader for respective cartridge.
     */
    private final Map<String, LoaderCacheEntry> loaders = new ConcurrentHashMap<String, LoaderCacheEntry>();

    /**
     * When false, a cached loader is reused forever once created, and only reloadResourceBundles
     * discards it.
     */
    private final boolean checkSource;
    /**
     * System cartridges get a loader only when this is true, unless they are treated as custom
     * cartridges.
     */
    private final boolean checkSystemSource;
    /**
     * Held in milliseconds; 0 means check on every lookup.
     */
    private final long checkSourceInterval;

    /**
     * default spec of the missing resources cache.
     */
    private static final String DEFULT_CACHE_SPEC = "concurrencyLevel=50,maximumSize=1024,expireAfterWrite=10s";
    /**
     * Negative cache of lookups that found nothing, so repeated misses skip the class loader and
     * bundle search until the entry expires.
     */
    private final Cache<ResourceStringKey,Boolean> missedResourcesCache;

    public TemplateResourceBundleMgr(boolean checkOverrideCartridges, boolean checkSystemCartridges, int checkSourceInterv ){

        // This is a static field written by every constructor, so the last instance built decides
        // logging for all instances.
        logMissingResources = Boolean.valueOf( ServerEnvironment.getInstance().getProperty("dralelor.logMissingResource") );
        checkSource = checkOverrideCartridges;
        checkSystemSource = checkSystemCartridges;
        // The interval is given in seconds, e.g. 30 becomes 30000 ms. The multiply is int
        // arithmetic, so values above about 2147483 seconds overflow before widening to long.
        checkSourceInterval = checkSourceInterv * 1000;

        // Any Guava CacheBuilder spec string is accepted. The default keeps at most 1024 misses,
        // each for 10 seconds after it was recorded.
        missedResourcesCache = CacheBuilder.from( ServerEnvironment.getInstance().getProperty("dralelor.missingResourcesCacheSpec", DEFULT_CACHE_SPEC) ).build();
    }

    /**
     * Drops every cached loader, so the next lookup builds fresh loaders. The missed-resources
     * cache is not cleared, and its entries still answer null until they expire.
     */
    public void reloadResourceBundles(){
        loaders.clear();
    }

    /**
     * Key of the negative cache. All four fields take part in equals and hashCode; locale may be
     * null and still compares equal to another null locale.
     */
    static class ResourceStringKey {

        final String key;
        final String cartridge;
        final String bundleName;
        final Locale locale;

        public ResourceStringKey(String aCartridge, String aBundleName, Locale aLocale, String aKey ){
            this.cartridge = aCartridge;
            this.bundleName = aBundleName;
            this.locale = aLocale;
            this.key = aKey;
        }

        @Override
        public int hashCode() {
           final int prime = 31;
            int result = 1;
            result = prime * result + ((this.bundleName == null) ? 0 : this.bundleName.hashCode());
            result = prime * result + ((this.cartridge == null) ? 0 : this.cartridge.hashCode());
            result = prime * result + ((this.key == null) ? 0 : this.key.hashCode());
            result = prime * result + ((this.locale == null) ? 0 : this.locale.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
             if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ResourceStringKey other = (ResourceStringKey) obj;
            if (this.key == null) {
                if (other.key != null) {
                    return false;
                }
            } else if (!this.key.equals(other.key)) {
                return false;
            }
            if (this.bundleName == null) {
                if (other.bundleName != null) {
                    return false;
                }
            } else if (!this.bundleName.equals(other.bundleName)) {
                return false;
            }
            if (this.cartridge == null) {
                if (other.cartridge != null) {
                    return false;
                }
            } else if (!this.cartridge.equals(other.cartridge)) {
                return false;
            }
            if (this.locale == null) {
                if (other.locale != null) {
                    return false;
                }
            } else if (!this.locale.equals(other.locale)) {
                return false;
            }
            return true;
        }

    }

    /**
     * looks up resource string given cartridge name, resource bundle name and resource key.
     * @param cartridge
     * @param bundleName
     * @param locale
     * @param key
     * @return
     */
    public String getString(String cartridge, String bundleName, Locale locale, String key){

        // The null checks come before the cache lookup, so a bad call fails at once and never
        // records a miss.
        if ( cartridge == null) {
            throw new NullPointerException("No cartridge name is specified");
        }

        if ( bundleName == null) {
            throw new NullPointerException("No bundle name is specified");
        }

        if ( key == null) {
            throw new NullPointerException("No string key is specified");
        }

        final ResourceStringKey rkey = new ResourceStringKey(cartridge, bundleName, locale, key);

        // A recorded miss returns null without touching the file system, so a resource added
        // meanwhile appears only after the entry expires.
        if( null != missedResourcesCache.getIfPresent(rkey) ){
            return null;
        }

        String str = null;
        final ClassLoader loader = getLoader(cartridge);

        if (loader != null) {
            try {
                // A missing bundle and a missing key both surface here as MissingResourceException
                // and are both treated as a miss.
                final ResourceBundle bundle = getBundle(bundleName, locale, loader);
                str = bundle.getString(key);

            } catch (final MissingResourceException e) {

                if( logMissingResources ){
                    // Goes to standard out, not to the Logger.
                    e.printStackTrace( System.out );
                }
            }
        }

        // Null covers three cases: no loader, a missing bundle, and a missing key. All three are
        // cached the same way.
        if( null == str ){
            missedResourcesCache.put(rkey, Boolean.TRUE);
        }

        return str;
    }

    /**
     * helper to obtain resource bundle.
     *
     * @param bundleName name of the bundle
     * @param locale locale to use for loading the bundle
     * @param loader classloader to load bundle from.
     *
     * @return
     *
     * @throws MissingResourceException if no resource is found for locale leaf.
     */
    private ResourceBundle getBundle(String bundleName,Locale locale,ClassLoader loader) throws MissingResourceException {

        ResourceBundle bundle = null;

        // The bundle is loaded through a UTF8 control, so properties files are read as UTF-8
        // rather than ISO-8859-1.
        bundle = ResourceBundle.getBundle(bundleName, locale, loader, UTF8ResourceBundleControl.getInstance() );

        return bundle;
    }

    /**
     * looks up resource string given cartridge name, resource key.
     * Uses default template resource file.
     *
     * @param cartridge
     * @param locale
     * @param key
     * @return
     */
    public String getString(String cartridge, Locale locale, String key){
        return getString(cartridge, DEFAULT_BUNDLE_NAME, locale, key);
    }

    /**
     * Return a resource loader for the given cartridge name. If source will be checked for
     * changes then the method does that check before a loader is returned. Returns null if either
     * the cartridge doesn't exist or no resource folder is found in cartridge.
     * @param cartridgeName
     * @return loader or null
     */
    private ClassLoader getLoader(String cartridgeName){

        assert (cartridgeName != null);

        LoaderCacheEntry loaderCacheEntry = null;

        // get the resource directory
        final String resourceDirStr = FileUtils.getCartridgeTemplateResourcesDirectory(cartridgeName);

        if (resourceDirStr != null) {

            // A cartridge that the CartridgeMgr does not know never gets a loader, even if its
            // resource directory exists.
            Cartridge cartridge = getCartridgeMgr().getCartridge(cartridgeName);

            boolean determineLoader = false;

            if( cartridge != null ){
                // cartridge is known to the system

                boolean isSystemCartridge = (cartridge.isSystemCartridge() && !cartridge.treatAsCustomCartridge());
                // Reduces to: not a system cartridge, or checkSystemSource is set.
                determineLoader = ( !isSystemCartridge || (isSystemCartridge && checkSystemSource) );

            }

            if( determineLoader ) {

               loaderCacheEntry = loaders.get(cartridgeName);
                // When checkSource is false, an existing entry is returned as is and is never
                // rechecked.
                if (loaderCacheEntry == null || checkSource) {

                    // With no entry, the last check counts as 0, so the interval test passes on
                    // the first lookup.
                    long dirCheckTimestamp = (loaderCacheEntry != null) ? loaderCacheEntry.dirLastCheckTimestamp : 0;
                    long current = System.currentTimeMillis();
                    long diff = current - dirCheckTimestamp;

                    // && binds tighter than ||, so this reads as (positive interval and elapsed)
                    // or (interval is 0). A negative interval never rechecks a cached entry.
                    if ( checkSourceInterval > 0 && diff > checkSourceInterval || checkSourceInterval == 0 ){

                        File resourceDir = new File(resourceDirStr);
                        long dirTimestamp = getDirTimestamp(resourceDir);

                        // A new loader is built only on first sight of a readable directory or
                        // when its timestamp has advanced. An unchanged directory keeps its old
                        // loader, along with that loader's bundle cache.
                        if ((loaderCacheEntry == null && dirTimestamp > 0) || (loaderCacheEntry != null && dirTimestamp > loaderCacheEntry.dirTimestamp)) {
                            // The lock does not stop two threads from each building a loader for
                            // the same cartridge; the last put wins.
                            synchronized (mutex) {

                                ClassLoader cl = null;
                                try {
                                    // A fresh URLClassLoader is needed because ResourceBundle
                                    // caches per class loader, and a new loader forces changed
                                    // files to be read again.
                                    cl = new URLClassLoader(new URL[]{resourceDir.toURL()});
                                } catch (Exception e) {

                                    Logger.log(LogScope.ERROR,"core",this,"core.TemplateResourceBundleMgr_getLoader", e);

                                }

                                if (cl != null) {
                                    // The check time is taken after the loader is built, while the
                                    // other branches reuse the earlier value of current.
                                    loaderCacheEntry = new LoaderCacheEntry(dirTimestamp, System.currentTimeMillis(), cl);
                                    loaders.put(cartridgeName, loaderCacheEntry);
                                }
                            }

                        }
                        else if (loaderCacheEntry != null && dirTimestamp > 0) {
                            // The directory is unchanged, so only the check time moves forward;
                            // this restarts the interval without replacing the loader.
                            LoaderCacheEntry updateLoader = new LoaderCacheEntry(dirTimestamp, current, loaderCacheEntry.classLoader);
                            loaders.put(cartridgeName, updateLoader);
                        }
                        else  {
                            // The directory has no timestamp, which records an entry with a null
                            // loader. The next check tries again once the interval has passed.
                            LoaderCacheEntry updateLoader = new LoaderCacheEntry(0, current, null);
                            loaders.put(cartridgeName, updateLoader);
                        }

                    }
                }

            }
        }

        // When a recheck is skipped, the cached entry's loader is returned; its classLoader may be
        // null.
        return (loaderCacheEntry != null) ? loaderCacheEntry.classLoader : null;
    }

    /**
     *
     * Returns the latest last modified time of the directory and the entries directly inside it.
     * @param resourceDir
     * @return long timestamp
     */
    private long getDirTimestamp(File resourceDir) {

        assert(resourceDir != null);
        assert(resourceDir.isDirectory());

        // lastModified returns 0 for a missing directory or on an I/O error; the entries are then
        // not scanned and 0 is returned.
        long timestamp = resourceDir.lastModified();


        if (timestamp > 0) {

            final File[] files = resourceDir.listFiles();


            // listFiles returns null when the path is not a readable directory; the directory's
            // own time is then used alone.
            if (files != null) {

                for (File file : files) {

                    // Only direct entries are compared, so a change inside a subdirectory does not
                    // move the timestamp.
                    final long ts = file.lastModified();

                    if (ts > timestamp)
                        timestamp = ts;
                }
            }
        }

        return timestamp;
    }

    private CartridgeMgr getCartridgeMgr() {
       return (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
    }
}
