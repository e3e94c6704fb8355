package com.dralelor.beehive.foundation.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineCallState;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.core.internal.url.URLAction;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.DomainValidator;

/**
 * Utility class that creates URLs based on the current {@link Request}.
 */
@SuppressWarnings("PMD")
public class URLUtils {

    public static final String HTTP_PORT = String.valueOf(80);
    public static final String HTTPS_PORT = String.valueOf(443);

    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String SESSION_ID_MARKER = ";sid="; 
    public static final String STANDARD_PATH_PREFIX = "/on/dralelor";
    public static final String STANDARD_PATH = STANDARD_PATH_PREFIX + ".store";
    public static final String STANDARD_STATIC_PATH = STANDARD_PATH_PREFIX + ".static";
    public static final String STANDARD_SERVLET_PATH = STANDARD_PATH_PREFIX + ".servlet";

    public static final String CDN_HTTP_PREFIX_PROPERTY = "dralelor.cdn.HttpWebRoot"; 
    public static final String CDN_HTTPS_PREFIX_PROPERTY = "dralelor.cdn.HttpsWebRoot";   
    public static final String CDN_HTTP_PREFIX_SITE_PROPERTY = "dralelor.cdn.custom.HttpWebRoot.";
    public static final String CDN_HTTPS_PREFIX_SITE_PROPERTY = "dralelor.cdn.custom.HttpsWebRoot."; 
    public static final String IMAGE_SERVER_PROPERTY = "dralelor.imageServer"; 
    public static final String SECURE_IMAGE_SERVER_PROPERTY = "dralelor.secureImageServer"; 
    public static final String IMAGE_SERVER_SITE_PROPERTY = "dralelor.imageServer.custom."; 
    public static final String SECURE_IMAGE_SERVER_SITE_PROPERTY = "dralelor.secureImageServer.custom.";
    public static final String IMAGE_SERVER_MAPPING_PROPERTY =  "dralelor.imageServerMapping";
    
    
    public static final String SERVLET_PARAM_PREFIX = "parameter"; //$NON-NLS-1$

    private static final String MISSING_PARAMETER = "-";

    private static final String SLASH = "/";

    private static final String VERSIONTAG_PREFIX = "v";
    
    private static final String DRALELOR_NET_SUFFIX =".dralelor.net";
    /**
     * Builds the absolute server prefix. The prefix is used for static, content, and search-static.
     * <p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param protocol the protocol that should be used. Only (@value HTTP} and (@value HTTPS} are valid.
     * @return the CDN prefix if one is configured, otherwise the protocol, the host and the port for the request.
     */
    public static String buildAbsPrefix(Request req, String protocol)
    {
        return buildAbsPrefix(req, protocol, null);
    }

    /**
     * Builds the absolute server prefix. The prefix is used for static, content, and search-static.
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param protocol the protocol that should be used. Only (@value HTTP} and (@value HTTPS} are valid.
     * @param host the hostname that is used.
     * @return the absolute server prefix.
     */
    public static String buildAbsPrefix(Request req, String protocol, String host)
    {
        if (protocol == null)
        {
            protocol = getRequestProtocol(req);
        }
        // A configured CDN prefix replaces the whole prefix, so the host argument is ignored
        // whenever a CDN is set.
        String cdnPrefix = getCDNPrefix(req, protocol); 
        if ( cdnPrefix != null ) {
            return cdnPrefix; 
        }
        StringBuilder prefix = new StringBuilder(250);
        prefix.append(protocol);
        prefix.append("://");
        // A blank host argument, not just null, makes the host be resolved from the domain
        // settings, the request and the instance.
        prefix.append(StringUtils.isBlank(host) ? getHost(req, protocol) : host);
        // the port as absolute pipeline URLs carry it: left out when it is the protocol's standard port
        String port = getPort(req, protocol);
        if (!(HTTP.equals(protocol) && HTTP_PORT.equals(port) || HTTPS.equals(protocol) && HTTPS_PORT.equals(port)))
        {
            prefix.append(':').append(port);
        }
        return prefix.toString();
    }
    

    /**
     * Builds the absolute image server prefix. If no image server or image server mapping is configured, the CDN
     * prefix or the host of the request is used instead.
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param protocol the protocol that should be used. Only (@value HTTP} and (@value HTTPS} are valid.
     * @param external if true, no CDN prefix and no host is added when no image server is configured.
     * @return the absolute image prefix.
     */
    public static String buildAbsImagePrefix(Request req, String protocol, Boolean external) {
        StringBuilder prefix = new StringBuilder(250);
        if (protocol == null) {
            protocol = getRequestProtocol(req);
        }
        String srcHostName = getHost(req, protocol);
        String imageHostName = getImageHostNamePath(protocol, req);
        String imgSrvMapping = getImgSrvMapping();
        // The image server path is used only when both an image host and a mapping exist;
        // otherwise this falls back to the CDN prefix or the request host.
        if ((imageHostName == null) || (imgSrvMapping == null)) {
            String cdnPrefix = getCDNPrefix(req, protocol);
            if ((cdnPrefix != null) && (!external)) {
                 prefix.append(cdnPrefix);
             } else {
                 prefix.append(protocol);
                 prefix.append("://");
                 if (!external) {
                     prefix.append(srcHostName);
                 }
            }
        } else {
            prefix.append(protocol);
            prefix.append("://");
            prefix.append(imageHostName);
            prefix.append("/dw/image/v2/");
            prefix.append(imgSrvMapping);
        } 

        return prefix.toString();
    }
    /*
     * Webroot URLs
     */

    /**
     * Builds a relative URL to the shared web-root folder for the specified request.
     * <p>
     * <b>Example Result:</b> <br>
     * If successful, the returned URL could be
     * "/on/dralelor.static/Sites-MySite-Site/-/nl_NL/v72"
     * 
     * @param req Request, you only need to valid ID's top wrap into the URL
     * @return URL the url for accessing the webroot
     */
    public static URL webRoot(Request req)
    {
        return webRoot(req, MISSING_PARAMETER);
    }

    /**
     * Generates an URL pointing to the web-root folder, containing the specified sub-unit <br>
     * e.g. "/on/dralelor.static/Sites/shared/en_US/v234/movies"
     * 
     * @param req Request under which request you are rendering
     * @param unitName String name of the sub domain
     * @return URL relative path of a static file
     */
    public static URL webRoot(Request req, String unitName)
    {
        return webRoot(req, unitName, req.getLocale());
    }

    /**
     * Generates an URL pointing to the web-root folder, containing the specified sub-unit <br>
     * e.g. "/on/dralelor.static/Sites/shared/en_US/v234/movies"
     * 
     * @param req Request under which request you are rendering
     * @param unitName String
     * @param locale Locale use this locale
     * @return URL relative path of a static file
     */
    public static URL webRoot(Request req, String unitName, LocaleInformation locale)
    {
        return webRoot(req, null, unitName, locale);
    }

