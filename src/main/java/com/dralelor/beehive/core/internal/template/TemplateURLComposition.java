package com.dralelor.beehive.core.internal.template;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.internal.url.URLAction;
import com.dralelor.beehive.core.internal.url.URLParameterSet;
import com.dralelor.beehive.foundation.util.URLUtils;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * Abstract base class for compiled JSP template that provides access to API from templates.
 *
 */
public abstract class TemplateURLComposition extends HttpJspBase
{
    /**
     * The ThreadLocal instance which keeps track of the template execution configuration.
     */
    protected static final ThreadLocal<TemplateExecutionConfig> context = new ThreadLocal<TemplateExecutionConfig>();



    /**
     * Returns the web root URL for the server, not including an ending slash.
     *
     * @return a {@code String} containing the the web root URL for the server
     * 
     */
    public String webRoot()
    {
        // These methods call toString directly on the URLUtils result, so a null from URLUtils
        // surfaces as a NullPointerException rather than a null return.
        return URLUtils.webRoot( getRequest() ).toString();
    }

    /**
     * Returns the absolute web root URL for the server, including an ending slash.
     *
     * @return a {@code String} containing the absolute web root URL for the server
     * 
     */
    public String absWebRoot()
    {
        return URLUtils.absWebRoot( getRequest() ).toString();
    }

    /**
     * Returns the default site HTTP root URL, including an ending slash.
     *
     * @return a {@code String} containing the default site HTTP root URL
     * 
     */
    public String httpWebRoot()
    {
        return URLUtils.httpWebRoot( getRequest() ).toString();
    }

    /**
     * Returns the default site HTTPS root URL, including an ending slash.
     *
     * @return a {@code String} containing the default site HTTPS root URL
     *
     */
    public String httpsWebRoot()
    {
        return URLUtils.httpsWebRoot( getRequest() ).toString();
    }

    /**
     * Returns a URL pointing to the provided content ID, using the current site
     * and locale, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @return a {@code String} containing the the content URL, or {@code null} if no content with the
     *         provided content ID was found
     */
    public String contentURL( String contentRef )
    {
        // This calls absContent, the same as absContentURL(String).
        return URLUtils.absContent( getRequest(), contentRef ).toString();
    }
    
    /**
     * Returns a URL pointing to the provided content ID, using the current site
     * and the provided locale, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @param locale the locale to use for the URL; if this parameter is {@code null} the current locale will be used.
     * @return a {@code String} containing the content URL, or {@code null} if no content with the
     *         provided content ID was found
     */
    public String contentURL( String contentRef, LocaleInformation locale )
    {
        return URLUtils.absContent( getRequest(), contentRef, locale ).toString();
    }
    
    /**
     * Returns an absolute URL pointing to the provided content ID, using the current site
     * and locale, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @return a {@code String} containing the absolute content URL, or {@code null}
     *         if no content with the provided content ID was found
     * 
     */
    public String absContentURL( String contentRef )
    {
        return URLUtils.absContent( getRequest(), contentRef ).toString();
    }

    /**
     * Returns an absolute URL pointing to the provided content ID, using the current site
     * and provided locale, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @param locale the locale to use for the URL; if this parameter is {@code null} the current locale will be used.
     * @return a {@code String} containing the absolute content URL, or {@code null}
     *         if no content with the provided content ID was found
     * 
     */
    public String absContentURL( String contentRef, LocaleInformation locale )
    {
        return URLUtils.absContent( getRequest(), contentRef, locale ).toString();
    }

    /**
     * Returns an absolute URL using the HTTP protocol pointing to the provided
     * content ID, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @return a {@code String} containing the absolute HTTP content URL, or {@code null}
     *         if no content with the provided content ID was found
     * 
     */
    public String httpContentURL( String contentRef )
    {
        return URLUtils.httpContent( getRequest(), contentRef ).toString();
    }

    /**
     * Returns an absolute URL using the HTTP protocol pointing to the provided
     * content ID, using the provided locale, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @param locale the locale to use for the URL; if this parameter is {@code null} the current locale will be used.
     * @return a {@code String} containing the absolute HTTP content URL, or {@code null}
     *         if no content with the provided content ID was found
     * 
     */
    public String httpContentURL( String contentRef, LocaleInformation locale )
    {
        return URLUtils.httpContent( getRequest(), contentRef, locale ).toString();
    }

