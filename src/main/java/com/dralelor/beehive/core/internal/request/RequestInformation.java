package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.foundation.util.URLUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Class to hold information about the HTTP request. This class is optimized for performance and has to make
 * assumptions about the information in the URL.
 * 
 */
public class RequestInformation
{
    /**
     * Placeholder value for a parameter that is not given in the request.
     */
    public static final String MISSING_PARAMETER = "-";

    private static final String HEADER_IDENTIFIER = "X-IS-";

    /**
     * Constant for session id parameter of headers of request
     */
    public static final String SESSION_ID = "_SESSION_ID";

    /**
     * Constant for port number parameter of headers of request
     */
    public static final String PORT = "_SERVER_PORT";

    /**
     * Constant for host name parameter of headers of request
     */
    public static final String HOST = "_HOST";

    /**
     * Constant for protocol parameter of headers of request
     */
    public static final String PROTOCOL = "_SERVER_PROTOCOL";

    /**
     * Constant for scheme parameter of headers of request
     */
    public static final String SCHEME = "_SCHEME";

    /**
     * Constant for the name of the script that is executed in the request
     */
    public static final String SCRIPT = "_SCRIPT_NAME";

    /**
     * Constant for requested locale parameter of headers of request
     */
    public static final String REQUESTED_LOCALE = "_REQUESTED_LOCALE";

    /**
     * Constant for requested secure flag header (0|1)
     */
    public static final String IS_SECURE = "_SERVER_PORT_SECURE";

    /**
     * Request is secure
     */
    protected static final String SECURE_REQUEST = "1";

    /**
     * Request is plain or not secure
     */
    protected static final String NON_SECURE_REQUEST = "0";

    /**
     * Constant for requested currency parameter of headers of request
     */
    public static final String REQUESTED_CURRENCY = "_REQUESTED_CURRENCY";

    /**
     * Constant for the key of the web server's unsecure URL.
     */
    public static final String WEB_SERVER_URL = "dralelor.WebServerURL";

    /**
     * Constant for the key of the web server's secure URL.
     */
    public static final String WEB_SERVER_SECURE_URL = "dralelor.WebServerSecureURL";

    /**
     * Constant for the Server group name parameter of headers of request
     */
    public static final String SERVER_GROUP = "dralelor.serverGroup";

    /**
     * Parameter key that holds the request ID to use during request processing
     */
    public static final String REQUEST_ID = "_REQUESTID";
    
    /**
     * Regex pattern to check if an Interaction Continue URL is called.
     */
    public static Pattern REGEX_INTERACTION_CONT_URL = Pattern.compile("^.*\\/C([0-9]+)$");
    
    /**
     * server group name
     */
    private String serverGroup;

    /**
     * domain name, default "-"
     */
    private String domainName = MISSING_PARAMETER;

    /**
     * language id, default "-"
     */
    private String langID = MISSING_PARAMETER;

    /**
     * template set name, default "-"
     */
    private String templateSet = MISSING_PARAMETER;

    /**
     * currency name, default "-"
     */
    private String currency = MISSING_PARAMETER;

    /**
     * pipeline name
     */
    private String pipeline;

    /**
     * start node
     */
    private String startNode;

    /**
     * session id taken from the headers
     */
    private String sessionID;

    private boolean sessionFromCookie;

    /**
     * Keys are "_"-prefixed header names plus the constants above. The same map is handed out by
     * getHeaderParameters, so changes by callers are seen here.
     */
    private final Map<String, Object> parameters = new HashMap<>(7);

    /**
     * 0 is the default dictionary. Negative values come from a leading 'C' in the URL.
     */
    private int pdID;

    /**
     * Parameter key of the parsed client certificate.
     */
    public static final String REQUEST_CLIENT_CERTIFICATE = "_REQUEST_CLIENT_CERTIFICATE";
    public static final String HEADER_CLIENT_CERTIFICATE = "X-IS-SSL_CLIENT_CERT";

    /**
     * Header name for the WA version
     */
    public static final String HEADER_WA_VERSION = "X-WA-VERSION";

    private static final String CERTIFICATE_NEWLINE = "\n";
    protected static final String CERTIFICATE_BEGIN = "-----BEGIN CERTIFICATE-----" + CERTIFICATE_NEWLINE;
    protected static final String CERTIFICATE_END = "-----END CERTIFICATE-----" + CERTIFICATE_NEWLINE;
    /**
     * Each PEM body line holds 64 characters.
     */
    protected static final int CERTIFICATE_BLOCK_LINE_LENGTH = 64;
    
