/*
 * Configures the core cartridge's caches, startup checks and background work through its lifecycle
 * hooks. onInitHook reads integer sizing properties into fields, and onPreloadCacheHook later
 * pushes those fields into the paging manager's cache and the domain LRU cache, so init must run
 * before preload for configured values to take effect. onFlushCacheHook empties the JDBC result
 * set cache, the registered pageables and the domain cache. onReadyHook checks site files and
 * database objects, resets search managers, registers page markers and starts a five-minute quota
 * monitor, whose executor onShutdownHook stops.
 */
package com.dralelor.beehive.core.internal.cartridge;

import com.dralelor.beehive.core.capi.cache.CacheListenerException;
import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.replication.ReplicationGroupConfiguration;
import com.dralelor.beehive.core.internal.domain.DomainLRUCache;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.jdbc.JDBCResultSetCache;
import com.dralelor.beehive.core.internal.migration.JDBCHelper;
import com.dralelor.beehive.core.internal.pagemarker.HTMLBodyPageMarker;
import com.dralelor.beehive.core.internal.pagemarker.HTMLFormPageMarker;
import com.dralelor.beehive.core.internal.pagemarker.HTMLLinkPageMarker;
import com.dralelor.beehive.core.internal.pagemarker.ISMLPageMarkerContext;
import com.dralelor.beehive.core.internal.pagemarker.LocalIncludePageMarker;
import com.dralelor.beehive.core.internal.pagemarker.PageMarkerMgr;
import com.dralelor.beehive.core.internal.pagemarker.RemoteIncludePageMarker;
import com.dralelor.beehive.core.internal.pagemarker.SlotPageMarker;
import com.dralelor.beehive.core.internal.paging.PagingMgrImpl;
import com.dralelor.beehive.core.internal.quota.CustomQuotaMonitor;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.request.SearchEnginesList;
import com.dralelor.beehive.core.internal.search.sql.SearchDefinitionMgr;
import com.dralelor.component.foundation.customer.CustomerMgrImpl;
import com.dralelor.component.foundation.customer.PersonalizationGroupCacheKeyProvider;
import com.dralelor.kernel.ActivityExecutors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.htmlparser.lexer.Lexer;

/**
 * The core cartridge
 */
public class CoreCartridge extends Cartridge
{
    /**
     * The pageable initialisers match the defaults passed to readIntProperty, but domainCacheSize
     * starts at 0 while its property default is 100, so a preload without init applies 0 to the
     * domain cache.
     */
    private int pageableCacheSize = 0;
    private int pageableCacheConcurrency = 16;
    private int pageableCacheSegments = 2;
    private int domainCacheSize = 0;
    /**
     * Assigned only in onReadyHook on a STAGING instance and stays null on every other instance
     * type.
     */
    private ReplicationGroupConfiguration config = null;
    /**
     * Created near the end of onReadyHook, so it stays null if that hook never runs or throws
     * before reaching the executor; onShutdownHook relies on that null.
     */
    private ScheduledExecutorService ses = null;

	@Override
	public void onInitHook(Properties props) throws LifecycleListenerException
	{
		super.onInitHook(props);

		// A missing or non-integer property leaves the given default, for example an unset domain
		// cache size yields 100.
		pageableCacheSize = readIntProperty(props, "dralelor.cartridges.core.pageable.cache.size",
				0);
		pageableCacheConcurrency = readIntProperty(props,
				"dralelor.cartridges.core.pageable.cache.concurrency", 16);
		pageableCacheSegments = readIntProperty(props,
				"dralelor.cartridges.core.pageable.cache.segments", 2);
		domainCacheSize = readIntProperty(props,
				"dralelor.cartridges.core.domain.cache.size", 100);
	}

