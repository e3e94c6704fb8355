package dw.web;

import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.core.internal.url.URLPipelineAction;
import com.dralelor.core.script.capi.adapter.API;

/**
 * The URL functions templates offer, for scripts: URLs of pipelines (relative, absolute, http, https) with
 * parameters given as name and value pairs, the web root and static files, all for the current request.
 */
public class URLUtils extends API
{
    private URLUtils()
    {
    }

    /**
     * @param action the pipeline and start node, for example Hello-Start
     * @param namesAndValues parameter names and values, alternately
     * @return the URL relative to the server
     */
    public static String url(String action, String... namesAndValues)
    {
        return com.dralelor.beehive.foundation.util.URLUtils.url(Request.getCurrent(), new URLPipelineAction(action), parameters(namesAndValues))
                        .toString();
    }

    /**
     * @param action the pipeline and start node
     * @param namesAndValues parameter names and values, alternately
     * @return the absolute URL with the protocol of the current request
     */
    public static String abs(String action, String... namesAndValues)
    {
        return com.dralelor.beehive.foundation.util.URLUtils.abs(Request.getCurrent(), new URLPipelineAction(action), parameters(namesAndValues))
                        .toString();
    }

    /**
     * @param action the pipeline and start node
     * @param namesAndValues parameter names and values, alternately
     * @return the absolute http URL
     */
    public static String http(String action, String... namesAndValues)
    {
        return com.dralelor.beehive.foundation.util.URLUtils.http(Request.getCurrent(), new URLPipelineAction(action), parameters(namesAndValues))
                        .toString();
    }

    /**
     * @param action the pipeline and start node
     * @param namesAndValues parameter names and values, alternately
     * @return the absolute https URL
     */
    public static String https(String action, String... namesAndValues)
    {
        return com.dralelor.beehive.foundation.util.URLUtils.https(Request.getCurrent(), new URLPipelineAction(action), parameters(namesAndValues))
                        .toString();
    }

    /**
     * @return the URL of the static files of the current site and locale
     */
    public static String webRoot()
    {
        return com.dralelor.beehive.foundation.util.URLUtils.webRoot(Request.getCurrent()).toString();
    }

    /**
     * @return the absolute URL of the static files of the current site and locale
     */
    public static String absWebRoot()
    {
        return com.dralelor.beehive.foundation.util.URLUtils.absWebRoot(Request.getCurrent()).toString();
    }

    /**
     * @param path the path of a static file of the current site
     * @return its URL
     */
    public static String staticURL(String path)
    {
        return com.dralelor.beehive.foundation.util.URLUtils.staticURL(Request.getCurrent(), null, path).toString();
    }

    private static URLParameterSet parameters(String[] namesAndValues)
    {
        URLParameterSet params = new URLParameterSet();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2)
        {
            params.addURLParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
