/*
 * Pipeline step that handles one domain with storefront URLs enabled and a pending refresh
 * request. It clears the refresh marker, asks the URL manager for URLs that clash across the whole
 * domain, and writes each one into a generator conflict report. Each found URL is wrapped as a
 * report-only conflicting entity that cannot be renamed. Every path after the two early checks
 * closes the report, and only I/O or update failures give the error exit.
 */
package com.dralelor.beehive.core.pipelet.url;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.url.ConflictReport;
import com.dralelor.beehive.core.capi.url.ConflictingEntity;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.internal.url.StorefrontURLPO;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;
import com.dralelor.beehive.core.internal.url.TooManyURLConflictsException;
import com.dralelor.beehive.core.internal.url.UpdateURLException;

import java.io.IOException;
import java.util.Collection;

/**
 * <p>
 * Detects global conflicts of storefront URLs and writes them to a conflict report.
 * </p>
 */
public class DetectStorefrontURLConflicts extends Pipelet {

    /**
     * Domain object.
     */
    public static final String DN_DOMAIN = "Domain";

    @Override
    public int execute(PipelineDictionary aPipelineDictionary)
            throws SystemException, PipeletExecutionException {
        // Both managers are looked up on each call instead of being cached in init.
        StorefrontURLMgr storefrontURLMgr = (StorefrontURLMgr) NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
        LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");

        Domain domain = (Domain) aPipelineDictionary.get(DN_DOMAIN);
        if (null == domain) {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN + "' not available in pipeline dictionary.");
        }
        // A disabled domain and a domain without a pending refresh request both end with
        // PIPELET_NEXT before anything is cleared or a report is opened.
        if (!storefrontURLMgr.isStorefrontURLsEnabled(domain)) {
            Logger.log(LogScope.DEBUG, "core", this, "Storefront URLs are not enabled for site: " + domain.getDomainName());
            return PIPELET_NEXT;
        }

        if (!storefrontURLMgr.isURLRefreshRequested(domain, null)) {
            Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-3645", domain.getDomainName());
            return PIPELET_NEXT;
        }
        Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-3647", domain.getDomainName());
        // The marker is cleared before the search, so it stays cleared even if detection fails
        // below.
        storefrontURLMgr.resetURLRefreshMarker(domain, null);

        Collection<StorefrontURLPO> storefrontURLs = storefrontURLMgr.findGlobalConflicts(domain);

        // Uses the same entity limit as URL generation, MAX_CONFLICTING_ENTITIES (1000).
        ConflictReport conflictReport = new ConflictReport.GeneratorReport(domain, null, GenerateStorefrontURLsPipelet.MAX_CONFLICTING_ENTITIES);
        try {
            for (StorefrontURLPO storefrontURL : storefrontURLs) {
                String contextId = storefrontURL.getContextID();
                // A URL without a context ID is tracked with a null locale. For example, a
                // locale-neutral URL and a locale-bound URL with the same key are passed to the
                // report with different locale arguments.
                conflictReport.trackConflict(storefrontURL.getKey(), contextId != null ? localeMgr.getLocaleByID(contextId) : null, new StorefrontURLConflictEntity(storefrontURL));
            }
        } catch (TooManyURLConflictsException tooManyConflictsException) {
            // Reaching the conflict limit is logged at INFO and still returns PIPELET_NEXT, unlike
            // the I/O and update failures below.
            Logger.log(LogScope.INFO, "core", this, "ISH-CORE-3640", domain.getDomainName());
            return PIPELET_NEXT;
        } catch (IOException ioException) {
            Logger.log(LogScope.WARN, "core", this, "ISH-CORE-3638", ioException, domain.getDomainName(), ioException.getMessage());
            return PIPELET_ERROR;
        } catch (UpdateURLException updateURLException) {
            // if there was an exception, log it and stop execution
            Logger.log(LogScope.WARN, "core", this, "ISH-CORE-3639", domain.getDomainName(), updateURLException.getErrorCode());
            return PIPELET_ERROR;

        } finally {
            try {
                // Runs on every exit from the try, including the returns in the catch blocks; a
                // failure here is only logged and does not change the returned value.
                conflictReport.close();
            } catch (IOException ioException) {
                Logger.log(LogScope.WARN, "core", this, "Exception while closing report file: " + ioException.getMessage(), ioException);
            }
        }

        return PIPELET_NEXT;
    }

    /**
     * This class is to store the conflicting {@link StorefrontURLPO} instances when global url conflicts are detected
     */
    private static class StorefrontURLConflictEntity extends ConflictingEntity {

        private StorefrontURLType urlType;

        /**
         * Keeps only the URL value, through the superclass, and its type; the key is not kept
         * because this entity is never renamed.
         */
        private StorefrontURLConflictEntity(StorefrontURLPO storefrontURL) {
            super(storefrontURL.getValue());
            this.urlType = storefrontURL.getType();
        }

        /**
         * Detection only reports conflicts, so resolving one through this entity fails at runtime.
         */
        @Override
        public StorefrontURLPO applyConflictSolution(Domain domain, String url, LocaleInformation context) {
            // operation is not supported
            throw new UnsupportedOperationException("Applying conflict resolution not supported.");
        }

        @Override
        public StorefrontURLType urlType() {
            return urlType;
        }
    }
}
