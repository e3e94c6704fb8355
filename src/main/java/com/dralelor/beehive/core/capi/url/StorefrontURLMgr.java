package com.dralelor.beehive.core.capi.url;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.internal.url.StorefrontURL;
import com.dralelor.beehive.core.internal.url.StorefrontURLArchivePO;
import com.dralelor.beehive.core.internal.url.StorefrontURLPO;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;
import com.dralelor.beehive.core.internal.url.URLCharacterReplacementRulePO;
import com.dralelor.beehive.core.internal.url.URLLocaleMappingHelper;
import com.dralelor.beehive.core.internal.url.URLLocaleMappingPO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The storefront URL manager offers functionality to query, persist and delete storefront URLs for a given domain,
 * localeID or context.
 */
public interface StorefrontURLMgr extends Manager
{

    /**
     * String representation for the registry name.
     */
    public static final String REGISTRY_NAME = "StorefrontURLMgr";

    /**
     * Check if storefront URLs are enabled the given {@link Domain} object.
     * 
     * @param domain
     *            Domain object to be checked.
     * @return <code>true</code> if the feature is enabled a given domain, otherwise <code>false</code>.
     */
    public boolean isStorefrontURLsEnabled(Domain domain);

    /**
     * Enable / disable URL aliasing functionality for the given domain.
     * 
     * @param domain
     *            Domain object for which the feature is configured.
     * @param enabled
     *            New value of the enablement super switch of URL aliasing.
     */
    public void setStorefrontURLsEnabled(Domain domain, boolean enabled);

    /**
     * @param domain
     *            the domain
     * @param urlKey
     *            The URL key to be found and returned as a StorefrontURLPO. name This method performs a query on the
     *            storefront_urls table for a URL key value <i>name</i>.
     * @param context
     *            Context in which the values are located.
     * @return null if no entry is found otherwise the found StorefrontURLPO is return.
     */
    public StorefrontURLPO getStorefrontURL(Domain domain, String urlKey, AVContext context);

    /**
     * Same as {@link #getStorefrontURL(Domain, String, AVContext)} but adds an additional constraint on the
     * {@link StorefrontURLType}. If the urlType is given, the method will only return a
     * {@link StorefrontURLPO} with the same type on success.
     * 
     * @param domain
     *            the domain
     * @param urlKey
     *            The URL key to be found and returned as a StorefrontURLPO. name This method performs a query on the
     *            storefront_urls table for a URL key value <i>name</i>.
     * @param context
     *            Context in which the values are located.
     * @param urlType
     *            The URL type to be found and returned as a StorefrontURLPO.
     * @return null if no entry is found otherwise the found StorefrontURLPO is return.
     */
    public StorefrontURLPO getStorefrontURL(Domain domain, String urlKey, AVContext context, StorefrontURLType urlType);

    /**
     * Check if a URL is registered as archived alias.
     * 
     * @param domain
     *            Site to check the alias for.
     * @param url
     *            Alias that is checked.
     * @param context
     *            Context of the URL. URLs must be unique within one context.
     * @return Wrapper for an archived URL alias or <code>null</code> if URl is not used, yet.
     */
    public StorefrontURLArchivePO getArchivedStorefrontURL(Domain domain, String url, AVContext context);

    /**
     * Check if a URL is already registered in the system. A URL is unique, if there is neither
     * a entry in the storefront_urls table nor in the storefront_url_archive table.
     * 
     * @param domain
     *            Site to check the URL for.
     * @param url
     *            URL that is checked.
     * @param context
     *            Context of the URL. URLs must be unique within one context.
     * @return <code>false</code> if the URL already exists, otherwise <code>true</code>.
     */
    public boolean isStorefrontURLUnique(Domain domain, String url, AVContext context, StorefrontURLType type);

    /**
     * Get all available URL locale mappings.
     * 
     * @param domain
     *            the domain
     */
    public Collection<URLLocaleMappingPO> getURLLocaleMappings(Domain domain);

    /**
     * Get all available URL character replacement.
     * 
     * @param domain
     *            the domain
     */
    public Collection<URLCharacterReplacementRulePO> getURLCharacterReplacements(Domain domain);

    /**
     * Get the URL locale mapping entry for the given locale. If no locale is defined, return <code>null</code>.
     * 
     * @param domain
     *            Domain to get the mapping for.
     * @param locale
     *            {@link LocaleInformation} to get the mapping for.
     * @return URLLocaleMappingPO if the locale is defined and has a mapping, other wise <code>null</code>.
     */
    public URLLocaleMappingPO getURLLocaleMapping(Domain domain, LocaleInformation locale);