    /**
     * Creates an instance of the class.
     * 
     * @param aRequest
     *            An HTTP servlet request object.
     */
    public RequestInformation(HttpServletRequest aRequest)
    {
        // default for missing parameters
        parameters.put(REQUESTED_LOCALE, MISSING_PARAMETER);
        parameters.put(REQUESTED_CURRENCY, MISSING_PARAMETER);

        // parse URL for server group, domain, locale, pipeline, starting node
        parseURL(aRequest);

        // The server group is stored only when the URL had path info.
        String localServerGroup = getServerGroup();
        if (null != localServerGroup)
        {
            parameters.put(SERVER_GROUP, localServerGroup);
        }
        
        // The cookie name must not be null, because it is compared with equals.
        determineSessionIDCookie(SessionMgrImpl.getSessionCookieName(aRequest), aRequest);

        // Headers are read last so the header values and the servlet fallbacks win over
        // URL-derived entries with the same key.
        getHeaderInfos(aRequest);
    }
    
    /**
     * Returns server group for the request.
     * 
     * @return the name, null if the request has no path info
     */
    public String getServerGroup()
    {
        return serverGroup;
    }

    /**
     * Returns the domain name for the request.
     * 
     * @return the name, unique for a particular server group.
     */
    public String getDomainName()
    {
        return domainName;
    }

    /**
     * Returns the language id of the request.
     * 
     * @return the id, unique in combination with other request context information, never null.
     */
    public String getLanguage()
    {
        return langID;
    }

    /**
     * Returns the template set for the request.
     * 
     * @return the template set, never null.
     */
    public String getTemplateSet()
    {
        return templateSet;
    }

    /**
     * Returns the currency for the request.
     * 
     * @return the currency, never null.
     */
    public String getCurrency()
    {
        return currency;
    }

    /**
     * Returns the start pipe name for the request.
     * 
     * @return the pipe, null if not given.
     */
    public String getPipeline()
    {
        return pipeline;
    }

    /**
     * Returns the start node in pipeline for the request.
     * 
     * @return the start node.
     */
    public String getStartNode()
    {
        return startNode;
    }

    /**
     * Returns pipename-startnode combination for the request.
     * 
     * @return the pipeline node, never null.
     */
    public String getPipelineName()
    {
        // A missing pipeline or start node appears as "null", for example "Start-null".
        return getPipeline() + '-' + getStartNode();
    }

    /**
     * Returns all parameters received with the request.
     * 
     * @return the parameters, never null.
     */
    public Map<String, Object> getHeaderParameters()
    {
        return parameters;
    }

    /**
     * Returns the session id for the request.
     * 
     * @return the id, null if not given in the headers.
     */
    public String getSessionID()
    {
        return sessionID;
    }

    /**
     * Returns whether the request carries a session cookie.
     * 
     * @return true if id was part of the cookie coming from the enduser.
     */
    public boolean isSessionIDFromCookie()
    {
        return sessionFromCookie;
    }

    /**
     * Returns the pipeline dictionary id for the request.
     * 
     * @return the id of the pipeline dictionary.
     */
    public int getPipelineDictionaryID()
    {
        return pdID;
    }

    /**
     * Returns information about the request as formatted string.
     * 
     */
    @Override
    public String toString()
    {
        return new StringBuilder().append("[RequestInformation]\n").append("server group:        ").append(serverGroup)
                        .append('\n').append("domain name:         ").append(domainName).append('\n')
                        .append("language:            ").append(langID).append('\n').append("template:            ")
                        .append(templateSet).append('\n').append("currency:            ").append(currency)
                        .append('\n').append("pipeline:            ").append(pipeline).append('\n')
                        .append("start node:          ").append(startNode).append('\n').append("pipeline dictionary: ")
                        .append(pdID).append('\n').append("session id:          ").append(sessionID).append('\n').toString();
    }
    
