/*
 * Represents a URL in one of two forms: components (protocol, host, port, action, parameters) or a
 * literal string. toString composes component URLs through URLCompositionAdapter, strips scheme
 * and host when the URL is relative, and appends added parameters only to string-based URLs. The
 * conversion methods send component URLs to URLUtils and rebuild string URLs through buildURL; all
 * of them read the Request bound to the current thread. The lock and alias flags, set after
 * creation, change or refuse these conversions for string URLs.
 */
package com.dralelor.beehive.foundation.util;

import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.url.URLAction;
import com.dralelor.beehive.core.internal.url.URLCompositionAdapter;
import com.dralelor.beehive.core.internal.url.URLParameterSet;

/**
 * The Beehive URL class is a small helper class that helps to construct the
 * different kinds of URLs.
 * 
 * 
 */
public class URL
{
    /**
     * Used only by component URLs; a null protocol makes getURLProtocol fall back to the current
     * request's protocol.
     */
    private String protocol;
    private String host;
    private String port;

    /**
     * The component constructor rejects a null action and the string constructor leaves it null,
     * so action != null is how each conversion method tells a component URL from a string URL.
     */
    private URLAction action;
    private URLParameterSet params;
    /**
     * Literal text of a string-based URL; null for component URLs, whose text toString composes on
     * every call.
     */
    private String url;

    /**
     * When true, toString drops the scheme and authority, keeping the path from the first "/"
     * after "://".
     */
    private boolean isRelative = false;
    /**
     * Makes buildURL keep the original authority and path and swap only the scheme; toRelativeURL
     * refuses such URLs.
     */
    private boolean hostnameLocked = false;
    /**
     * Makes buildURL and toRelativeURL throw for string URLs.
     */
    private boolean protocolLocked = false;
    /**
     * Makes buildURL ignore any CDN prefix and write protocol and host itself.
     */
    private boolean basedOnAlias = false;

    /**
     * Constructor from all components.
     */
    URL(String protocol, String host, String port, URLAction action, URLParameterSet parameters)
    {
        if (action == null)
            throw new NullPointerException("URLAction parameter cannot be null.");

        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.action = action;
        this.params = parameters;
    }

    /**
     * Constructor from complete URL string.
     */
    URL(String url)
    {
        if (url == null)
            throw new NullPointerException("URL string cannot be null.");

        this.url = url;
    }

    void setRelative(boolean relative)
    {
        isRelative = relative;
    }

    @Override
    public URL clone()
    {
        // A string-based URL is cloned from the string together with a copy of any parameters
        // added through append(name, value).
        if (url == null)
        {
            if (params == null)
            {
                return new URL(protocol, host, port, action, null);
            }
            else
            {
                return new URL(protocol, host, port, action, params.clone());
            }
        }
        else
        {
            URL copy = new URL(url);
            if (params != null)
                copy.params = params.clone();
            return copy;
        }
    }

    /**
     * Creates the set lazily so append and remove always have one; an empty set still adds no "?"
     * in toString.
     */
    public URLParameterSet getParameters()
    {
        if (params == null)
            params = new URLParameterSet();

        return params;
    }