    private static URL webRoot(Request req, String protocol, String unitName, LocaleInformation locale)
    {
        // With a CDN the web root is absolute and starts with the CDN prefix; without one it is a
        // path relative to the current host.
        if (useCDN(req, protocol))
        {
            return new URL(buildAbsPrefix(req, protocol) + buildRelativeWebRoot(req, protocol, unitName, locale, false));
        }
        else 
        {
            return new URL(buildRelativeWebRoot(req, protocol, unitName, locale, false));
        }
    }

    private static String buildRelativeWebRoot(Request req, String protocol, String unitName, LocaleInformation locale, boolean noCacheID)
    {
        if (protocol == null)
        {
            protocol = getRequestProtocol(req);
        }
        String localeID = null;
        if (locale != null)
        {
            try
            {
                localeID = locale.getLocaleID();
            }
            catch (SystemException ex)
            {
                Logger.log(LogScope.DEBUG, "core", null, "core.Exception", ex);
            }
        }
        // A locale ID of "-" is treated like no locale, so the default locale of the LocaleMgr is
        // used instead.
        if (localeID == null || localeID.equals(MISSING_PARAMETER))
        {
            try
            {
                LocaleMgrImpl localeMgr = (LocaleMgrImpl) NamingMgr.getInstance().lookupManager("LocaleMgr");
                if (localeMgr != null)
                {
                    localeID = localeMgr.getDefaultLocale().getLocaleID();
                }
            }
            catch (Exception e)
            {
                Logger.log(LogScope.DEBUG, "core", null, "core.Exception", e);
            }
        }
        // If no locale can be found, "-" stands in the path so it keeps its segment count.
        if (localeID == null)
        {
            localeID = MISSING_PARAMETER;
        }

        // Example: domain "Sites-MySite-Site", unit "-", locale "nl_NL", cache ID "72" gives
        // "/on/dralelor.static/Sites-MySite-Site/-/nl_NL/v72".
        StringBuilder sb = new StringBuilder(250);
        sb.append(STANDARD_STATIC_PATH);
        sb.append("/");
        sb.append(getRequestDomainName(req));
        sb.append("/");
        sb.append(unitName);
        sb.append("/");
        sb.append(localeID);
        // With noCacheID the version segment is dropped, so the path ends with the locale.
        if(!noCacheID) {
            sb.append("/");
            sb.append(getVersionTag(getRequestDomainName(req)));
        }
        return sb.toString();
    }

    /**
     * Performs the same as {@link #webRoot(Request)} but always returns an absolute URL.
     * <p>
     * <b>Example Result:</b><br>
     * If successful, the returned URL could look like this:
     * "http://&lt;host&gt;/on/dralelor.static/Sites-MySite-Site/-/nl_NL/v72"
     * 
     * @param req Request the DW request that is used for referencing configurations like the domain.
     * @return URL absolute URL to the shared webFolder of the site.
     */
    public static URL absWebRoot(Request req)
    {
        return new URL(buildAbsWebRoot(req, getRequestProtocol(req), MISSING_PARAMETER));
    }

    /**
     * Performs the same as {@link #webRoot(Request, String)} but always returns an absolute URL.
     * 
     * @param req Request the DW request that is used for referencing configurations like the domain.
     * @param unitName String the unit that should be included.
     * @return URL absolute URL to the shared webFolder of the site.
     */
    public static URL absWebRoot(Request req, String unitName)
    {
        return new URL(buildAbsWebRoot(req, getRequestProtocol(req), unitName));
    }

    /*
     * Generates an absolute URL pointing to the web-root folder, containing the specified sub-unit e.g.
     * "http://<host>/on/dralelor.static/Sites/shared/en_US/v234"
     * 
     * @param req Request under which request you are rendering
     * @param protocol the protocol to use.
     * @param unitName String name of the sub domain
     * @return the absolute web-root path
     */
    private static String buildAbsWebRoot(Request req, String protocol, String unitName)
    {
        return buildAbsPrefix(req, protocol) + buildRelativeWebRoot(req, protocol, unitName, req.getLocale(), false);
    }
    
    /*
     * Generates an absolute URL pointing to the image web-root folder, containing the specified sub-unit e.g.
     * "http://<host>/dw/image/v2/<mapping>/on/dralelor.static/Sites/shared/en_US/v234"
     * 
     * @param req Request under which request you are rendering
     * @param protocol the protocol to use.
     * @param unitName String name of the sub domain
     * @return the absolute image web-root path
     */
    private static String buildAbsImageWebRoot(Request req, String protocol, String unitName) {
        if (protocol == null)
        {
            protocol = getRequestProtocol(req);
        }
        if (unitName == null) {
            unitName = MISSING_PARAMETER;
        }
        return buildAbsImagePrefix(req, protocol, false) + buildRelativeWebRoot(req, protocol, unitName, req.getLocale(), false);
    }
    

    /**
     * Performs the same as {@link #webRoot(Request)} but always returns an absolute URL that uses the HTTP protocol.
     * 
     * @param req Request the DW request that is used for referencing configurations like the domain.
     * @return URL absolute URL to the shared webFolder of the site using HTTP- protocol.
     */
    public static URL httpWebRoot(Request req)
    {
        return new URL(buildAbsWebRoot(req, HTTP, MISSING_PARAMETER));
    }

    /**
     * Performs the same as {@link #webRoot(Request, String)} but always returns an absolute URL that uses the HTTP
     * protocol.
     * 
     * @param req Request the DW request that is used for referencing configurations like the domain.
     * @param unitName String the unit that should be included.
     * @return URL absolute URL to the shared webFolder of the site using HTTP- protocol.
     */
    public static URL httpWebRoot(Request req, String unitName)
    {
        return new URL(buildAbsWebRoot(req, HTTP, unitName));
    }

    /**
     * Performs the same as {@link #webRoot(Request)} but always returns an URL that uses the HTTPS protocol.
     * <p>
     * This function is necessary to use when you need to build an HTTPS URLs.
     * 
     * @param req Request the DW request that is used for referencing configurations like the domain.
     * @return URL absolute URL to the shared webFolder of the site using HTTPS- protocol.
     */
    public static URL httpsWebRoot(Request req)
    {
        return new URL(buildAbsWebRoot(req, HTTPS, MISSING_PARAMETER));
    }

    /**
     * Performs the same as {@link #webRoot(Request, String)} but always returns an URL that uses the HTTPS protocol.
     * <p>
     * This function is necessary to use when you need to build an HTTPS URLs.
     * 
     * @param req Request the DW request that is used for referencing configurations like the domain.
     * @param unitName String the unit that should be included.
     * @return URL absolute URL to the shared webFolder of the site using HTTPS- protocol.
     */
    public static URL httpsWebRoot(Request req, String unitName)
    {
        return new URL(buildAbsWebRoot(req, HTTPS, unitName));
    }

