package com.dralelor.beehive.foundation.util;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;
import com.dralelor.beehive.core.internal.pipeline.PipelineCallState;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.url.URLAction;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;

/**
 * The URLUtils class is a utility class for generating URLs within system pages.
 * URLUtils provides the following URLs:<br><br>
 * <code>URLUtils.webRoot</code>, <br>
 * <code>URLUtils.httpWebRoot</code>, <br>
 * <code>URLUtils.httpsWebRoot</code>, <br>
 * <code>URLUtils.absWebRoot</code>, <br>
 * <code>URLUtils.url</code>, <br>
 * <code>URLUtils.absStatic</code>, <br>
 * <code>URLUtils.abs</code>, <br>
 * <code>URLUtils.https</code> and <br>
 * <code>URLUtils.http</code>, <br>
 * <code>URLUtils.continueURL</code>, <br>
 * <code>URLUtils.content</code>, <br>
 * <code>URLUtils.abs</code>
 *
 * @see URL
 */
public class URLUtils {

	/**
	 * Used as the port whenever the protocol is exactly "http".
	 */
	public static final String HTTP_PORT = "80";

	/**
	 * Used for every protocol other than exactly "http".
	 */
	public static final String HTTPS_PORT = "443";

	public static final String HTTP = "http";

	public static final String HTTPS = "https";

	/**
	 * The URL session id placeholder.
	 */
	public static final String SESSION_ID_MARKER = ";sid=";

	/**
	 * The standard servlet access path.
	 */
	public static final String STANDARD_PATH = "/on/dralelor.store";

	/**
	 * The standard servlet for static assets access path.
	 */
	public static final String STANDARD_STATIC_PATH = "/on/dralelor.static";

	/**
	 * The standard servlet for dynamically generated content.
	 */
	public static final String STANDARD_SERVLET_PATH = "/on/dralelor.servlet";

	/**
	 * The property for the CDN settings.
	 * @see ServerEnvironment#getProperty(String)
	 */
	public static final String CDN_PREFIX_PROPERTY = "dralelor.cdn.HttpWebRoot";

	/** HTTP GET parameter prefix. */
	static final public String SERVLET_PARAM_PREFIX = "parameter";

	/**
	 * Placeholder for a missing unit or locale segment, such as "/<domain>/-/<locale>".
	 */
	private static final String MISSING_PARAMETER = "-";

	private static final String SLASH = "/";

	private static final String VERSIONTAG_PREFIX = "v";

	/**
	 * Creates the absolute part of the URL, including protocol and host.
	 *
	 * @param req
	 *            the request
	 * @param protocol
	 *            used to create the URL
	 * @return part of the URL
	 */
	private static String buildAbsPrefix(Request req, String protocol) {
		// Check if protocol was set
		if (protocol == null) {
			// A null protocol means "same as the request", taken from the "_SCHEME" request
			// object. The request must carry that object, because the comparison below calls a
			// method on the protocol.
			protocol = getRequestProtocol(req);
		}

		// check if CDN support has been configured
		String cdnPrefix = getCDNPrefix();
		// A configured CDN prefix replaces the whole scheme-and-host part, but only for plain
		// HTTP; HTTPS always falls through to the host-based prefix. The property value is
		// returned unchanged, so it must already hold the scheme and host, since no "://" is added
		// here.
		if (cdnPrefix != null && protocol.equalsIgnoreCase("http")) {
			return cdnPrefix;
		}

		StringBuilder prefix = new StringBuilder(250);
		prefix.append(protocol);
		prefix.append("://");
		prefix.append(getHost(req, protocol));

		return prefix.toString();
	}

	/**
	 * Creates a URL for the global webroot. The URL is similar to a
	 * relative URL as the result doesn't contain the server name. The request
	 * domain is automatically in the URL. The value "-" will be used for the
	 * unit.
	 *
	 * @param req
	 *            the request
	 * @return a URL to the webroot
	 */
	public static URL webRoot(Request req) {
		return webRoot(req, MISSING_PARAMETER);
	}

	/**
	 * Creates a URL for a module webroot. The URL is similar to a
	 * relative URL as the result doesn't contain the server name. The request
	 * domain is automatically in the URL.
	 *
	 * @param req
	 *            the request
	 * @param unitName
	 *            the unit name
	 * @return a URL to the webroot like /on/dralelor.static/domain/unit/locale
	 * @see #webRoot(Request, String, LocaleInformation)
	 */
	public static URL webRoot(Request req, String unitName) {
		// Uses the request's own locale; if that has no usable ID, the lead locale applies.
		return webRoot(req, unitName, req.getLocale());
	}