    /**
     * Returns an absolute URL using the HTTPS protocol pointing to the provided
     * content ID, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @return a {@code String} containing the absolute HTTPS content URL, or {@code null}
     *         if no content with the provided content ID was found
     * 
     */
    public String httpsContentURL( String contentRef )
    {
        return URLUtils.httpsContent( getRequest(), contentRef ).toString();
    }

    /**
     * Returns an absolute URL using the HTTPS protocol pointing to the provided
     * content ID, using the provided locale, without the session mode parameter.
     *
     * @param contentRef the content ID for which to get a URL
     * @param locale the locale to use for the URL; if this parameter is {@code null} the current locale will be used.
     * @return a {@code String} containing the absolute HTTPS content URL, or {@code null}
     *         if no content with the provided content ID was found
     * 
     */
    public String httpsContentURL( String contentRef, LocaleInformation locale )
    {
        return URLUtils.httpsContent( getRequest(), contentRef, locale ).toString();
    }

    /**
     * Constructs a URL for the provided action using the current protocol, port,
     * host, locale and without the session mode parameter. In most respects
     * this method is the same as calling {@link Request#url(URLAction)}
     * directly.
     *
     * @param action the URL action for which to construct the URL
     * @return a {@code String} containing the URL, or {@code null} if the URL could not be created
     * 
     * @see Request#url(URLAction)
     */
    protected String url( URLAction action )
    {
        // Nulls for protocol, host and port are passed down; no request is passed here, unlike the
        // other methods.
        return URLUtils.url( null, null, null, action, null ).toString();
    }

    /**
     * Constructs a URL for the provided action using the current protocol, port,
     * host, locale and without the session mode parameter, and appending the
     * provided URL parameters. In most respects this method is the same as
     * calling {@link Request#url(URLAction, URLParameterSet)} directly.
     *
     * @param action the URL action for which to construct the URL
     * @param params the URL parameters to append; if this contains a
     *            credential ID, that ID will be obfuscated
     * @return a {@code String} containing the URL, or {@code null} if the URL could not be created
     * 
     * @see Request#url(URLAction, URLParameterSet)
     */
    protected String url( URLAction action, URLParameterSet params )
    {
        return URLUtils.url( null, null, null, action, params ).toString();
    }

    /**
     * Constructs a URL for the provided action using the provided protocol and
     * port, using the current host, locale and without the session mode
     * parameter. In most respects this method is the same as calling
     * {@link Request#url(String, String, URLAction)} directly.
     *
     * @param protocol the protocol to use in the URL; if this is {@code null} the current protocol will be used
     * @param port the port to use in the URL; if this is {@code null} the current port will be used
     * @param action the URL action for which to construct the URL
     * @return a {@code String} containing the URL, or {@code null} if the URL could not be created
     * 
     * @see Request#url(String, String, URLAction)
     */
    protected String url( String protocol, String port, URLAction action )
    {
        // Host is passed as null; this signature only takes protocol and port.
        return URLUtils.url( protocol, null, port, action, null ).toString();
    }

    /**
     * Constructs a URL for the provided action using the provided protocol and
     * port, using the current host, locale and without the session mode
     * parameter, and appending the provided URL parameters. In most respects
     * this method is the same as calling
     * {@link Request#url(String, String, URLAction, URLParameterSet)} directly.
     *
     * @param protocol the protocol to use in the URL; if this is {@code null} the current protocol will be used
     * @param port the port to use in the URL; if this is {@code null} the current port will be used
     * @param action the URL action for which to construct the URL
     * @param params the URL parameters to append; if this contains a
     *            credential ID, that ID will be obfuscated
     * @return a {@code String} containing the URL, or {@code null} if the URL could not be created
     * 
     * @see Request#url(String, String, URLAction, URLParameterSet)
     */
    protected String url( String protocol, String port, URLAction action, URLParameterSet params )
    {
        return URLUtils.url( protocol, null, port, action, params ).toString();
    }

