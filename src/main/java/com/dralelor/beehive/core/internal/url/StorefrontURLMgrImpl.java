/*
 * Manages storefront URL rows and their archived copies, URL locale mappings and character
 * replacement rules. Each URL row maps a key to a value for a domain, with an optional locale
 * context and a type. Rows are read and written through PO factories looked up from NamingMgr.
 * Lookups go either straight to the database or through per-domain Guava loading caches, held in
 * maps keyed by domain UUID, and a separate cache keeps the enabled flag per domain. Each data
 * change distributes an event on storefrontURLMgrChannel, and handleEvent, registered for that
 * channel in the constructor, drops the matching cache entries, refresh flags or locale mappings.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceException;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.engine.ORMInternalException;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.core.util.Pair;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

/**
 * Provides implementation for the storefront URL manager.
 */
public class StorefrontURLMgrImpl extends ManagerImpl implements StorefrontURLMgr, EventHandler
{
    /**
     * Property that disables the optimized 301 redirect handling.
     */
    public static final String CASE_SENSITIVE_AND_GOOGLECODING_URL_BEHAVIOUR_PROPERTY = "dralelor.disableOptimized301RedirectHandling";
    
    /**
     * Value of the property that disables the optimized 301 redirect handling.
     */
    private final boolean featureSwitchOptimized301RedirectHandling;
    
    /** singleton instance of this manager */
    private static StorefrontURLMgrImpl instance = null;
    
    /** The event channel name */
    public static final String STOREFRONT_URL_MGR_CHANNEL = "storefrontURLMgrChannel";
    
    /** Number of removed or archived objects after which the transaction is flushed. */
    private static final int DELETE_CATEGORIES_TX_FLUSH_THRESHOLD = 100;
    
    /**
     * Fallback text for the cache size property; the constructor parses it with Integer.valueOf,
     * so it must stay a decimal integer.
     */
    public static final String DEFAULT_CACHE_SIZE = "1000";
    
    /**
     * Maximum entry count of each per-domain loading cache. The constructor overwrites it from
     * dralelor.storefrontURL.cacheSize, and it is read when each per-domain cache is built, so a
     * cache keeps the size in force at its creation.
     */
    public static int cacheSize = 1000;
    
    /**
     * Key-to-value caches, one per domain UUID, created lazily by getCachedValueForKey and removed
     * or partly invalidated by the event handling.
     */
    private final HashMap<String, StorefrontURLKeyValueCache> keyValueCache;
    /**
     * Value-to-key caches per domain UUID, created lazily by getCachedKeyForValue; data update
     * events drop single entries and invalidate events drop the whole domain entry.
     */
    private final HashMap<String, StorefrontURLValueKeyCache> valueKeyCache;
    /**
     * Archive key-to-value caches per domain UUID, created lazily by getCachedArchivedValueForKey;
     * any data update for the domain empties its cache completely.
     */
    private final HashMap<String, StorefrontURLKeyValueArchiveCache> keyValueArchiveCache;
    
    /**
     * Refresh-requested flags keyed by domain name and URL type. markForURLRefresh sets them,
     * resetURLRefreshMarker clears them, and received RebuildEvents overwrite them; a missing
     * entry counts as false.
     */
    private final Map<Pair<String, StorefrontURLType>, Boolean> siteURLRefreshFlags;
    /**
     * URL locale mapping helpers keyed by domain name, not UUID, which is why clearCaches resolves
     * the domain's name before removing an entry.
     */
    private final Map<String,URLLocaleMappingHelper> mappingCache;
    
    /**
     * Caches the StorefrontURLsEnabled preference per domain. An entry expires five minutes after
     * its last read, and every entry is dropped when a ResetPreferenceCacheEvent arrives.
     */
    private final LoadingCache<Domain, Boolean> enabledCacheGuava = CacheBuilder.newBuilder().expireAfterAccess(5, TimeUnit.MINUTES).build(new CacheLoader<Domain, Boolean>()
    {
        
        @Override
        public Boolean load(Domain domain) throws Exception
        {
            try
            {
                // BooleanUtils.toBoolean maps "true", "yes" and "on" in any case to true, and
                // anything else, null included, to false.
                return BooleanUtils.toBoolean(getPreferenceMgr().getStringPreference("StorefrontURLsEnabled", domain));
            }
            catch (PreferenceException ep)
            {
                // A PreferenceException reads as disabled, and this false is cached like any
                // loaded value until it expires.
                return false;
            }

        }
    });
    
    /**
     * Per domain UUID, the set of "Pipeline-StartNode" names treated as SEO pipelines.
     * isSEOPipeline builds it on first use, and a data update event naming the domain removes it.
     */
    private final HashMap<String, Set<String>> seoPipelineCache;
    
    /**
     * Always part of every domain's SEO pipeline set, in the same "Pipeline-StartNode" form that
     * isSEOPipeline builds for its lookup.
     */
    public static final List<String> PREDEFINED_SEO_PIPELINES = Arrays.asList(
            new String[] {"Product-Show", "Search-Show", "Page-Show", "Search-ShowContent", "Product-ShowInCategory"});

    /**
     * Private so that instances come only from getInstance. It registers for the channel, reads
     * the cache size and the redirect switch from properties, and creates empty caches.
     */
    private StorefrontURLMgrImpl()
    {
        // register as event listener
        EventMgrImpl.getInstance().registerEventHandler(this, StorefrontURLMgrImpl.STOREFRONT_URL_MGR_CHANNEL);

        // A non-numeric property value makes Integer.valueOf throw NumberFormatException, which
        // aborts construction.
        cacheSize = Integer.valueOf(PropertyMgr.getInstance().getProperty("dralelor.storefrontURL.cacheSize", DEFAULT_CACHE_SIZE));
        
        this.keyValueCache = new HashMap<String, StorefrontURLKeyValueCache>();
        this.valueKeyCache =  new HashMap<String, StorefrontURLValueKeyCache>();
        this.keyValueArchiveCache = new HashMap<String, StorefrontURLKeyValueArchiveCache>();
        this.siteURLRefreshFlags = new HashMap<Pair<String, StorefrontURLType>, Boolean>();
        this.mappingCache = new HashMap<String, URLLocaleMappingHelper>();
        this.seoPipelineCache = new HashMap<String, Set<String>>();
        
        // A missing property gives null, which becomes false, so the first-row fallback in the
        // getStorefrontURL lookups stays active unless the property holds a true value.
        String property = PropertyMgr.getInstance().getProperty(StorefrontURLMgrImpl.CASE_SENSITIVE_AND_GOOGLECODING_URL_BEHAVIOUR_PROPERTY);
        featureSwitchOptimized301RedirectHandling = BooleanUtils.toBoolean(property);
    }

