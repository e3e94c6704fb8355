package com.dralelor.component.foundation.pipelet.redirect;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.redirect.RedirectUrl;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlMgr;
import com.dralelor.beehive.core.internal.redirect.RedirectUrlPO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

/**
 * The Pipelet represents the update action of the Redirect URL business logic. The
 * following table provide overview of the pipelet input and output parameter
 * 
 * Parameters:
 * Uri The Redirect URI. Optional.
 * SourceType The type of source object. Optional.
 * SourceId The source object ID. Optional.
 * Enabled Flag to indicate if the redirect is enabled. Optional.
 * DestinationType The type of destination on the redirect. Optional.
 * DestinationId The destination ID. Optional.
 * DestinationUrl The destination URL. Optional.
 * StatusCode The status code to generate for the Redirect. Optional.
 * ProductCategoryId The ID of the product category. Optional.
 * Priority The priority of the redirect. Optional.
 * AdditionalParams Any additional query parameters that should be included. Optional.
 * URLRedirect The matching Redirect URL. Mandatory.
 * 
 * Error codes:
 * DuplicateSourceId Duplicate source object ID and type.
 * DuplicateUri Duplicate redirect URI.
 * UriAndSourceIdSpecified both uri and source id specified
 * UrlAndDestinationIdSpecified both url and destination id specified
 */
public class UpdateUrlRedirect extends Pipelet
{

    /**
     * Pipeline dictionary input/output parameter names.
     */
    public static final String DN_URL_REDIRECT = "URLRedirect";
    public static final String DN_URI = "Uri";
    public static final String DN_DESTINATION_ID = "DestinationId";
    public static final String DN_DESTINATION_TYPE = "DestinationType";
    public static final String DN_DESTINATION_URL = "DestinationUrl";
    public static final String DN_SOURCE_ID = "SourceId";
    public static final String DN_SOURCE_TYPE = "SourceType";
    public static final String DN_ENABLED = "Enabled";
    public static final String DN_PRODUCT_CATEGORY_ID = "ProductCategoryId";
    public static final String DN_PRIORITY = "Priority";
    public static final String DN_STATUS_CODE = "StatusCode";
    public static final String DN_ADDITIONAL_PARAMS = "AdditionalParams";

