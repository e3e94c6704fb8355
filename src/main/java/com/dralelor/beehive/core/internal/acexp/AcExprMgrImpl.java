package com.dralelor.beehive.core.internal.acexp;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.web.sourcecode.SourceCodeKeys;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.Profile;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The analytics manager. Analytics data are collected and reported by an outside analytics service; this server
 * holds no connection to one, so collection and retrieval are never started for a site: the analytics cookie is
 * not written, the template analytics tags produce no markup and no analytics objects, feeds or jobs are created.
 * The IDs the analytics cookie carries are encoded and decoded here.
 */
public class AcExprMgrImpl implements AcExprMgr
{
    /** Length in bytes of the customer and source code IDs. */
    private static final int ID_LENGTH = 255;

    @Override
    public String evalHeadTag()
    {
        // Null means the tag writes no markup.
        return null;
    }

    @Override
    public String evalObjectTag(Object domObject, String location)
    {
        return null;
    }

    @Override
    public String evalContextTag(Object context)
    {
        return null;
    }

    /**
     * @return null: no report suite is configured without an analytics service
     */
    @Override
    public String getOMTRReportSuiteName(Domain siteDomain)
    {
        return null;
    }

    @Override
    public String createCustomerID(Customer customer)
    {
        // Unregistered customers get no ID, and neither does a customer without a profile or
        // customer number.
        if (customer == null || !customer.isRegistered())
        {
            return null;
        }
        Profile profile = customer.getProfile();
        return profile == null ? null : createCustomerID(profile.getCustomerNo());
    }

    @Override
    public String createCustomerID(String customerID)
    {
        return customerID == null ? null : encodeID(customerID, ID_LENGTH);
    }

    @Override
    public String decodeCustomerID(String encodedCustomerID)
    {
        return decodeID(encodedCustomerID);
    }

    @Override
    public String createSourceCodeID(SourceCodeKeys sourceCode)
    {
        return sourceCode == null ? null : createSourceCodeID(sourceCode.getCode());
    }

    @Override
    public String createSourceCodeID(String sourceCode)
    {
        return sourceCode == null ? null : encodeID(sourceCode, ID_LENGTH);
    }

    @Override
    public String decodeSourceCodeID(String encodedSourceCodeID)
    {
        return decodeID(encodedSourceCodeID);
    }

    /**
     * Encodes the ID URL-safe (Base64 of its UTF-8 bytes, no padding), so it can stand in a cookie value. An
     * encoded ID longer than IDlength is cut to that length and can no longer be decoded.
     */
    @Override
    public String encodeID(String id, int IDlength)
    {
        if (id == null)
        {
            return null;
        }
        // "abc" encodes to "YWJj", four characters for every three bytes. With ID_LENGTH 255, IDs
        // of up to 191 UTF-8 bytes fit uncut, since 191 bytes give 255 characters.
        String encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8));
        return encoded.length() > IDlength ? encoded.substring(0, IDlength) : encoded;
    }

    @Override
    public String decodeID(String encodedID)
    {
        if (encodedID == null)
        {
            return null;
        }
        try
        {
            // The URL-safe decoder accepts input with or without padding but rejects the '+' and
            // '/' characters of standard Base64.
            return new String(Base64.getUrlDecoder().decode(encodedID), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException ex)
        {
            // Malformed input yields null instead of an exception, so a bad cookie value reads as
            // no ID.
            return null;
        }
    }

    /**
     * @return false: no analytics collection service is present
     */
    @Override
    public boolean isAnalyticsCollectionEnabledAndStarted(Domain site)
    {
        return false;
    }

    /**
     * @return false: no analytics collection service is present
     */
    @Override
    public boolean isDWAnalyticsCollectionEnabledAndStarted(Domain site)
    {
        return false;
    }

    /**
     * @return false: no analytics service reports are retrieved
     */
    @Override
    public boolean isDWAnalyticsRetrievalEnabled(Domain site)
    {
        return false;
    }

    @Override
    public void createAnalyticsObjects(Domain site, Domain sourceSite)
    {
        // Setup calls are accepted and only logged at debug level, so site creation goes on
        // without analytics objects.
        logNotStarted("createAnalyticsObjects", site);
    }

    @Override
    public void createOrReplaceSystemFeeds(Domain site)
    {
        logNotStarted("createOrReplaceSystemFeeds", site);
    }

    @Override
    public void createAnalyticsSiteConfiguration(Domain site, Domain srcSite)
    {
        logNotStarted("createAnalyticsSiteConfiguration", site);
    }

    /**
     * The analytics jobs run only while collection is started; it never is, so there are no jobs to create.
     */
    @Override
    public void createOrReplaceAnalyticsJobs(Domain site)
    {
        logNotStarted("createOrReplaceAnalyticsJobs", site);
    }

    @Override
    public void analyticsCollectionChanged(Domain site, boolean isOmnitureCollectionEnabled, boolean isDralelorCollectionEnabled)
    {
        logNotStarted("analyticsCollectionChanged", site);
    }

    private void logNotStarted(String operation, Domain site)
    {
        // A null site is tolerated and logged as null.
        Logger.log(LogScope.DEBUG, "core", this, "Analytics collection is not started; nothing to do", operation,
                        site != null ? site.getDomainName() : null);
    }
}