    /**
     * Returns the singleton instance of this manager.
     * 
     * @return the storefront URL manager.
     */
    public static StorefrontURLMgr getInstance()
    {

        // Created on the first call; later calls return the same object.
        if (StorefrontURLMgrImpl.instance == null)
        {
            StorefrontURLMgrImpl.instance = new StorefrontURLMgrImpl();
        }
        return StorefrontURLMgrImpl.instance;
    }

    
    @Override
    public void onCreateSite(Domain site)
    {
       // A new site starts with storefront URLs switched on, by writing the preference.
       setStorefrontURLsEnabled(site, true);
       
    }
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.url.StorefrontURLMgr#isStorefrontURLsEnabled
     * (com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public boolean isStorefrontURLsEnabled(Domain siteDataDomain)
    {
        try
        {
            // On a miss the cache loader reads the preference. A checked exception other than
            // PreferenceException thrown by the loader surfaces here as ExecutionException.
            return enabledCacheGuava.get(siteDataDomain);
        }
        catch (ExecutionException e2)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", e2);
            // Logged load failures read as disabled; nothing is cached for that domain, so the
            // next call loads again.
            return false;
        }
        
    }

    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.url.StorefrontURLMgr#
     * setStorefrontURLsEnabled(com.dralelor.beehive.core.capi.domain.Domain, boolean)
     */
    @Override
    public void setStorefrontURLsEnabled(Domain siteDataDomain, boolean enabled)
    {
        try
        {
            // Only the stored preference changes here. isStorefrontURLsEnabled reads through
            // enabledCacheGuava, which refreshes by expiry or after sendResetPreferenceCacheEvent.
            getPreferenceMgr().setStringPreference("StorefrontURLsEnabled", enabled ? "true" : "false", siteDataDomain);
        }
        catch (ValueTypeViolationException e)
        {
        }       
    }

    /* (non-Javadoc)
     * @see 
     * com.dralelor.beehive.core.capi.url.StorefrontURLMgr#getLocaleURLParameterName(com.dralelor.beehive.core.capi.domain.Domain)
     */
    @Override
    public String getLocaleURLParameterName(Domain siteDataDomain)
    {
        return StorefrontURLUtils.getLocaleURLParameterName(siteDataDomain);
    }

    @Override
    public void setLocaleURLParameterName(Domain siteDataDomain, String parameterName)
    {
        StorefrontURLUtils.setLocaleURLParameterName(siteDataDomain, parameterName);
    }
    
    /**
     * Returns the preference manager
     * 
     * @return The preference manager
     */
    private PreferenceMgr getPreferenceMgr()
    {
        // Looked up by name on every call rather than held in a field.
        return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
    }
    
    /**
     * Retrieves a storefront URL of the given type by key, preferring a row whose key matches in exact case.
     */
    @Override
    public StorefrontURLPO getStorefrontURL(Domain domain, String key, AVContext context, StorefrontURLType type)
    {
        // Keys are compared upper-cased in SQL so that rows differing only in case are all
        // fetched; the exact-case choice is made in Java below.
        String where;
        Object[] objects;
        // A given context matches only that context's rows of this type, and a null context
        // matches only context-less rows.
        if (context != null)
        {
            where = "domainid=? and contextID=? and type=? and UPPER(key)=?";
            objects = new Object[] {domain.getUUID(), context.getContextID(), type.getTypeCode(), key.toUpperCase()};
        }
        else
        {
            where = "domainid=? and contextID is null and type=? and UPPER(key)=?";
            objects = new Object[] {domain.getUUID(), type.getTypeCode(), key.toUpperCase()};
        }
        
        Iterator<StorefrontURLPO> resultIterator = getStorefrontURLPOFactory().getObjectsBySQLWhere(where, objects).sequence();

        // unless the optimized handling is disabled, the first row is the fallback when no later row matches the key's exact case
        StorefrontURLPO firstQueryResult = null;
        
        // With the switch off, the first row is taken as the fallback without being compared. With
        // it on, every row, the first included, must match the key exactly, otherwise null comes
        // back. Example: rows "Shoes" and "shoes" for key "shoes" return "shoes" either way, while
        // a single row "SHOES" is returned only with the switch off.
        if(resultIterator.hasNext() && !featureSwitchOptimized301RedirectHandling){
            firstQueryResult = resultIterator.next();
        }
        
        while (resultIterator.hasNext())
        {
            StorefrontURLPO queryResult = resultIterator.next();
            // Exact, case-sensitive comparison; the first exact match ends the search.
            if (key.equals(queryResult.getKey()))
            {
                return queryResult;
            }
        }
        // Null when no row was found, or when the switch is on and no row has the key's exact
        // case.
        return firstQueryResult;
    }
    
    /**
     * Retrieves a storefront URL by key, preferring a row whose key matches in exact case.
     */
    @Override
    public StorefrontURLPO getStorefrontURL(Domain domain, String key, AVContext context)
    {
        String where;
        Object[] objects;
        // Unlike the typed lookup, a given context also admits context-less rows, and rows of
        // every type are candidates.
        if (context != null)
        {
            where = "domainid=? and (contextID=? or contextID is null) and UPPER(key)=?";
            objects = new Object[] {domain.getUUID(), context.getContextID(), key.toUpperCase()};

        }
        else
        {
            where = "domainid=? and contextID is null and UPPER(key)=?";
            objects = new Object[] {domain.getUUID(), key.toUpperCase()};

        }
        
                
        // The second argument is the sort column, as in getLastModification, so with the switch
        // off the fallback is the case-insensitive match whose type sorts first.
        Iterator<StorefrontURLPO> resultIterator = getStorefrontURLPOFactory().getObjectsBySQLWhere(where, "type", objects).sequence();
        // unless the optimized handling is disabled, the first row is the fallback when no later row matches the key's exact case
        StorefrontURLPO firstQueryResult = null;
        
        if(resultIterator.hasNext() && !featureSwitchOptimized301RedirectHandling){
            firstQueryResult = resultIterator.next();
        }
        
        while (resultIterator.hasNext())
        {
            StorefrontURLPO queryResult = resultIterator.next();
            if (key.equals(queryResult.getKey()))
            {
                return queryResult;
            }
        }
        return firstQueryResult;
    }

    /**
     * Retrieves archived url object by key.
     *
     */
    @Override
    public StorefrontURLArchivePO getArchivedStorefrontURL(Domain domain, String key, AVContext context)
    {
        String where;
        Object[] objects;
        // Same context and case rules as the untyped getStorefrontURL, applied to archived rows;
        // archive() and the archive cache loader depend on them.
        if (context != null)
        {
            where = "domainid=? and (contextID=? or contextID is null) and UPPER(key)=?";
            objects = new Object[] {domain.getUUID(), context.getContextID(), key.toUpperCase()};

        }
        else
        {
            where = "domainid=? and contextID is null and UPPER(key)=?";
            objects = new Object[] {domain.getUUID(), key.toUpperCase()};

        }
        
        Iterator<StorefrontURLArchivePO> resultIterator = getStorefrontURLArchivePOFactory().getObjectsBySQLWhere(where, "type", objects).sequence();
        // unless the optimized handling is disabled, the first row is the fallback when no later row matches the key's exact case
        StorefrontURLArchivePO firstQueryResult = null;
        
        if(resultIterator.hasNext() && !featureSwitchOptimized301RedirectHandling){
            firstQueryResult = resultIterator.next();
        }
        
        while (resultIterator.hasNext())
        {
            StorefrontURLArchivePO queryResult = resultIterator.next();
            if (key.equals(queryResult.getKey()))
            {
                return queryResult;
            }
        }
        return firstQueryResult;
    }
    
