/*
 * Builds storefront-style URLs for pipeline actions whose site has storefront URLs enabled, and
 * otherwise uses the inherited clear-text encoding. encode resolves the site and its site data
 * domain, then creates a per-call StorefrontURLBuilder and places the locale in it as the rule
 * engine prefers. It then tries the product, category, folder and content mappings, and after them
 * the pipeline-alias mapping; the first one that yields a segment returns the URL. Each mapping
 * turns its ID parameter into a path segment and copies the remaining parameters into the query.
 * The managers used by encode are looked up in init, so init must run before encode.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.url.URLSegmentBuilder;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.foundation.url.URLCoder;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * This class is used to create storefront URLs.
 */
@SuppressWarnings("squid:S00101")
public class StorefrontUrlEncoder extends ClearTextUrlEncoder
{
    private DomainMgr domainMgr;
    private LocaleMgr localeManager;

    /**
     * Every instance shares this one engine, and encode always passes it the site data domain, not
     * the site domain itself.
     */
    private static final StorefrontURLRuleEngine ruleEngine = StorefrontURLRuleEngine.getInstance();

    @Override
    public void init() 
    {
        // The parent's initialisation runs first because every path through encode that finds no
        // mapping ends in super.encode.
        super.init();
        
        domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        localeManager = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
    }