	/**
	 * Creates a URL for a module webroot. The URL is similar to a
	 * relative URL as the result doesn't contain the server name.
	 *
	 * @param req
	 *            the request
	 * @param unitName
	 *            the unit name
	 * @param locale
	 *            the locale used to build the local-specific URL. If this
	 *            is null then the lead locale is used.
	 * @return a URL to the webroot like /on/dralelor.static/domain/unit/locale
	 */
	public static URL webRoot(Request req, String unitName, LocaleInformation locale) {
		return webRoot(req, null, unitName, locale);
	}

	/**
	 * Shared by the public webRoot overloads. A null protocol means the request protocol, which
	 * decides whether the CDN applies.
	 */
	private static URL webRoot(Request req, String protocol, String unitName, LocaleInformation locale){
		// check if CDN support has been configured. If that's the case, then
		// only use HTTP URLs for the static content
		if (useCDN(req, protocol)) {
			// With a CDN, the web root becomes absolute so that static files load from the CDN
			// host. Otherwise it stays relative to whatever host served the page.
			return new URL(buildAbsPrefix(req, protocol) + buildRelativeWebRoot(req, protocol, unitName, locale));
		}

		// otherwise just create the relative web root
		return new URL(buildRelativeWebRoot(req, protocol, unitName, locale));
	}

	/**
	 * Builds /on/dralelor.static/<domain>/<unit>/<locale>/v<cacheID> without scheme or host. The
	 * protocol is resolved but not used in the path.
	 */
	private static String buildRelativeWebRoot(Request req, String protocol, String unitName, LocaleInformation locale) {
		// check if protocol was set, else determine the right one
		if (protocol == null) {
			protocol = getRequestProtocol(req);
		}

		// get locale id of specified locale
		String localeID = null;
		if (locale != null) {
			try {
				localeID = locale.getLocaleID();
			} catch (SystemException ex) {
				// if we get an exception there, we just log it and ignore it (we
				// have some fall back logic to resolve the locale).
				Logger.log(LogScope.DEBUG, "core", null, "core.Exception", ex);
			}
		}

		// determine locale id, if we don't got one yet.
		if (localeID == null || localeID.equals(MISSING_PARAMETER)) {
			try {
				// Lookup failures, including a failed cast, are only logged at debug level. The
				// code then moves on to the last fallback below.
				LocaleMgrImpl localeMgr = (LocaleMgrImpl) NamingMgr.getInstance().lookupManager("LocaleMgr");
				if (localeMgr != null) {
					localeID = localeMgr.getDefaultLocale().getLocaleID();
				}
			} catch (Exception ex) {
				Logger.log(LogScope.DEBUG, "core", null, "core.Exception", ex);
			}

		}

		// last fall back if all else goes wrong
		if (localeID == null) {
			// If neither the given locale nor the lead locale yields an ID, "-" keeps the path
			// segment count fixed.
			localeID = MISSING_PARAMETER;
		}

		StringBuilder sb = new StringBuilder(250);
		sb.append(STANDARD_STATIC_PATH); // '/on/dralelor.static'
		sb.append(SLASH); // '/'
		// The domain name comes from the "DomainName" request object. It is read again for the
		// version tag, so both must see the same value.
		sb.append(getRequestDomainName(req)); // domain name
		sb.append(SLASH); // '/'
		sb.append(unitName); // unit id reference
		sb.append(SLASH); // '/'
		sb.append(localeID); // locale
		sb.append(SLASH);
		// The last segment is "v" plus the domain's static content cache ID. A cache ID of 42
		// gives "/v42", so the URL changes whenever that ID changes.
		sb.append(getVersionTag(getRequestDomainName(req)));

		return sb.toString();
	}

	/**
	 * Creates a fully qualified absolute web root URL to the static resources.
	 * The absolute web root address consists of the protocol (http or https),
	 * the hostname, the static path and the request locale.
	 *
	 * @param req
	 *            the request
	 * @return a URL in the form http://&lt;hostname&gt;/static/&lt;domain&gt;/-/&lt;locale&gt;
	 */
	public static URL absWebRoot(Request req) {
		// Passing the request protocol explicitly gives the same result as passing null.
		return new URL(buildAbsWebRoot(req, getRequestProtocol(req), MISSING_PARAMETER));
	}

	/**
	 * Creates a fully qualified absolute web root URL to the static resources in a
	 * dedicates unit. The absolute web root address consists of the protocol
	 * (http or https), the hostname, the static path and the request locale.
	 *
	 * @param req
	 *            the request for which the URL is generated
	 * @param unitName
	 *            the unit in which the resource is located
	 * @return a URL in the form http://&lt;hostname&gt;/static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;
	 */
	public static URL absWebRoot(Request req, String unitName) {
		return new URL(buildAbsWebRoot(req, getRequestProtocol(req), unitName));
	}

