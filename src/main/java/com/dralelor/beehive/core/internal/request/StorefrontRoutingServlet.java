package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.url.URLSegmentBuilder;
import com.dralelor.beehive.core.internal.domain.DomainAliasNames;
import com.dralelor.beehive.core.internal.url.StorefrontURL;
import com.dralelor.beehive.core.internal.url.StorefrontURLRuleEngine;
import com.dralelor.beehive.core.internal.url.StorefrontURLType;
import com.dralelor.beehive.core.internal.url.URLCleanser;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class StorefrontRoutingServlet extends HttpServlet
{
    // serial Version UID
    private static final long serialVersionUID = 1L;

    // request flag if the current request is for a storefront URL, this is set in the servlet below and used in
    // subsequent servlet to determine proper handling if true
    public static final String IS_STOREFRONT_URL_REQUEST = "_isStorefrontURLRequest";

    // request flag only set if request is to be redirected to the proper URL
    public static final String IS_STOREFRONT_URL_REDIRECT = "_isStorefrontURLRedirect";

    // request attribute holding the path info of the incoming storefront URL
    public static final String IS_STOREFRONT_URL_PATH_INFO = "_isStorefrontURLPathInfo";

    // servlet path/pre to vector the request through when the request data has been routed
    private static final String STOREFRONT_SERVLET_PATH = "/servlet/Beehive/";

    // pipeline that is used in case no destination could be determined for the URL
    private static final String REDIRECT_PIPELINE = "RedirectURL-Start";

    // domain manager to get site and domains
    private static DomainMgr domainMgr;

    // reference to the SFURL rule engine that holds the config settings for the SEO data
    private static final StorefrontURLRuleEngine ruleEngine = StorefrontURLRuleEngine.getInstance();

    // locale manager instance to access the mgr internally
    private static LocaleMgr localeMgr;

    @Override
    public void init() throws ServletException
    {
        // this is used to disable optimized 301 redirect handling
        String property = PropertyMgr.getInstance().getProperty("dralelor.disableOptimized301RedirectHandling");
        // The property disables the feature, yet the field is true when set. The flag is only read
        // as "skip the cleansed lookup", so true means the extra lookups are skipped.
        // BooleanUtils.toBoolean yields false for a missing property, so the cleansed lookups run
        // by default.
        this.featureSwitchOptimized301RedirectHandling = BooleanUtils.toBoolean(property);

        // site domain manager to get locale and site information
        domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        // locale manager instance
        localeMgr = (LocaleMgr)NamingMgr.getInstance().lookupManager("LocaleMgr");

        super.init();
    }

    /**
     * <p>
     * When set, the additional lookups with the Google coding cleansed URL segment are skipped. It is set from the
     * property 'dralelor.disableOptimized301RedirectHandling' and defaults to <code>false</code>.
     * </p>
     */
    private boolean featureSwitchOptimized301RedirectHandling;

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String destination = "";

        // the ORM engine context is required for some SFURL engine features, hence we setup a context
        ORMEngine.getInstance().getContextManager().enter();

        try
        {
            String siteName = this.determineSite(req);
            if (StringUtils.isBlank(siteName))
            {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            PathModel pathModel = new PathModel(req);

            String pathInfo = req.getPathInfo();
            // The null check is redundant with isBlank, but it is harmless. The "/" case is
            // treated like an absent path info.
            if (pathInfo == null || StringUtils.isBlank(pathInfo) || pathInfo.equals("/"))
            {
                // if we have no pathinfo we need to extract the path from the request URI
                pathInfo = StringUtils.removeStart(req.getRequestURI(), "/servlet");
            }

            // This must be set before any path can reach the finally block.
            // buildDefaultRedirectDestination appends this attribute. On the blank-site early
            // return it is never set, and "null" is appended.
            req.setAttribute(IS_STOREFRONT_URL_PATH_INFO, pathInfo);

            Domain siteDomain = null;
            if (StringUtils.isNotBlank(siteName))
            {
                siteDomain = domainMgr.getSiteByName(siteName);
            }
            Domain siteDataDomain = (siteDomain != null) ? DomainProvider.getSiteDataDomain(siteDomain) : null;

            // rule matching is only performed if we have a site data domain and SFURL is enabled
            if (siteDataDomain != null && ruleEngine.isStorefrontURLsEnabled(siteDataDomain))
            {
                // This must run before reading the last path element. With LOCALE_IN_PATH it
                // removes one or two leading locale elements from pathModel, which changes
                // getFullPath for the later lookups.
                String contextID = this.determineContextID(req, pathModel, siteDomain, siteDataDomain);

                if (pathModel.getLastPathElement() != null)
                {
                    // A last element ending in ".html" is treated as a product or content ID.
                    // Anything else goes to the rule engine as a pipeline alias, category or
                    // folder key.
                    if (pathModel.getLastPathElement().endsWith(".html"))
                    {
                        destination = this.productOrContentHandling(req, pathModel, siteDataDomain, contextID);
                    }
                    else
                    {
                        destination = this.pipelineOrCategoryOrFolderHandling(req, pathModel, siteDataDomain, contextID);
                    }
                }
            }
        }
        catch (InvalidContinueIDException invalidEx)
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        catch (Exception ex)
        {
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        finally
        {
            // Runs on every path out of the try, including early returns after sendError and after
            // the generic catch. A blank destination means no rule matched, so the default
            // redirect destination is built. Only a non-blank destination marks the request as a
            // storefront URL request.
            if (StringUtils.isBlank(destination))
            {
                // no destination specified -> RedirectURL-Start.
                destination = this.buildDefaultRedirectDestination(req);
            }
            else
            {
                // set the request as processed
                req.setAttribute(IS_STOREFRONT_URL_REQUEST, Boolean.TRUE);
            }

            // close ORM Context
            ORMEngine.getInstance().getContextManager().exit();
        }

        // This is only reached when no error has been sent, because every catch returns.
        // Destination is never blank here, because the finally block always fills it.
        RequestDispatcher rd = this.getServletContext().getRequestDispatcher(destination);

        resp.setHeader("X-IS-DO-INCLUDE", "1");
        // expose the internal pipeline destination
        resp.setHeader("X-IS-INTERNAL-PIPELINE", destination.replaceFirst("/servlet/Beehive/", "/"));

        rd.forward(req, resp);
    }

    /**
     * handling in case the URL is aimed at a pipeline alias, a category or a folder
     * 
     * @param req The client request
     * @param pathModel The path model instance
     * @param siteDataDomain The site data domain
     * @param contextID The locale context ID
     * @return The destination URL or <code>null</code>, if no matching Storefront URL was found
     */
    private String pipelineOrCategoryOrFolderHandling(HttpServletRequest req, PathModel pathModel, Domain siteDataDomain, String contextID) throws InvalidContinueIDException
    {
        String urlSegment = pathModel.getFullPath();
        StorefrontURL sfURL = this.getStorefrontURLOrArchivedStorefrontURLForPipelineOrCategoryOrFolder(req, siteDataDomain, contextID, urlSegment);

        // The rule engine methods are relied on to return a non-null StorefrontURL. Only the value
        // is checked for blank. A type other than the three handled ones falls through to null,
        // which becomes the default redirect.
        if (StringUtils.isNotBlank(sfURL.getValue()))
        {
            if (sfURL.getType() == StorefrontURLType.PIPELINE_ALIAS)
            {
                return this.buildPipelineDestination(sfURL.getValue(), req, contextID);
            }
            else if (sfURL.getType() == StorefrontURLType.CATEGORY_URL)
            {
                // if the trailing slash profile is different, we flag a redirect.
                if (ruleEngine.getCategoryTrailingSlashPreference(siteDataDomain) != pathModel.hasTrailingSlash())
                {
                    req.setAttribute(IS_STOREFRONT_URL_REDIRECT, Boolean.TRUE);
                }
                return this.buildCategoryDestination(sfURL.getValue(), req, contextID);
            }
            else if (sfURL.getType() == StorefrontURLType.FOLDER_URL)
            {
                // if the trailing slash profile is different, we flag a redirect.
                if (ruleEngine.getFolderTrailingSlashPreference(siteDataDomain) != pathModel.hasTrailingSlash())
                {
                    req.setAttribute(IS_STOREFRONT_URL_REDIRECT, Boolean.TRUE);
                }
                return this.buildFolderDestination(sfURL.getValue(), req, contextID);
            }
        }

        return null;
    }

    /**
     * Returns the Storefront URL or an archived Storefront URL for the given Pipeline URL, Category URL, or Folder URL.
     * 
     * <p>
     * In case of an archived Storefront URL found, the redirect flag is set on the request.
     * </p>
     * 
     * @param req The client request
     * @param siteDataDomain The site data domain instance
     * @param contextID The locale context ID
     * @param urlSegment The URL segment to match a Storefront URL for
     * @return The Storefront URL or an empty Storefront URL instance, if no Storefront URL found for the given URL
     */
    private StorefrontURL getStorefrontURLOrArchivedStorefrontURLForPipelineOrCategoryOrFolder(HttpServletRequest req, Domain siteDataDomain, String contextID, String urlSegment)
    {
        // look up the current SFURL first
        StorefrontURL sfURL = this.getStorefrontURLForPipelineOrCategoryOrFolder(req, siteDataDomain, contextID, urlSegment);

        // An archived match is only tried when no current match exists, so a current URL always
        // wins over an archived one.
        if (StringUtils.isBlank(sfURL.getValue()))
        {
            // check for archived URL if no current SFURL has been found
            sfURL = this.getArchivedStorefrontURLForPipelineOrCategoryOrFolder(req, siteDataDomain, contextID, urlSegment);

            // if a archived SFURL for the pure URL is not blank, set the redirect flag
            if (StringUtils.isNotBlank(sfURL.getValue()))
            {
                req.setAttribute(IS_STOREFRONT_URL_REDIRECT, Boolean.TRUE);
            }
        }

        return sfURL;
    }

    private StorefrontURL getStorefrontURLForPipelineOrCategoryOrFolder(HttpServletRequest req, Domain siteDataDomain, String contextID, String urlSegment)
    {
        StorefrontURL sfURL = ruleEngine.getValueForKey(siteDataDomain, urlSegment, contextID);

        if (StringUtils.isBlank(sfURL.getValue()) && !this.featureSwitchOptimized301RedirectHandling)
        {
            String urlSegmentAfterGoogleCodingCleansing = URLCleanser.cleanGoogleCoding(urlSegment);
            
            // The cleansed lookup is only tried when cleansing made the segment longer. If the
            // length is equal or shorter, the original, blank result is returned unchanged.
            if(urlSegment.length() < urlSegmentAfterGoogleCodingCleansing.length()){
                sfURL = ruleEngine.getValueForKey(siteDataDomain, urlSegmentAfterGoogleCodingCleansing, contextID);
            }

        }

        return sfURL;
    }

    /**
     * Returns an archived Storefront URL for the given category/folder/pipeline URL.
     * 
     * @param req The client request
     * @param siteDataDomain The site data domain instance
     * @param contextID The locale context ID
     * @param urlSegment The URL segment to match a Storefront URL for
     * @return The archived Storefront URL or an empty Storefront URL, if none was found
     */
    private StorefrontURL getArchivedStorefrontURLForPipelineOrCategoryOrFolder(HttpServletRequest req, Domain siteDataDomain, String contextID, String urlSegment)
    {
        StorefrontURL sfURL = ruleEngine.getArchivedValueForKey(siteDataDomain, urlSegment, contextID);

        // This has the same rule as the current-URL lookup: the cleansed second attempt happens
        // only when the switch is off and cleansing lengthened the segment.
        if (StringUtils.isBlank(sfURL.getValue()) && !this.featureSwitchOptimized301RedirectHandling)
        {
            String urlSegmentAfterGoogleCodingCleansing = URLCleanser.cleanGoogleCoding(urlSegment);

            if(urlSegment.length() < urlSegmentAfterGoogleCodingCleansing.length()){
                sfURL = ruleEngine.getArchivedValueForKey(siteDataDomain, urlSegmentAfterGoogleCodingCleansing, contextID);
            }

        }

        return sfURL;
    }

    /**
     * Returns true, iff the currently existing value matches the incoming value case insensitively after the incoming
     * value was cleansed via {@link URLCleanser#cleanGoogleCoding(String)}.
     * 
     * @param current the current URL segment
     * @param incoming the requested URL segment
     * @return whether both match
     */
    private boolean isVariationOrCaseInsensitiveMatching(String current, String incoming)
    {
        String incomingAfterCleansing = URLCleanser.cleanGoogleCoding(incoming);
        // Only the incoming value is cleansed. The current value is compared as is, ignoring case.
        if (current.equalsIgnoreCase(incomingAfterCleansing))
        {
            return true;
        }
        return false;
    }

    /**
     * Handling in case the URL is aimed at content or product
     * 
     * @param req The client request
     * @param pathModel The path model instance
     * @param siteDataDomain The site data domain
     * @param contextID The locale context ID
     * @return The destination URL or <code>null</code>, if no valid product or content could be determined
     * @throws DecoderException
     */
    private String productOrContentHandling(HttpServletRequest req, PathModel pathModel, Domain siteDataDomain, String contextID) throws DecoderException
    {
        String extractedId = StringUtils.removeEnd(pathModel.getLastPathElement(), ".html");

        // The product check takes precedence over the content check.
        // The ID is taken after the last separator, if one is configured and present, and URL decoded for validation.
        String productID = extractedId;

        // The ID is the text after the last separator. For example, with separator "-", the
        // segment "red-shoe-123.html" gives "123". Without the separator present, the whole name
        // minus ".html" is used.
        String productSKUSeparator = ruleEngine.getProductSKUSeparator(siteDataDomain);

        // a separator of "/" means the entire product segment is used as is
        if (!productSKUSeparator.equals("/") && productID.contains(productSKUSeparator))
        {
            productID = StringUtils.substringAfterLast(extractedId, productSKUSeparator);
        }
        URLCodec codec = new URLCodec();
        // URLCodec.decode throws DecoderException on malformed percent escapes such as "%G1". That
        // exception propagates to service, where it is logged as a 500.
        String decodedProductID = codec.decode(productID);
        // A valid product returns here, so content is only checked when no product matches the
        // decoded ID.
        if (ruleEngine.isValidProduct(siteDataDomain, decodedProductID))
        {

            // When cgid is present, the expected path is built with the category and the target
            // becomes Product-ShowInCategory.
            String categoryID = req.getParameter("cgid");

            String currentProductPath = getProductURLSegment(siteDataDomain, contextID, decodedProductID, categoryID);

            String productRequestPath = pathModel.getFullPath();

            // The redirect flag is set only when the built path differs both exactly and after
            // cleansing with a case-insensitive comparison. The request is still routed to the
            // product either way.
            if (!currentProductPath.equals(productRequestPath) && !this.isVariationOrCaseInsensitiveMatching(currentProductPath, productRequestPath))
            {
                req.setAttribute(IS_STOREFRONT_URL_REDIRECT, Boolean.TRUE);
            }

            return this.buildProductDestination(req, contextID, decodedProductID, categoryID);
        }

        // Now we do the same for content
        String contentID = extractedId;
        String contentSKUSeparator = ruleEngine.getContentIDSeparator(siteDataDomain);

        // The content separator rule mirrors the product one. "/" disables splitting because path
        // elements never contain "/".
        if (!contentSKUSeparator.equals("/") && contentID.contains(contentSKUSeparator))
        {
            contentID = StringUtils.substringAfterLast(extractedId, contentSKUSeparator);
        }
        String decodedContentID = codec.decode(contentID);
        if (ruleEngine.isValidContent(siteDataDomain, decodedContentID))
        {
            String currentContentPath = getContentURLSegment(siteDataDomain, contextID, decodedContentID);

            String contentRequestPath = pathModel.getFullPath();

            if (!currentContentPath.equals(contentRequestPath) &&  !this.isVariationOrCaseInsensitiveMatching(currentContentPath, contentRequestPath))
            {
                req.setAttribute(IS_STOREFRONT_URL_REDIRECT, Boolean.TRUE);
            }

            return this.buildContentDestination(req, contextID, decodedContentID);
        }

        return null;
    }

    /**
     * Determines the context ID for the current request.
     * 
     * @param req The client request
     * @param pathModel The path model instance
     * @param siteDomain The site domain instance.
     * @param siteDataDomain The site data domain instance.
     * @return The context ID, or the context ID of the default site locale, if no valid context ID could be determined
     */
    private String determineContextID(HttpServletRequest req, PathModel pathModel, Domain siteDomain, Domain siteDataDomain)
    {
        String contextID = null;

        // Each case only proposes a context ID. The validation after the switch replaces anything
        // missing, unknown or not allowed for the site with the default site locale.
        switch (ruleEngine.getLocaleMappingPreference(siteDataDomain))
        {
            case LOCALE_IN_PATH:
                // extract a locale from the path, this will automatically remove it from the path model.
                String firstPathLocale = pathModel.extractLocale();
                if (StringUtils.isNotBlank(firstPathLocale))
                {
                    // Try to find a match with up to 2 path elements that might combine locale.
                    String mapping = "";
                    // The first element is already removed here, so the next element is the second
                    // path element. For example, "/de/ch/shoes" first tries the mapping "de/ch".
                    String secondPathLocale = pathModel.getNextElement();
                    if (StringUtils.isNotBlank(secondPathLocale))
                    {
                        mapping = ruleEngine.getLocaleContextID(siteDataDomain, firstPathLocale + "/" + secondPathLocale);
                    }
                    if (StringUtils.isBlank(mapping))
                    {
                        // Didn't find anything, so just take the first path element as mapping.
                        mapping = ruleEngine.getLocaleContextID(siteDataDomain, firstPathLocale);
                    }
                    else
                    {
                        // If we found something for the 2-segments mapping we need to remove that locale element from
                        // path as well.
                        pathModel.removeNextElement();
                    }

                    if (StringUtils.isBlank(mapping))
                    {
                        // ok we found nothing, use the fallback - just take the first path element as locale.
                        contextID = firstPathLocale;
                    }
                    else
                    {
                        contextID = mapping;
                    }
                }
                break;
            case LOCALE_AS_URL_PARAMETER:
                String reqParameter = req.getParameter(ruleEngine.getLocaleURLParameter(siteDataDomain));
                if (StringUtils.isNotBlank(reqParameter))
                {
                    String mapping = ruleEngine.getLocaleContextID(siteDataDomain, reqParameter);

                    if (StringUtils.isBlank(mapping))
                    {
                        contextID = reqParameter;
                    }
                    else
                    {
                        contextID = mapping;
                    }
                }
                break;
            case LOCALE_FROM_HOST:
                // A host without a mapping leaves contextID null. The default locale is then used,
                // with no raw fallback unlike the other two modes.
                String host = req.getHeader("X-IS-HOST");
                if (StringUtils.isNotBlank(host))
                {
                    String mapping = ruleEngine.getLocaleContextID(siteDataDomain, host);
                    if (StringUtils.isNotBlank(mapping))
                    {
                        contextID = mapping;
                    }
                }
                break;
            default:
                break;
        }

        // verify that the value provided is a valid context ID of the
        // default or a proper match, but not an irrelevant one.
        LocaleInformation locale = StringUtils.isNotBlank(contextID) ? localeMgr.getLocaleByID(contextID) : null;

        // getDefaultSiteLocale is relied on to return a locale for the site. A null result would
        // throw here and end up as a 500.
        if ((locale == null || !localeMgr.isAllowedSiteLocale(siteDomain, locale)))
        {
            // no valid or allowed locale could be determined, we have to use the default
            contextID = localeMgr.getDefaultSiteLocale(siteDomain).getContextID();
        }
        return contextID;
    }

    /**
     * Returns the content URL segment for the given content ID and locale.
     * 
     * @param siteDataDomain The site data domain instance
     * @param contextID The locale context ID
     * @param contentID The content ID
     * @return The content URL segment
     */
    private String getContentURLSegment(Domain siteDataDomain, String contextID, String contentID)
    {
        return getContentURLBuilder(siteDataDomain).createURLSegment(contentID, localeMgr.getLocaleByID(contextID));
    }

    /**
     * Returns the product URL segment for the given product ID and locale.
     * 
     * @param siteDataDomain The site data domain instance
     * @param contextID The locale context ID
     * @param productID The product ID
     * @param categoryID The category ID, optional
     * @return The product URL segment
     */
    private String getProductURLSegment(Domain siteDataDomain, String contextID, String productID, String categoryID)
    {
        return StringUtils.isBlank(categoryID) ? getProductURLBuilder(siteDataDomain).createURLSegment(productID, localeMgr.getLocaleByID(contextID))
                : getProductURLBuilder(siteDataDomain).createURLSegment(productID, categoryID, localeMgr.getLocaleByID(contextID));
    }

    // ------------------------------------------ Utility methods
    // --------------------------------------------

    /**
     * builds the common prefix for routing requests.
     * 
     * @param req the http servlet request instance.
     * @param contextID the context ID of the locale
     * @return the pre-configured string builder instance.
     */
    private StringBuilder getBuilder(HttpServletRequest req, String contextID)
    {
        StringBuilder destination = new StringBuilder();
        destination.append(STOREFRONT_SERVLET_PATH);

        // The site is re-derived per call. For a host-derived site, this repeats the alias scan
        // from service.
        String siteName = this.determineSite(req);

        destination.append(siteName);
        destination.append("/");
        destination.append(contextID);
        destination.append("/");

        return destination;
    }

    /**
     * builds the rest of the routing destination for the specified pipeline parameter
     * 
     * @param pipeline the pipeline to route to
     * @param req the request instance
     * @param locale the locale to route to
     * @return the routing destination.
     */
    private String buildPipelineDestination(String pipeline, HttpServletRequest req, String locale) throws InvalidContinueIDException
    {
        StringBuilder destination = this.getBuilder(req, locale);

        destination.append(pipeline);

        // we check for a correct dwcont also here, and direct to not-found if we have one that is unallowed
        if (req.getParameterMap().containsKey("dwcont"))
        {
            // the only allowed value here is one that we have found using our continue URL data
            String continueID = req.getParameter("dwcont");

            // Only IDs accepted by URLPipelineAction are appended. Any other value aborts routing
            // with a 404 through InvalidContinueIDException.
            if (URLPipelineAction.isValidContinueURLID(continueID))
            {
                destination.append("/");
                destination.append(req.getParameter("dwcont"));
            }
            else
            {
                throw new InvalidContinueIDException(continueID);
            }
        }

        // The raw query string is appended too, so dwcont also appears in the query when present.
        String querystring = req.getQueryString();
        if (querystring != null)
        {
            destination.append("?");
            destination.append(querystring);
        }

        return destination.toString();
    }

    /**
     * builds the rest of the routing destination for the specified category parameter
     * 
     * @param cgid the category to route to
     * @param req the request instance
     * @param locale the locale to route to
     * @return the routing destination.
     */
    private String buildCategoryDestination(String cgid, HttpServletRequest req, String locale)
    {
        StringBuilder destination = this.getBuilder(req, locale);

        destination.append("Search-Show");
        destination.append("?");
        destination.append("cgid=");
        try
        {
            // Encoding is inlined here, while the other builders use encodeParameterValue. Both
            // follow the same fallback to the raw value.
            destination.append(URLEncoder.encode(cgid, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.log(LogScope.WARN, "core", this, "core.Exception", e);
            destination.append(cgid);
        }

        String querystring = req.getQueryString();
        if (querystring != null)
        {
            // The query string is joined with "&" because the destination already holds "?cgid=".
            // Incoming parameters therefore follow the routed cgid.
            destination.append("&");
            destination.append(querystring);
        }

        return destination.toString();
    }

    /**
     * builds the rest of the routing destination for the specified folder parameter
     * 
     * @param fdid the folder to route to
     * @param req the request instance
     * @param locale the locale to route to
     * @return the routing destination.
     */
    private String buildFolderDestination(String fdid, HttpServletRequest req, String locale)
    {
        StringBuilder destination = this.getBuilder(req, locale);

        destination.append("Search-ShowContent");
        destination.append("?");
        destination.append("fdid=");
        destination.append(this.encodeParameterValue(fdid));

        String querystring = req.getQueryString();
        if (querystring != null)
        {
            destination.append("&");
            destination.append(querystring);
        }

        return destination.toString();
    }

    /**
     * builds the rest of the routing destination for the specified product parameters
     * 
     * @param req the request instance
     * @param locale the locale to route to
     * @param pid the product identifier
     * @param cgid the category name the product shall be cast to
     * @return the routing destination.
     */
    private String buildProductDestination(HttpServletRequest req, String locale, String pid, String cgid)
    {
        StringBuilder destination = this.getBuilder(req, locale);

        if (StringUtils.isBlank(cgid))
        {
            destination.append("Product-Show");
        }
        else
        {
            destination.append("Product-ShowInCategory");
        }
        destination.append("?");
        destination.append("pid=");
        destination.append(this.encodeParameterValue(pid));

        String querystring = req.getQueryString();
        if (querystring != null)
        {
            destination.append("&");
            destination.append(querystring);
        }

        return destination.toString();
    }

    /**
     * builds the rest of the routing destination for the specified content parameters
     * 
     * @param req the request instance
     * @param locale the locale to route to
     * @param cid the content identifier
     * @return the routing destination.
     */
    private String buildContentDestination(HttpServletRequest req, String locale, String cid)
    {
        StringBuilder destination = this.getBuilder(req, locale);

        destination.append("Page-Show");
        destination.append("?");
        destination.append("cid=");
        destination.append(this.encodeParameterValue(cid));

        String querystring = req.getQueryString();
        if (querystring != null)
        {
            destination.append("&");
            destination.append(querystring);
        }

        return destination.toString();
    }

    /**
     * URL encodes a query parameter value for the routing destination.
     * 
     * @param value the parameter value
     * @return the encoded value
     */
    private String encodeParameterValue(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.log(LogScope.WARN, "core", this, "core.Exception", e);
            return value;
        }
    }

    /**
     * builds default redirect URL in case no recognized destination could be determined.
     * 
     * @param req the request instance
     * @return the routing destination.
     */
    private String buildDefaultRedirectDestination(HttpServletRequest req)
    {
        // "-" stands in for the locale segment, because no context ID is known on this path.
        StringBuilder destination = this.getBuilder(req, "-");
        destination.append(REDIRECT_PIPELINE);
        destination.append("?");
        destination.append(req.getAttribute(IS_STOREFRONT_URL_PATH_INFO));

        String querystring = req.getQueryString();
        if (querystring != null)
        {
            // A second "?" is appended, not "&", since the path info already follows the first
            // "?". For example, "/foo?a=1" yields "RedirectURL-Start?/foo?a=1".
            destination.append("?");
            destination.append(querystring);
        }

        return destination.toString();
    }

    /**
     * Returns the site for the specified HTTP request.
     * 
     * @param req The current HTTP request
     * @return The current site, or {@code null} if the site cannot be determined
     */
    private String determineSite(HttpServletRequest req)
    {
        String siteIdAttribute;
        // if the request has a site ID attribute set in the request <em>and it was not extracted from the host</em>, someone else upstream has already determined the site, use that value
        siteIdAttribute = (String)req.getAttribute("_siteId");
        // The reference compare with Boolean.FALSE only matches the cached Boolean.FALSE instance.
        // Any other value, including null, goes through the host lookup with the attribute as host
        // name. That lookup throws IllegalArgumentException when the attribute is null or empty.
        String siteName = (req.getAttribute("_isSiteIdFromHost") == Boolean.FALSE ? siteIdAttribute : this.getSiteIDFromHost(siteIdAttribute));

        return siteName;
    }

    /**
     * Returns the name of a site matching the domainName.
     * <p>
     * The domainName can used to specify a domain which in turn references a site name. The referenced site name is
     * returned by this method, or {@code null} in case no site is found for the given domain.
     * </p>
     * <p>
     * If the domainName is null or an empty string, {@code IllegalArgumentException} is thrown.
     * </p>
     * 
     * @return the name of a site matching the domain, or {@code null} if no site can be found matching the domain name
     */
    private String getSiteIDFromHost(String hostName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(hostName), "domainName must not be null or blank");

        CachedDomainDataProvider provider = CachedDomainDataProvider.getInstance();

        // for each site, check whether the hostName of this request matches any domain alias of domain associated to the
        // site
        Collection<String> siteNames = provider.getSites();
        // Sites are scanned in the order getSites returns them, and the first alias match wins.
        // Sites without cached data are skipped.
        for (String siteName : siteNames)
        {
            CachedDomainDataProvider.Data data = provider.getDomainData(siteName);
            if (data == null)
            {
                continue;
            }

            DomainAliasNames aliases = data.domainAliases;
            for (String aliasName : aliases.getDomainAliasNames())
            {
                if (aliasName.equalsIgnoreCase(hostName))
                {
                    return data.siteName;
                }
            }
        }

        return null;
    }

    /**
     * Path model to iterate over and analyze the request path
     */
    private class PathModel
    {
        private final ArrayList<String> model;
        private final boolean trailingSlash;
        private String locale = null;

        public PathModel(HttpServletRequest req)
        {
            String uri = req.getPathInfo();
            // check if we can get the path info as it has been extracted by the servlet container
            if (StringUtils.isBlank(uri) || StringUtils.equals(uri, "/"))
            {
                // if we have no pathinfo we need to extract the path from the request URI
                uri = StringUtils.removeStart(req.getRequestURI(), "/servlet");
                // Under this branch nothing is removed, unlike the path-info branch below, which
                // may drop a leading site element.
                model = Lists.newArrayList(Splitter.on("/").trimResults().omitEmptyStrings().split(uri));
            }
            else
            {
                model = Lists.newArrayList(Splitter.on("/").trimResults().omitEmptyStrings().split(uri));
                // A single element is never removed, so a path of only the site name keeps it as
                // the last element.
                if (model.size() > 1)
                {
                    if (req.getAttribute("_isSiteIdFromHost") == Boolean.FALSE)
                    {
                        // The site was not taken from the host, so it is still the first path element.
                        // We need to remove it, otherwise we'll get a wrong locale
                        model.remove(0);
                    }
                }
            }

            // store that the original URI ended with a slash, this is relevant for content and category handling.
            trailingSlash = StringUtils.endsWith(uri, "/");
        }

        public String getFullPath()
        {
            return Joiner.on("/").join(model);
        }

        /**
         * Extracts the locale from the path. Does <b>not</b> check for the validity of locale and in fact returns what
         * ever is first in the path.
         * 
         * @return <code>null</code> or the locale string
         */
        public String extractLocale()
        {
            // The extraction is cached, so repeated calls remove the first element only once. An
            // empty path caches "" so later calls return null without touching the model.
            if (locale == null)
            {
                if (model.size() > 0)
                {
                    // Always remove the first element.
                    locale = model.remove(0);
                }
                else
                {
                    locale = "";
                }
            }

            return StringUtils.isNotEmpty(locale) ? locale : null;
        }

        public void removeNextElement()
        {
            if (model.size() > 0)
            {
                model.remove(0);
            }
        }

        public String getNextElement()
        {
            if (model.size() > 0)
            {
                return model.get(0);
            }

            return null;
        }

        public String getSEOContent()
        {
            // Fewer than two elements means there is no prefix before the last element, so the
            // result is null.
            if (model.size() < 2)
            {
                return null;
            }

            List<String> subList = model.subList(0, model.size() - 1);
            return Joiner.on("/").join(subList);
        }

        public String getLastPathElement()
        {
            return model.size() > 0 ? model.get(model.size() - 1) : null;
        }

        public boolean hasTrailingSlash()
        {
            return trailingSlash;
        }

    }

    /**
     * This is a checked exception so that service can tell an unknown continue ID, which gives a
     * 404, apart from other failures, which give a 500.
     */
    private class InvalidContinueIDException extends Exception
    {
        protected String continueID;

        public InvalidContinueIDException(String continueID)
        {
            this.continueID = continueID;
        }
    }

    private URLSegmentBuilder getProductURLBuilder(Domain domain)
    {
        return URLSegmentBuilder.forObjectType("Product", domain);
    }

    private URLSegmentBuilder getContentURLBuilder(Domain domain)
    {
        return URLSegmentBuilder.forObjectType("Content", domain);
    }
}
