package com.dralelor.beehive.core.internal.acexp;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeKeys;
import com.dralelor.component.foundation.customer.Customer;

/**
 * AcExpr Manager.
 */
public interface AcExprMgr extends Manager
{

    /** service registry name **/
    public static final String REGISTRY_NAME = "AcExprMgr";

    /** Interval of analytics jobs in minutes. **/
    public static final int ANALYTICS_JOB_INTERVAL_IN_MINUTES = 30;

    /**
     * Generate start code, analytics scripts etc in {@code head} section of the HTML page.
     *
     * @return the head tag
     */
    String evalHeadTag();

    /**
     * Generate start code, analytics scripts etc in {@code object} section of the HTML page.
     *
     * @return the object tag
     */
    String evalObjectTag(Object domObject, String location);

    /**
     * Generate start code, analytics scripts etc in {@code context} section of the HTML page.
     *
     * @return the context tag
     */
    String evalContextTag(Object context);

    /**
     * Get Omniture report suite from site configuration.
     * Falls back on global setting if site specific is not set.
     *
     * @param siteDomain for which the report suite id should be retrieved
     * @return the report suite or null.
     */
    String getOMTRReportSuiteName(Domain siteDomain);

    /**
     * Creates ID for customer
     *
     * @param customer at source site
     * @return customer ID or null if not registered
     */
    String createCustomerID(Customer customer);

    /**
     * String overload of the customer ID creation; its null behaviour is defined by the
     * implementation.
     */
    String createCustomerID(String customerID);

    /**
     * Get real customer ID.
     *
     * @param encodedCustomerID
     * @return real ID or null if not exists
     */
    String decodeCustomerID(String encodedCustomerID);

    /**
     * Creates ID for SourceCode
     *
     * @param sourceCode source code
     * @return sourceCode or null if not registered
     */
    String createSourceCodeID(SourceCodeKeys sourceCode);

    /**
     * String overload of the source code ID creation.
     */
    String createSourceCodeID(String sourceCode);

    /**
     * Get real source code ID.
     *
     * @param encodedSourceCodeID
     * @return real ID or null if not exists
     */
    String decodeSourceCodeID(String encodedSourceCodeID);

    /**
     * Encodes ID.
     *
     * @param id to be encoded
     * @param IDlength specifies length of created ID in bytes
     * @return encoded ID
     */
    String encodeID(String id, int IDlength);

    /**
     * Decode encoded ID.
     *
     * @param encodedID to be decoded
     * @return real ID or null if not exists
     */
    String decodeID(String encodedID);

    /**
     * Check data obtaining from analytics collection mechanism is present (Analytics or Dralelor) and
     * every output is present as well.
     *
     * @param site to detect site preferences
     * @return true only if enabled and initialized
     */
    boolean isAnalyticsCollectionEnabledAndStarted(Domain site);

    /**
     * Check data obtaining from Dralelor analytics collection mechanism is present.
     *
     * @param site to detect site preferences
     * @return true only if enabled and initialized
     */
    boolean isDWAnalyticsCollectionEnabledAndStarted(Domain site);

    /**
     * Check if analytics data retrieval (n-day range report) is enabled.
     *
     * @param site to detect site preferences
     * @return true only if enabled and initialized
     */
    boolean isDWAnalyticsRetrievalEnabled(Domain site);

    /**
     * Creates analytics objects (service, provider, profile) on specific site based on copy of source site
     * object. Note that profile configurations are cloned from source site (including company profile) and
     * must be adjusted before service history job initialization.
     *
     * @param site on which objects should be created
     * @param sourceSite from which objects are copied
     */
    void createAnalyticsObjects(Domain site, Domain sourceSite);

    /**
     * Creates new or replace existing analytics service feeds.
     *
     * @param site to be fixed
     */
    void createOrReplaceSystemFeeds(Domain site);

    /**
     * Copy src site analytics layout and if omniture analytics collection is enabled
     * for src site, create OMNITURE site analytics layout.
     *
     * @param site to configure
     * @param srcSite from which layout will be copied
     */
    void createAnalyticsSiteConfiguration(Domain site, Domain srcSite);

    /**
     * Creates or replace site specific analytics jobs:
     * - Service feeds job (only when office analytics is enabled) and initialize history
     * - Analytics generation jobs (office, demand)
     * - Analytics serialization jobs (office, demand)
     *
     * @param site to be fixed
     */
    void createOrReplaceAnalyticsJobs(Domain site);

    /**
     * Analytics configuration change:
     * - create analytics services
     * - create analytics data structure (Services are not present)
     * - create/update analytics jobs.
     *
     * @param site the site whose configuration changed
     * @param isOmnitureCollectionEnabled if true, data collection
     * to analytics must be enabled
     * @param isDralelorCollectionEnabled if true, data collection
     * info has to be set on dralelor efs.
     */
    void analyticsCollectionChanged(Domain site, boolean isOmnitureCollectionEnabled, boolean isDralelorCollectionEnabled);

}