	private static String buildAbsWebRoot(Request req, String protocol, String unitName) {
		// Always uses the request locale. The protocol decides both the CDN choice and the host.
		return buildAbsPrefix(req, protocol) + buildRelativeWebRoot(req, protocol, unitName, req.getLocale());
	}

	/**
	 * Creates a fully qualified absolute web root URL to the static resources
	 * using the HTTP protocol. All other http parameters like host, domain,
	 * location are derived from the request.
	 *
	 * @param req
	 *            the request
	 * @return a URL in the form http://&lt;hostname&gt;/static/&lt;domain&gt;/-/&lt;locale&gt;
	 */
	public static URL httpWebRoot(Request req) {
		// Fixed to HTTP, so a configured CDN prefix is used as the absolute part.
		return new URL(buildAbsWebRoot(req, HTTP, MISSING_PARAMETER));
	}

	/**
	 * Creates a fully qualified absolute web root URL to the static resources in a
	 * dedicates unit using the HTTP protocol. All other http parameters like host, domain,
	 * location are derived from the request.
	 *
	 * @param req
	 *            the request for which the URL is generated
	 * @param unitName
	 *            the unit in which the resource is located
	 * @return a URL in the form http://&lt;hostname&gt;/static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;
	 */
	public static URL httpWebRoot(Request req, String unitName) {
		return new URL(buildAbsWebRoot(req, HTTP, unitName));
	}

	/**
	 * Creates a fully qualified absolute web root URL to the static resources
	 * using the HTTPS protocol. All other http parameters like host, domain,
	 * location are derived from the request.
	 *
	 * @param req
	 *            the request
	 * @return a URL in the form https://&lt;hostname&gt;/static/&lt;domain&gt;/-/&lt;locale&gt;
	 */
	public static URL httpsWebRoot(Request req) {
		return new URL(buildAbsWebRoot(req, HTTPS, MISSING_PARAMETER));
	}

	/**
	 * Creates a fully qualified absolute web root URL to the static resources in a
	 * dedicates unit using the HTTPS protocol. All other http parameters like host, domain,
	 * location are derived from the request.
	 *
	 * @param req
	 *            the request for which the URL is generated
	 * @param unitName
	 *            the unit in which the resource is located
	 * @return a URL in the form https://&lt;hostname&gt;/static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;
	 */
	public static URL httpsWebRoot(Request req, String unitName) {
		return new URL(buildAbsWebRoot(req, HTTPS, unitName));
	}

	/**
	 * Creates a URL to a static resource. The URL is similar to a relative URL
	 * as the result doesn't contain the server name. The request's domain is
	 * automatically in the URL.
	 * The following examples illustrate the different ways to point to the
	 * content. Given is the module ID "myModule". Then the following values
	 * are allowed as contentRef:
	 * <br><br>images/mylogo.jpg, ./images/mylogo.jpg (inner module reference)
	 * <br>/myModule:images/mylogo.jpg (absolute to static)
	 * <br>/images/mylogo.jpg (absolute to its module)
	 * <br>another/module:images/mylogo.jpg (absolute to a desired module)
	 *
	 * @param req
	 *            the request
	 * @param contentRef
	 *            the relative path to the subdirectory containing the content
	 *            to point to
	 * @param locale
	 *            the locale information is optional. If not set, then it
	 *            will be determined by the request
	 * @return a URL to a specific folder in a unit of the current domain of the
	 *         request
	 */
	public static URL content(Request req, String contentRef, LocaleInformation locale) {
		// A null protocol lets the request protocol decide whether the CDN applies.
		return content(req, null, locale, contentRef);
	}

	public static URL content(Request req, String protocol, LocaleInformation locale, String contentRef){
		// check if CDN support has been configured. If that's the case, then
		// only use HTTP URLs for the static content
		if (useCDN(req, protocol)) {
			// With the CDN active the content URL is made absolute through absContent, so it
			// points at the CDN.
			return absContent(req, protocol, contentRef, locale);
		}

		return new URL(buildRelativeContent(req, protocol, locale, contentRef));
	}

	// builds the part of the relative content
	private static String buildRelativeContent(Request req, String protocol, LocaleInformation locale, String contentRef) {

		String unitName;
		String path;

		// Only the first colon splits the reference. "another/module:images/a.jpg" gives unit
		// "another/module" and path "images/a.jpg". Without a colon the unit is "-" and the whole
		// reference is the path.
		int colonIndex = contentRef.indexOf(':');
		if (colonIndex != -1) {
			unitName = contentRef.substring(0, colonIndex);
			path = contentRef.substring(colonIndex + 1);
		}
		else {
			unitName = MISSING_PARAMETER;
			path = contentRef;
		}

		// the web root part is build by the fully fledged web
		// root method
		if (path.startsWith(SLASH)) {
			return buildRelativeWebRoot(req, protocol, unitName, locale) + path;
		}
		else {
			return buildRelativeWebRoot(req, protocol, unitName, locale) + SLASH + path;
		}
	}