    /**
     * Parses the URL of the request for important information and sets the corresponding internal fields.
     * 
     * @param aRequest
     *            the request.
     */
    protected void parseURL(HttpServletRequest aRequest)
    {
        // parts of path
        // 0: domain name
        // 1: locale
        // 2: template set, if there are more than 4 parts
        // 3: currency, if there are more than 4 parts
        // then pipeline and pipeline dictionary id
        // s: the site id is taken from the request attribute
        final String pathInfo = aRequest.getPathInfo();
        // Without path info the fields keep their initial values: server group and pipeline stay
        // null and the rest stay "-".
        if (pathInfo == null || pathInfo.length() == 0) // no path
        {
            return;
        }

        // Every path-bearing request resets all URL fields and always uses the server group "WFS".
        // Parsing twice does not carry values over.
        this.serverGroup = "WFS";
        this.domainName = MISSING_PARAMETER;
        this.langID = MISSING_PARAMETER;
        this.templateSet = MISSING_PARAMETER;
        this.currency = MISSING_PARAMETER;
        this.pipeline = null;
        this.startNode = null;

        // Path info starts with "/", so the first character is dropped before splitting. Trailing
        // empty segments vanish in the split. For example "/shop/en_US/Start-Page/12" gives four
        // segments: domain, locale, pipeline and dictionary id.
        String[] segs = pathInfo.substring(1).split("/");

        // position of the pipeline part
        int index;

        // get the domain
        if (segs.length > 0 && segs[0].length() > 0)
        {
            domainName = segs[0];
        }

        // get the locale
        if (segs.length > 1)
        {
            // A first segment "s" with at least one more segment takes the domain from the
            // "_siteId" request attribute and returns at once. Locale, template, currency,
            // pipeline and dictionary id then keep their defaults, and the "s" path is not parsed
            // further. A path of just "/s" keeps "s" as the domain.
            if ("s".equals(segs[0]))
            {
                domainName = (String) aRequest.getAttribute("_siteId");
                return;
            }

            if (segs[1].length() > 0)
                langID = segs[1];

            parameters.put(REQUESTED_LOCALE, langID);
        }
        
        // Template set and currency are read only when there are more than four segments, so
        // exactly four segments mean domain/locale/pipeline/dictionary. For example
        // "/shop/en_US/tpl/USD/Start-Page/C3" sets template "tpl", currency "USD", pipeline
        // "Start", node "Page" and dictionary -3. The length checks inside this branch always
        // hold.
        if (segs.length > 4)
        {
            // get the template set
            if (segs.length > 2 && segs[2].length() > 0)
                templateSet = segs[2];

            // get the currency
            if (segs.length > 3)
            {
                if (segs[3].length() > 0)
                    currency = segs[3];

                parameters.put(REQUESTED_CURRENCY, currency);
            }

            index = 4;
        }
        else
        {
            index = 2;
        }

        // get the pipeline
        if (segs.length > index)
        {
            if (segs[index].length() > 0)
            {
                int dash = segs[index].indexOf('-');

                // Only a dash after the first character splits pipeline from start node. A leading
                // dash keeps the whole segment, dash included, as the pipeline. A trailing dash
                // leaves the start node null.
                if (dash > 0)
                {
                    this.pipeline = segs[index].substring(0, dash);

                    if (dash + 1 < segs[index].length())
                        this.startNode = segs[index].substring(dash + 1, segs[index].length());
                }
                else
                {
                    this.pipeline = segs[index];
                }
            }

            index++;
        }

        // get the pipeline dictionary id
        if (segs.length > index)
        {
            if (segs[index].length() > 0)
                this.setPipelineDictionaryID(segs[index]);

            index++;
        }
    }
    
    /**
     * Sets the pipeline dictionary id, derived from a string representation of this value. A leading 'C' gives a
     * negative id; values that can't be parsed give the default dictionary.
     * 
     * @param dictID
     *            the pipeline dictionary id as string.
     */
    private void setPipelineDictionaryID(String dictID)
    {
        if (dictID == null || dictID.length() == 0)
        {
            // set to default dictionary
            pdID = 0;
        }
        else if (dictID.charAt(0) == 'C')
        {
            try
            {
                // A leading 'C' negates the number, so "C7" gives -7. "C" alone or any non-numeric
                // text falls back to 0, the default dictionary.
                pdID = -Integer.parseInt(dictID.substring(1));
            }
            catch (NumberFormatException ne)
            {
                // set to default dictionary
                pdID = 0;
            }
        }
        else
        {
            try
            {
                pdID = Integer.parseInt(dictID);
            }
            catch (NumberFormatException ne)
            {
                // set to default dictionary
                pdID = 0;
            }
        }
    }

    /**
     * Puts headers with the identification "X-IS-" in the parameterMap.
     * 
     * @param aRequest
     */
    protected void getHeaderInfos(HttpServletRequest aRequest)
    {
        Enumeration names = aRequest.getHeaderNames();
        if (names != null)
        {
            StringBuilder buffer = new StringBuilder(50);
            buffer.append('_');
            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                // Names are upper-cased before the prefix test, so a header such as "x-is-host"
                // also matches.
                name = name.toUpperCase();
                if (name.startsWith(HEADER_IDENTIFIER))
                {
                    String value = aRequest.getHeader(name);
                    // The stored key is "_" plus the name without the prefix, so "X-IS-SESSION_ID"
                    // becomes "_SESSION_ID". Resetting the buffer to length 1 keeps the leading
                    // underscore for the next header.
                    name = name.substring(HEADER_IDENTIFIER.length(), name.length());

                    buffer.append(name);
                    parameters.put(buffer.toString(), value);
                    buffer.setLength(1);
                }
            }
        }

        // Store the session id as field for fast lookup
        sessionID = (String) parameters.get(SESSION_ID);