    // ////////////////////////////////////////////////////////////////////////
    // Normal methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Generates a URL to a content folder, absolute only if a CDN is configured, e.g.
     * "/on/dralelor.static/Sites-MySite-Site/Special/en_US/v23/HotProducts.html"
     * 
     * @param req Request current Request
     * @param contentRef String domain separated content e.g. Special:HotProducts.html
     * @param locale LocaleInformation Locale object to be used
     * @return URL Relative URL for a site-shared resource from the current domain
     */
    public static URL content(Request req, String contentRef, LocaleInformation locale)
    {
       return content(req, null, locale, contentRef);
    }
    
    public static URL content(Request req, String protocol, LocaleInformation locale, String contentRef) {
        // With a CDN configured, content URLs are absolute and have their protocol and host
        // locked.
        if (useCDN(req, protocol))
        {
            return absContent(req, protocol, contentRef, locale);
        }
        else 
        {
            return new URL(buildRelativeContent(req, protocol, locale, contentRef, false));
        }
    }
    
    private static String buildRelativeContent(Request req, String protocol, LocaleInformation locale, String contentRef,boolean noCacheID)
    {
        String unitName;
        String path;

        // Only the first colon splits unit from path, so "A:b:c.html" gives unit "A" and path
        // "b:c.html"; with no colon the unit is "-".
        int colonIndex = contentRef.indexOf(':');
        if (colonIndex != -1)
        {
            unitName = contentRef.substring(0, colonIndex);
            path = contentRef.substring(colonIndex + 1);
        }
        else
        {
            unitName = MISSING_PARAMETER;
            path = contentRef;
        }

        // A leading slash on the path is kept as it is; otherwise one is added, so the two parts
        // are always joined by exactly one slash.
        if (path.startsWith(SLASH))
        {
            return buildRelativeWebRoot(req, protocol, unitName, locale, noCacheID) + path;
        }
        else
        {
            return buildRelativeWebRoot(req, protocol, unitName, locale, noCacheID) + SLASH + path;
        }
    }

    /**
     * Generates an absolute URL to a content folder e.g.
     * "http://&lt;host&gt;/on/dralelor.static/Sites-MySite-Site/Special/en_US/v23/HotProducts.html"
     * 
     * @param req Request current Request
     * @param contentRef String domain separated content e.g. Special:HotProducts.html
     * @return URL Absolute URL for a site-shared resource from the current domain
     */
    public static URL absContent(Request req, String contentRef)
    {
        return absContent(req, contentRef, null);
    }
  
    /**
     * Generates an absolute URL to a content folder using the passed locale e.g.
     * "http://&lt;host&gt;/on/dralelor.static/Sites-MySite-Site/Special/en_US/v23/HotProducts.html"
     * 
     * @param req Request current Request
     * @param contentRef String domain separated content e.g. Special:HotProducts.html
     * @param locale LocaleInformation Locale object to be used
     * @return URL Absolute URL for a site-shared resource from the current domain
     */ 
    public static URL absContent(Request req, String contentRef, LocaleInformation locale)
    {
        return absContent(req, null, contentRef, locale); 
    }

    private static URL absContent(Request req, String protocol, String contentRef, LocaleInformation locale) {
        // content path
        URL newURL = new URL(buildAbsPrefix(req, protocol) + buildRelativeContent(req, protocol, locale, contentRef, false));        
        String cdnPrefix = getCDNPrefix(req, protocol);
        // The protocol and host are locked only when the built URL really starts with the CDN
        // prefix, so the caller cannot rewrite them to another server.
        if ( cdnPrefix != null && newURL.toString().startsWith(cdnPrefix.toString()) ) {
            // keep protocol and host fixed when the URL is on the CDN
            newURL.setProtocolLocked();
            newURL.setHostnameLocked();
        }
        return newURL;
    }
    
    /**
     * Generate a non-secure image URL for sitemap images, using getHost(req, "http") as host.
     * 
     * @param req Request
     * @param contentRef image content reference
     * @param locale The locale informations
     * @return the URL for use within sitemaps
     */
    public static URL siteMapImageURL(Request req, String contentRef, LocaleInformation locale){
    	return siteMapImageURL(req, contentRef, getHost(req, "http"), locale);
    }
    
    public static URL siteMapImageURL(Request req, String contentRef, String host, LocaleInformation locale){
    	StringBuilder prefix = new StringBuilder(250);
    	prefix.append("http");
        prefix.append("://");      
        // Sitemap image URLs are always plain HTTP and carry no version segment, so they do not
        // change when the static cache ID changes.
        prefix.append(host == null ? getHost(req, "http") : host);
        return new URL(prefix.toString() + buildRelativeContent(req, "http", locale, contentRef, true));
    }
    
    /**
     * method for image transformations
     */
    public static URL absImageContent(Request req, String protocol, String contentRef, LocaleInformation locale, Map<String, Object> transform) {
        // Without transform parameters no image server URL is built; the protocol only chooses
        // among the HTTP, HTTPS and request-protocol content URLs.
        if (transform == null || transform.size() == 0) {
            if (HTTP.equals(protocol)) {
                return httpContent(req, contentRef, locale);
            } else if (HTTPS.equals(protocol)) {
                return httpsContent(req, contentRef, locale);
            } else {
                return absContent(req, contentRef, locale);
            }
        }
        // The relative part is built with a null protocol, so its locale and version lookup follow
        // the request protocol, not the one passed in.
        String path = buildAbsImagePrefix(req, protocol, false) + buildRelativeContent(req, null, locale, contentRef, false);
        path = new ImageURLBuilder(path, transform).buildURL();
        final URL newURL = new URL(path);
        // Transformed image URLs always have their protocol and host locked so they stay on the
        // image server or CDN.
        newURL.setProtocolLocked();
        newURL.setHostnameLocked();
        return newURL;
    }

    /**
     * Generates an absolute URL to a content folder using the HTTP protocol e.g.
     * "http://&lt;host&gt;/on/dralelor.static/Sites-MySite-Site/Special/en_US/v23/HotProducts.html"
     * 
     * @param req Request current Request
     * @param contentRef String domain separated content e.g. Special:HotProducts.html
     * @return URL Absolute URL for a site-shared resource from the current domain
     */
    public static URL httpContent(Request req, String contentRef)
    {
        return httpContent(req, contentRef, null);
    }