	/**
	 * Creates an absolute URL pointing to content in a unit.
	 * The following examples illustrate the different ways to point to the
	 * content. Given is the module ID "myModule". Then the following values
	 * are allowed as contentRef:
	 * <br><br>images/mylogo.jpg, ./images/mylogo.jpg (inner module reference)
	 * <br>/myModule:images/mylogo.jpg (absolute to static)
	 * <br>/images/mylogo.jpg (absolute to its module)
	 * <br>another/module:images/mylogo.jpg (absolute to a desired module)
	 *
	 *
	 * @param req
	 *            the request
	 * @param contentRef
	 *            the path to the file containing the content
	 * @return an absolute content URL like
	 *         https://&lt;hostname&gt;/on/dralelor.static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;/&lt;path&gt;
	 * @see #absContent(Request, String, LocaleInformation)
	 */
	public static URL absContent(Request req, String contentRef) {
		return absContent(req, contentRef, null);
	}

	/**
	 * Creates an absolute URL pointing to a unit's content for a specific
	 * locale.
	 * The following examples illustrate the different ways to point to the
	 * content. Given is the module ID "myModule". Then the following values
	 * are allowed as contentRef:
	 * <br><br>images/mylogo.jpg, ./images/mylogo.jpg (inner module reference)
	 * <br>/myModule:images/mylogo.jpg (absolute to static)
	 * <br>/images/mylogo.jpg (absolute to its module)
	 * <br>another/module:images/mylogo.jpg (absolute to a desired module)
	 *
	 * @param req
	 *            the request
	 * @param contentRef
	 *            the path to the subdirectory containing the content
	 * @param locale
	 *            the locale to use while building the URL
	 *
	 * @return an absolute content URL like
	 *         https://&lt;hostname&gt;/on/dralelor.static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;/&lt;path&gt;
	 */
	public static URL absContent(Request req, String contentRef, LocaleInformation locale) {
		return absContent(req, null, contentRef, locale);
	}

	private static URL absContent(Request req, String protocol, String contentRef, LocaleInformation locale){
		// The prefix and the path are built with the same protocol, so the CDN choice and the host
		// match.
		return new URL(buildAbsPrefix(req, protocol) + buildRelativeContent(req, protocol, locale, contentRef));
	}

	/**
	 * Creates an absolute URL pointing to a unit's content using the
	 * HTTP protocol. All other http parts like the host name, unit ID, etc, are
	 * derived from the request.
	 * The following examples illustrate the different ways to point to the
	 * content. Given is the module ID "myModule". Then the following values
	 * are allowed as contentRef:
	 * <br><br>images/mylogo.jpg, ./images/mylogo.jpg (inner module reference)
	 * <br>/myModule:images/mylogo.jpg (absolute to static)
	 * <br>/images/mylogo.jpg (absolute to its module)
	 * <br>another/module:images/mylogo.jpg (absolute to a desired module)
	 *
	 * @param req
	 *            the request
	 * @param contentRef
	 *            the path to the subdirectory containing the content
	 * @return an absolute content URL like
	 *         http://&lt;hostname&gt;/on/dralelor.static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;/&lt;path&gt;
	 */
	public static URL httpContent(Request req, String contentRef) {
		return httpContent(req, contentRef, null);
	}

	/**
	 * Creates an absolute URL pointing to a unit's content for a specific
	 * locale using the HTTP protocol. All other http parts like are derived
	 * from the request.
	 * The following examples illustrate the different ways to point to the
	 * content. Given is the module ID "myModule". Then the following values
	 * are allowed as contentRef:
	 * <br><br>images/mylogo.jpg, ./images/mylogo.jpg (inner module reference)
	 * <br>/myModule:images/mylogo.jpg (absolute to static)
	 * <br>/images/mylogo.jpg (absolute to its module)
	 * <br>another/module:images/mylogo.jpg (absolute to a desired module)
	 *
	 * @param req
	 *            the request
	 * @param contentRef
	 *            the path to the subdirectory containing the content
	 * @param locale
	 *            the locale to use while building the URL
	 *
	 * @return an absolute content URL like
	 *         http://&lt;hostname&gt;/on/dralelor.static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;/&lt;path&gt;
	 */
	public static URL httpContent(Request req, String contentRef, LocaleInformation locale){
		// With a CDN configured, the absolute part is the CDN prefix instead of the domain's
		// insecure host.
		return absContent(req, HTTP, contentRef, locale);
	}