    @Override
    public String encode(String protocol, String host, int port, URLAction action, URLParameterSet params)
    {
        // check if the pipeline is mapped to a storefront url
        if(action instanceof URLPipelineAction) 
        {
            // Only pipeline actions that carry a domain name can get storefront URLs; all other
            // actions go straight to super.encode.
            String actionDomainName = ((URLPipelineAction)action).getDomain();
            if (actionDomainName != null)
            {
                Domain siteDomain = domainMgr.getSiteByName(actionDomainName);

                Domain siteDataDomain = DomainProvider.getSiteDataDomain(siteDomain);

                // A missing site data domain and disabled storefront URLs both lead to the
                // clear-text fallback at the end.
                if (siteDataDomain != null && ruleEngine.isStorefrontURLsEnabled(siteDataDomain))
                {
                    String actionPipeline = ((URLPipelineAction)action).getPipeline();
                    // The locale is only read when a pipeline name is present; with a blank
                    // pipeline it stays null.
                    String actionLocale   = StringUtils.isNotBlank(actionPipeline) ? ((URLPipelineAction)action).getLocale() : null;
                    // A locale of "-" is replaced by the context ID of the site's default locale
                    // before any mapping uses it.
                    actionLocale = StringUtils.equals(actionLocale, "-") ? localeManager.getDefaultSiteLocale(siteDomain).getContextID() : actionLocale;

                    StorefrontURLBuilder builder = new StorefrontURLBuilder(protocol, host, port, actionDomainName);

                    // A non-blank mapping value replaces the raw locale ID in both placements
                    // below; a preference that matches neither case leaves the locale out of the
                    // URL entirely.
                    String localeMappingValue = ruleEngine.getLocaleMappingValue(siteDataDomain, actionLocale);
                    switch (ruleEngine.getLocaleMappingPreference(siteDataDomain))
                    {
                        case LOCALE_IN_PATH:
                            builder.addPathElement(StringUtils.isNotBlank(localeMappingValue) ? localeMappingValue : actionLocale);
                            break;
                        case LOCALE_AS_URL_PARAMETER:
                            builder.addQueryParameter(ruleEngine.getLocaleURLParameter(siteDataDomain), StringUtils.isNotBlank(localeMappingValue) ? localeMappingValue : actionLocale);
                            break;
                    }

                    // The product mapping needs pid, and a non-blank cgid is passed to the segment
                    // builder as well. Only pid is excluded from the query afterwards, so cgid
                    // stays as a query parameter.
                    if(isProductPipeline(actionPipeline))
                    {
                        AVContext context = localeManager.getLocaleByID(actionLocale);
                        String productId = getParameterMap(params).get("pid");
                        if(productId != null) {
                            String categoryId = getParameterMap(params).get("cgid");

                            // An IllegalArgumentException from the segment builder falls through
                            // to the later checks. Because the pipeline names don't overlap, this
                            // ends at the alias lookup or the clear-text fallback. The locale path
                            // element already added stays in the builder.
                            try
                            {
                                String productSegment =
                                   StringUtils.isNotBlank(categoryId) ?
                                        getProductURLBuilder().createURLSegment(productId, categoryId, context) :
                                        getProductURLBuilder().createURLSegment(productId, context);

                                builder.addPathElement(productSegment);
                                builder.addQueryParameters(params, "pid");
                                return builder.getURL(false);
                            }
                            catch (IllegalArgumentException e)
                            {
                                // => fallback to default link
                            }
                        }
                    }

                    if(isCategoryPipeline(actionPipeline))
                    {
                        String categoryId = getParameterMap(params).get("cgid");
                        if(categoryId != null) {
                            // The category ID is looked up as a value to find its storefront key
                            // for this locale. A blank value means no mapping exists; otherwise
                            // the key becomes the path segment.
                            StorefrontURL storefrontURL = ruleEngine.getKeyForValue(siteDataDomain, categoryId, actionLocale, StorefrontURLType.CATEGORY_URL);
                            if (StringUtils.isNotBlank(storefrontURL.getValue()))
                            {
                                builder.addPathElement(storefrontURL.getKey());
                                builder.addQueryParameters(params, "cgid");
                                // Only the category and folder mappings may end in a trailing
                                // slash, depending on the site's preference; the other mappings
                                // pass false.
                                return builder.getURL(ruleEngine.getCategoryTrailingSlashPreference(siteDataDomain));
                            }
                        }
                    }

                    if(isFolderPipeline(actionPipeline))
                    {
                        String folderId = getParameterMap(params).get("fdid");
                        if(folderId != null) {
                            StorefrontURL storefrontURL = ruleEngine.getKeyForValue(siteDataDomain, folderId, actionLocale, StorefrontURLType.FOLDER_URL);
                            if(StringUtils.isNotBlank(storefrontURL.getValue()))
                            {
                                builder.addPathElement(storefrontURL.getKey());
                                builder.addQueryParameters(params, "fdid");
                                return builder.getURL(ruleEngine.getCategoryTrailingSlashPreference(siteDataDomain));
                            }
                        }
                    }

                    if(isContentPipeline(actionPipeline)) 
                    {
                        // Like the product branch, but it uses only cid and a content segment
                        // builder; a rejected ID also falls through.
                        AVContext context = localeManager.getLocaleByID(actionLocale);
                        String contentId = getParameterMap(params).get("cid");
                        if(contentId != null) 
                        {

                            try
                            {
                                String contentSegment = getContentURLBuilder().createURLSegment(contentId, context);

                                builder.addPathElement(contentSegment);
                                builder.addQueryParameters(params, "cid");
                                return builder.getURL(false);
                            }
                            catch (IllegalArgumentException e)
                            {
                                // => fallback to default link
                            }
                        }
                    }

                    // This is the last storefront attempt: the pipeline name is looked up as an
                    // alias without a locale, and every parameter is kept.
                    StorefrontURL storefrontURL = ruleEngine.getKeyForValue(siteDataDomain, actionPipeline, null, StorefrontURLType.PIPELINE_ALIAS);
                    if (StringUtils.isNotBlank(storefrontURL.getValue()))
                    {
                        builder.addPathElement(storefrontURL.getKey());
                        // Continue URLs carry their ID in dwcont in addition to the regular
                        // parameters.
                        if (((URLPipelineAction)action).isContinueURL())
                        {
                            builder.addQueryParameter("dwcont", ((URLPipelineAction)action).getContinueURLID());
                        }
                        builder.addQueryParameters(params);

                        return builder.getURL(false);
                    }
                }
            }
        }
        // Reached whenever no storefront mapping produced a URL.
        return super.encode(protocol, host, port, action, params);
    }

    private boolean isContentPipeline(String pipeline)
    {
        return StringUtils.equalsIgnoreCase(pipeline, "page-show");
    }

    private boolean isProductPipeline(String pipeline)
    {
        // Matching ignores case, so "Product-Show" also selects the product mapping.
        return StringUtils.equalsIgnoreCase(pipeline, "product-show") ||
               StringUtils.equalsIgnoreCase(pipeline, "product-showincategory");
    }

    private boolean isCategoryPipeline(String pipeline)
    {
        return StringUtils.equalsIgnoreCase(pipeline, "search-show") ||
               StringUtils.equalsIgnoreCase(pipeline, "link-category");
    }

    private boolean isFolderPipeline(String pipeline)
    {
        return StringUtils.equalsIgnoreCase(pipeline, "search-showcontent");
    }

