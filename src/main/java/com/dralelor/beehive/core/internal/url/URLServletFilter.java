package com.dralelor.beehive.core.internal.url;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.url.URLDecoder;
import com.dralelor.beehive.core.internal.log.URLViolationLogger;
import com.dralelor.beehive.core.internal.request.RequestInformation;
import com.dralelor.beehive.foundation.util.URLUtils;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Servlet Filter implementation for invoking every servlet with
 * a url decoder. The id of the url decoder implementation is set
 * by the property "dralelor.url.decoder".<br><p>
 *
 * The following properties can be set to influence the behavior of
 * this filter:<br>
 * <ul>
 * <li> dralelor.url.decoder - a class implementing the URLDecoder 
 *      interface so the inbound url can be translated
 * </ul>
 */
public class URLServletFilter
    implements Filter
{
  
  /**
   * The host used for whitelisting comes from this header, not from the request's own host.
   */
  public static final String HEADER_HOST = "x-is-host";
    
  /**
   * Initialize this filter. The initialization instantiates the url decoder.
   *
   * @param filterConfig The filter configuration.
   */
  public void init(final FilterConfig filterConfig)
  {
    // If the property is unset, the default StaticURLDecoderImpl is used.
    String decoderClassName = PropertyMgr.getInstance()
    		.getProperty("dralelor.url.decoder",
                           "com.dralelor.beehive.core.internal.url.StaticURLDecoderImpl");

    // On any load failure the decoder stays null and requests pass through undecoded. Exceptions
    // thrown by init() itself are not caught here.
    try
    {
      Class decoderClass = Class.forName(decoderClassName);
      decoder = (URLDecoder)decoderClass.newInstance();
      decoder.init();
    }
    catch (ClassNotFoundException ex)
    {
      Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                 "Error loading URL decoder implementation '" + decoderClassName + "'. Exception: " + ex);
    }
    catch (ClassCastException ex)
    {
      Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                 "Error loading URL decoder implementation '" + decoderClassName + "'. Exception: " + ex);
    }
    catch (IllegalAccessException ex)
    {
      Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                 "Error loading URL decoder implementation '" + decoderClassName + "'. Exception: " + ex);
    }
    catch (InstantiationException ex)
    {
      Logger.log(LogScope.ERROR, "core", this, "core.StdInfo1",
                 "Error loading URL decoder implementation '" + decoderClassName + "'. Exception: " + ex);
    }
  }

  /**
   * Change the request URL prior to passing it on.
   *
   * @param req    The servlet request to be processed.
   * @param res    The servlet response to be generated.
   * @param chain  The filter chain for invoking the next servlet filter method.
   */
  public void doFilter(final ServletRequest req, final ServletResponse res,final FilterChain chain)
    	throws IOException, ServletException 
  {
	  // The whole filter step, including the rest of the chain, runs inside ORMRunnable.run.
	  final Throwable[] failure = new Throwable[1];
	  ORMRunnable.run(new Runnable() {

		@Override
		public void run() {
		try
	    {	    
			ServletRequest httpReq = req;
		    if( req instanceof HttpServletRequest )
		    {
		    	// First do host validation
			    // at this point we know the organization and site, so we can check the host's validity
			    String domainName = new RequestInformation( (HttpServletRequest) req ).getDomainName();
			    String host = ((HttpServletRequest)req).getHeader(HEADER_HOST);
			    
			    // A host missing from the whitelist is only logged; the request still goes on. A
			    // missing header makes host null, which counts as not whitelisted.
			    if(!isWhitelisted(domainName, host) )
			    {
			    	String logMsg = "Non white-listed host [" + host + "] in http request has been detected and logged.";	    	
			    	URLViolationLogger.logViolation("core", host, logMsg);
			    }
			    	
		    	if( decoder != null )
		    	{
		    		// Decoding comes after the host check, so the check sees the undecoded
		    		// request.
		    		httpReq = decoder.decode((HttpServletRequest) httpReq);
		    	}
		    }
		    
		    chain.doFilter(httpReq, res);
	    } catch(Throwable t) {
	    	// Every Throwable from the chain is logged and passed on to the container after
	    	// the run.
	    	Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-2482", t);
	    	failure[0] = t;
	    }
	  }});
	  if (failure[0] instanceof IOException) throw (IOException)failure[0];
	  if (failure[0] instanceof ServletException) throw (ServletException)failure[0];
	  if (failure[0] instanceof RuntimeException) throw (RuntimeException)failure[0];
	  if (failure[0] instanceof Error) throw (Error)failure[0];
	  if (failure[0] != null) throw new ServletException(failure[0]);
	 
  }

  /**
   * Dummy implementation of destroy.
   */
  public void destroy()
  {
  }


  private void logRequest(HttpServletRequest request)
  {
	  System.out.println(">> HTTP request log:");
	  System.out.println(" > Path    : " + request.getPathInfo());
	  System.out.println(" > Scheme  : " + request.getScheme());
	  System.out.println(" > Query   : " + request.getQueryString());
	  System.out.println(" > URI     : " + request.getRequestURI());
	  System.out.println(" > URL     : " + request.getRequestURL());
	  System.out.println(" > Session : " + request.getHeader("x-is-session_id"));

	  for( @SuppressWarnings("unchecked") Enumeration<String> aNames = request.getAttributeNames(); aNames.hasMoreElements(); )
	  {
		  String name  = aNames.nextElement();	  
		  String value = (String)request.getAttribute(name);
		  System.out.println(" > Attr : [" + name + "] -> [" + value + "]");
	  }

	  for( @SuppressWarnings("unchecked") Enumeration<String> pNames = request.getParameterNames(); pNames.hasMoreElements(); )
	  {
		  String name  = pNames.nextElement();
		  String value = request.getParameter(name);
		  System.out.println(" > Param: [" + name + "] -> [" + value + "]");
	  }
	  System.out.println();	  
  }
  
  private boolean isWhitelisted( String domainName, String host )
  {
      // The host is lowercased before the lookup, so the whitelist must hold lowercase names.
      return host != null && URLUtils.getHostNameWhitelist( domainName ).contains( host.toLowerCase() );
  }
  
  // Instance of the url decoder
  protected URLDecoder decoder = null;
  
  private final boolean sanitize = false;
}