	/**
	 * Creates an absolute URL pointing to a unit's content using the
	 * HTTPS protocol. All other http parts like the host name, unit ID, etc, are
	 * derived from the request.
	 * The following examples illustrate the different ways to point to the
	 * content. Given is the module ID "myModule". Then the following values
	 * are allowed as contentRef:
	 * <br><br>images/mylogo.jpg, ./images/mylogo.jpg (inner module reference)
	 * <br>/myModule:images/mylogo.jpg (absolute to static)
	 * <br>/images/mylogo.jpg (absolute to its module)
	 * <br>another/module:images/mylogo.jpg (absolute to a desired module)
	 *
	 * @param req
	 *            the request
	 * @param contentRef
	 *            the path to the subdirectory containing the content
	 * @return an absolute content URL like
	 *         <code>https://&lt;hostname&gt;/on/dralelor.static/&lt;domain&gt;/&lt;
	 *         unit&gt;/&lt;locale&gt;/&lt;path&gt;</code>
	 */
	public static URL httpsContent(Request req, String contentRef) {
		return httpsContent(req, contentRef, null);
	}

	/**
	 * Creates an absolute URL pointing to a unit's content for a specific
	 * locale using the HTTPS protocol. All other http parts like are derived
	 * from the request.
	 * The following examples illustrate the different ways to point to the
	 * content. Given is the module ID "myModule". Then the following values
	 * are allowed as contentRef:
	 * <br><br>images/mylogo.jpg, ./images/mylogo.jpg (inner module reference)
	 * <br>/myModule:images/mylogo.jpg (absolute to static)
	 * <br>/images/mylogo.jpg (absolute to its module)
	 * <br>another/module:images/mylogo.jpg (absolute to a desired module)
	 *
	 * @param req
	 *            the request
	 * @param contentRef
	 *            the path to the subdirectory containing the content
	 * @param locale
	 *            the locale to use while building the URL
	 *
	 * @return an absolute content URL like
	 *         https://&lt;hostname&gt;/on/dralelor.static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;/&lt;path&gt;
	 */
	public static URL httpsContent(Request req, String contentRef, LocaleInformation locale) {
		// HTTPS content never uses the CDN prefix.
		return absContent(req, HTTPS, contentRef, locale);
	}


	/**
	 * Creates a URL using the current domain and the same protocol
	 * used in the current request. The host is taken from the domain
	 * preferences or else from the "_HOST" property of the request.
	 *
	 * @param req
	 *            the request
	 * @param action
	 *            The action, if any. This value can be null.
	 * @return an absolute web reference for the specified action like
	 *         https://&lt;hostname&gt;/on/dralelor.store/&lt;domain&gt;/&lt;locale&gt;/&lt;action&gt;
	 */
	public static URL abs(Request req, URLAction action) {
		return abs(req, action, null);
	}

	/**
	 * Creates a URL using the current domain and the same protocol
	 * used in the current request. The host is taken from the domain
	 * preferences or else from the "_HOST" property of the request.
	 *
	 * @param req
	 *            the request
	 * @param action
	 *            The action, if any. This value can be null.
	 * @param params
	 *            The parameters. This parameter can be null.
	 * @return an absolute web reference for the specified action like
	 *         https://&lt;hostname&gt;/on/dralelor.store/&lt;domain&gt;/&lt;locale&gt;/&lt;action&gt;
	 */
	public static URL abs(Request req, URLAction action, URLParameterSet params) {
		// use the current protocol
		return abs(req, null, action, params);
	}

	/**
	 * A null protocol means the request protocol. The host is resolved for that protocol, so
	 * secure and insecure URLs can point at different hosts.
	 */
	public static URL abs(Request req, String protocol, URLAction action, URLParameterSet params){
		// check if protocol was set
		if (protocol == null) {
			protocol = getRequestProtocol(req);
		}

		// determine the corresponding port number
		String port = (protocol.equals(HTTP)) ? HTTP_PORT : HTTPS_PORT;

		// create the URL assuming the request's host name
		return url(protocol, getHost(req, protocol), port, action, params);
	}

	/**
	 * Creates a URL with the <code>http</code> protocol using the
	 * current domain (specified by the request)
	 *
	 * @param req
	 *            the request
	 * @param action
	 *            The action, if any. This value can be null.
	 * @return a web reference for the specified action in the current domain
	 *         with the protocol http like &lt;protocol&gt;://&lt;hostname&gt;/on/dralelor.store/&lt;domain&gt;/-/&lt;action&gt;
	 */
	public static URL http(Request req, URLAction action) {
		return http(req, action, null);
	}

	/**
	 * Creates a URL with the <code>http</code> protocol using the
	 * current domain (specified by the request)
	 *
	 * @param req
	 *            the request
	 * @param action
	 *            The action, if any. This value can be null.
	 * @param params
	 *            The parameters. This parameter can be null.
	 * @return a web reference for the specified action in the current domain
	 *         with the protocol http like &lt;protocol&gt;://&lt;hostname&gt;/on/dralelor.store/&lt;domain&gt;/-/&lt;action&gt;
	 */
	public static URL http(Request req, URLAction action, URLParameterSet params) {
		// create an absolute URL using the http protocol
		return abs(req, HTTP, action, params);
	}