    /**
     * Generates an absolute URL to a content folder using the HTTP protocol and the passed locale e.g.
     * "http://&lt;host&gt;/on/dralelor.static/Sites-MySite-Site/Special/en_US/v23/HotProducts.html"
     * 
     * @param req Request current Request
     * @param contentRef String domain separated content e.g. Special:HotProducts.html
     * @param locale LocaleInformation Locale object to be used.
     * @return URL Absolute URL for a site-shared resource from the current domain
     */
    public static URL httpContent(Request req, String contentRef, LocaleInformation locale)
    {
        return absContent(req, HTTP, contentRef, locale);
    }

    /**
     * Generates an absolute URL to a content folder using the HTTPS protocol e.g.
     * "https://&lt;host&gt;/on/dralelor.static/Sites-MySite-Site/Special/en_US/v23/HotProducts.html"
     * 
     * @param req Request current Request
     * @param contentRef String domain separated content e.g. Special:HotProducts.html
     * @return URL Absolute URL for a site-shared resource from the current domain
     */
    public static URL httpsContent(Request req, String contentRef)
    {
        return httpsContent(req, contentRef, null);
    }

    /**
     * Generates an absolute URL to a content folder using the HTTPS protocol and the passed locale e.g.
     * "https://&lt;host&gt;/on/dralelor.static/Sites-MySite-Site/Special/en_US/v23/HotProducts.html"
     * 
     * @param req Request current Request
     * @param contentRef String domain separated content e.g. Special:HotProducts.html
     * @param locale LocaleInformation Locale object to be used
     * @return URL Absolute URL for a site-shared resource from the current domain
     */
    public static URL httpsContent(Request req, String contentRef, LocaleInformation locale)
    {
        return absContent(req, HTTPS, contentRef, locale);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Full pipeline generation methods.

    /**
     * builds an absolute URL for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `http://hostname:80/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param action action The URLAction to perform
     * @return URL the URL to the given action.
     */
    public static URL abs(Request req, URLAction action)
    {
        return abs(req, action, null);
    }

    /**
     * builds an absolute URL for a pipeline action, adding the specified action and parameters.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `http://hostname:80/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param action action The URLAction to perform
     * @param params the parameters that should be included
     * @return URL the URL to the given action and parameters.
     */
    public static URL abs(Request req, URLAction action, URLParameterSet params)
    {
        return abs(req, null, null, action, params);
    }

    /**
     * builds an absolute URL to a given host for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `http://hostname:80/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param protocol the request protocol ("http" or "https"). If null the request scheme is used. If there is none
     *            HTTP is used.
     * @param host the hostname that should be set to reference the instance or domain.
     * @param action The URLAction to perform
     * @param params the parameters that should be included
     * @return URL the URL to the given action and parameters.
     */
    public static URL abs(Request req, String protocol, String host, URLAction action, URLParameterSet params)
    {
        if(protocol == null)
        {
            protocol = getRequestProtocol(req);
        }
        // The request may carry no "_SCHEME"; HTTP is then the fallback.
        if (protocol == null)
        {
            protocol = HTTP;
        }

        return url(protocol, StringUtils.isBlank(host) ? getHost(req, protocol) : host, getPort(req, protocol), action, params);
    }

    /**
     * builds an absolute HTTP URL for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `http://hostname:80/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param action action The URLAction to perform
     * @return URL the URL to the given action with the HTTP server name.
     */
    public static URL http(Request req, URLAction action)
    {
        return http(req, action, null);
    }

    /**
     * builds an absolute HTTP URL for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `http://hostname:80/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param action action The URLAction to perform
     * @param params the parameters that should be included
     * @return URL the URL to the given action and parameters with HTTP as protocol prefix.
     */
    public static URL http(Request req, URLAction action, URLParameterSet params)
    {
        return http(req, null, action, params);
    }

    /**
     * builds an absolute HTTP URL to a given host for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `http://hostname:80/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param host the hostname that should be set to reference the instance or domain.
     * @param action The URLAction to perform
     * @param params the parameters that should be included
     * @return URL the URL to the given action and parameters with HTTP as protocol prefix.
     */
    public static URL http(Request req, String host, URLAction action, URLParameterSet params)
    {
        return abs(req, HTTP, host, action, params);
    }

    /**
     * builds an absolute HTTPS URL for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `https://hostname:443/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param action action The URLAction to perform
     * @return URL the URL to the given action with HTTPS as protocol prefix.
     */
    public static URL https(Request req, URLAction action)
    {
        return https(req, action, null);
    }

    /**
     * builds an absolute HTTPS URL for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `https://hostname:443/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param action action The URLAction to perform
     * @param params the parameters that should be included
     * @return URL the URL to the given action and parameters with HTTPS as protocol prefix.
     */
    public static URL https(Request req, URLAction action, URLParameterSet params)
    {
        return https(req, null, action, params);
    }

    /**
     * builds an absolute HTTPS URL to a given host for a pipeline action.
     * <p>
     * To reuse the current request protocol, please use {@link #url(Request, String, URLAction, URLParameterSet, boolean)}
     * or {@link #url(Request, URLAction, URLParameterSet)}.
     * </p>
     * <p>
     * The port will be included, such as in `https://hostname:443/path`.
     * </p>
     * 
     * @param req the DW request that is used for referencing configurations like the domain.
     * @param host the hostname that should be set to reference the instance or domain.
     * @param action The URLAction to perform
     * @param params the parameters that should be included
     * @return URL the URL to the given action and parameters with HTTPS as protocol prefix.
     */
    public static URL https(Request req, String host, URLAction action, URLParameterSet params)
    {
        return abs(req, HTTPS, host, action, params);
    }

    /**
     * toolbelt method to simplify URL creation.
     * 
     * @param protocol the protocol prefix
     * @param host the hostname
     * @param port the port
     * @param action the URLaction to perform
     * @param params the parameters to attach
     * @return the URL object with content
     */
    public static URL url(String protocol, String host, String port, URLAction action, URLParameterSet params)
    {
        return new URL(protocol, host, port, action, params);
    }

    /*
     * Internal URL method
     */

    /**
     * Generates a non-absolute URL to a pipeline representing the action and parameters you pass e.g.
     * "/on/dralelor.store/Sites-MySite-Site/default/Search-Show?q=Nikon"
     * 
     * @param req Request (passed in Request object you can use, the current Request)
     * @param action URLAction (passed in URLAction object defines the action to perform)
     * @param params URLParameterSet (passed in URLParameterSet object defines the parameters passed)
     * @return URL object with output URL
     */
    public static URL url(Request req, URLAction action, URLParameterSet params)
    {
        return url(req, null, action, params);
    }
    
    /**
     * Generates a non-absolute URL to a pipeline representing the action and parameters you pass e.g.
     * "/on/dralelor.store/Sites-MySite-Site/default/Search-Show?q=Nikon".
     * 
     * @param req Request (passed in Request object you can use, the current Request)
     * @param protocol the protocol, if null the request protocol is used
     * @param action URLAction (passed in URLAction object defines the action to perform)
     * @param params URLParameterSet (passed in URLParameterSet object defines the parameters passed)
     * @return URL object with output URL
     */
    public static URL url(Request req, String protocol, URLAction action, URLParameterSet params) {
        return url(req, protocol, action, params, true);
    }
    
    /**
     * Generates a URL to a pipeline representing the action and parameters you pass e.g.
     * "/on/dralelor.store/Sites-MySite-Site/default/Search-Show?q=Nikon".
     * 
     * @param req Request (passed in Request object you can use, the current Request)
     * @param protocol the protocol, if null the request protocol is used
     * @param action URLAction (passed in URLAction object defines the action to perform)
     * @param params URLParameterSet (passed in URLParameterSet object defines the parameters passed)
     * @param relative If <code>true</code> this will return a relative URL
     * @return URL object with output URL
     */
    public static URL url(Request req, String protocol, URLAction action, URLParameterSet params, boolean relative) 
    {
        protocol = protocol == null ? getRequestProtocol(req) : protocol; 
        // No port is passed, so this URL carries none; abs and the http/https methods pass 80 or
        // 443.
        final URL url = url(protocol, getHost(req, protocol), null, action, params);
        url.setRelative(relative);
        return url;
    }

    /**
     * Generates a URL object from the given string.
     * 
     * @param url the URL string
     * @return the generated URL object
     */
    public static URL url(String url)
    {
        return new URL(url);
    }

    /**
     * Returns the continue URL for the last stateless pipeline start node, using the request protocol.
     * 
     * @param req the current request
     * @return URL the continue URL, or null if no last stateless start node is known
     */
    public static URL continueURL(Request req)
    {
        return continueURL(req, null);
    }

    /**
     * Generate continue url for HTTP
     * 
     * @param req ServerRequest
     * @return URL object with content
     */
    public static URL httpContinue(Request req)
    {
        return continueURL(req, HTTP);
    }

    /**
     * Generate continue url for HTTPS
     * 
     * @param req ServerRequest
     * @return URL object with content
     */
    public static URL httpsContinue(Request req)
    {
        return continueURL(req, HTTPS);
    }

    /**
     * Internal continue url call
     * 
     * @param req ServerRequest
     * @param protocol String HTTP protocol to use
     * @return URL
     */
    private static URL continueURL(Request req, String protocol)
    {
        final PipelineDictionary pdict = req.getPipelineDictionary();
        protocol = protocol == null ? getRequestProtocol(req) : protocol; 
        
        // Once secure communication is required, or the current request is HTTPS, the continue URL
        // is forced to HTTPS, even when HTTP was asked for, and the requirement stays set on the
        // dictionary.
        if (pdict.getRequiresSecureCommunication() || HTTPS.equalsIgnoreCase(getRequestProtocol(req)))
        {
            protocol = HTTPS;
            pdict.setRequiresSecureCommunication(true);
        }

        final PipelineCallState callState = ((PipelineDictionaryImpl) req.getPipelineDictionary()).getCallState();

        // Both the last stateless pipeline and its start node must be known; otherwise an error is
        // logged and null is returned.
        if (callState.getLastStatelessPipeline() != null && callState.getLastStatelessStartNode() != null)
        {
            // The action name is the pipeline and start node joined by a dash, for example
            // "Cart-Show".
            final URLPipelineAction action = new URLPipelineAction(callState.getLastStatelessPipeline() + "-" + callState.getLastStatelessStartNode());
            action.setContinueURL(true);
            return url(protocol, getHost(req, protocol), getPort(req, protocol), action, null);
        }
        else
        {
            Logger.log(LogScope.ERROR, "core", null, "Internal error. ContinueURL() used, but no last stateless start node known.");
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Static Convenience Methods

    /**
     * Generates an URL to the passed relative path within the specified web static folder <br>
     * e.g. "/on/dralelor.static/Sites/myfolder/de_DE/v257/myfile.jpg"
     * 
     * @param req Request request
     * @param unitName String subdomain/unit name
     * @param relPath String Relative Path within the content's folder
     * @return URL pointing to content location
     */
    public static URL staticURL(Request req, String unitName, String relPath)
    {
        // A null unit becomes "-", the same shared unit used by the webRoot overloads without a
        // unit.
        if (unitName == null)
        {
            unitName = MISSING_PARAMETER;
        }
        final URL url = webRoot(req, unitName);
        url.append(relPath);
        return url;
    }

    /**
     * Generates an absolute HTTP URL to the passed relative path within the web static folder <br>
     * e.g. "http://&lt;host&gt;/on/dralelor.static/Sites/.../-/de_DE/v257/myfile.jpg"
     * 
     * @param req Request (Request that is used to build this URL)
     * @param unitName String name of the repository
     * @param relPath String (Relative Path within the unit's folder)
     * @return URL pointing to file located through this relative path
     */
    public static URL httpStatic(Request req, String unitName, String relPath)
    {
        if (unitName == null)
        {
            unitName = MISSING_PARAMETER;
        }
        final URL url = httpWebRoot(req, unitName);
        url.append(relPath);
        return url;
    }

    /**
     * Generates an absolute HTTPS URL to the passed relative path within the web static folder <br>
     * e.g. "https://&lt;host&gt;/on/dralelor.static/Sites/.../-/de_DE/v257/myfile.jpg"
     * 
     * @param req Request (Request that is used to build this URL)
     * @param unitName String name of the repository
     * @param relPath String (Relative Path within the unit's folder)
     * @return URL pointing to file located through this relative path
     */
    public static URL httpsStatic(Request req, String unitName, String relPath)
    {
        if (unitName == null)
        {
            unitName = MISSING_PARAMETER;
        }
        final URL url = httpsWebRoot(req, unitName);
        url.append(relPath);
        return url;
    }

    /**
     * Generates an absolute URL to the passed relative path within the web static folder <br>
     * e.g. "http://&lt;host&gt;/on/dralelor.static/Sites/.../-/de_DE/v257/myfile.jpg"
     * 
     * @param req Request (Request that is used to build this URL)
     * @param unitName String name of the repository
     * @param relPath String (Relative Path within the unit's folder)
     * @return URL pointing to file located through this relative path
     */
    public static URL absStatic(Request req, String unitName, String relPath)
    {
        if (unitName == null)
        {
            unitName = MISSING_PARAMETER;
        }
        final URL url = absWebRoot(req, unitName);
        url.append(relPath);
        return url;
    }

    /**
     * Generates an absolute URL to the passed relative path within the image web static folder <br>
     * e.g. "http://&lt;host&gt;/dw/image/v2/&lt;mapping&gt;/on/dralelor.static/Sites/.../-/de_DE/v257/myfile.jpg"
     * 
     * @param req Request (Request that is used to build this URL)
     * @param protocol String 
     * @param unitName String name of the repository
     * @param relPath String (Relative Path within the unit's folder)
     * @param transform the image transformation parameters
     * @return URL pointing to file located through this relative path
     */
    public static URL absImage(Request req, String protocol, String unitName, String relPath, Map<String, Object> transform)
    {
        if (transform == null || transform.size() == 0) {
            if (HTTP.equals(protocol)) {
                return httpStatic(req, unitName, relPath);
            } else if (HTTPS.equals(protocol)) {
                return httpsStatic(req, unitName, relPath);
            } else {
                return absStatic(req, unitName, relPath);
            }
        }

        // The unit and locale path is added after the image prefix, so the image server gets the
        // same static path as a non-image URL.
        String path = buildAbsImageWebRoot(req, protocol, unitName);
        // Exactly one slash joins the web root and relPath; relPath must not be null here.
        if (relPath.startsWith(SLASH))
        {
            path = path + relPath;
        }
        else
        {
            path = path + '/' + relPath;
        }
    
        path = new ImageURLBuilder(path, transform).buildURL();
        final URL newURL = new URL(path);
        newURL.setProtocolLocked();
        newURL.setHostnameLocked();
    
        return newURL;
    }
    
    // ////////////////////////////////////////////////////////////////////////
    // Utils
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Returns the value for "_SCHEME" from the request's object mapping.
     * 
     * @param req the request that contains the mapping
     * @return the request scheme
     */
    public static String getRequestProtocol(Request req)
    {
        return (String) req.getObject("_SCHEME");
    }

    /**
     * Returns the port of absolute URLs: for the protocol of the request the port the client reached the front web
     * server on (request "_SERVER_PORT", from the host it names), else the protocol's standard port (any protocol
     * other than exactly "http" gets 443).
     * 
     * @param req the request
     * @param protocol the protocol of the URL
     * @return the port
     */
    private static String getPort(Request req, String protocol)
    {
        String port = (String) req.getObject("_SERVER_PORT");
        if (protocol.equals(getRequestProtocol(req)) && StringUtils.isNumeric(port) && !StringUtils.isBlank(port))
        {
            return port;
        }
        return protocol.equals(HTTP) ? HTTP_PORT : HTTPS_PORT;
    }

    /**
     * Returns the value for "_HOST" from the request's object mapping.
     * 
     * @param req the request that contains the mapping
     * @return String the request host
     */
    public static String getRequestHost(Request req)
    {
        return (String) req.getObject("_HOST");
    }

    /**
     * Returns a non-referrer preferred host for the given domain by checking domain-specific settings and
     * falling back to the instance host name.
     * 
     * @param domainName the domainName
     * @param protocol the HTTP protocol (HTTP or HTTPS) to check
     * @return the host part of URLs for the request domain
     */
    public static String getSiteHost(String domainName, String protocol)
    {
        String host = getHostPreference(protocol, domainName);
        if (StringUtils.isBlank(host))
        {
            // Use instance host name..
            host = ServerEnvironment.getInstance().getInstanceHostName();
        }
        return host;
    }

    /**
     * Returns a non-referrer preferred host for the domain of this request by checking domain-specific settings and
     * falling back to the instance host name.
     * 
     * @param protocol the HTTP protocol (HTTP or HTTPS) to check
     * @param req the Request
     * @return the host part of URLs for the request domain
     */
    public static String getSiteHost(Request req, String protocol)
    {
        return getSiteHost(getRequestDomainName(req), protocol);
    }

    /**
     * Returns the host for the domain of this request. The domain-specific host for the protocol is preferred, then
     * the request host, then the instance host name.
     * 
     * @param req request
     * @param protocol the required protocol
     * @return the host part of URLs for the request domain, using the appropriate protocol.
     */
    public static String getHost(Request req, String protocol)
    {
        if (protocol == null)
        {
            protocol = getRequestProtocol(req);
        }

        // Order of preference: the domain's host for the protocol, then the request "_HOST", then
        // the instance host name.
        String host = getHostPreference(protocol, getRequestDomainName(req));

        // If the domain has no host defined for the protocol fall back to request host
        if (StringUtils.isBlank(host))
        {
            host = getRequestHost(req);
        }

        if (StringUtils.isBlank(host))
        {
            // Use instance host name..
            host = ServerEnvironment.getInstance().getInstanceHostName();
        }
        return host;
    }

    /**
     * Returns a referrer preferred host for the domain of this request. The request host is used if present,
     * otherwise getSiteHost is used (using the required protocol).
     * 
     * @param req the request.
     * @param protocol the required protocol
     * @return the host part of URLs for the request domain, using the appropriate protocol.
     */
    public static String getHostReferrerPreferred(Request req, String protocol)
    {
        if (protocol == null)
        {
            protocol = getRequestProtocol(req);
        }
        // Unlike getHost, the host the client used comes first, and the domain settings only when
        // it is blank.
        String host = getRequestHost(req);
        if (StringUtils.isBlank(host))
        {
            host = getSiteHost(req, protocol);
        }
        return host;
    }

    private static String getRequestDomainName(Request req)
    {
        return (String) req.getObject("DomainName");
    }

    private static String getHostPreference(String protocol, String domainName)
    {
        // With no protocol or domain name there is no host preference, and callers fall back to
        // the request or instance host.
        if (protocol == null || domainName == null)
        {
            return null;
        }

        final Domain domain = ((DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr")).getDomainByName(domainName);

        if (null == domain)
        {
            return null;
        }

        // Any protocol other than "http", ignoring case, takes the domain's HTTPS host.
        return (HTTP.equalsIgnoreCase(protocol) ? domain.getHttpHost() : domain.getHttpsHost());
    }

    /**
     * Returns the version tag (prefix and cache ID) for the given domain.
     * 
     * @param domainName the domainName
     * @return String the version tag from the cache for the given domain, if not return the prefix
     */
    private static String getVersionTag(String domainName)
    {
        // Without a domain name on the request the tag is just "v", with no cache ID.
        if (domainName == null)
        {
            return VERSIONTAG_PREFIX;
        }

        // A domain name that getDomainByName does not resolve to a domain leads to a
        // NullPointerException on the next line.
        final Domain domain = ((DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr")).getDomainByName(domainName);
        final String id = LegacyUtils.safeGet(domain.getStaticContentCacheID());
        return VERSIONTAG_PREFIX + id;
    }

    /**
     * Checks whether a CDN prefix is configured for the given protocol.
     * 
     * @param req the request.
     * @param protocol the protocol that should be checked (HTTP or HTTPS). If null, the request protocol will be used.
     * @return boolean true if a CDN prefix is configured, false otherwise.
     */
    public static boolean useCDN(Request req, String protocol)
    {
        // useCDN is true exactly when getCDNPrefix returns a non-null, non-blank prefix for the
        // resolved protocol.
        if ( protocol == null ) {
            protocol = getRequestProtocol(req);
        }
        
        if ( getCDNPrefix(req, protocol) != null ) {
            return true;
        } else {
            return false;             
        }  
    }
    
    /**
     * Read the CDN prefix from server environment, if it is defined and valid return it
     * there is some logic relative to specific configuration per site requiring to read it from
     * the request
     */
    public static String getCDNPrefix(Request req, String protocol) {
        String cdnPrefix = null; 
        if ( protocol == null ) {
            protocol = getRequestProtocol(req);
        }
        
        // A null protocol with no "_SCHEME" on the request throws here; any value other than
        // "http", ignoring case, takes the HTTPS properties.
        boolean http = protocol.equalsIgnoreCase(HTTP);
        String siteName = req.getSession().getDomain().getDomainName();
        
        if (http)
        {
            cdnPrefix  = ServerEnvironment.getInstance().getProperty(CDN_HTTP_PREFIX_PROPERTY);
            String value = ServerEnvironment.getInstance().getProperty(CDN_HTTP_PREFIX_SITE_PROPERTY + siteName);
            // A site property of "disable", ignoring case, switches the CDN off for this site even
            // when a global prefix is set; an empty site value keeps the global prefix.
            if("disable".equalsIgnoreCase(value))
            {
                cdnPrefix = null;
            }
            else if (value != null && !value.isEmpty())
            {
                cdnPrefix = value;
            }
        }
        else
        {
            cdnPrefix = ServerEnvironment.getInstance().getProperty(CDN_HTTPS_PREFIX_PROPERTY);
            String value = ServerEnvironment.getInstance().getProperty(CDN_HTTPS_PREFIX_SITE_PROPERTY + siteName);
            if("disable".equalsIgnoreCase(value))
            {
                cdnPrefix = null;
            }
            else if (value != null && !value.isEmpty())
            {
                cdnPrefix = value;
            }
        }
        // A prefix made only of whitespace counts as unset, so useCDN and buildAbsPrefix fall back
        // to protocol and host.
        if (null != cdnPrefix){
        cdnPrefix = cdnPrefix.trim();
        if ( cdnPrefix.isEmpty() ) {
            cdnPrefix = null;
        }  
        
        }
        
        return cdnPrefix;
     }
      
    
    /**
     * Home.
     * 
     * @param protocol the protocol.
     * @return The {@link URL} pointing to Home - Show.
     */
    public static URL home(String protocol)
    {
        return home(protocol, null);
    }

    /**
     * Home.
     * 
     * @param protocol the protocol.
     * @param host the host.
     * @return The {@link URL} pointing to Home - Show.
     */
    public static URL home(String protocol, String host)
    {
        Domain domain = DomainProvider.getInstance().getSiteDomain();

        Request req = RequestMgrImpl.getInstance().getRequest();

        String[] aliases = domain.getDomainAliasNames();

        String hostName = host == null ? getRequestHost(req) : host;

        // A protocol other than http or https, ignoring case, is replaced by the request protocol.
        if (protocol == null || !(protocol.equalsIgnoreCase(HTTP) || protocol.equalsIgnoreCase(HTTPS)))
        {
            protocol = getRequestProtocol(req);
        }

        if (aliases != null && aliases.length > 0)
        {
            for (int i = 0; i < aliases.length; i++)
            {
                // When the request host is a domain alias, the URL is just protocol and host,
                // marked alias based, with no Home-Show pipeline path.
                if (aliases[i].equals(hostName))
                {
                    StringBuilder prefix = new StringBuilder(250);
                    prefix.append(protocol);
                    prefix.append("://");
                    prefix.append(getHost(req, protocol));

                    URL url = new URL(prefix.toString());        
                    url.setAliasBased();
                    return url;
                }
            }
        }
        
        // The fallback is an absolute URL to Home-Show, since relative is false.
        return url(req, protocol, new URLPipelineAction("Home-Show"), null, false);
    }


    /**
     * Tests if the URL is a Dralelor URL. The test is performed by comparing the host and path information to the
     * expected host and path based on the specified request domain.
     * 
     * @param url the URL to test.
     * @param requestDomain the request domain the host should matches the hosts associated with this domain.
     * @return {@code true} if the URL matches the host for the specified request domain, otherwise {@code false}.
     */
    public static boolean isDralelorURL(java.net.URL url, Domain requestDomain)
    {
        // When the URL contains /on/dralelor this equals an application URL to a Dralelor application
        if (StringUtils.contains(url.getPath(), STANDARD_PATH_PREFIX))
        {
            return true;
        }
        // Otherwise, we check if the host explicitly defined (static caching or https host)
        String host = getHostPreference(url.getProtocol(), requestDomain.getDomainName());
        // if the host is not defined, check if it is an alias
        if (StringUtils.isBlank(host)  && (requestDomain.hasDomainAlias(url.getHost()))) 
        {
            return true;
        }
        
        if (StringUtils.isBlank(host) )
        {
            // Use instance host name..
            host = ServerEnvironment.getInstance().getInstanceHostName();
        }
        // The host comparison is case sensitive.
        return StringUtils.equals(host, url.getHost());
    }
    
    /**
     * Builds a shared session redirect URL on the request host that forwards to the given target server.
     * 
     * @param target the target which the redirection goes to. This should be a server/host name.
     * @param url  the url on the target server for redirection or <code>null</code>. If <code>url == null</code> the root of the target host is used.
     * @param secure is the new url in HTTPS scheme or not.
     * @return URL the redirect URL, or null if the target is blank or not a valid domain.
     */
    public static URL sessionRedirect(String target, URL url, boolean secure) {
        if (StringUtils.isBlank(target))
            return null;
        Domain domain = DomainProvider.getInstance().getSiteDomain();
        Request req = RequestMgrImpl.getInstance().getRequest();
        String requestHost = getRequestHost(req);
        // The same host, ignoring case, needs no redirect; the given URL, or home when it is null,
        // is returned unchanged.
        if (StringUtils.equalsIgnoreCase(target, requestHost)){
            //same host name case, do not use cross server redirect
            return url == null ? home(null) : url;
        }
        // Targets that are not valid domain names, for example IP addresses or names with a port,
        // give null.
        if (DomainValidator.getInstance().isValid(target) == false) {
            return null;
        }
        
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(secure ? "https" : "http");
        stringBuilder.append("://");
        stringBuilder.append(requestHost);
        stringBuilder.append("/s/");
        stringBuilder.append(domain.getDisplayName());
        stringBuilder.append("/dw/shared_session_redirect");
        stringBuilder.append("?url=");   //url parameter name
        StringBuilder urlParameterBuilder = new StringBuilder();
        if (url != null){
            if(url.isRelative()){
                // A relative url is made absolute on the target host, using the scheme of the
                // incoming servlet request, not the secure flag.
                urlParameterBuilder.append(req.getServletRequest().isSecure() ? HTTPS : HTTP);
                urlParameterBuilder.append("://");
                urlParameterBuilder.append(target);
                urlParameterBuilder.append(url.toString());
            } else {
                // Every occurrence of the request host in an absolute url is replaced with the
                // target, not just the host part.
                urlParameterBuilder.append(url.toString().replace(requestHost, target));
            }
        } else {
            urlParameterBuilder.append(req.getServletRequest().isSecure() ? HTTPS : HTTP);
            urlParameterBuilder.append("://");
            urlParameterBuilder.append(target);
        }
        try {
            // The target URL is sent form-encoded as the single "url" query parameter; if encoding
            // fails, the redirect URL ends with an empty "url=".
            stringBuilder.append(URLEncoder.encode(urlParameterBuilder.toString(), "UTF-8"));
        } catch(UnsupportedEncodingException e){
            Logger.log(LogScope.DEBUG, "core", null, "core.Exception", e);
        }
        return new URL(stringBuilder.toString());
    }
     
    
    /**
     * get the Image Host Name from the property image server
     * even if CDN is configured;
     * 
     * @return the Image Host name, null if no image server has been defined or it is disabled
     */
    private static String getImageHostNamePath(String protocol, Request req) {
        String imageHost = null;
        boolean http = protocol.equalsIgnoreCase(HTTP);

        String siteName = req.getSession().getDomain().getDomainName();
        // For HTTPS the secure image server is tried first; "disable" on the secure site property
        // returns null at once, without trying the HTTP server.
        if (!http) {
            imageHost = ServerEnvironment.getInstance().getProperty(SECURE_IMAGE_SERVER_PROPERTY);
            String value = ServerEnvironment.getInstance().getProperty(SECURE_IMAGE_SERVER_SITE_PROPERTY + siteName);
            if ("disable".equalsIgnoreCase(value)) {
                return null;
            } else if (value != null && !value.isEmpty()) {
                imageHost = value;
            }
        }
        // HTTP requests, and HTTPS requests with no secure image host, use the plain image server
        // properties, where "disable" also yields null.
        if (imageHost == null) { // fallback on http image server
            imageHost = ServerEnvironment.getInstance().getProperty(IMAGE_SERVER_PROPERTY);
            String value = ServerEnvironment.getInstance().getProperty(IMAGE_SERVER_SITE_PROPERTY + siteName);
            if ("disable".equalsIgnoreCase(value)) {
                imageHost = null;
            } else if (value != null && !value.isEmpty()) {
                imageHost = value;
            }
        }
        // A host of only whitespace counts as unset, as with the CDN prefix.
        if (imageHost != null) {
            imageHost = imageHost.trim();
            if (imageHost.isEmpty()) {
                imageHost = null;
            }
        }
        return imageHost;
    }
    
    private static String getImgSrvMapping() {
    	String mapping = ServerEnvironment.getInstance().getProperty(IMAGE_SERVER_MAPPING_PROPERTY);
    	// Without an explicit mapping property, the "dralelor.jdbc.user" property of the ORM
    	// engine is used as the mapping segment.
    	if (mapping == null) {           
            mapping = ORMEngine.getInstance().getProperty("dralelor.jdbc.user");
        }
    	return mapping;
    }
    
    /** 
     * TODO double check the scope of the white list: nice to limit it to the current site's aliases, 
     * plus the ajax allowed control parameter but may accept 
     * too many disparities for performance
     * @param domainName
     * @return a set of lower-cased host names that allow redirect URLs to reference to these hosts, including all aliases (ports are not considered).
     */
    public static Set<String> getHostNameWhitelist(String domainName) {
        // Host names are lower-cased so that case-insensitive lookups against this set can match.
        final Set<String> aliasSet = new HashSet<String>();
        // process domain aliases
        DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
        Domain domain = domainMgr.getDomainByName(domainName);
        String[] aliases = (domain == null) ? null : domain.getDomainAliasNames();
        if (aliases != null) {
            for (String alias : aliases) {
                aliasSet.add(alias.toLowerCase());
            }
        }
        final String instanceHostName = ServerEnvironment.getInstance().getInstanceHostName();
        // Without an instance host name the whitelist cannot be built, so this throws rather than
        // return a partial set.
        if (instanceHostName == null) {
            // quite fatal for DW, but do a save sanity check
            throw new IllegalStateException("No instance host name configured.");
        } else {
            // process instance hostname
            final String lowercaseInstanceHostName = instanceHostName.toLowerCase();
            aliasSet.add(lowercaseInstanceHostName);
            // Both the dotted and the dash-separated form of the instance host are accepted.
            aliasSet.add(getDashSeparatedInstanceHostName(lowercaseInstanceHostName));
        }

        // supports developer instances in their local setup
        aliasSet.add( "localhost" );

        return aliasSet;
    }
    
    // instance names are separated with dots but a dash separated variant is also accepted
    static String getDashSeparatedInstanceHostName( String hostName ) {
        if ( hostName == null ) {
            return null;
        }
        // Example: "a.b.dralelor.net" becomes "a-b.dralelor.net"; a name with no dot before
        // the suffix, or without the suffix, is returned unchanged.
        if ( hostName.endsWith( DRALELOR_NET_SUFFIX ) ) {
            // from a dot separated prefix in front of .dralelor.net
            // to a dash separated one
            final String hostNamePrefix = hostName.substring( 0, hostName.indexOf( DRALELOR_NET_SUFFIX ) );
            if ( hostNamePrefix.indexOf( '.' ) > -1 ) {
                return hostNamePrefix.replace( '.', '-' ) + DRALELOR_NET_SUFFIX;
            }
        }    
        return hostName;
    }

    public static String buildPath(String basePath, String path)
    {

        // A null base, a null path or an empty path gives null, not the base path.
        if (basePath == null || path == null || path.length() <= 0)
        {
            return null;
        }
        else
        {
            // A query string is appended directly, for example "/p" and "?a=1" give "/p?a=1".
            if (path.charAt(0) == '?') // allow URLs like "?foo=bar"
            {
                // query string, do not add a slash
                return basePath + path;
            }

            // Exactly one slash joins the parts: "/p/" and "/x" give "/p/x", and "/p" and "x" give
            // "/p/x". An empty basePath throws here.
            if (path.charAt(0) == '/')
            {
                if (basePath.charAt(basePath.length() - 1) == '/')
                {
                    // remove the useless first slash
                    return basePath + path.substring(1);
                }
                else
                {
                    // simply concat
                    return basePath + path;
                }
            }
            else
            {
                if (basePath.charAt(basePath.length() - 1) == '/')
                {
                    // append part and not start with a slash
                    return basePath + path;
                }
                else
                {
                    // append part with missing slash
                    return basePath + '/' + path;
                }
            }
        }
    }
}