	@Override
	public void onPreloadCacheHook() throws CacheListenerException
	{
		super.onPreloadCacheHook();

        // The paging cache is sized before the domain cache, so if the paging call throws, the
        // domain cache keeps its previous maximum size.
        try
        {
        	((PagingMgrImpl) PagingMgrImpl.getInstance()).setCacheSize(pageableCacheSize,
					pageableCacheConcurrency, pageableCacheSegments);
        	DomainLRUCache.getInstance().setMaxSize(domainCacheSize);
        }
        catch (Exception ex)
        {
            // Only the exception message reaches the DEBUG log, and the thrown
            // CacheListenerException carries neither the message nor the cause.
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
            		"Error preloading the cache: " + ex.getMessage());

            throw new CacheListenerException("The onPreloadCacheHook-method fails.");
        }
	}

	@Override
	public void onFlushCacheHook() throws CacheListenerException
	{
		super.onFlushCacheHook();

        // The three caches are cleared in sequence, so an exception from one skips the clears
        // after it; the exception is logged at ERROR and then turned into a
        // CacheListenerException.
        try
        {
        	// Get rid of any cache objects held by JDBCResultSetCache.
        	JDBCResultSetCache.getInstance().clear();

        	Logger.logDebug("core", this, "Cleared JDBCResultSetCache.");

        	// Get rid of any cached results by clearing out the registered Pageables (which in turn
        	// clears out PagingMgrImpl's LRU cache of PageableIterator results).
        	((PagingMgrImpl) PagingMgrImpl.getInstance()).unregisterAllPageables();

        	Logger.logDebug("core", this, "Cleared PagingMgrs LRU cache of PageableIterator query results");

        	DomainLRUCache.getInstance().clear();

        	Logger.logDebug("core", this, "Cleared DomainLRUCache.");
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1", ex);

            throw new CacheListenerException("The onFlushCacheHook-method fails.");
        }
	}

    /**
     * TODO: Move this somewhere UTIL.
     */
    private int readIntProperty(Properties props, String name, int defaultValue)
    {
        // Declared outside the try so the error message can show the text that failed to parse.
        String stringValue = null;
        int intValue = defaultValue;

        try
        {
        	stringValue = props.getProperty(name);
            if (stringValue != null)
            {
            	// Integer.valueOf does not trim, so a value like " 5" throws NumberFormatException
            	// and the default is kept.
            	intValue = Integer.valueOf(stringValue);
            }
            else
            {
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Property '"
                        + name + "' not set - using default value");
            }
        }
        catch (NumberFormatException nfe)
        {
            // intValue still holds the default here, because the failed parse never assigned it.
            Logger.log(LogScope.ERROR, "core", this, "core.Error", "Error reading property '"
                    + name + "': value (" + stringValue + ") is not an integer - using default value");
        }

        // Logs the value actually returned, whether it was parsed or defaulted.
        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Property " + name + "="
                + intValue);

        return intValue;
    }

    @Override
    public void onReadyHook() throws LifecycleListenerException
    {
    	super.onReadyHook();
        // The replication group configuration is reloaded only on a staging instance, and a
        // SystemException there aborts startup with its message.
        if (ServerEnvironment.getInstance().getInstanceType() == InstanceType.STAGING)
        {
            config = ReplicationGroupConfiguration.getInstance();
            try
            {
                config.reload();
            }
            catch (SystemException rx)
            {
                throw new LifecycleListenerException(rx.getMessage());
            }
        }

        NamingMgr naming = NamingMgr.getInstance();

        // Check whether the active version file of each site is available
        DomainMgr domainMgr = (DomainMgr) naming.lookupManager("DomainMgr");
        List<String> sitesWithMissingFile = new ArrayList<String>();
        // Every site is checked before anything fails, so one exception lists all sites whose
        // active version file is missing rather than only the first.
        for (Domain site : domainMgr.getSites())
        {
            String siteName = site.getSite().getDomainName();
            String version = FileUtils.getActiveVersion(siteName);
            if (version == null)
            {
                sitesWithMissingFile.add(siteName);
            }
        }
        if (sitesWithMissingFile.isEmpty() == false)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Active version file of following sites is missing, please correct: ");
            int count = 0;
            for (String siteName : sitesWithMissingFile)
            {
                // The pre-increment numbers entries from 1; two missing sites give lines "1.
                // site:A (<base>/.active)" and "2. site:B (...)".
                sb.append("\n   ").append(++count).append(". site:");
                sb.append(siteName);
                sb.append(" (").append(FileUtils.getSiteBaseDirectory(siteName) + File.separator + ".active").append(")");
            }
            // Throwing here ends onReadyHook before the search resets, marker registration and
            // quota monitor, so ses stays null.
            throw new LifecycleListenerException(sb.toString());
        }

        // Reset the SearchDefinitionMgr after all data model information has been read
        try
        {
            // The reset happens at this point because the data model information has already been
            // read; a RuntimeException from lookup or reset aborts startup.
            SearchDefinitionMgr searchDefMgr = (SearchDefinitionMgr) naming.lookupManager("SearchDefinitionMgr");
            searchDefMgr.reset();
        }
        catch (RuntimeException ex)
        {
            throw new LifecycleListenerException(ex);
        }

        // Look up the permission registry
        try
        {
            // The lookup result is discarded, so this only makes a failing lookup abort startup.
            naming.lookupManager("PermissionRegistry");
        }
        catch (RuntimeException ex)
        {
            throw new LifecycleListenerException(ex);
        }

        // Look up and reset the SearchEnginesList
        try
        {
            SearchEnginesList sel = (SearchEnginesList) naming.lookupManager("SearchEnginesList");
            sel.reset();
        }
        catch (RuntimeException ex)
        {
            throw new LifecycleListenerException(ex);
        }

        // check for invalid database objects
        try
        {
            JDBCHelper jdbc = new JDBCHelper();
            // Each invalid object is logged at ERROR with its type first and name second, and
            // startup continues; only an exception from the query itself aborts it.
            List<Object[]> records = jdbc.executeSQLSelect(
                "select object_name,object_type from user_objects where status='INVALID'", null);
            for (Object[] record : records)
            {
                Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-3509", new Object[]{record[1], record[0]});
            }
        }
        catch (Exception ex)
        {
            throw new LifecycleListenerException(ex);
        }

        // register a customer cache key provider by default
        PersonalizationGroupCacheKeyProvider provider = new PersonalizationGroupCacheKeyProvider();
        // Registered on every ready call, with no check for an earlier registration.
        RequestMgrImpl.getInstance().registerObserver(provider);
        
        // strict remarks option of lexer should be false by default
        Lexer.STRICT_REMARKS = false;        

        // register page marker with manager
        PageMarkerMgr pageMarkerMgr = (PageMarkerMgr) NamingMgr.getInstance().lookupManager(
                "PageMarkerMgr");
        // Each marker is paired with one context type, and the same LocalIncludePageMarker
        // instance serves both LOCAL_INCLUDE and DECORATE.
        pageMarkerMgr.register(new HTMLLinkPageMarker(), new ISMLPageMarkerContext(
                ISMLPageMarkerContext.Type.LINK));
        pageMarkerMgr.register(new HTMLFormPageMarker(), new ISMLPageMarkerContext(
                ISMLPageMarkerContext.Type.FORM));
        pageMarkerMgr.register(new HTMLBodyPageMarker(), new ISMLPageMarkerContext(
                ISMLPageMarkerContext.Type.PAGE));
        LocalIncludePageMarker localIncludePageMarker = new LocalIncludePageMarker();
        pageMarkerMgr.register(localIncludePageMarker, new ISMLPageMarkerContext(
                ISMLPageMarkerContext.Type.LOCAL_INCLUDE));
        pageMarkerMgr.register(localIncludePageMarker, new ISMLPageMarkerContext(
                ISMLPageMarkerContext.Type.DECORATE));
        pageMarkerMgr.register(new RemoteIncludePageMarker(), new ISMLPageMarkerContext(
                ISMLPageMarkerContext.Type.REMOTE_INCLUDE));
        pageMarkerMgr.register(new SlotPageMarker(), new ISMLPageMarkerContext(
            ISMLPageMarkerContext.Type.SLOT));

        // start a custom quota monitor on a separate thread
        ses = ActivityExecutors.newSingleThreadScheduledExecutor("CustomQuotaFileMonitor");
        // The initial delay of 0 runs the first quota scan at once, then every five minutes on the
        // single named thread.
        ses.scheduleAtFixedRate(new CustomQuotaMonitor(), 0, 5, TimeUnit.MINUTES);
        
        // initialize the customer manager
        CustomerMgrImpl.getInstance().onReadyHook();
    }

    @Override
    public void onShutdownHook() throws LifecycleListenerException
    {
        // Skipped when onReadyHook failed or never ran, since the executor is then never created.
        if (ses != null)
        {
            // stop scanning
            ses.shutdownNow();
            try
            {
                // Waits up to 30 seconds for an interrupted scan to finish, and the result of the
                // wait is not checked; an InterruptedException here is ignored and the hook
                // returns normally.
                ses.awaitTermination(30, TimeUnit.SECONDS);
            }
            catch (final InterruptedException e)
            {
            }
        }
    }
}
