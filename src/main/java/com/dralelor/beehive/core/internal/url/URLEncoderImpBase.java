/*
 * Holds the store and servlet path prefixes used by URL encoders. The paths come either from
 * explicit arguments or from properties that have built-in defaults.
 */
package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;

public class URLEncoderImpBase
{
    private static final String KEY_URL_PATH_STANDARD = "dralelor.url.path.standard";
    private static final String KEY_URL_PATH_SERVLET = "dralelor.url.path.servlet";

    /**
     * Both fields stay null until one of the init methods runs.
     */
    protected String storePath;
    protected String servletPath;

    public void init()
    {
        init(getDefaultStorePath(), getDefaultServletPath());
    }

    public void init(final String storePath, final String servletPath)
    {
        this.storePath = storePath;
        this.servletPath = servletPath;
    }

    /**
     * Reads the property on each call; no value is cached.
     */
    public static String getDefaultStorePath()
    {
        return PropertyMgr.getInstance().getProperty(KEY_URL_PATH_STANDARD, "/on/dralelor.store");
    }

    public static String getDefaultServletPath()
    {
        return PropertyMgr.getInstance().getProperty(KEY_URL_PATH_SERVLET, "/on/dralelor.servlet");
    }
}