    @Override
    public boolean isStorefrontURLUnique(Domain domain, String key, AVContext context, StorefrontURLType type)
    {
        try
        {
            // Uniqueness is checked within one type and one context, with the lookup's case rules.
            // Example: with row "Shoes" stored, key "shoes" clashes when the switch is off, but
            // counts as unique when it is on, because no row matches its exact case.
            StorefrontURLPO foundURL = getStorefrontURL(domain, key, context, type);
            return foundURL == null;
        }
        catch (ORMInternalException ex)
        {
            return false; // multipleResults: not unique
        }
    }
    
    @Override
    public Collection<URLLocaleMappingPO> getURLLocaleMappings(Domain domain)
    {
        return getURLLocaleMappingPOFactory().getObjectsByDomainID(domain.getDomainID());
    }
    
    @Override
    public Collection<URLCharacterReplacementRulePO> getURLCharacterReplacements(Domain domain)
    {
        return getURLCharacterReplacementRulePOFactory().getObjectsByDomainID(domain.getDomainID());
    }
    
    @Override
    public Collection<URLCharacterReplacementRulePO> getCharacterReplacementRulePOSortByCreationDate(Domain domain)
    {
        StringBuilder condition = new StringBuilder(128);
        List<Object> args = new ArrayList<Object>();
        String orderBy = "CREATIONDATE";
        
        condition.append("domainid=?");
        args.add(domain.getUUID());
        return getURLCharacterReplacementRulePOFactory().getObjectsBySQLWhere(condition.toString(), orderBy, args.toArray(), false);
    }
 
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.url.StorefrontURLMgr#
     * getURLLocaleMapping(com.dralelor.beehive.core.capi.domain.Domain, 
     * com.dralelor.beehive.core.capi.localization.LocaleInformation)
     */
    @Override
    public URLLocaleMappingPO getURLLocaleMapping(Domain domain, LocaleInformation locale)
    {
        // Finds the single mapping for the domain UUID and the locale's context ID; null means
        // none exists.
        return getURLLocaleMappingPOFactory().getObjectBySecondaryKey
        ("domainid=? and contextID=?", new Object[]{domain.getUUID(), locale.getContextID()});
    }
    
    @Override
    public URLLocaleMappingPO createURLLocaleMapping(Domain domain, LocaleInformation locale)
    {
       // Returns null rather than the existing mapping when one already exists, so a null result
       // tells the caller nothing was created.
       URLLocaleMappingPO exsiting = getURLLocaleMapping(domain, locale);
       if (exsiting != null)
       {
           return null;
       }
       else
       {
           exsiting = getURLLocaleMappingPOFactory().create(domain, locale);
       }
       return exsiting;
    }
    
    @Override
    public URLLocaleMappingHelper getCachedURLLocaleMappingHelper(Domain domain)
    {
        // Keyed by domain name. The helper is built once per name and reused until a
        // URLLocaleMappingEvent or clearCaches removes it.
        URLLocaleMappingHelper helper = mappingCache.get(domain.getDomainName());
        if (helper == null)
        {
            helper = new URLLocaleMappingHelper(domain, null);
            mappingCache.put(domain.getDomainName(), helper);
        }
        return helper;
    }
        
    
    /**
     * Retrieves the pipeline names of all pipeline aliases in a domain.
     * 
     */
    @Override
    public Collection<String> getPipelines(Domain domain)
    {
        ArrayList<String> pipelines = new ArrayList<>();
        
        // Collects the value column of every pipeline alias row in the domain across all contexts;
        // a pipeline with several aliases appears once per alias.
        Collection<StorefrontURLPO> result = getStorefrontURLPOFactory().getObjectsBySQLWhere("domainid=? and type=?", 
                new Object[]{domain.getUUID(), StorefrontURLType.PIPELINE_ALIAS.getTypeCode()});
        
        for (StorefrontURLPO po : result)
        {
            pipelines.add(po.getValue());
        }
        
        return pipelines;
    }
            
    @Override
    public ArrayList<String> getKeyListForValue(Domain domain, String value, AVContext context, StorefrontURLType type)
    {
        ArrayList<String> list = new ArrayList<String>();
        StringBuilder sqlBuilder = new StringBuilder();
        List<Object> args = new ArrayList<Object>();

        sqlBuilder.append("domainid=?");
        args.add(domain.getUUID());
        
        // A null context limits matches to context-less rows; it does not widen the search to all
        // contexts.
        if (context != null)
        {
            sqlBuilder.append(" and contextid=?");
            args.add(context.getContextID());
        }
        else
        {
            sqlBuilder.append(" and contextid is null");
        }

        // A null type leaves the type unfiltered, so keys of every type are returned.
        if (type != null)
        {
            sqlBuilder.append(" and type=?");
            args.add(type.getTypeCode());
        }

        sqlBuilder.append(" and value=?");
        args.add(value);

        // Sorted by position; the value cache loader takes the first key of this list as the key
        // for a value.
        ORMQueryCollection<StorefrontURLPO> keys =  getStorefrontURLPOFactory().getObjectsBySQLWhere(
                                sqlBuilder.toString(), "position",
                                args.toArray(), true);

        for (StorefrontURLPO key : keys)
        {
            list.add(key.getKey());
        }
        return list;
    }
    
    /**
     * Retrieves all aliases for a given pipeline name in a site data domain 
     * 
     * @param domain The site data domain.
     * @param pipeline The pipeline name.
     * @return All matching storefront URL aliases.
     */
    @Override
    public ORMQueryCollection<StorefrontURLPO> getAllAliasesForPipeline(Domain domain, String pipeline)
    {
        // Matches aliases of every context for the pipeline, sorted by position.
        return getStorefrontURLPOFactory().getObjectsBySQLWhere("domainid=? and type=? and value=?", "position", 
                new Object[]{domain.getUUID(), StorefrontURLType.PIPELINE_ALIAS.getTypeCode(), pipeline}, true);
    }

    
    @Override
    public StorefrontURL getCachedValueForKey(Domain domain, String key, String contextID)
    {
        // The per-domain cache is created on first use of a domain UUID and kept until clearCaches
        // removes it. Entries stay until a data update event invalidates them or the size bound
        // evicts them.
        if (!this.keyValueCache.containsKey(domain.getUUID()) || keyValueCache.get(domain.getUUID()) == null)
        {
            this.keyValueCache.put(domain.getUUID(), new StorefrontURLKeyValueCache(domain.getUUID()));
        }
        // A key with no row comes back as a StorefrontURL whose fields are all null; null itself
        // is returned only when loading failed.
        return this.keyValueCache.get(domain.getUUID()).getValue(key, contextID);
    }
    
