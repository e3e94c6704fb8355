package com.dralelor.component.foundation.pipelet.redirect;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.redirect.RedirectUrl;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlMgr;

/**
 * The Pipelet represents the create action of the Redirect URL business logic. The
 * following table provide overview of the pipelet input and output parameter
 * 
 * Parameters:
 * Domain The domain for this redirect URL. Mandatory.
 * Uri The Redirect URI. Optional.
 * SourceType The type of source object. Optional.
 * SourceId The source object ID. Optional.
 * URLRedirect Redirect URL created. Mandatory.
 * 
 * Error codes:
 * DuplicateSourceId Duplicate source object ID and type.
 * DuplicateUri Duplicate redirect URI.
 */
public class CreateUrlRedirect extends Pipelet
{

    /**
     * Pipeline dictionary input/output parameter names.
     */
    public static final String DN_DOMAIN = "Domain";
    /**
     * Each optional input is validated only when it is non-blank.
     */
    public static final String DN_URI = "Uri";
    public static final String DN_SOURCE_ID = "SourceId";
    public static final String DN_SOURCE_TYPE = "SourceType";
    public static final String DN_URL_REDIRECT = "URLRedirect";

    /**
     * The Execution is doing the work that is implemented as part of the annotation.
     * 
     * @param dict Pipeline dictionary containing the current pipeline state.
     * @return the execution return code
     * @throws PipeletExecutionException when the pipelet execution failed and will roll back the
     *            current transaction
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        // Domain
        Domain domain = (Domain) dict.get(DN_DOMAIN);
        // Domain is the only mandatory input, and it is the domain the new redirect is created in.
        if (null == domain)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_DOMAIN
                + "' not available in pipeline dictionary.");
        }
        RedirectUrlMgr redirectUrlMgr = (RedirectUrlMgr) NamingMgr.getInstance().lookupManager(
            "RedirectUrlMgr");
        if (redirectUrlMgr == null)
        {
            throw new PipeletExecutionException("RedirectUrlMgr is null");
        }
        // The uniqueness checks search the site data domain, not the input Domain, so duplicates
        // are detected across that domain.
        Domain domainSiteData = DomainProvider.getInstance().getSiteDataDomain();
        if (domainSiteData == null)
        {
            throw new PipeletExecutionException("Unable to acquire site data domain.");
        }
        String uri = (String) dict.get(DN_URI);
        // A blank or whitespace-only URI skips the duplicate check entirely.
        if ((uri != null) && (uri.trim().length() > 0))
        {
            RedirectUrl existingRedirectUrl = redirectUrlMgr.getRedirectUrl(domainSiteData, uri);
            if (existingRedirectUrl != null)
            {
                // uri is not unique
                dict.put("Error_RedirectUrl", "DuplicateUri");
                // A duplicate returns ERROR with a code in Error_RedirectUrl rather than throwing,
                // so the transaction is not rolled back.
                return PIPELET_ERROR;
            }
        }
        String sourceId = (String) dict.get(DN_SOURCE_ID);
        // SourceType is unboxed below whenever SourceId is non-blank, so it must be present
        // together with SourceId.
        Integer sourceType = (Integer) dict.get(DN_SOURCE_TYPE);
        if ((sourceId != null) && (sourceId.trim().length() > 0))
        {
            RedirectUrl existingRedirectUrl = redirectUrlMgr.getRedirectUrl(domainSiteData, sourceId, sourceType
                .intValue());
            if (existingRedirectUrl != null)
            {
                // sourceId/sourceType is not unique
                dict.put("Error_RedirectUrl", "DuplicateSourceId");
                return PIPELET_ERROR;
            }
        }
        // Create URLRedirect
        RedirectUrl urlRedirect = redirectUrlMgr.createUrl(domain);
        if (urlRedirect == null)
        {
            throw new PipeletExecutionException("Unable to create Redirect URL");
        }
        // The new redirect is placed under URLRedirect so later pipelets can update it.
        dict.put(DN_URL_REDIRECT, urlRedirect);

        return PIPELET_NEXT;
    }
}