	/**
	 * Creates a URL with the <code>https</code> protocol using the
	 * current domain (specified by the request).
	 *
	 * @param req
	 *            the request
	 * @param action
	 *            The action, if any. This value can be null.
	 * @return a web reference for the specified action in the current domain
	 *         with the protocol https like &lt;protocol&gt;://&lt;hostname&gt;/on/dralelor.store/&lt;domain&gt;/-/&lt;action&gt;
	 */
	public static URL https(Request req, URLAction action) {
		return https(req, action, null);
	}


	/**
	 * Creates a secure URL with the <code>https</code> protocol using the
	 * current domain (specified by the request).
	 *
	 * @param req
	 *            the request
	 * @param action
	 *            The action, if any. This value can be null.
	 * @param params
	 *            The parameters. This parameter can be null.
	 * @return a URL for the specified action in the current domain for the
	 *         protocol https like &lt;protocol&gt;://&lt;hostname&gt;/on/dralelor.store/&lt;domain&gt;/-/&lt;action&gt;
	 */
	public static URL https(Request req, URLAction action, URLParameterSet params) {
		// create an absolute URL using the https protocol
		return abs(req, HTTPS, action, params);
	}


	/**
	 * Creates an absolute web reference for the specified domain, action
	 * and parameters.
	 *
	 * @param protocol
	 *            the protocol to be used for the url
	 * @param host
	 *            the host to be used for the url
	 * @param port
	 *            the port to be used for the url
	 * @param action
	 *            The action, if any. This value can be null.
	 * @param params
	 *            The parameters. This parameter can be null.
	 * @return an absolute web reference for the specified action in the current
	 *         domain like &lt;protocol&gt;://&lt;hostname&gt;/on/dralelor.store/&lt;domain&gt;/-/&lt;action&gt;
	 */
	public static URL url(String protocol, String host, String port, URLAction action, URLParameterSet params)
	{
		// The port may be null, as in the relative url variant.
		return new URL(protocol, host, port, action, params);
	}

	/**
	 * Creates a relative web reference for the specified domain, action
	 * and parameters.
	 *
	 * @param req
	 *            the request
	 * @param action
	 *            The action, if any. This value can be null.
	 * @param params
	 *            The parameters. This parameter can be null.
	 * @return a relative web reference for the specified action in the current
	 *         domain like &lt;controller&gt;&lt;servlet_id&gt;/&lt;locale&gt;/&lt;action&gt;
	 */
	public static URL url(Request req, URLAction action, URLParameterSet params)
	{
		String protocol = getRequestProtocol(req);
		URL url =  url(protocol, getHost(req, protocol), null, action, params);
		// The host is still resolved and passed, but the URL is marked relative, and no port is
		// given.
		url.setRelative(true);
		return url;
	}

	/**
	 * Converts a url string starting with a slash to an absolute url given a request.
	 * Other url strings are returned unchanged.
	 *
	 * @param req
	 *            the request
	 * @param url
	 *            the URL that needs to be converted
	 * @return the URL in an absolute form like
	 *         https://&lt;hostname&gt;/on/dralelor.static/&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;/&lt;path&gt;
	 * @see #absStatic(Request, String, String)
	 */
	public static String url(Request req, String url) {
		String absUrl = url;
		// Only strings starting with "/" get the scheme and host (or CDN) prefix. Anything else,
		// such as an already absolute URL, is returned unchanged.
		if(absUrl.startsWith(SLASH)) {
			absUrl = buildAbsPrefix(req, null) + url;
		}
		return absUrl;
	}

	/**
	 * Creates the URL for reentering the system at the stateless pipeline node
	 * which was called last, and returning to the calling stateful flow.
	 * Pipeline call data from the request object will be preserved for the
	 * generated URL and be re-established when the system has processed the
	 * request for the stateless start node. The http protocol is used unless
	 * the request is secure or requires secure communication.
	 *
	 * @param req
	 *            the request
	 * @return the ContinueURL
	 */
	public static URL httpContinue(Request req) {
		return continueURL(req, "http");
	}

	/**
	 * Creates the URL for reentering the system at the stateless pipeline node
	 * which was called last, and returning to the calling stateful flow.
	 * Pipeline call data from the request object will be preserved for the
	 * generated URL and be re-established when the system has processed the
	 * request for the stateless start node. The https protocol is used.
	 *
	 * @param req
	 *            the request
	 * @return the ContinueURL
	 */
	public static URL httpsContinue(Request req) {
		return continueURL(req, "https");
	}

