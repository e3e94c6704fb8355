/*
 * Keeps an in-memory snapshot of every domain not marked for deletion, keyed by domain name, and
 * rebuilds it every POLL_INTERVAL milliseconds on a background thread. getInstance creates the
 * single instance, whose constructor performs the first full load before the poller starts, so the
 * map is filled before any caller receives the instance. Each rebuild fills a fresh map and only
 * then replaces the shared reference, so readers see either the whole old snapshot or the whole
 * new one. The poll time stamp and error flag record refresh outcomes for callers that report
 * freshness.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.cartridge.ShutdownListener;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainConstants;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceException;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.internal.domain.DomainAliasNames;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Caches domain data and refreshes it periodically.
 */
public class CachedDomainDataProvider extends Thread implements ShutdownListener {

    /**
     * Interval in millisecods when the data should be refreshed
     */
    public static final long POLL_INTERVAL= 30000; // 30 sec

    /**
     * Set once by getInstance; stays null if the initial load in the constructor throws.
     */
    private static CachedDomainDataProvider instance;

    /**
     * Wall-clock milliseconds of the last refresh that completed; a refresh that throws leaves it
     * unchanged.
     */
    private volatile long    pollTimeStamp= 0;
    /**
     * Written only by the poll loop: true after a failed cycle, false again after the next
     * successful one; the constructor's initial load does not touch it.
     */
    private volatile boolean pollError= false;
    private boolean          stopped= false;

    /**
     * Replaced as a whole at the end of refreshData, never changed in place; null until the first
     * refresh completes.
     */
    private static volatile TreeMap<String, Data> cache= null;

    /**
     * Return the instance of the data provider
     * @return the instance of the data provider
     */
    public static synchronized CachedDomainDataProvider getInstance()
    {
        // The constructor runs the first refresh, then the instance is handed to a new thread that
        // executes its run loop. If construction throws, the error is logged, instance stays null,
        // null is returned, and the next call tries again.
        if(instance == null)
        {
            try
            {
                instance= new CachedDomainDataProvider();
                Thread worker= new Thread(instance);
                worker.setName("CachedDomainDataProviderThread");
                worker.start();
            }
            catch(Exception exc)
            {
                Logger.log(LogScope.ERROR, "core", null, "Exception while loading inital data for CachedDomainDataProvider. ", exc);
            }
        }

        return instance;
    }

    /**
     * Contructor
     */
    private CachedDomainDataProvider()
    {
        refreshData();
        setDaemon(true);
        ServerEnvironment.getInstance().registerShutdownListener(this);
    }

