package com.dralelor.beehive.core.capi.request;

/**
 * One click of a session's {@link ClickStream}: the request's path, query string, referer,
 * locale, pipeline ("name-startnode"), remote address, user agent and host, and the time the
 * entry was made.
 */
public class ClickStreamEntry
{
    /**
     * The time is taken once, when the object is built, not when the setters run. It is final and
     * has no setter, so it never changes afterwards.
     */
    private final long timestamp = System.currentTimeMillis();
    /**
     * The request fields start as null and hold whatever the setters receive, without checks or
     * normalization.
     */
    private String path;
    private String queryString;
    private String referer;
    private String locale;
    private String pipelineName;
    private String remoteAddress;
    private String userAgent;
    private String host;

    /**
     * Create an entry stamped with the current time.
     */
    public ClickStreamEntry()
    {
    }

    /** @return the time the entry was made, in milliseconds since 1970 */
    public long getTimestamp()
    {
        // The value comes from System.currentTimeMillis, so it follows the system clock; two
        // entries made in the same millisecond share a timestamp.
        return timestamp;
    }

    /** @return the path of the request */
    public String getPath()
    {
        return path;
    }

    /** @param path the path of the request */
    public void setPath( String path )
    {
        this.path = path;
    }

    /** @return the query string of the request */
    public String getQueryString()
    {
        return queryString;
    }

    /** @param queryString the query string of the request */
    public void setQueryString( String queryString )
    {
        this.queryString = queryString;
    }

    /** @return the referer of the request */
    public String getReferer()
    {
        return referer;
    }

    /** @param referer the referer of the request */
    public void setReferer( String referer )
    {
        this.referer = referer;
    }

    /** @return the locale of the request */
    public String getLocale()
    {
        return locale;
    }

    /** @param locale the locale of the request */
    public void setLocale( String locale )
    {
        this.locale = locale;
    }

    /** @return the pipeline called, as "name-startnode" */
    public String getPipelineName()
    {
        return pipelineName;
    }

    /** @param pipelineName the pipeline called, as "name-startnode" */
    public void setPipelineName( String pipelineName )
    {
        // The "name-startnode" form is not checked here; any string, including null, is stored.
        this.pipelineName = pipelineName;
    }

    /** @return the address of the client */
    public String getRemoteAddress()
    {
        return remoteAddress;
    }

    /** @param remoteAddress the address of the client */
    public void setRemoteAddress( String remoteAddress )
    {
        this.remoteAddress = remoteAddress;
    }

    /** @return the user agent of the client */
    public String getUserAgent()
    {
        return userAgent;
    }

    /** @param userAgent the user agent of the client */
    public void setUserAgent( String userAgent )
    {
        this.userAgent = userAgent;
    }

    /** @return the host the request was sent to */
    public String getHost()
    {
        return host;
    }

    /** @param host the host the request was sent to */
    public void setHost( String host )
    {
        this.host = host;
    }
}