    /**
     * Constructs a URL for the provided action using the provided protocol, port,
     * and host, using the current locale and without the session mode
     * parameter. In most respects this method is the same as calling
     * {@link Request#url(String, String, String, URLAction)} directly.
     *
     * @param protocol the protocol to use in the URL; if this is {@code null} the current protocol will be used
     * @param host the host to use in the URL; if this is {@code null} the current host will be used
     * @param port the port to use in the URL; if this is {@code null} the current port will be used
     * @param action the URL action for which to construct the URL
     * @return a {@code String} containing the URL, or {@code null} if the URL could not be created
     * 
     * @see Request#url(String, String, String, URLAction)
     */
    protected String url( String protocol, String host, String port, URLAction action )
    {
        return URLUtils.url( protocol, host, port, action, null ).toString();
    }

    /**
     * Constructs a URL for the provided action using the provided protocol, port,
     * and host, using the current locale and without the session mode
     * parameter, and appending the provided URL parameters. In most respects
     * this method is the same as calling
     * {@link Request#url(String, String, String, URLAction, URLParameterSet)} directly.
     *
     * @param protocol the protocol to use in the URL; if this is {@code null} the current protocol will be used
     * @param host the host to use in the URL; if this is {@code null} the current host will be used
     * @param port the port to use in the URL; if this is {@code null} the current port will be used
     * @param action the URL action for which to construct the URL
     * @param params the URL parameters to append; if this contains a
     *            credential ID, that ID will be obfuscated
     * @return a {@code String} containing the URL, or {@code null} if the URL could not be created
     * 
     * @see Request#url(String, String, String, URLAction, URLParameterSet)
     */
    public String url( String protocol, String host, String port, URLAction action, URLParameterSet params )
    {
        return URLUtils.url( protocol, host, port, action, params ).toString();
    }

    /**
     * Returns a URL that can be used to continue shopping, using the HTTP protocol.
     * This is typically used for return loops in which a customer has returned
     * from a checkout-like process, but that process has terminated early and
     * the customer would now like to continue browsing products with as little
     * interruption as possible. This method will obfuscate any credential
     * IDs in the URL to prevent them from being hijacked.
     *
     * @return a {@code String} containing an absolute URL using the HTTP protocol
     * 
     */
    public String httpContinueUrl()
    {
        return URLUtils.httpContinue( getRequest() ).toString();
    }

    /**
     * Returns a URL that can be used to continue shopping, using the HTTPS
     * protocol. This is typically used for return loops in which a customer
     * has returned from a checkout-like process, but that process has
     * terminated early and the customer would now like to continue browsing
     * products with as little interruption as possible. This method will
     * obfuscate any credential IDs in the URL to prevent them from being
     * hijacked.
     *
     * @return a {@code String} containing an absolute URL using the HTTPS protocol
     * 
     */
    public String httpsContinueUrl()
    {
        return URLUtils.httpsContinue( getRequest() ).toString();
    }

    /**
     * Returns a URL that can be used to continue shopping, using the current
     * protocol. This is typically used for return loops in which a customer
     * has returned from a checkout-like process, but that process has
     * terminated early and the customer would now like to continue browsing
     * products with as little interruption as possible. This method will
     * obfuscate any credential IDs in the URL to prevent them from being
     * hijacked.
     *
     * @return a {@code String} containing a URL that can be used to continue shopping
     * 
     */
    public String continueUrl()
    {
        return URLUtils.continueURL( getRequest() ).toString();
    }

    /**
     * Returns an absolute URL for the provided action using the current protocol.
     * 
     * @param action the URL action for which to construct the URL
     * @return a {@code String} an absolute URL using the current protocol
     * 
     * @see Request#abs(URLAction)
     */
    public String absUrl( URLAction action )
    {
        return URLUtils.abs( getRequest(), action ).toString();
    }

    /**
     * Returns an absolute URL for the provided action using the current protocol,
     * and appending the provided URL parameters.
     * 
     * @param action the URL action for which to construct the URL
     * @param urlParameters the URL parameters to append; if this contains a
     *            credential ID, that ID will be obfuscated
     * @return a {@code String} an absolute URL using the current protocol
     * 
     * @see Request#abs(URLAction, URLParameterSet)
     */
    public String absUrl( URLAction action, URLParameterSet urlParameters )
    {
        return URLUtils.abs( getRequest(), action, urlParameters ).toString();
    }