    /**
     * The run method uses a polling mechanism to periodically refresh its data.
     */
    @Override
    public void run()
    {
        // Looked up once and reused by every polling cycle.
        final RequestMgr requestMgr = (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");

        while(! stopped)
        {
            try
            {
                // Sleeping first means the first poll comes one interval after start, since the
                // constructor already loaded data; an interrupt only ends the sleep early.
                Thread.sleep(POLL_INTERVAL);
            }
            catch(InterruptedException exc)
            {
            }

            // Rechecked so a shutdown during the sleep skips the refresh.
            if(! stopped)
            {
                // Each refresh runs through ORMRunnable.run inside a temporary request; any
                // Throwable is logged and sets pollError instead of ending the loop, and the
                // request is removed in finally whether or not the refresh succeeded.
                ORMRunnable.run(
                    new Runnable() {
                        public void run()
                        {
                            try
                            {
                                requestMgr.createTemporaryRequest("CachedDomainDataProvider");
                                CachedDomainDataProvider.this.refreshData();
                                pollError= false;
                            }
                            catch(Throwable exc)
                            {
                                pollError= true;
                                Logger.log(LogScope.ERROR, "core", this, "Exception while DomainDataProvider polling.", exc);
                            }
                            finally{
                                try
                                {
                                    requestMgr.removeRequest();
                                }
                                catch(Throwable exc)
                                {
                                    Logger.log(LogScope.ERROR, "core", this, "Exception while removing temp request in CachedDomainDataProvider.", exc);
                                }
                            }
                        }
                    }
                );
            }
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.cartridge.ShutdownListener#onShutdown()
     */
    @Override
    public void onShutdown()
    {
        stopped= true;
        interrupt();
    }

    public Data getDomainData(String domainName)
    {
        // Returns null for names not in the current snapshot, including domains marked for
        // deletion.
        return cache.get(domainName);
    }

    /**
     * Return the last poll time stamp
     * @return the last poll time stamp
     */
    public long lastPollTimeStamp()
    {
        return pollTimeStamp;
    }

    /**
     * Return the last polling error status
     * @return true if the last run had error(s)
     */
    public boolean lastPollErrorStatus()
    {
        return pollError;
    }

    /**
     * Return the names of all stored sites
     * @return the names of all stored sites
     */
    public Collection<String> getSites()
    {
        // Reading the field once means the loop walks one map even if refreshData swaps in a new
        // one meanwhile. Example: type 3 gives 3 & 2 = 2, so that domain is listed; type 1 gives 0
        // and is not.
        TreeMap<String, Data> myCache= cache;
        ArrayList<String>     result= new ArrayList<String>();
        for(Data data : myCache.values()){

            // type bit 2 marks a site
            if((data.type & 2) != 0){
                result.add(data.domainName);
            }
        }
        return result;
    }

    /**
     * Publishes the new map only at the end, so an exception other than PreferenceException, such
     * as a failed DomainPO cast, leaves both the old cache and pollTimeStamp in place. Two domains
     * with the same name keep only the later one.
     */
    public void refreshData()
    {
        TreeMap<String, Data> newCache= new TreeMap<String, Data>();
        DomainMgr             domainMgr= (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        PreferenceMgr         preferenceMgr= (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");

        for(Iterator domains= domainMgr.createDomainsIterator(); domains.hasNext();)
        {
            // Null entries are skipped along with deleted ones.
            Domain domain= (Domain) domains.next();

            // skip domains with status 4 (deleted)
            if(domain == null || domain.getStatus() == DomainConstants.STATUS_TOBEDELETED)
            {
                continue;
            }

            Data data= new Data();
            data.domainName= domain.getDomainName();

            if(domain.getSite() != null)
            {
                data.siteName= domain.getSite().getDomainName();
            }

            data.type= domain.getTypeCode();
            data.status= domain.getStatus();
            data.pageCacheCT= LegacyUtils.safeGet(domain.getPageCacheID());
            data.pageCachingAllowed= domain.isPageCachingAllowed();
            data.staticContentCacheCT= LegacyUtils.safeGet(domain.getStaticContentCacheID());
            data.staticContentMaxAge= domain.getStaticContentMaxAge();

            data.cartridges= new ArrayList<String>();

            for(Iterator<String> names= domainMgr.getCartridgeNames(domain).iterator(); names.hasNext();)
            {
                data.cartridges.add(names.next());
            }

            // Every iterated domain must be a DomainPO; alias data, when present, is reloaded on
            // each refresh.
            data.domainAliases= ((DomainPO) domain).getFullDomainAliasNames();

            if(data.domainAliases != null)
            {
                data.domainAliases.reloadConfiguration();
            }

            // Retrieve and set the Cookie.DomainLevel site preference
            data.cookieDomainLevel= 0;

            // The level comes from the domain returned by getSiteDataDomain, not the domain
            // itself, and stays 0 when that is null or the lookup throws PreferenceException; the
            // domain is cached either way.
            try
            {
                Domain preferenceDomain= DomainProvider.getSiteDataDomain(domain);

                if(preferenceDomain != null)
                {
                    data.cookieDomainLevel= preferenceMgr.getIntPreference("Cookie.DomainLevel", preferenceDomain);
                }
            }
            catch(PreferenceException preferenceException)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", preferenceException);
            }

            newCache.put(data.domainName, data);
        }

        // Update the cache for domain data
        cache= newCache;
        pollTimeStamp= System.currentTimeMillis();
    }


    /**
     * Holder filled by refreshData; its package-private fields are read directly by other classes
     * in this package, such as the configuration servlet.
     */
    public static class Data
    {
        public String          domainName;
        public String          siteName;
        int                    type;
        int                    status;
        String                 pageCacheCT;
        boolean                pageCachingAllowed;
        String                 staticContentCacheCT;
        int                    staticContentMaxAge;
        ArrayList<String>      cartridges;
        public DomainAliasNames domainAliases;
        int                    cookieDomainLevel;
    }

}