    @Override
    public StorefrontURL getCachedArchivedValueForKey(Domain domain, String key, String contextID)
    {
        // Same lazy per-domain creation as the live key cache, but backed by archived rows.
        if (!this.keyValueArchiveCache.containsKey(domain.getUUID()) || this.keyValueArchiveCache.get(domain.getUUID()) == null)
        {
            this.keyValueArchiveCache.put(domain.getUUID(), new StorefrontURLKeyValueArchiveCache(domain.getUUID()));
        }
        return this.keyValueArchiveCache.get(domain.getUUID()).getValue(key, contextID);
    }
    
    @Override
    public StorefrontURL getCachedKeyForValue(Domain domain, String value, String contextID, StorefrontURLType type)
    {
        // Lookups are per value, context ID and type, and they return the first key by position.
        if (!this.valueKeyCache.containsKey(domain.getUUID()) || valueKeyCache.get(domain.getUUID()) == null)
        {
            this.valueKeyCache.put(domain.getUUID(), new StorefrontURLValueKeyCache(domain.getUUID()));
        }
        return this.valueKeyCache.get(domain.getUUID()).getKey(value, contextID, type);
    }
    
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.url.StorefrontURLMgr#createPipelineAlias
     * (com.dralelor.beehive.core.capi.domain.Domain, java.lang.String, java.lang.String)
     */
    @Override
    public StorefrontURLPO createPipelineAlias(Domain domain, String alias, String pipeline) throws CreateException
    {
        // Aliases are checked against context-less pipeline-alias rows only, matching how create
        // stores them below.
        if (!isStorefrontURLUnique(domain, alias, null, StorefrontURLType.PIPELINE_ALIAS))
        {
            throw new CreateException("Alias already defined for this site.");
        }
        
        // The new alias gets one more than the highest stored position among the pipeline's
        // aliases, or 0 when none has a position. Example: positions 0 and 2 give 1 after the
        // first row and 3 after the second, so the alias gets 3; rows with a null position are
        // skipped.
        int position=0;
        ORMQueryCollection<StorefrontURLPO> rows = getAllAliasesForPipeline(domain, pipeline);
  
        for (StorefrontURLPO row : rows)
        {
            if (row.getPositionObj()!=null)
            {
                int rowPos = row.getPosition();
                position = position <= rowPos ? rowPos + 1 : position;
            }
        }
        
        StorefrontURLPO po = getStorefrontURLPOFactory().create(domain, alias, pipeline, StorefrontURLType.PIPELINE_ALIAS);
        po.setPosition(position);
        
        // Sent with a null context, so receivers drop the alias key and the pipeline's value
        // entries for every type, empty the domain's archive cache, and rebuild the SEO pipeline
        // set on next use.
        sendDataUpdateEvent(domain, alias, pipeline, null);
        
        return po;
    }
    
    @Override
    public StorefrontURLPO createCatalogCategoryURL(Domain domain, String urlSegment, String categoryId,
            AVContext context) throws CreateException
    {
        // Category URLs always send the update event.
        return createStorefrontURL(domain, StorefrontURLType.CATEGORY_URL, urlSegment, categoryId, context, true);
    }
    
    @Override
    public StorefrontURLPO createStorefrontURL(Domain domain, StorefrontURLType urlType, String urlSegment, String objectId, AVContext context, boolean sendNotification) throws CreateException
    {
        // Spring's Assert throws IllegalArgumentException on a null domain or type, and on a null,
        // empty or whitespace-only segment or object ID.
        Assert.notNull(domain, "Domain must not be null");
        Assert.notNull(urlType, "URL type must not be null");
        Assert.hasText(urlSegment, "URL must not be empty");
        Assert.hasText(objectId, "Object ID must not be empty");
        
        // Checked per type and context, so the same segment may exist for another type or locale.
        if (!isStorefrontURLUnique(domain, urlSegment, context, urlType))
        {
            throw new CreateException(MessageFormat.format("The URL \"{0}\" is already used.", urlSegment));
        }
        
        StorefrontURLPO newStorefrontURL = getStorefrontURLPOFactory().create(domain, urlSegment, objectId, context, urlType);
                
        // With sendNotification false, no event is sent and no cache is invalidated here; the
        // caller must invalidate, for example with sendInvalidateCachesEvent.
        if (sendNotification)
        {
            sendDataUpdateEvent(domain, urlSegment, objectId, context != null ?  context.getContextID() : null);        
        }
        
        return newStorefrontURL;        
    }
   
    @Override
    public boolean deleteStorefrontURL(StorefrontURLPO pipelineAlias)
    {
        if (pipelineAlias != null)
        {
            // Key, value, context and domain are read before the remove call, so the update event
            // carries the deleted row's data.
            String key = pipelineAlias.getKey();
            String value = pipelineAlias.getValue();
            String context = pipelineAlias.getContextID();
            Domain domain = pipelineAlias.getDomain();
            
            getStorefrontURLPOFactory().remove(pipelineAlias.getUUID());
            
            // The event is sent and true returned only when the PO reports itself removed after
            // the factory call.
            if (pipelineAlias.isRemoved())
            {
                sendDataUpdateEvent(domain, key, value, context);
                return true;
            }
        }
        // A null argument, or a row not reported as removed, yields false without an event.
        return false;        
    }
    
    
    /* (non-Javadoc)
     * @see com.dralelor.beehive.core.capi.url.StorefrontURLMgr#deleteAllPipelineAliases
     * (com.dralelor.beehive.core.capi.domain.Domain, java.lang.String)
     */
    @Override
    public boolean deleteAllPipelineAliases(Domain domain, String pipeline)
    {
        // Stops at the first alias that is not removed and returns false; aliases removed before
        // it stay removed.
        for (StorefrontURLPO alias : getAllAliasesForPipeline(domain, pipeline))
        {
            if (!deleteStorefrontURL(alias))
            {
                return false;
            }
        }
        
        return true;        
    }
    
