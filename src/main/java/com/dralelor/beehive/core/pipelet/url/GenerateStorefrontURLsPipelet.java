package com.dralelor.beehive.core.pipelet.url;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.lockmanager.LockException;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.lockmanager.LockResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.url.ConflictReport;
import com.dralelor.beehive.core.capi.url.ConflictingEntity;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.capi.url.URLSegmentBuilder;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.internal.resource.Resources;
import com.dralelor.beehive.core.internal.url.StorefrontURLPO;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;
import com.dralelor.beehive.core.internal.url.TooManyURLConflictsException;
import com.dralelor.beehive.core.internal.url.UpdateURLException;
import com.dralelor.component.organization.capi.Organization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * This class implements the logic for generating storefront URLs for any data type. The
 * type specific parts are provided through an {@link ObjectHandler}.
 */
public abstract class GenerateStorefrontURLsPipelet extends Pipelet {

    /**
     * Caps both the entities a conflict report holds and the suffix attempts per entity in
     * generateForSite.
     */
    public static final int MAX_CONFLICTING_ENTITIES = 1000;

    public static final String DN_DOMAIN = "Domain";
    public static final String ERRORCODE_DELETEFAILED = "DeleteFailed";
    public static final String ERRORCODE_ARCHIVEFAILED = "ArchiveFailed";
    public static final String ERRORCODE_IOERROR = "IOError";

    private StorefrontURLMgr storefrontURLMgr;

    @Override
    public void init() throws PipelineInitializationException, SystemException {
        // The manager is fetched before super.init so it is set even if the parent init reads it.
        storefrontURLMgr = getStorefrontURLMgr();
        super.init();
    }

    /**
     * the logic is the same for all types
     */
    protected <T> void generateForSite(Domain repositoryDomain, StorefrontURLType urlType, String urlRule,
            Collection<T> objects, ObjectHandler<T> objectHandler,
            Collection<LocaleInformation> siteLocales, ConflictReport conflictReport, boolean archiveURLs)
                    throws UpdateURLException {
        String domainName = repositoryDomain.getDomainName();
        int totalNewURLCount = 0;

        try {
            // delete (or archive) all URLs
            if (archiveURLs && !storefrontURLMgr.archiveURLs(repositoryDomain, urlType, true)) {
                throw new UpdateURLException(ERRORCODE_ARCHIVEFAILED);
            } else if (!archiveURLs && !storefrontURLMgr.deleteStorefrontURLs(repositoryDomain, urlType)) {
                throw new UpdateURLException(ERRORCODE_DELETEFAILED);
            }

            // iterate through all objects and create storefront URLs for every site locale
            for (T object : objects) {
                if (objectHandler.isRoot(object)) {
                    continue;
                }
                for (LocaleInformation context : siteLocales) {
                    createURL(repositoryDomain, urlType, object, objectHandler, context, urlRule, conflictReport);
                    // Counts attempts per object and locale, including blank segments and
                    // conflicts, not only stored URLs.
                    totalNewURLCount++;
                }
            }

            // resolve the locale specific conflicts by appending a numeric suffix to the URL
            Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-3641", domainName, conflictReport.getConflictingEntitiesCount());
            for (String conflictURL : conflictReport.getConflictURLs()) {
                for (LocaleInformation context : conflictReport.getLocalesForConflictURL(conflictURL)) {
                    // A null context marks an URL that is not locale specific; those conflicts are
                    // left in the report unresolved.
                    if (context != null) {
                        // conflictingEntities are stored in a sorted set, so that regenerating
                        // the URLs for the same set of objects always yields the same
                        // target urls.
                        int suffixCounter = 1; 
                        // Copying into a TreeSet orders the entities by their natural ordering, so
                        // the same objects get the same suffixes on every run.
                        for (ConflictingEntity conflictEntity : new TreeSet<>(conflictReport.getConflictingEntities(conflictURL, context))) {
                            int retries = 0;
                            String newURL;
                            do {
                                // every object uses the same sequence of suffixes, so the assignment remains consistent
                                retries++;
                                // The counter is shared across entities of one URL and locale, so
                                // a suffix taken by one is not tried again by the next; for
                                // "shoes" the entities get "shoes-1", "shoes-2", and so on,
                                // skipping any already in use.
                                newURL = conflictURL + "-" + suffixCounter++;
                                // Stops after MAX_CONFLICTING_ENTITIES failed uniqueness checks
                                // for one entity instead of looping indefinitely.
                                if (retries > MAX_CONFLICTING_ENTITIES) {
                                    throw new TooManyURLConflictsException();
                                }
                            } while (!storefrontURLMgr.isStorefrontURLUnique(repositoryDomain, newURL, context, conflictEntity.urlType()));
                            conflictEntity.applyConflictSolution(repositoryDomain, newURL, context);
                        }
                    }
                }
            }

            Logger.log(LogScope.INFO, "core", this, "ISH-CORE-3642", totalNewURLCount, domainName);

            if (conflictReport.getConflictCount() > 0) {
                Logger.log(LogScope.INFO, "core", this, "ISH-CORE-3643",
                        domainName, conflictReport.getConflictCount(), conflictReport.getConflictingEntitiesCount());
            }
        } catch (IOException ioException) {
            // I/O errors from the report are wrapped so callers only handle UpdateURLException.
            throw new UpdateURLException(ERRORCODE_IOERROR, ioException);
        }
    }