    public URLAction getURLAction()
    {
        return action;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getHost()
    {
        return host;
    }

    public String getPort()
    {
        return port;
    }

    public boolean isRelative()
    {
        return isRelative;
    }

    public void append(String name, String value)
    {
        this.getParameters().addURLParameter(name, value);
    }

    public void remove(String name)
    {
        this.getParameters().removeURLParameter(name);
    }

    public void append(String path)
    {
        if (url != null && path != null && path.length() > 0)
        {
            if (path.charAt(0) == '?')
            {
                url += path;
            }
            else if (path.charAt(0) == '/')
            {
                if (url.charAt(url.length() - 1) == '/')
                {
                    url += path.substring(1);
                }
                else
                {
                    url += path;
                }
            }
            else
            {
                if (url.charAt(url.length() - 1) == '/')
                {
                    url += path;
                }
                else
                {
                    url += '/' + path;
                }
            }
        }
    }

    public void setHostnameLocked()
    {
        hostnameLocked = true;
    }

    public void setProtocolLocked()
    {
        protocolLocked = true;
    }

    public void setAliasBased()
    {
        basedOnAlias = true;
    }

    public URL toHttpURL()
    {
        Request request = getRequest();
        // The host is looked up with the current request's protocol, not with "http".
        String host = URLUtils.getHostReferrerPreferred(request, URLUtils.getRequestProtocol(request));

        if (action != null)
        {
            return URLUtils.http(request, host, action, params);
        }
        else
        {
            return buildURL(request, "http", host);
        }
    }

    public URL toHttpsURL()
    {
        Request request = getRequest();
        String host = URLUtils.getHostReferrerPreferred(request, URLUtils.getRequestProtocol(request));

        if (action != null)
        {
            return URLUtils.https(request, host, action, params);
        }
        else
        {
            return buildURL(request, "https", host);
        }
    }

    public URL toAbsURL()
    {
        // Taken from the string's authority when it has one, otherwise from the request,
        // preferring the referrer.
        String host = getURLHost();
        Request req = getRequest();

        if (action != null)
        {
            // The protocol field is passed as stored and may be null here.
            return URLUtils.abs(req, protocol, host, action, params);
        }
        else
        {
            return buildURL(req, getURLProtocol(), host);
        }
    }

    public URL toRelativeURL()
    {
        if (action != null)
        {
            Request request = getRequest();
            String host = URLUtils.getHostReferrerPreferred(request, URLUtils.getRequestProtocol(request));
            String protocol = URLUtils.getRequestProtocol(request);
            // The port is dropped; marking the result relative makes its toString emit only the
            // path part.
            URL url = URLUtils.url(protocol, host, null, action, params);
            url.setRelative(true);
            return url;
        }
        else
        {
            if (hostnameLocked || protocolLocked)
            {
                throw new UnsupportedOperationException("Method is not supported for this kind of URL");
            }

            // Includes any parameters added through append(name, value).
            String url = toString();

            // construct relative (or partially relative URL)
            if (!url.contains("://"))
            {
                // if the URL specifies no host or protocol, this means:
                // it is a relative URL targeting the current host or targeting the
                // current controller
                if (url.length() == 0)
                {
                    return new URL("/");
                }

                url = clone().toString();
            }
            else
            {
                url = generateRelativeURL();
            }

            URL returnUrl = new URL(url);
            returnUrl.setRelative(true);

            return returnUrl;
        }
    }

    /**
     * The given host is used as is; buildURL substitutes the request host only when it is blank.
     */
    public URL toHostURL(String host)
    {
        Request req = getRequest();

        if (action != null)
        {
            return URLUtils.abs(req, protocol, host, action, params);
        }
        else
        {
            return buildURL(req, getURLProtocol(), host);
        }
    }

    public URL toSiteHostURL()
    {
        return toHostURL(URLUtils.getSiteHost(getRequest(), getURLProtocol()));
    }

    @Override
    public String toString()
    {
        String url = this.url;

        // Component URLs already carry their parameters in the composed text, so they must not be
        // appended a second time.
        boolean isGenerated = false;
        if (url == null)
        {
            url = new URLCompositionAdapter().createURL(protocol, host, port, action, params);
            isGenerated = true;
        }

        if (isRelative && url.contains("://"))
        {
            url = url.substring(url.indexOf("://") + "://".length());
            int index = url.indexOf("/");
            if (index == -1)
            {
                index = url.length();
            }
            url = url.substring(index);
        }

        // parameters are appended only to URLs that were not generated and
        // that had parameters added after creation
        if (isGenerated || params == null || params.isEmpty())
        {
            return url;
        }
        else
        {
            return url + "?" + params.toString();
        }
    }

    private static Request getRequest()
    {
        // Every conversion that reaches here needs a request bound to the calling thread.
        Request req = Request.getCurrent();
        if (req == null)
            throw new IllegalStateException("No request is associated with the calling thread");

        return req;
    }

    /**
     * Returns the relative URL starting with "/"
     */
    private String generateRelativeURL()
    {
        // Works on a clone so that setting the relative flag does not alter this instance.
        URL url = clone();
        url.setRelative(true);
        String relativeURL = url.toString();
        return (relativeURL.startsWith("/") ? "" : "/") + relativeURL;
    }

    /**
     * Tries to guess the host name based if a URL string is set.
     */
    private String getURLHost()
    {
        if ((url != null) && (url.indexOf("://") != -1))
        {
            int hostStartIndex = url.indexOf("://") + "://".length();
            String shortUrl = url.substring(hostStartIndex);
            int hostEndIndex = shortUrl.indexOf('/');
            if (hostEndIndex == -1)
                return shortUrl;
            else
                return shortUrl.substring(0, hostEndIndex);
        }
        return URLUtils.getHostReferrerPreferred(getRequest(), getURLProtocol());
    }

    /**
     * Tries to guess the protocol based if a URL string is set.
     */
    private String getURLProtocol()
    {
        if (url != null)
        {
            if (url.indexOf("://") == -1)
            {
                return URLUtils.getRequestProtocol(getRequest());
            }
            else
            {
                return url.substring(0, url.indexOf("://"));
            }
        }
        else
        {
            return (protocol == null) ? URLUtils.getRequestProtocol(getRequest()) : protocol;
        }
    }

    /**
     * Always returns a string-based URL, so later conversions of the result take the buildURL path
     * again.
     */
    private URL buildURL(Request req, String protocol, String host)
    {
        if (protocolLocked)
        {
            throw new UnsupportedOperationException("Method is not supported for this kind of URL");
        }

        StringBuilder builder = new StringBuilder(250);

        if (hostnameLocked)
        {
            builder.append(protocol).append("://");
            builder.append(url.substring(url.indexOf("://") + "://".length()));
        }
        else
        {
            if (protocol == null)
            {
                protocol = URLUtils.getRequestProtocol(getRequest());
            }

            String cdnPrefix = URLUtils.getCDNPrefix(req, protocol);

            // A CDN prefix, when present, replaces both protocol and host in the result.
            if (!basedOnAlias && cdnPrefix != null)
            {
                builder.append(cdnPrefix);
            }
            else
            {
                builder.append(protocol);
                builder.append("://");
                builder.append(org.apache.commons.lang3.StringUtils.isBlank(host) ? URLUtils.getHost(getRequest(), protocol) : host);
            }

            // Supplies the path beginning with "/", including any added parameters.
            builder.append(generateRelativeURL());
        }

        return new URL(builder.toString());
    }
}