    /**
     * The Execution is doing the work that is implemented as part of the annotation.
     * 
     * @param dict Pipeline dictionary containing the current pipeline state.
     * @return the execution return code
     * @throws PipeletExecutionException when the pipelet execution failed and will roll back the
     *             current transaction
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {

        // Input parameters
        String uri = (String) dict.get(DN_URI);
        // All inputs are optional; the casts fail if a value of another type is stored under these
        // names.
        Boolean enabled = (Boolean) dict.get(DN_ENABLED);
        Integer destinationType = (Integer) dict.get(DN_DESTINATION_TYPE);
        String destinationId = (String) dict.get(DN_DESTINATION_ID);
        String destinationUrl = (String) dict.get(DN_DESTINATION_URL);
        Integer sourceType = (Integer) dict.get(DN_SOURCE_TYPE);
        String sourceId = (String) dict.get(DN_SOURCE_ID);
        String productCategoryId = (String) dict.get(DN_PRODUCT_CATEGORY_ID);
        Integer priority = (Integer) dict.get(DN_PRIORITY);
        Integer statusCode = (Integer) dict.get(DN_STATUS_CODE);
        String additionalParams = (String) dict.get(DN_ADDITIONAL_PARAMS);

        // URL Redirect
        RedirectUrlPO url = (RedirectUrlPO) dict.get(DN_URL_REDIRECT);
        // The cast requires the persistent implementation because the setters used below are only
        // available there.
        if (url == null)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_URL_REDIRECT
                + "' not available in pipeline dictionary.");
        }

        // Access the redirect URL manager
        RedirectUrlMgr redirectUrlMgr = (RedirectUrlMgr) NamingMgr.getInstance().lookupManager(
            "RedirectUrlMgr");
        if (redirectUrlMgr == null)
        {
            throw new PipeletExecutionException("RedirectUrlMgr is null");
        }

        // Site data domain
        Domain domainSiteData = DomainProvider.getInstance().getSiteDataDomain();
        if (domainSiteData == null)
        {
            throw new PipeletExecutionException("Unable to acquire site data domain.");
        }

        // Handle validation and parameter set up injection of uri versus sourceId/sourceType
        if (((uri != null) && (uri.trim().length() > 0)) && ((sourceId != null) && (sourceId.trim().length() > 0)))
        {
            // Cannot have both a uri and source id specified
            dict.put("Error_RedirectUrl", "UriAndSourceIdSpecified");
            return PIPELET_ERROR;
        }

        // Handle validation and parameter set up injection of destination url versus destination
        if (((destinationUrl != null) && (destinationUrl.trim().length() > 0))
            && ((destinationId != null) && (destinationId.trim().length() > 0)))
        {
            // Cannot have both a destination url and destination id specified
            dict.put("Error_RedirectUrl", "UrlAndDestinationIdSpecified");
            return PIPELET_ERROR;
        }

        // Check uri uniqueness
        RedirectUrl existingRedirectUrl = null;
        if ((uri != null) && (uri.trim().length() > 0))
        {

            try
            {
                // The URI is stored and checked in decoded form, so "%2A" becomes '*' and is then
                // treated as a wildcard.
                uri = URLDecoder.decode(uri, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new PipeletExecutionException("UTF-8 is an unsupported encoding.", e);
            }
            catch (IllegalArgumentException illArgException)
            {
                // Malformed percent escapes are reported as ERROR and leave the redirect
                // unchanged.
                dict.put("Error_RedirectUrl", "IllegalCharactersInUri");
                return PIPELET_ERROR;
            }

            existingRedirectUrl = redirectUrlMgr.getRedirectUrl(domainSiteData, uri);
            if (existingRedirectUrl != null)
            {
                // Finding the same URI on this same redirect (matching UUID and domain) is not a
                // duplicate, so re-saving an unchanged URI is allowed.
                if (!((existingRedirectUrl.getUUID().equals(url.getUUID())) && (existingRedirectUrl.getDomainID()
                    .equals(url.getDomainID()))))
                {
                    // uri is not unique
                    dict.put("Error_RedirectUrl", "DuplicateUri");
                    return PIPELET_ERROR;
                }
            }

            // Update redirect url type and sourceId, source type information
            url.setRedirectType(0);
            url.setUri(uri);
            url.setSourceId(null);
            url.setSourceType(0);
            // The wildcard test runs on the decoded URI.
            int pos = uri.indexOf('*');

            // Set the priority depending on whether the URI contains a wildcard.
            if (pos == -1)
            {
                // No priority for non wildcard urI
                url.setPriority(-1);
            }
            // If priority isn't negative reset it.
            else if ((priority != null) && (priority >= 0))
            {
                // A non-negative input priority is applied only to wildcard URIs.
                url.setPriority(priority);
            }
            // Priority was negative but priority wasn't specified so
            // treat it as a wildcard and make the priority 0.
            else if ((priority == null) && (pos != -1) && (url.getPriority() < 0))
            {
                // A wildcard URI with no given priority and a negative stored priority gets 0,
                // which RedirectUrlSorter places after all positive priorities.
                url.setPriority(0);
            }
        }
        else
        // Check source id uniqueness
        if ((sourceId != null) && (sourceId.trim().length() > 0) && (sourceType != null))
        {
            // A source ID without a SourceType falls through to InvalidSourceInputs.
            existingRedirectUrl = redirectUrlMgr.getRedirectUrl(domainSiteData, sourceId, sourceType);
            if (existingRedirectUrl != null)
            {
                if (!((existingRedirectUrl.getUUID().equals(url.getUUID())) && (existingRedirectUrl.getDomainID()
                    .equals(url.getDomainID()))))
                {
                    // sourceId/sourceType is not unique
                    dict.put("Error_RedirectUrl", "DuplicateSourceId");
                    return PIPELET_ERROR;
                }
            }

            // Update redirect url type and sourceId, source type information
            url.setRedirectType(1);
            url.setSourceId(sourceId);
            url.setSourceType(sourceType.intValue());
            url.setUri(null);
            // source id uris are always not priority
            url.setPriority(-1);
        }
        else
        {
            // The source id and source type information is invalid and means url redirect always
            // has a set of redirect inputs before saved
            dict.put("Error_RedirectUrl", "InvalidSourceInputs");
            // Earlier early returns leave the redirect untouched, but errors from this point on
            // may leave it partly modified.
            return PIPELET_ERROR;
        }

        // Determine destination
        if (!StringUtils.isBlank(destinationUrl))
        {
            // First preference is url
            url.setDestinationUrl(destinationUrl);
            // A destination URL takes precedence and clears any ID-based destination.
            url.setDestinationId(null);
            url.setDestinationType(0);
        }
        else if ((destinationType != null) && (!StringUtils.isBlank(destinationId)))
        {
            // Second preference is inputted id and type (possible product or category)
            url.setDestinationType(destinationType);
            url.setDestinationId(destinationId);
            url.setDestinationUrl(null);
        }
        else
        {
            // A destination is required
            dict.put("Error_RedirectUrl", "InvalidDestinationInputs");
            // The source fields have already been set on url before this error return.
            return PIPELET_ERROR;
        }

        // Update status code
        if (statusCode != null)
        {
            url.setStatusCode(statusCode.intValue());
        }

        // Update enabled setting
        if (enabled != null)
        {
            url.setEnabled(enabled.booleanValue());
        }

        // Update product category id
        if ((productCategoryId != null) && (destinationType != null) && (destinationType.intValue() == RedirectUrl.PRODUCT))
        {
            // Only update if used
            url.setProductCategoryId(productCategoryId);
        }
        else
        {
            // The category ID is kept only for destination type 1; every other case clears it.
            url.setProductCategoryId(null);
        }

        // Store the additional parameters without any '?' and without a leading '&'.
        if ((additionalParams != null) && (additionalParams.trim().length() > 0))
        {
            String localParams = additionalParams.trim();
            // Remove any question marks from the additional parameters string.
            localParams = localParams.replace("?", "");
            // Only one leading '&' is stripped. For example, "?&a=1" becomes "a=1", while "&&a=1"
            // becomes "&a=1".
            if (localParams.startsWith("&") && localParams.length() > 1)
            {
                // Strip the '&' and set the query string.
                localParams = localParams.substring(1);
            }
            // This is just a '&', null the query string and set it
            else if (localParams.equals("&"))
            {
                // A lone '&' stores null, the same as empty input.
                localParams = null;
            }

            url.setAdditionalParams(localParams);
        }
        else
        {
            url.setAdditionalParams(null);
        }

        // Notify about the changed redirect data
        redirectUrlMgr.sendDataUpdateEvent();
        return PIPELET_NEXT;
    }
}
