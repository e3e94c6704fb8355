package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.url.URLEncoder;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The URL composition adapter allows to convert various input variants into a generated
 * URL string. There are complex rules how values for different components of the URL
 * get defaulted and this adapter implements these lookup rules, e.g. the host of the
 * current request is used if no host is provided.
 */

public class URLCompositionAdapter
{
    private static volatile URLEncoder encoder = null;

    private Request              request = null;
    private PipelineDictionary   pipelineDictionary = null;

    static private URL           webServerURL;
    static private URL           webServerSecureURL;

    public URLCompositionAdapter()
    {
        // get (or create) encoder
        if (encoder == null)
        {
            synchronized (URLCompositionAdapter.class)
            {
                initEncoder();
            }
        }

        request = RequestMgrImpl.getInstance().getRequest();

        if (request != null)
        {
            pipelineDictionary = request.getPipelineDictionary();
        }

        if ((webServerURL == null) || (webServerSecureURL == null))
        {
            initWebServerURL();
        }
    }

    /**
     * Creates a new URL using the specified parameters. If the host name is omitted,
     * it is automatically inferred from the current data. The same is true for the port.
     *
     * @param protocol The protocol to be used, (http, https etc.)
     * @param host The host or alias name
     * @param port The port number to be used. If omitted, it is taken from the current request or the web server URL.
     * @param action The URL's action.
     * @param params The URL parameters.
     * @return A new URL with the specified parameters.
     */
    public String createURL( String protocol, String host, String port, URLAction action, URLParameterSet params )
    {

        if (action == null)
        {
            return "";
        }

        // check if the port is actually a host name, HTTPurl('host') --> HTTPurl('host', 80)
        if (host == null && port != null)
        {
            port = port.trim();

            if (port.length() > 0)
            {
                boolean	numericPort = true;

                for (int i = 0; i < port.length(); i++)
                {
                    if (!Character.isDigit(port.charAt(i)))
                    {
                        numericPort = false;
                        break;
                    }
                }

                if (!numericPort)
                {
                    host = port;
                    port = null;
                }
            }
        }

        if ((protocol == null) || (protocol.trim().length() == 0))
        {
            // The constructor allows request to be null; the scheme then falls back to http below.
            protocol = (request != null) ? (String) request.getObject( "_SCHEME" ) : null;
            // may have reached here via error pipeline and scheme may be empty
            if (protocol == null) {
            	protocol = URLConstants.HTTP;
            }
        }

        // When the scheme differs from the request's, the request port cannot be reused and the
        // configured URL for the new scheme supplies it.
        boolean protocolChanged = (request == null) || !protocol.equals( request.getObject( "_SCHEME" ) );

        // assign current/standard values to missing URL elements
		if (!action.isJobOrBackoffice()) {
			if (host == null || host.trim().length() == 0) {
				host = (String) request.getObject("_HOST");
			}

			if (port == null || port.trim().length() == 0) {
				if (protocolChanged) {
					URL standardURL = null;
					try {
						standardURL = this.getWebServerURL(protocol);
					} catch (SystemException e) {
						Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
						return "";
					}

					// -1 means the configured URL has no explicit port; port then stays empty and
					// the parse below falls back to 80.
					if (standardURL.getPort() != -1) {
						port = String.valueOf(standardURL.getPort());
					}
				} else {
					// keep the port of the current request
					port = (String) request.getObject("_SERVER_PORT");
				}
			}
		} else {
			try {
				URL standardURL = this.getWebServerURL(protocol);

				if (host == null || host.trim().length() == 0) {
					host = standardURL.getHost();
				}

				if ((port == null || port.trim().length() == 0) && standardURL.getPort() != -1) {
					port = String.valueOf(standardURL.getPort());
				}

			} catch (SystemException re) {
				Logger.log(LogScope.ERROR, "core", this, "core.Exception", re);
				return "";
			}
		}

        // encode the URL using the defaulted values
        int portInt = 80;

        try
        {
            // Parsed via Double so that values like "80.0" are accepted; a null port keeps 80.
            if (port != null)
            {
                portInt = Double.valueOf(port).intValue();
            }
        }
        catch (NumberFormatException ex)
        {
            Logger.log(LogScope.WARN, "core", 
            				this, 
            				"core.StdInfo1", 
            				"Invalid port number '" + port + "' in URL function");
        }

        return encoder.encode( protocol, host, portInt, action, params );
    }

    /**
     * @return The pipeline dictionary corresponding to the pipeline
     * that was request and created this model.
     */
    public PipelineDictionary getPipelineDictionary()
    {
        return pipelineDictionary;
    }

    /**
     * @return Request corresponding to this adapter.
     */
    public Request getRequest()
    {
        return request;
    }

    /**
     * Returns the web server URL for http, otherwise the secure web server URL.
     */
    public URL getWebServerURL( String aProtocol ) throws SystemException
    {
        // Every protocol other than "http", whatever its case, gets the secure URL.
        if (URLConstants.HTTP.equalsIgnoreCase(aProtocol))
        {
            return webServerURL;
        }
        else
        {
            return webServerSecureURL;
        }
    }

    /**
     * Initializes the web server URLs for unsecured and secured connections.
     * This method performs a synchronized write access to an internal
     * cache variable.
     */
    private synchronized void initWebServerURL()
    {
            PropertyMgr propertyMgr = PropertyMgr.getInstance();

            try
            {
                webServerURL       = new URL( propertyMgr.getProperty( "dralelor.WebServerURL" ) );
                webServerSecureURL = new URL( propertyMgr.getProperty( "dralelor.WebServerSecureURL" ) );
            }
            catch (MalformedURLException ex)
            {
                // On a malformed property the failing URL and any after it stay null, so each new
                // adapter retries the initialization.
                Logger.log( LogScope.ERROR, "core", this, "core.Exception", ex );
            }
    }

    /**
     * create the encoder responsible for creating the strings. This method
     * is called in a synchronized manner to ensure that only one thread
     * creates and initializes the instance.
     */
    private void initEncoder()
    {
        // Checked again inside the method because callers test encoder before taking the class lock.
        if (encoder != null) return;

        PropertyMgr mgr = PropertyMgr.getInstance();
        URLEncoder newEncoder = null;

        // derive encoder class and create encoder instance
        String encoderClassName = mgr.getProperty( "dralelor.storefronturl.encoder", "com.dralelor.beehive.core.internal.url.StorefrontUrlEncoder" );
        try
        {
            Class encoderClass = Class.forName( encoderClassName );
            newEncoder = (URLEncoder) encoderClass.newInstance();
        }
        catch (ClassNotFoundException ex)
        {
            Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", "Error loading URL decoder implementation '" + encoderClassName + "'. Exception: " + ex );
        }
        catch (ClassCastException ex)
        {
            Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", "Error loading URL decoder implementation '" + encoderClassName + "'. Exception: " + ex );
        }
        catch (IllegalAccessException ex)
        {
            Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", "Error loading URL decoder implementation '" + encoderClassName + "'. Exception: " + ex );
        }
        catch (InstantiationException ex)
        {
            Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", "Error loading URL decoder implementation '" + encoderClassName + "'. Exception: " + ex );
        }

        // fallback to builtin encoder
        if (newEncoder == null )
        {
            // Any failure to load the configured class falls back to the built-in encoder, so
            // encoder is never null after this method returns.
            newEncoder = new StandardURLEncoderImpl();
        }

        // The encoder is published only after init() completes.
        newEncoder.init();
        encoder = newEncoder;
    }

}