    /**
     * Create and persist a new URL locale mapping for the given locale object.
     * 
     * @param domain
     *            Domain to create the mapping for.
     * @param locale
     *            {@link LocaleInformation} to sreate the mapping for.
     * @return Newly created {@link URLLocaleMappingPO} object.
     * @throws IllegalArgumentException
     *             if no localeID is given.
     */
    public URLLocaleMappingPO createURLLocaleMapping(Domain domain, LocaleInformation locale);

    /**
     * Get the cached URL locale helper object.
     * 
     * @param domain
     *            Domain to get the helper for.
     * @return Helper to handle URL locales.
     */
    public URLLocaleMappingHelper getCachedURLLocaleMappingHelper(Domain domain);

    /**
     * Add a URL Character Replacement rule
     * 
     * @param domain
     * @param character
     * @param replacement
     * @param description
     */
    public void addURLCharacterReplacementRule(Domain domain, String character,
        String replacement, String description);

    /**
     * Delete a URL Character Replacement
     * 
     * @param id
     *            Id
     */
    public void deleteURLCharacterReplacementRule(String id);

    /**
     * @param domain
     * @return Collection of {@link URLCharacterReplacementRulePO}
     */
    public Collection<URLCharacterReplacementRulePO> getCharacterReplacementRulePOSortByCreationDate(Domain domain);

    /**
     * After updating the locale mapping manually, call this method to send out a
     * {@link com.dralelor.beehive.core.internal.url.event.URLLocaleChangedEvent} and reset the caches on the cluster
     * nodes.
     * 
     * @param domain
     *            the domain
     */
    public void sendURLLocaleMappingEvent(Domain domain);

    /**
     * This method should be called when ResetPreferenceCacheEvent is triggered
     */
    public void sendResetPreferenceCacheEvent();

    /**
     * Get all currently available pipelines from the storage.
     * 
     * @param domain
     *            the domain
     * @return Sorted set of pipelines in the storefront_url table.
     */
    public Collection<String> getPipelines(Domain domain);

    /**
     * Get the list of pipelines the given URL is assigned to.
     * 
     * @param context
     *            Context for which the value is bound (like country or locale context / ID).
     * @param domain
     *            the domain
     */
    public ArrayList<String> getKeyListForValue(Domain domain, String value, AVContext context,
        StorefrontURLType type);

    /**
     * Get all aliases for a given pipeline.
     * 
     * @param domain
     *            the domain
     * @param pipeline
     *            Name of the pipeline to get the aliases for.
     * @return Collection of aliases for the given pipeline.
     */
    public Collection<StorefrontURLPO> getAllAliasesForPipeline(Domain domain, String pipeline);

    /**
     * This method should be used with caution. This createStorefrontUrl here does not do validation and does not check
     * uniqueness. is only called to add the initial pipeline during site creation. If there is any chance of doubled
     * entries, call safer createStorefrontURL(...) method.
     * 
     * @param domain
     * @param pipeline
     * @param alias
     * @return StorefrontURLPO that has the given alias
     * @throws CreateException
     *             Transaction context cannot be created
     */
    public StorefrontURLPO createPipelineAlias(Domain domain, String pipeline, String alias) throws CreateException;

    /**
     * @param domain
     * @param type
     * @return true if successfully deleted
     */
    public boolean deleteStorefrontURLs(Domain domain, StorefrontURLType type);

    /**
     * @param url
     * @return true if successfully deleted
     */
    public boolean deleteStorefrontURL(StorefrontURLPO url);

    /**
     * @param domain
     * @param pipeline
     * @return true if successfully deleted
     */
    public boolean deleteAllPipelineAliases(Domain domain, String pipeline);

    /**
     * Used for archiving external Urls i.e. PD, external controller URLs etc .
     * 
     * @param domain
     *            the domain
     */
    public boolean archiveURLs(Domain domain, StorefrontURLType urlType, boolean trueIfUData);

    /**
     * This method does simple caching of URLs by key/locale/value pair to allow lookups in rendering to maintain
     * reasonable performance.
     * 
     * @param domain
     *            the domain
     */
    public StorefrontURL getCachedValueForKey(Domain domain, String key, String localeId);