    /**
     * Returns an absolute URL for the provided action using the HTTP protocol.
     * 
     * @param action the URL action for which to construct the URL
     * @return a {@code String} an absolute URL using the HTTP protocol
     * 
     * @see Request#http(URLAction)
     */
    public String httpUrl( URLAction action )
    {
        return URLUtils.http( getRequest(), action ).toString();
    }

    /**
     * Returns an absolute URL for the provided action using the HTTP protocol,
     * and appending the provided URL parameters.
     * 
     * @param action the URL action for which to construct the URL
     * @param urlParameters the URL parameters to append; if this contains a
     *            credential ID, that ID will be obfuscated
     * @return a {@code String} an absolute URL using the HTTP protocol
     * 
     * @see Request#http(URLAction, URLParameterSet)
     */
    public String httpUrl( URLAction action, URLParameterSet urlParameters )
    {
        return URLUtils.http( getRequest(), action, urlParameters ).toString();
    }

    /**
     * Returns an absolute URL for the provided action using the HTTPS protocol.
     * 
     * @param action the URL action for which to construct the URL
     * @return a {@code String} an absolute URL using the HTTPS protocol
     * 
     * @see Request#https(URLAction)
     */
    protected String httpsUrl( URLAction action )
    {
        return URLUtils.https( getRequest(), action ).toString();
    }

    /**
     * Returns an absolute URL for the provided action using the HTTPS protocol,
     * and appending the provided URL parameters.
     * 
     * @param action the URL action for which to construct the URL
     * @param urlParameters the URL parameters to append; if this contains a
     *            credential ID, that ID will be obfuscated
     * @return a {@code String} an absolute URL using the HTTPS protocol
     * 
     * @see Request#https(URLAction, URLParameterSet)
     */
    protected String httpsUrl( URLAction action, URLParameterSet urlParameters )
    {
        return URLUtils.https( getRequest(), action, urlParameters ).toString();
    }

    /**
     * Returns the current pipeline dictionary.
     *
     * @return the current pipeline dictionary
     * 
     */
    public PipelineDictionary getPipelineDictionary()
    {
        return getTemplateExecutionConfig().getPipelineDictionary();
    }

    /**
     * Reads the thread's config, so calling this off the template thread creates and binds an
     * empty config.
     */
    public Request getRequest()
    {
        return getTemplateExecutionConfig().getRequest();
    }

    public ServletResponse getServletResponse()
    {
        return getTemplateExecutionConfig().getServletResponse();
    }

    /**
     * Returns the template execution configuration for the thread,
     * creating and binding a new one if none is set.
     *
     * @return the template execution configuration for the thread
     */
    public static TemplateExecutionConfig getTemplateExecutionConfig()
    {
        // Config is per thread, so templates running on one thread share it until it is removed or
        // replaced.
        TemplateExecutionConfig ret = context.get();

        if ( ret == null )
        {
            // Lazily binds a new empty config that stays on the thread until
            // removeTemplateExecutionConfig is called.
            ret = new TemplateExecutionConfig();
            context.set( ret );
        }

        return ret;
    }

    /**
     * Sets the template execution configuration for the current thread.
     *
     * @param aConfig the template execution configuration for the thread
     */
    public static void setTemplateExecutionConfig( TemplateExecutionConfig aConfig )
    {
        // Replaces any existing binding; passing null makes the next get create a new empty
        // config.
        context.set( aConfig );
    }

    /**
     * Removes the template execution configuration for the thread.
     * 
     */
    public static void removeTemplateExecutionConfig()
    {
        // Needed on pooled threads so that one request's config does not leak into the next
        // request.
        context.remove();
    }

    public String getTemplateName()
    {
        return getTemplateExecutionConfig().getTemplateName();
    }

    public void setTemplateName( String aTemplateName )
    {
        // This changes the name on the shared per-thread config, not on this template instance.
        getTemplateExecutionConfig().setTemplateName( aTemplateName );
    }

}
