package com.dralelor.component.foundation.pipelet.redirect;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.redirect.RedirectURLUtils;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlBase;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.redirect.RedirectUrlLoopException;

import javax.servlet.http.HttpServletRequest;

/**
 * Looks up the URL redirect of the current site for the storefront URL that the storefront routing could not map
 * (the request attribute "_isStorefrontURLPathInfo"; the routing passes the URL's own query string after the path,
 * behind a second "?").
 * 
 * Parameters:
 * Location The URL to redirect to, with the redirect's additional parameters. Output.
 * StatusCode The redirect's status code (301 or 302). Output.
 * 
 * @state-desc "NEXT Found and ERROR Not Found."
 */
public class GetUrlRedirectForRequest extends Pipelet
{
    /**
     * Pipeline dictionary output parameter names.
     */
    public static final String DN_LOCATION = "Location";
    /**
     * The status code is written as an Integer object.
     */
    public static final String DN_STATUS_CODE = "StatusCode";

    /**
     * Looks up the redirect for the request's storefront URL.
     * 
     * @param dict Pipeline dictionary containing the current pipeline state.
     * @return NEXT when a redirect with a destination URL was found, else ERROR
     * @throws PipeletExecutionException when the redirects loop
     */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException
    {
        HttpServletRequest request = Request.getCurrent().getServletRequest();
        // This attribute is only set for storefront URLs the routing could not map; without it
        // there is nothing to redirect.
        String path = (String) request.getAttribute("_isStorefrontURLPathInfo");
        Domain siteData = DomainProvider.getInstance().getSiteDataDomain();
        if (path == null || siteData == null)
        {
            return PIPELET_ERROR;
        }
        String query = request.getQueryString();
        // The URL's own query follows a second "?". For "x=1?a=b&c=d" the query passed on is
        // "a=b&c=d". With no second "?" it becomes null, and the request's query string is not
        // used.
        int index = (query == null) ? -1 : query.indexOf('?');
        query = (index < 0) ? null : query.substring(index + 1);

        RedirectUrlMgr redirectUrlMgr = (RedirectUrlMgr) NamingMgr.getInstance().lookupManager("RedirectUrlMgr");
        RedirectUrlBase url;
        try
        {
            url = redirectUrlMgr.getUrlByUri(path, query, request.getParameterMap(), siteData.getUUID(), false, true);
        }
        catch (RedirectUrlLoopException e)
        {
            // A redirect loop fails the pipelet instead of being reported as not found.
            throw new PipeletExecutionException("Redirect loop for " + path, e);
        }
        // A blank destination counts as not found, the same as no redirect.
        if (url == null || url.getDestinationUrl() == null || url.getDestinationUrl().trim().length() == 0)
        {
            return PIPELET_ERROR;
        }

        String location = url.getDestinationUrl();
        // Additional parameters are merged only when non-blank, so a plain destination is returned
        // unchanged.
        if (url.getAdditionalParams() != null && url.getAdditionalParams().trim().length() > 0)
        {
            location = RedirectURLUtils.ensureAdditionalRedirectUrlParams(location, url);
        }
        dict.put(DN_LOCATION, location);
        dict.put(DN_STATUS_CODE, Integer.valueOf(url.getStatusCode()));
        return PIPELET_NEXT;
    }
}