    /**
     * Null params give an empty map. When a name repeats, the later value overwrites the earlier
     * one. The map is rebuilt on each call.
     */
    private HashMap<String, String> getParameterMap(URLParameterSet params)
    {
          HashMap<String, String> parameterMap = new HashMap<String, String>();
          if (null != params)
          {
             Iterator<URLParameter> iter = params.getURLParameters();
             while (iter.hasNext())
             {
                URLParameter next = iter.next();
                parameterMap.put(next.getName(), next.getValue());
             }
          }
          
          return parameterMap;
    }

    private URLSegmentBuilder getProductURLBuilder()
    {
       return URLSegmentBuilder.forObjectType("Product");
    }

    private URLSegmentBuilder getContentURLBuilder()
    {
       return URLSegmentBuilder.forObjectType("Content");
    }

    /**
     * Collects path elements in insertion order and query parameters keyed by name, then assembles
     * them in getURL. Because the query parameters are kept in a HashMap, a repeated key keeps its
     * last value and the output order is not the insertion order.
     */
    private class StorefrontURLBuilder 
    {
        private final HashMap<String, String> queryParameter;
        private final ArrayList<String>       pathElements;
        private final String                  protocol;
        private       String                  host;
        private final int                     port;
        private final String                  siteName;

        private StorefrontURLBuilder(String protocol, String host, int port, String domainName)
        {
            this.protocol       = protocol;
            this.host           = host;
            this.port           = port;
            // Strips the site affixes, so "Sites-Foo-Site" becomes "Foo"; a name without them is
            // unchanged.
            this.siteName       = StringUtils.removeEnd(StringUtils.removeStart(domainName, "Sites-"), "-Site");
            this.queryParameter = new HashMap<String, String>();
            this.pathElements   = new ArrayList<String>();
        }

        private String getURL(boolean trailingSlash)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(protocol);
            builder.append("://");
            builder.append(host);
            if (!("http".equals(protocol) && 80 == port || "https".equals(protocol) && 443 == port))
            {
                builder.append(':');
                builder.append(port);
            }

            RequestMgrImpl.getInstance().getRequest().getServletRequest().getPathInfo();
            
            // if dralelor.net
            if (StringUtils.endsWithIgnoreCase(host, ".dralelor.net")
                    || StringUtils.equalsIgnoreCase(host, "localhost"))
            {
                // For hosts with the checked domain suffix or localhost, the site is prefixed into
                // the path, e.g. "/s/Foo" for "Sites-Foo-Site".
                builder.append("/");
                builder.append("s");
                builder.append("/");
                builder.append(siteName);
            }

            // Each element is preceded by "/", and elements are appended as given without
            // encoding. The locale element, when present, comes before the mapped segment.
            for (String pathElement : pathElements)
            {
                builder.append("/");
                builder.append(pathElement);
            }

            if (trailingSlash)
            {
                builder.append("/");
            }

            if (!queryParameter.isEmpty())
            {
                builder.append("?");
                // Keys and values were already encoded in addQueryParameter, so {a=1, b=2} joins
                // to "a=1&b=2" in map order.
                Joiner.MapJoiner joiner = Joiner.on("&").withKeyValueSeparator("=");
                builder.append(joiner.join(queryParameter));
            }

            return builder.toString();
        }

        public void addPathElement(String pathElement)
        {
            pathElements.add(pathElement);
        }

        public void addQueryParameter(String key, String value)
        {
            // Blank keys or values are dropped silently, so empty parameters vanish from
            // storefront URLs. Putting the same key again replaces the earlier value.
            if(StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
                queryParameter.put(URLCoder.encode(key, false), URLCoder.encode(value, false));
            }
        }

        public void addQueryParameters(URLParameterSet params, String ... excludes)
        {
            if(params != null) {
                Iterator urlParameters = params.getURLParameters();
                while(urlParameters.hasNext()) {
                    URLParameter p = (URLParameter) urlParameters.next();
                    // Excluded names are compared exactly and case-sensitively, unlike the
                    // pipeline names above.
                    if(!Arrays.asList(excludes).contains(p.getName())) {
                        addQueryParameter(p.getName(), p.getValue());
                    }
                }
            }
        }

        public void setHost(String host)
        {
            // A blank host is ignored, so the host given to the constructor stays.
            if(StringUtils.isNotBlank(host))
            {
                this.host = host;
            }
        }
    }
}