	/**
	 * Creates the URL for reentering the system at the stateless pipeline node
	 * which was called last, and returning to the calling stateful flow.
	 * Pipeline call data from the request object will be preserved for the
	 * generated URL and be re-established when the system has processed the
	 * request for the stateless start node.
	 * The created URL uses the same protocol as the request.
	 *
	 * @param req
	 *            the request
	 * @return the ContinueURL
	 */
	public static URL continueURL(Request req) {
		return continueURL(req, null);
	}

	/**
	 * Creates the URL for reentering the system at the stateless pipeline node
	 * which was called last, and returning to the calling stateful flow.
	 * Pipeline call data from the request object will be preserved for the
	 * generated URL and be re-established when the system has processed the
	 * request for the stateless start node.
	 * @param req the request
	 * @param protocol the protocol to be used for building the URL
	 *
	 * @return the ContinueURL
	 */
	private static URL continueURL(Request req, String protocol) {

		// get the pdict
		PipelineDictionary pdict = req.getPipelineDictionary();

		// set protocol
		if (protocol == null) {
			// determine protocol
			protocol = getRequestProtocol(req);

		}

		// if a param value was used call Request.setRequiresSecureCommunication(true)
		// or if this is a secure request, then use https for continue url.
		if (pdict.getRequiresSecureCommunication() || HTTPS.equalsIgnoreCase(getRequestProtocol(req))) {
			protocol = HTTPS;
			// The flag is set on the pipeline dictionary so that later URL building in the same
			// flow also stays secure.
			pdict.setRequiresSecureCommunication(true);
		}

		// get stateless flows information
		PipelineCallState callState = ((PipelineDictionaryImpl)req.getPipelineDictionary()).getCallState();
		// Without a recorded stateless pipeline and start node there is nothing to continue to.
		// The error is logged and null is returned, so callers must handle a null URL.
		if (callState.getLastStatelessPipeline() == null || callState.getLastStatelessStartNode() == null) {
			Logger.log(
				LogScope.ERROR,
				"core",
				null,
				"Internal error. ContinueURL() used, but no last stateless start node known.");
			return null;
		}

		// create continue url action
		URLPipelineAction action =
			new URLPipelineAction(callState.getLastStatelessPipeline() + "-" + callState.getLastStatelessStartNode());
		action.setContinueURL(true);
		// Port selection matches abs: only exact "http" gives 80.
		String port = (protocol.equals(HTTP)) ? HTTP_PORT : HTTPS_PORT;
		return url(protocol, getHost(req, protocol), port, action, null);
	}

	/**
	 * Creates a URL to a file relative to the webroot of the given unit,
	 * using the locale of the current request. The URL is similar to a
	 * relative URL as the result doesn't contain the server name.
	 *
	 * @param req
	 *            the request
	 * @param unitName
	 *            the unit name. If null, then it will use
	 *            "-".
	 * @param relPath
	 *            the relative path to the file
	 * @return a URL in the form /&lt;domain&gt;/&lt;unit&gt;/&lt;locale&gt;/&lt;path&gt;
	 * @see #absStatic(Request, String, String)
	 */
	public static URL staticURL(Request req, String unitName, String relPath) {
		// A null unit becomes "-", the same placeholder the unit-less overloads use.
		if (unitName == null) {
			unitName = MISSING_PARAMETER;
		}

		URL url = webRoot(req, unitName);
		// relPath is appended to the web root as given; no slash is inserted, so it must supply
		// its own leading separator.
		url.append(relPath);
		return url;
	}

	/**
	 * Creates an absolute URL for an arbitrary static URL of the specified path
	 * in the current domain. The HTTP protocol will be used. All other http
	 * parameters like host, domain, unit and locale are derived from the
	 * request.
	 *
	 * @param req
	 *            the request
	 * @param unitName
	 *            the unit name. If null, then it will use "-".
	 * @param relPath
	 *            the relative path to the file
	 * @return a URL in the form http://&lt;hostname&gt;/static/&lt;domain&gt;/&lt;unit&gt;/-/&lt;path&gt;
	 */
	public static URL httpStatic(Request req, String unitName, String relPath) {
		if (unitName == null) {
			unitName = MISSING_PARAMETER;
		}

		// Goes through httpWebRoot, so a configured CDN prefix replaces the host here.
		URL url = httpWebRoot(req, unitName);
		url.append(relPath);
		return url;
	}

	/**
	 * Creates an secure absolute URL for an arbitrary static URL of the specified path
	 * in the current domain. The HTTPS protocol will be used. All other http
	 * parameters like host, domain, unit and locale are derived from the
	 * request.
	 *
	 * @param req
	 *            the request
	 * @param unitName
	 *            the unit name. If null, then it will use "-".
	 * @param relPath
	 *            the relative path to the file
	 * @return a URL in the form
	 *         https://&lt;hostname&gt;/static/&lt;domain&gt;/&lt;unit&gt;/-/&lt;path&gt;
	 */
	public static URL httpsStatic(Request req, String unitName, String relPath) {
		if (unitName == null) {
			unitName = MISSING_PARAMETER;
		}

		// HTTPS never uses the CDN prefix, so this always uses the resolved secure host.
		URL url = httpsWebRoot(req, unitName);
		url.append(relPath);
		return url;
	}