    @Override
    public boolean deleteStorefrontURLs(Domain domain, StorefrontURLType urlType)
    {
        Assert.notNull(domain, "Domain input must not be null");
        Assert.notNull(urlType, "URL type input must not be null");
        
        // Uses the current transaction from the ORM transaction manager; this method neither opens
        // nor ends one.
        Transaction currentTransaction = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        int removedCounter = 0;
        ClassDescription classDescription = null;
        for (StorefrontURLPO storefrontURL : getStorefrontURLPOFactory().getObjectsBySQLWhere("domainid=? and type=?", new Object[] {domain.getUUID(), urlType.getTypeCode()}))
        {
            if (classDescription == null)
            {
                // Taken from the first row only, since every row comes from the same factory.
                classDescription = storefrontURL.getClassDescription();
            }

            getStorefrontURLPOFactory().remove(storefrontURL.getUUID());
            
            removedCounter++;
            
            // Stores pending removals every 100 rows. Example: 250 rows are stored after the 100th
            // and 200th removal, and the call after the loop stores the last 50.
            if (removedCounter >= DELETE_CATEGORIES_TX_FLUSH_THRESHOLD)
            {
                currentTransaction.store(classDescription);
                removedCounter = 0;
            }
        }
        
        currentTransaction.store(classDescription);
        // No per-row update events are sent; one domain-wide cache invalidation covers all removed
        // rows.
        sendInvalidateCachesEvent(domain.getUUID());
        
        return true;
    }
    
    @Override
    public boolean archiveURLs(Domain domain, StorefrontURLType urlType, boolean moveUrls)
    {
        Assert.notNull(domain, "Domain input must not be null");
        Assert.notNull(urlType, "URL type input must not be null");
        
        Transaction currentTransaction = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        int movedCounter = 0;
        ClassDescription classDescription = null;
        ClassDescription archivedClassDescription = null;
        for (StorefrontURLPO storefrontURL : getStorefrontURLPOFactory().getObjectsBySQLWhere("domainid=? and type=?", new Object[] {domain.getUUID(), urlType.getTypeCode()}))
        {
            if (classDescription == null)
            {
                classDescription = storefrontURL.getClassDescription();
            }

            // archive copies the row or touches the existing archive row, and removes the original
            // only when moveUrls is true.
            StorefrontURLArchivePO archivedURL = archive(storefrontURL, moveUrls);
            
            // Taken from the first non-null archive row. Archived rows belong to a different class
            // than the originals, so both descriptions are stored at each flush.
            if (archivedClassDescription == null && archivedURL != null)
            {
                archivedClassDescription = archivedURL.getClassDescription();
            }
            
            movedCounter++;
            
            // Same batching as deleteStorefrontURLs: both classes are stored every 100 rows and
            // once more after the loop.
            if (movedCounter >= DELETE_CATEGORIES_TX_FLUSH_THRESHOLD)
            {
                currentTransaction.store(classDescription);
                currentTransaction.store(archivedClassDescription);
                movedCounter = 0;
            }
        }
        
        currentTransaction.store(classDescription);
        currentTransaction.store(archivedClassDescription);
        sendInvalidateCachesEvent(domain.getUUID());
        
        return true;
    }
    
    @Override
    public boolean markForURLRefresh(Domain domain, StorefrontURLType urlType)
    {
        // check contract
        Assert.notNull(domain, "Domain must no be null");
        
        // Flags are keyed by domain name, not UUID, together with the URL type.
        Pair<String, StorefrontURLType> flagKey = new Pair<String, StorefrontURLType>(domain.getDomainName(), urlType);
        Boolean oldRebuildFlag = this.siteURLRefreshFlags.get(flagKey);
        
        this.siteURLRefreshFlags.put(flagKey, true);
        
        // Returns true when a refresh was already requested. Only a change from unset or false to
        // true sends a RebuildEvent, so repeated calls send one event.
        if (oldRebuildFlag != null && oldRebuildFlag)
        {
            return true;
        }
        else
        {
            sendRebuildFlagUpdateEvent(flagKey, true);
        }
        
        // False tells the caller that this call set the flag.
        return false;
    }
    
    @Override
    public boolean isURLRefreshRequested(Domain domain, StorefrontURLType urlType)
    {
        // check contract
        if (domain == null)
        {
            // when no domain is given, we do not have enough context to start a rebuild
            return false;
        }
        Pair<String, StorefrontURLType> flagKey = new Pair<String, StorefrontURLType>(domain.getDomainName(), urlType);
        Boolean rebuildFlag = siteURLRefreshFlags.get(flagKey);
        // An absent entry means no refresh was requested.
        return rebuildFlag != null && rebuildFlag;
    }
    
    @Override
    public void resetURLRefreshMarker(Domain domain, StorefrontURLType urlType)
    {
        // check contract
        Assert.notNull(domain, "Domain must no be null");
        
        Pair<String, StorefrontURLType> flagKey = new Pair<String, StorefrontURLType>(domain.getDomainName(), urlType);
        Boolean rebuildFlag = siteURLRefreshFlags.get(flagKey);
        
        // Always writes false, but only a change from true sends a RebuildEvent to the channel.
        this.siteURLRefreshFlags.put(flagKey, false);
        
        if (rebuildFlag != null && rebuildFlag)
        {
            sendRebuildFlagUpdateEvent(flagKey, false);
        }
    }
    