        String defaultPort = URLUtils.HTTP_PORT;
        // Any value other than "0" counts as secure and switches the scheme to https. The default
        // port changes only for a host header without a port.
        String isSecureHeader = (String) parameters.get(IS_SECURE);
        if (null != isSecureHeader)
        {
            if (NON_SECURE_REQUEST.equals(isSecureHeader))
            {
                parameters.put(SCHEME, "http");
            }
            else
            {
                parameters.put(SCHEME, "https");
                defaultPort = URLUtils.HTTPS_PORT;
            }
        }
        String host = (String) parameters.get(HOST);
        if (host != null)
        {
            // "shop:8443" is split into host "shop" and port "8443", and this port replaces any
            // X-IS-SERVER_PORT header. Without a colon the scheme's default port is used.
            int pos = host.indexOf(':');
            if (pos != -1)
            {
                parameters.put(HOST, host.substring(0, pos));
                parameters.put(PORT, host.substring(pos + 1));
            }
            else
            {
                parameters.put(PORT, defaultPort);
            }
        }

        // get the client certificate header
        String certificateHeader = aRequest.getHeader(HEADER_CLIENT_CERTIFICATE);
        // check, if certificate is present
        if ((null != certificateHeader) && !certificateHeader.equals(""))
        {
            // converted certificate string
            final StringBuilder convertedCertificate = new StringBuilder(100);
            // add the starting PEM format identifier.
            convertedCertificate.append(CERTIFICATE_BEGIN);
            certificateHeader = certificateHeader.trim();

            // The trimmed header body is rewrapped into 64-character PEM lines. For example 1000
            // characters give 15 full lines plus one of 40. An exact multiple of 64 adds no short
            // line.
            int dataLength = certificateHeader.length();
            int position = 0;
            // add the line breaks according with the PEM format.
            while (position + CERTIFICATE_BLOCK_LINE_LENGTH <= dataLength)
            {
                convertedCertificate.append(certificateHeader.substring(position, position
                                + CERTIFICATE_BLOCK_LINE_LENGTH));
                convertedCertificate.append(CERTIFICATE_NEWLINE);
                position += CERTIFICATE_BLOCK_LINE_LENGTH;
            }
            if (position < dataLength)
            {
                convertedCertificate.append(certificateHeader.substring(position));
                convertedCertificate.append(CERTIFICATE_NEWLINE);
            }
            // add the ending PEM format identifier.
            convertedCertificate.append(CERTIFICATE_END);

            try
            {
                String certBlock = convertedCertificate.toString();
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                Certificate clientCert = certFactory.generateCertificate(new ByteArrayInputStream(certBlock.getBytes(),
                                0, certBlock.length()));
                // The parsed certificate is the only non-String value in the map. If parsing fails
                // this key stays absent. The raw header text is still stored as "_SSL_CLIENT_CERT"
                // by the header loop.
                parameters.put(REQUEST_CLIENT_CERTIFICATE, clientCert);
            }
            catch (CertificateException ex)
            {
                // invalid certificates are ignored
            }
        }

        // fill in port, protocol, scheme, host and script from the servlet request, if not given by headers
        if (!parameters.containsKey(PORT))
        {
            // These fallbacks come from the servlet request and apply only when no header, or the
            // host split above, set the key. Afterwards port, protocol, scheme, host and script
            // are always present.
            parameters.put(PORT, String.valueOf(aRequest.getServerPort()));
        }
        if (!parameters.containsKey(PROTOCOL))
        {
            parameters.put(PROTOCOL, aRequest.getProtocol());
        }
        if (!parameters.containsKey(SCHEME))
        {
            parameters.put(SCHEME, aRequest.getScheme());
        }
        if (!parameters.containsKey(HOST))
        {
            parameters.put(HOST, aRequest.getServerName());
        }
        if (!parameters.containsKey(SCRIPT))
        {
            if (aRequest.getServletPath() != null)
            {
                parameters.put(SCRIPT, aRequest.getServletPath());
            }
            else
            {
                // An empty string instead of null keeps the script key always filled.
                parameters.put(SCRIPT, "");
            }
        }
    }
    
    /**
     * Determine, if the request has a cookie set with the session id.
     * 
     * @param cookieName
     *            cookie name to check
     * @param aRequest
     *            request.
     */
    private void determineSessionIDCookie(String cookieName, HttpServletRequest aRequest)
    {
        sessionFromCookie = false;

        Cookie[] cookies = aRequest.getCookies();

        if (cookies != null)
        {
            for (int i = 0; i < cookies.length; i++)
            {
                if (cookieName.equals(cookies[i].getName()))
                {
                    // Only the presence of a cookie with this name counts. Its value is not
                    // compared with the session id from the headers.
                    sessionFromCookie = true;
                    break;
                }
            }
        }
    }
}