	/**
	 * Creates the local absolute URL like &lt;protocol&gt;//&lt;host&gt;/static/&lt;unit&gt;&lt;/ref&gt;
	 *
	 * @param req
	 *            the request
	 * @param unitName
	 *            the unit name. If null, then it will use
	 *            "-".
	 * @param relPath
	 *            the relative path to the file
	 * @return an absolute URL in the form
	 *         &lt;protocol&gt;;//&lt;host&gt;/static/&lt;unit&gt;&lt;/ref&gt;
	 */
	public static URL absStatic(Request req, String unitName, String relPath) {
		if (unitName == null) {
			unitName = MISSING_PARAMETER;
		}

		// Uses the request protocol; the CDN applies only when that is plain HTTP.
		URL url = absWebRoot(req, unitName);
		url.append(relPath);
		return url;
	}


	// =========================== helper methods =============================

	/**
	 * Retrieves a host name to use for the URL.
	 */
	private static String getHost(Request req, String protocol) {
		// check if protocol was set
		if(protocol == null) {
			protocol = getRequestProtocol(req);
		}

		// Host resolution order: the domain preference for the protocol, then the "_HOST" request
		// object, then the server instance host name. Blank or whitespace-only values count as
		// missing at each step.
		String host = getHostPreference(protocol, getRequestDomainName(req));
		if ((host == null) || (host.trim().length() == 0)) {
			host = (String) req.getObject("_HOST");
		}
		if ((host == null) || (host.trim().length() == 0)) {
			host = ServerEnvironment.getInstance().getInstanceHostName();
		}
		return host;
	}


	/**
	 * Retrieves the request protocol from the "_SCHEME" object of the request.
	 */
	private static String getRequestProtocol(Request req) {
		// Null when the request has no "_SCHEME" object. Callers that compare the result without a
		// null check depend on it being set.
		String protocol = (String) req.getObject("_SCHEME");
		return protocol;
	}


	private static String getRequestDomainName(Request req) {
		// Used both for the path segment and for the domain and preference lookups.
		return (String) req.getObject("DomainName");
	}


	private static String getHostPreference(String protocol, String domainName) {
		// Only "http", in any case, reads "InsecureHost". Every other value, including null, reads
		// "SecureHost".
		return ("http".equalsIgnoreCase(protocol))
			? getPreference(domainName, "InsecureHost")
			: getPreference(domainName, "SecureHost");
	}

	private static String getVersionTag(String domainName){
		DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
		// No fallback here: the domain manager and the named domain must exist, since their
		// methods are called directly.
		Domain domain = domainMgr.getDomainByName(domainName);
		String id = domain.getStaticContentCacheID();
		return VERSIONTAG_PREFIX + id;
	}

	/**
	 * Returns <code>true</code> if content delivery via a CDN is available. This
	 * method uses the <code>getCDNPrefix()</code> method to check for the
	 * availability of a CDN.
	 *
	 * @param req
	 * 			the request
	 * @param protocol
	 * 			the protocol that should be used
	 * @return <code>true</code> if content delivery via CDN is available.
	 */
	public static boolean useCDN(Request req, String protocol) {
		// check if protocol was set
		if(protocol == null) {
			protocol = getRequestProtocol(req);
		}

		// This is the same condition buildAbsPrefix uses to return the CDN prefix, so callers can
		// predict whether a URL will be absolute.
		return getCDNPrefix() != null && protocol.equalsIgnoreCase("http");
	}

	/**
	 * Returns the CDN prefix if content delivery via a CDN is available, or
	 * null if this server instance hasn't a CDN configured.
	 * @return
	 *         the CDN prefix including the server if a CDN is available, or
	 *         null if this server instance hasn't a CDN configured.
	 */
	public static  String getCDNPrefix() {
		// Null means no CDN is configured. Any non-null value, even an empty one, switches plain
		// HTTP URLs to the CDN.
		return ServerEnvironment.getInstance().getProperty(CDN_PREFIX_PROPERTY);
	}

	private static String getPreference(String domainName, String prefName) {
		DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
		// The domain lookup sits outside the try block, so its failures propagate to the caller.
		Domain domain = domainMgr.getDomainByName(domainName);
		String host = null;
		try {
			PreferenceMgr mgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
			host = mgr.getStringPreference(prefName, domain);
		} catch (Exception ex) {
			Logger.log(LogScope.DEBUG, "core", null, "core.Exception", ex);
		}
		return host;
	}

}