    @Override
    public void sendInvalidateCachesEvent(String domainId)
    {
        try
        {
            // Receivers clear this domain's caches, and a null or blank ID makes them clear
            // everything. On IOException the error is logged and nothing is cleared locally.
            getEventMgr().distributeEvent(new InvalidateCacheEvent(domainId), STOREFRONT_URL_MGR_CHANNEL);
        }
        catch (IOException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
    }

    @Override
    public void sendInvalidateCachesEvent()
    {
        try
        {
            // A null domain ID makes every receiver clear the caches of all domains.
            getEventMgr().distributeEvent(new InvalidateCacheEvent(null), STOREFRONT_URL_MGR_CHANNEL);
        }
        catch (IOException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
    }
    
    @Override
    public void handleEvent(Serializable event, String channel) throws IOException
    {
        // check out, if the event came from the storefrontURL channel
        if ((channel == null) || !StorefrontURLMgrImpl.STOREFRONT_URL_MGR_CHANNEL.equals(channel))
        {
            // Events from other channels are ignored.
            return;
        }
        
        if (event instanceof DataUpdateEvent)
        {
            String[] decodedEvent = ((DataUpdateEvent) event).getPayloadData();
            // The payload is {domainUUID, key, value, contextID}, as built by sendDataUpdateEvent.
            invalidateCaches(decodedEvent);
        }
        else if (event instanceof InvalidateCacheEvent)
        {
            clearCaches(((InvalidateCacheEvent)event).getDomainId());
        }
        else if (event instanceof RebuildEvent)
        {
            RebuildEvent rebuildEvent = (RebuildEvent)event;
            // Overwrites the local flag with the sender's value, so each receiver's flag follows
            // the latest RebuildEvent.
            this.siteURLRefreshFlags.put(new Pair<String, StorefrontURLType>(rebuildEvent.getDomainName(), rebuildEvent.getRefreshUrlType()), rebuildEvent.getRebuildFlag());
        }
        else if (event instanceof URLLocaleMappingEvent)
        {
            String domainName = ((URLLocaleMappingEvent) event).getDomainName();
            // Only the helper is dropped; getCachedURLLocaleMappingHelper builds a fresh one on
            // next access.
            this.mappingCache.remove(domainName);
        }
        else if (event instanceof ResetPreferenceCacheEvent)
        {
            // Drops the cached enabled flag of every domain, not just one.
            this.enabledCacheGuava.invalidateAll();
        }
        else
        {
            // Any other event on this channel is rejected by throwing IOException to the event
            // manager.
            throw new IOException("Not able to handle event of type: " + event.getClass().getName());
        }
    }
    
    @Override
    public Date getLastModification(Domain domain, StorefrontURLType urlType)
    {
        String lastModifiedCondition = "domainid=? and type=?";
        String orderBy = "lastmodified desc";
        
        ORMQueryCollection<StorefrontURLPO> urls = 
                getStorefrontURLPOFactory().getObjectsBySQLWhere(lastModifiedCondition, orderBy,
                new Object[] {domain.getUUID(), urlType.getTypeCode()});
        
        // Sorted newest first, so the first row carries the latest modification date; null when
        // the domain has no URLs of this type.
        if (!urls.isEmpty())
        {
            return urls.iterator().next().getLastModified();
        }
        
        return null;
    }
    
    /**
     * Copies a storefront URL into the archive, or touches the already archived entry, and optionally removes the original.
     * 
     * @param storefrontURL the URL to archive
     * @param moveUrls whether the original URL is removed
     * @return the archived URL
     */
    private StorefrontURLArchivePO archive(StorefrontURLPO storefrontURL, boolean moveUrls)
    {
        Assert.notNull(storefrontURL, "StorefrontURL object must not be null");
        
        // The locale is resolved from the row's context ID so that the archive lookup and the
        // archive row use the same context as the original.
        AVContext context = storefrontURL.getContextID() != null ? getLocaleMgr().getLocaleByID(storefrontURL.getContextID()) : null;
        // Uses the untyped archive lookup, so the match ignores type and, with a context, can also
        // hit a context-less archive row.
        StorefrontURLArchivePO archivedURL = getArchivedStorefrontURL(storefrontURL.getDomain(), storefrontURL.getKey(), context);
        
        if (archivedURL != null)
        {
            // An existing archive row with this key is only touched and keeps its stored value.
            archivedURL.touch();
        }
        else
        {
            archivedURL = getStorefrontURLArchivePOFactory().create(storefrontURL.getDomain(), storefrontURL.getKey(),
                    storefrontURL.getValue(), context, storefrontURL.getType());
        }
        
        if (moveUrls)
        {
            // With moveUrls false the original stays, and the archive holds a copy next to it.
            getStorefrontURLPOFactory().remove(storefrontURL.getUUID());
        }
        
        return archivedURL;
    }
    
    @Override
    public Collection<StorefrontURLPO> findGlobalConflicts(Domain domain)
    {
        // Selects rows of this domain whose key is duplicated. A key counted more than once within
        // one context marks that context's rows, and a key counted more than once in the domain
        // that also has a context-less row marks every row with that key. Example: "shoes" twice
        // in locale A marks both A rows; "bags" once context-less and once in locale B marks both
        // "bags" rows.
        String whereClause = "uuid in " +
        		"  (select distinct sfurls.uuid " +
        		"  from storefronturl sfurls, " + 
        		"       ((select key, contextid from (select key, contextid, count(key) as counter from storefronturl where domainid = ? group by contextid, key) where counter > 1) " +
        		"          UNION " +
        		"       (select key, contextid from storefronturl where key in(select key from(select key, count(key) counter from storefronturl where domainid = ? group by key) where counter > 1) and contextid is null) " +
        		"      ) dupes " +
        		"  where sfurls.domainid = ? AND sfurls.key = dupes.key and ((dupes.contextid is not null AND sfurls.contextid = dupes.contextid) " +
        		" OR " +
        		" (dupes.contextid is null)))"; 

        // The same domain UUID fills all three placeholders.
        return getStorefrontURLPOFactory().getObjectsBySQLWhere(whereClause, new Object[]{domain.getUUID(), domain.getUUID(), domain.getUUID()});
    }
    
    @Override
    public boolean isSEOPipeline(Domain siteDataDomain, String pipelineName, String startNodeName)
    {
        // Built once per domain UUID from the predefined names plus every pipeline alias value;
        // invalidateCaches removes it on the next data update for that domain.
        if(!seoPipelineCache.containsKey(siteDataDomain.getUUID())) 
        {
            Set<String> set = new HashSet<String>();
            set.addAll(PREDEFINED_SEO_PIPELINES);
            set.addAll(getPipelines(siteDataDomain));
            seoPipelineCache.put(siteDataDomain.getUUID(), set);
        }
        
        // Example: pipelineName "Product" and startNodeName "Show" look up "Product-Show", which
        // every set contains.
        return seoPipelineCache.get(siteDataDomain.getUUID()).contains(pipelineName + "-" + startNodeName);
    }
    
    /**
     * Expects the four-element array {domainUUID, key, value, contextID}; only caches already
     * created for that domain are touched.
     */
    private void invalidateCaches(String[] event)
    {
        // check caches and invalidate
        if (keyValueCache.containsKey(event[0]))
        {
            keyValueCache.get(event[0]).invalidateKey(event[1], event[3]);
        }
        if (valueKeyCache.containsKey(event[0]))
        {
            // The value entry is dropped for every URL type, because the event carries no type.
            valueKeyCache.get(event[0]).invalidateEntry(event[2], event[3]);
        }
        if (keyValueArchiveCache.containsKey(event[0]))
        {
            // The whole archive cache of the domain is emptied, not only this key.
            keyValueArchiveCache.get(event[0]).invalidateAll();
        }
        
        if (seoPipelineCache.containsKey(event[0]))
        {
            // Removing the set makes isSEOPipeline rebuild it from the current aliases on next
            // use.
            seoPipelineCache.remove(event[0]);
        }
    }
    
    private void clearCaches(String domainId)
    {
        // A null or blank ID clears the caches of every domain.
        if (StringUtils.isNotBlank(domainId))
        {
            keyValueCache.remove(domainId);
            valueKeyCache.remove(domainId);
            keyValueArchiveCache.remove(domainId);

            DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
            // Mapping helpers are keyed by domain name, so the domain is looked up by UUID to find
            // its name.
            mappingCache.remove(domainMgr.getDomainByUUID(domainId).getDomainName());
        }
        else
        {
            keyValueCache.clear();
            valueKeyCache.clear();
            keyValueArchiveCache.clear();
            mappingCache.clear();
        }

        // empty URLCleanser regEx result cache
        URLCleanser.clearCache();
    }
    
    private void sendDataUpdateEvent(Domain domain, String key, String value, String context)
    {
        
        // Array order is what invalidateCaches reads: index 0 domain UUID, 1 key, 2 value, 3
        // context ID, which may be null.
        String[] eventInfo = new String[] { domain.getUUID(), key, value, context };
        try
        {
            
            getEventMgr().distributeEvent(new DataUpdateEvent(eventInfo), STOREFRONT_URL_MGR_CHANNEL);
        }
        catch (IOException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            // in case of exception, manually invalidate caches...
            invalidateCaches(eventInfo);
        }
    }
        
    private void sendRebuildFlagUpdateEvent(Pair<String, StorefrontURLType> flagKey, boolean rebuildFlag)
    {
        try
        {
            // Carries domain name, URL type and new flag, so receivers store the flag under the
            // same Pair key.
            getEventMgr().distributeEvent(new RebuildEvent(flagKey.one(), flagKey.two(), rebuildFlag), STOREFRONT_URL_MGR_CHANNEL);
        }
        catch (IOException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
    }
    
    @Override
    public void sendURLLocaleMappingEvent(Domain domain)
    {
        try
        {
            // Receivers drop the mapping helper cached under this domain name.
            getEventMgr().distributeEvent(new URLLocaleMappingEvent(domain.getDomainName()), STOREFRONT_URL_MGR_CHANNEL);
        }
        catch (IOException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
    }
    
    @Override
    public void sendResetPreferenceCacheEvent()
    {
        try
        {
            // Receivers empty their enabled-flag cache; send this after changing the
            // StorefrontURLsEnabled preference.
            getEventMgr().distributeEvent(new ResetPreferenceCacheEvent(), STOREFRONT_URL_MGR_CHANNEL);
        }
        catch (IOException ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
    }
    /**
     * Returns the storefront URL PO factory
     * 
     * @return the storefront URL PO factory to use.
     */
    private StorefrontURLPOFactory getStorefrontURLPOFactory()
    {
        // Factories are looked up by PO class on every call.
        return (StorefrontURLPOFactory) NamingMgr.getInstance().lookupFactory(StorefrontURLPO.class);
    }
    
    private StorefrontURLArchivePOFactory getStorefrontURLArchivePOFactory()
    {
        return (StorefrontURLArchivePOFactory) NamingMgr.getInstance().lookupFactory(StorefrontURLArchivePO.class);
    }
    
    private URLLocaleMappingPOFactory getURLLocaleMappingPOFactory() 
    {
        return (URLLocaleMappingPOFactory) NamingMgr.getInstance().lookupFactory(URLLocaleMappingPO.class);
    } 
    
    private URLCharacterReplacementRulePOFactory getURLCharacterReplacementRulePOFactory() 
    {
        return (URLCharacterReplacementRulePOFactory) NamingMgr.getInstance().lookupFactory(URLCharacterReplacementRulePO.class);
    } 
    

    /**
     * Returns event manager
     * 
     * @return the event manager to use.
     */
    private EventMgr getEventMgr()
    {
        return (EventMgr) NamingMgr.getInstance().lookupManager("EventMgr");
    }
    
    /**
     * Returns locale manager
     * 
     * @return the locale manager to use.
     */
    private LocaleMgr getLocaleMgr()
    {
        return (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
    }
    
    /**
     * Per-domain key-to-URL cache; as an inner class, its loader calls the outer getStorefrontURL
     * and getLocaleMgr.
     */
    private class StorefrontURLKeyValueCache
    {
        private final String domain;
        /**
         * Keyed by (key, contextID), and bounded to cacheSize entries, evicting by size once full.
         */
        private final LoadingCache<Pair<String, String>, StorefrontURL> coolCache = CacheBuilder.newBuilder().maximumSize(cacheSize).build(new CacheLoader<Pair<String, String>, StorefrontURL>()
        {
            
            @Override
            public StorefrontURL load(Pair<String,String> key) throws Exception
            {
                // Each load resolves the stored UUID to a Domain and the context ID to a locale,
                // then uses the untyped lookup with its case and fallback rules.
                StorefrontURLPO po = getStorefrontURL(getDomainMgr().getDomainByUUID(domain), key.one(),  (key.two() != null ? getLocaleMgr().getLocaleByID(key.two()) : null));
                // A miss is cached as an all-null StorefrontURL, because Guava loading caches
                // reject a null from the loader.
                return po != null ? new StorefrontURL(po.getKey(), po.getValue(), po.getContextID(), po.getType()) : 
                    new StorefrontURL(null, null, null, null);
            }
        });
        
        
        private StorefrontURLKeyValueCache(String domain)
        {
            this.domain = domain;
        }
        
        public StorefrontURL getValue(String key, String contextID)
        {
            try
            {
                return coolCache.get(new Pair<String, String>(key, contextID));
            }
            catch (ExecutionException e)
            {
                // Load failures are logged and reported as null, and Guava caches nothing for that
                // key.
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
                return null;
            }
         }
        public void invalidateKey(String key, String contextID)
        {
            coolCache.invalidate(new Pair<String, String>(key, contextID));
        }
        public void invalidateAll()
        {
            coolCache.invalidateAll();
        }
                
        private DomainMgr getDomainMgr()
        {
            return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        }
    }
        
    /**
     * Per-domain value-to-key cache, keyed by value, context ID and type.
     */
    private class StorefrontURLValueKeyCache
    {
        
        private final String domainUUID;
        
        private final LoadingCache<StorefrontURLValueKeyCache.CacheKey, StorefrontURL> coolCache = 
            CacheBuilder.newBuilder()
            .maximumSize(cacheSize)
            .build(new CacheLoader<StorefrontURLValueKeyCache.CacheKey, StorefrontURL>()
        {

            @Override
            public StorefrontURL load(CacheKey value) throws Exception
            {
                // The first key of the position-ordered list becomes the key for this value.
                ArrayList<String> keyList = getKeyListForValue(getDomainMgr().getDomainByUUID(domainUUID), value.getValue(), 
                    value.getContextID() != null ? getLocaleMgr().getLocaleByID(value.getContextID()) : null, value.getType());
                
                // An empty list or a blank first key is cached as an all-null StorefrontURL.
                if (!keyList.isEmpty() && StringUtils.isNotBlank(keyList.get(0)))
                {
                    return new StorefrontURL(keyList.get(0), value.getValue(), value.getContextID(), value.getType());
                }
                return new StorefrontURL(null, null, null, null);
            }
        });

        /**
         * Key of the value cache. equals and hashCode cover all three fields, nulls included, so
         * equal triples hit the same entry.
         */
        private class CacheKey
        {
            private final String value;
            private final String contextID;
            private final StorefrontURLType type;

            public CacheKey(String value, String contextID, StorefrontURLType type)
            {
                this.value = value;
                this.contextID = contextID;
                this.type = type;
            }

            public String getValue()
            {
                return this.value;
            }

            public String getContextID()
            {
                return this.contextID;
            }

            public StorefrontURLType getType()
            {
                return this.type;
            }

            @Override
            public boolean equals(Object obj)
            {
                if (this == obj)
                {
                    return true;
                }
                if (!(obj instanceof CacheKey))
                {
                    return false;
                }
                CacheKey other = (CacheKey) obj;
                return Objects.equals(this.value, other.value) && Objects.equals(this.contextID, other.contextID)
                        && Objects.equals(this.type, other.type);
            }

            @Override
            public int hashCode()
            {
                return Objects.hash(this.value, this.contextID, this.type);
            }
        }
        
        private StorefrontURLValueKeyCache(String domainUUID)
        {
            this.domainUUID = domainUUID;
        }

        public StorefrontURL getKey(String value, String contextID, StorefrontURLType type)
        {
            try
            {
                return this.coolCache.get(new CacheKey(value, contextID, type));
            }
            catch (ExecutionException e)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
                return null;
            }
        }

        /**
         * Builds one key per StorefrontURLType constant for the value and context, and invalidates
         * each.
         */
        public void invalidateEntry(String value, String contextID)
        {
            for (StorefrontURLType type : StorefrontURLType.values())
            {
                this.coolCache.invalidate(new CacheKey(value, contextID, type));
            }
        }

        public void invalidateAll()
        {
            this.coolCache.invalidateAll();
        }

        private DomainMgr getDomainMgr()
        {
            return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        }
    }
    
    /**
     * Same structure as the key-to-value cache, but loads through getArchivedStorefrontURL.
     */
    private class StorefrontURLKeyValueArchiveCache
    {
        private final String domain;
        private final LoadingCache<Pair<String, String>, StorefrontURL> coolCache = CacheBuilder.newBuilder().maximumSize(cacheSize).build(new CacheLoader<Pair<String, String>, StorefrontURL>()
        {
            
            @Override
            public StorefrontURL load(Pair<String,String> key) throws Exception
            {
                // Uses the archive lookup's context and case rules; a miss is cached as an
                // all-null StorefrontURL.
                StorefrontURLArchivePO po = getArchivedStorefrontURL(getDomainMgr().getDomainByUUID(domain), key.one(),  (key.two() != null ? getLocaleMgr().getLocaleByID(key.two()) : null));
                return po != null ? new StorefrontURL(po.getKey(), po.getValue(), po.getContextID(), po.getType()) : 
                    new StorefrontURL(null, null, null, null);
            }
        });
        
        
        private StorefrontURLKeyValueArchiveCache(String domain)
        {
            this.domain = domain;
        }
        
        public StorefrontURL getValue(String key, String contextID)
        {
            try
            {
                return coolCache.get(new Pair<String, String>(key, contextID));
            }
            catch (ExecutionException e)
            {
                Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
                return null;
            }
         }
        public void invalidateKey(String key, String contextID)
        {
            coolCache.invalidate(new Pair<String, String>(key, contextID));
        }
        public void invalidateAll()
        {
            coolCache.invalidateAll();
        }
                
        private DomainMgr getDomainMgr()
        {
            return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        }
    }
    
    /**
     * Common Serializable base of the events sent on the channel; handleEvent dispatches on the
     * concrete subclass.
     */
    private static abstract class StorefrontURLEvent implements Serializable{}
    
    /**
     * Internal class used only for event distribution to other nodes.
     */
    private static class DataUpdateEvent extends StorefrontURLEvent
    {
        /**
         * Four strings in the order set by sendDataUpdateEvent; the array is stored as passed.
         */
        private final String[] payloadData;
        
        /**
         * @param payload current payload
         */
        DataUpdateEvent(String[] payload)
        {
            this.payloadData = payload;
        }

        String[] getPayloadData()
        {
            return this.payloadData;
        }
    }
    
    /**
     * Internal class used only for signaling between nodes that one of them is marked for URL rebuild.
     */
    private static class RebuildEvent extends StorefrontURLEvent
    {
        /**
         * Domain name, not UUID, matching the key of the refresh flag map.
         */
        private final String domainName;
        private final boolean rebuildFlag;
        private final StorefrontURLType refreshUrlType;
        
        /**
         * @param domainName domainName
         * @param urlType url type to refresh
         * @param rebuildFlag flag used to rebuild
         */
        RebuildEvent(String domainName, StorefrontURLType urlType, boolean rebuildFlag)
        {
            this.domainName = domainName;
            this.rebuildFlag = rebuildFlag;
            this.refreshUrlType = urlType;
        }

        boolean getRebuildFlag()
        {
            return this.rebuildFlag;
        }
        
        String getDomainName()
        {
            return this.domainName;
        }

        /**
         * returns the url type, which is involved
         * @return url type
         */
        public StorefrontURLType getRefreshUrlType()
        {
            return this.refreshUrlType;
        }
    }
    
    /**
     * Internal class used only for signaling between nodes that a storefrontURLLocaleMapping have been changed.
     */
    private static class URLLocaleMappingEvent extends StorefrontURLEvent
    {
        
        /**
         * Domain name that receivers use as the key into their mapping helper cache.
         */
        private final String domainName;
        
        /**
         * @param domainName domainName
         */
        URLLocaleMappingEvent(String domainName)
        {
            this.domainName = domainName;
        }
        
        
        public String getDomainName()
        {
            return this.domainName;
        }
        
    
    }

    /**
     * Internal class used only for signaling between instances that a cache invalidate is needed for the given domain.
     * 
     * DOMAIN ID CAN BE NULL WHEN the caches should be invalidated for ALL domains!
     *
     */
    private static class InvalidateCacheEvent extends StorefrontURLEvent
    {
        
        /**
         * Null or blank means all domains, since clearCaches checks it with isNotBlank.
         */
        private final String domainId;
        
        /**
         * @param domainId domainId
         */
        InvalidateCacheEvent(String domainId)
        {
            this.domainId = domainId;
        }
        
        
        public String getDomainId()
        {
            return this.domainId;
        }
        
    
    }
    
    
    /**
     * Internal class used only for signaling between instances that a cache invalidate is needed (only PreferenceCache).
     */
    private static class ResetPreferenceCacheEvent extends StorefrontURLEvent
    {        
        
        /**
         * Carries no data; its type alone tells receivers to empty the enabled-flag cache.
         */
        ResetPreferenceCacheEvent()
        {
        }
    }


    @Override
    public void addURLCharacterReplacementRule(Domain domain, String localeID, String character, String replacement)
    {
        // Creates the rule directly; no event is sent and no cache is invalidated here.
        getURLCharacterReplacementRulePOFactory().create(domain, localeID, character, replacement);
    }
    

    @Override
    public void deleteURLCharacterReplacementRule(String UUID)
    {
        // Removes the rule row by its UUID; no event is sent.
        getURLCharacterReplacementRulePOFactory().remove(UUID);
    }
}