    /**
     * This method determines the archived URL value by key and localeId. If locale matching fails, a fallback match on
     * keys is returned which behaves like a reverse lookup for original URLs.
     * 
     * @param domain
     *            Domain to get the URL for.
     * @param key
     *            Key of the URL
     * @param localeId
     * @return <code>StorefrontURL</code> found or <code>null</code>.
     */
    public StorefrontURL getCachedArchivedValueForKey(Domain domain, String key, String localeId);

    /**
     * This method does simple caching of URLs by key/locale/value pair to allow lookups in rendering to maintain
     * reasonable performance.
     * 
     * @param domain
     *            the domain
     */
    public StorefrontURL getCachedKeyForValue(Domain domain, String value, String localeId, StorefrontURLType type);

    /**
     * Simple method to persist a storefront URL to the db.
     * 
     * @param domain
     *            the domain
     * @param context
     *            Context to bind the URL to.
     * @throws CreateException
     *             Transaction context cannot be created
     */
    public StorefrontURLPO createCatalogCategoryURL(Domain domain, String value, String key, AVContext context)
        throws CreateException;

    /**
     * Simple method to persist a storefront URL to the db.
     * 
     * @param domain
     *            Domain to persist the URL for
     * @param type
     *            Type of the URL
     * @param key
     *            Key of the URL
     * @param value
     *            Value of the URL
     * @param context
     *            Locale context of the URL
     * @param overwrite
     *            if <code>true</code>, this method is allowed to overwrite an existing URL mapping in the DB context
     * @return StorefrontURLPO instance describing the URL
     * @throws CreateException
     *             Transaction context cannot be created
     * @see #createCatalogCategoryURL(Domain, String, String, AVContext)
     */
    public StorefrontURLPO createStorefrontURL(Domain domain, StorefrontURLType type, String key, String value,
        AVContext context, boolean overwrite) throws CreateException;

    /**
     * Mark a complete domain for URL refresh.
     * 
     * @param domain
     *            the domain
     * @param type
     *            Type of URLs to be updated. Use <code>null</code> to refresh all URLS.
     */
    public boolean markForURLRefresh(Domain domain, StorefrontURLType type);

    /**
     * Check, if the URL refresh for the given domain was requested.
     * 
     * @param domain
     *            Domain to check the flag for.
     * @return <code>true</code> if a refresh was requested, otherwise <code>false</code>.
     */
    public boolean isURLRefreshRequested(Domain domain, StorefrontURLType type);

    /**
     * Reset the URL refresh marker for the given domain.
     * 
     * @param domain
     *            Instance to reset the URL refresh marker for.
     */
    public void resetURLRefreshMarker(Domain domain, StorefrontURLType type);

    /**
     * After updating various URL values, the cluster caches must be updated.
     * 
     * @param propertyname
     *            Name of the updated property to be shown in event log.
     */
    public void sendInvalidateCachesEvent(String propertyname);

    /**
     * After updating various URL values, the cluster caches must be updated. This method calls the default event
     * sender with a predefined setting for the property key.
     */
    public void sendInvalidateCachesEvent();

    /**
     * Get the URL parameter name for the locale part.
     * 
     * @param domain
     *            the domain
     * @return Globalization URL locale parameter name.
     */
    public String getLocaleURLParameterName(Domain domain);

    /**
     * Set the URL parameter name for the locale part.
     * 
     * @param parameterName
     *            New name to use in URLs as locale identifier.
     */
    public void setLocaleURLParameterName(Domain domain, String parameterName);

    /**
     * This method is triggered after onCreateSite() is triggered on all the other components in the SiteManager.
     * 
     * @param domain
     *            the domain
     */
    public void onCreateSite(Domain domain);

    /**
     * Check for conflicts on a global level to other domains. This operation is not suited for single instance checks.
     * 
     * @param domain
     *            Domain instance to check for conflicts.
     * @return Collection of conflicting URL objects.
     */
    public Collection<StorefrontURLPO> findGlobalConflicts(Domain domain);

    /**
     * Check if the given pipeline part can be used to insert URL mapping for.
     * 
     * @param domain
     * @param pipeline
     * @param pipelineGroup
     * @return <code>true</code> if the pipeline/pipelineGroup combination can be supported, otherwise false;
     */
    public boolean isSEOPipeline(Domain domain, String pipeline, String pipelineGroup);

    /**
     * Get the time of the most recent URL change.
     * 
     * @param domain
     *            Domain to check for modifications.
     * @param urlType
     *            URL type to filter search results. The value might be <code>null</code> to include all URL types.
     * @return {@link Date} instance denoting the last modification date.
     */
    public Date getLastModification(Domain domain, StorefrontURLType urlType);
}