    private <T> void createURL(Domain repositoryDomain, StorefrontURLType urlType, T object, ObjectHandler<T> objectHandler, LocaleInformation context, String rule, ConflictReport conflictReport)
            throws IOException, UpdateURLException {
        String urlSegment = URLSegmentBuilder.forURLType(urlType, repositoryDomain).createURLSegment(object, context, rule);
        // Blank segments are skipped entirely; no URL and no conflict is recorded for them.
        if (StringUtils.isNotBlank(urlSegment)) {
            // If the segment is already in the report for this locale, creating it would fail
            // again, so it is recorded as a conflict straight away.
            if (!conflictReport.contains(urlSegment, context)) {
                // try to create the storefront URL, it can still conflict with an URL already stored in the database
                try {
                    storefrontURLMgr.createStorefrontURL(repositoryDomain, urlType, urlSegment, objectHandler.getId(object), context, false);
                } catch (CreateException createException) {
                    // the URL is used by a different object, so it is a conflict that needs to be resolved
                    conflictReport.trackConflict(urlSegment, context, objectHandler.createConflictingEntity(object));
                    
                    // now get the storefront URL from the db that blocked creating this one
                    StorefrontURLPO existingURL = storefrontURLMgr.getStorefrontURL(repositoryDomain, urlSegment, context, urlType);
                    if (existingURL != null) {
                        // the locale is only used if the existing URL is locale specific
                        conflictReport.trackConflict(urlSegment, existingURL.getContextID() != null ? context : null, new StorefrontURLConflictEntity(existingURL));
                    }
                }
            } else {
                conflictReport.trackConflict(urlSegment, context, objectHandler.createConflictingEntity(object));
            }
        }
    }

    protected static StorefrontURLMgr getStorefrontURLMgr() {
        return (StorefrontURLMgr) NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
    }

    protected Domain getDomainFromDictionary(PipelineDictionary aPipelineDictionary) throws PipeletExecutionException {
        Domain domain = (Domain) aPipelineDictionary.get(DN_DOMAIN);
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
        }
        return domain;
    }

    /**
     * Acquire locks for processing
     * 
     * @param organization
     * @param resources
     * @param waitTimeout
     * @return The result of attempt to get locks
     * @throws LockException
     */
    protected LockResult acquireLocks(Organization organization, Resources[] resources, int waitTimeout) throws LockException {
        // All resources are locked in a single call with the organization, so either the lock
        // result lists what was acquired or the call throws.
        LockMgr lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");
        List<Resource> resourceList = new ArrayList<>();
        for (Resources resourceType : resources) {
            resourceList.add(new Resource(resourceType, organization));
        }
        return lockMgr.lock(resourceList, waitTimeout);
    }

    /**
     * Release locks gotten in this processing
     * 
     * @param lockStatus
     *            Lock status result as returned by acquireLocks
     * @return the result of the unlock, or null if no locks were acquired
     */
    protected LockResult releaseLocks(LockResult lockStatus) {

        if (lockStatus != null) {
            // Unlocking by group only when something was acquired avoids calling the lock manager
            // with an empty group.
            if (lockStatus.getAcquiredLocks().size() > 0) {
                LockMgr lockMgr = (LockMgr) NamingMgr.getInstance().lookupManager("LockMgr");
                try {
                    return lockMgr.unlockByGroup(lockStatus.getLockGroup().getLockGroupId());
                } catch (LockException lockException) {
                    // A lock that cannot be released is escalated to an unchecked SystemException
                    // rather than returned.
                    throw new SystemException("Unable to remove lock", lockException);
                }
            }
        }
        return null;
    }


    /**
     * Provides the type specific information about the objects for which URLs are generated.
     * 
     * @param <T>
     */
    protected interface ObjectHandler<T> {
        /**
         * Return true if this object is considered "root" of the collection, and therefore will not
         * need to have url generated.
         * 
         * @param object
         * @return boolean
         */
        boolean isRoot(T object);

        /**
         * Create conflict entity for this object (does not solve the conflict of course)
         * 
         * @param object
         * @return ConflictingEntity
         */
        ConflictingEntity createConflictingEntity(T object);

        /**
         * Returns the id of the object the storefront URL is created for.
         * 
         * @param object
         * @return Id of the object
         */
        String getId(T object);

    }


    /**
     * This class is to store an existing {@link StorefrontURLPO} that conflicts with a newly generated URL
     */
    protected static class StorefrontURLConflictEntity extends ConflictingEntity {

        private final String key;
        private final StorefrontURLType urlType;

        public StorefrontURLConflictEntity(StorefrontURLPO storefrontURL) {
            super(storefrontURL.getValue());
            this.key = storefrontURL.getKey();
            this.urlType = storefrontURL.getType();
        }

        @Override
        public StorefrontURLPO applyConflictSolution(Domain domain, String url, LocaleInformation context) {
            // conflictingEntity was already persisted
            StorefrontURLPO storefrontURL = getStorefrontURLMgr().getStorefrontURL(domain, key, context, urlType);

            // Returns the looked-up URL even when it is not renamed, so callers must not assume
            // the solution was applied.
            if (storefrontURL != null && storefrontURL.getType() != StorefrontURLType.PIPELINE_ALIAS) {
                // pipeline aliases are never renamed
                storefrontURL.setKey(url);
                // The solution is recorded only when the key was actually changed.
                setSolution(url);
            }

            return storefrontURL;
        }

        @Override
        public StorefrontURLType urlType() {
            return urlType;
        }
    }

}
