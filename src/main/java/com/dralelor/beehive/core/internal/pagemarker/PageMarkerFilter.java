package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>A filter that is used to insert markers into the HTML stream.</p> 
 */
public class PageMarkerFilter implements Filter
{
	/**
	 * The filter stays disabled until init reads the property.
	 */
	private boolean enabled = false;

	/**
	 * Last initialized instance (for testing  purposes only).
	 */
	private static PageMarkerFilter lastInstance;

	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init( FilterConfig filterConfig )
	{		
		String enabledStr = PropertyMgr.getInstance().getProperty( "dralelor.pagemarker.enabled", "false" );
		// Only the text "true", in any letter case, enables the filter. Any other value disables
		// it.
		enabled = Boolean.valueOf( enabledStr ).booleanValue();

		// The instance is kept statically, so the most recently initialized filter is the one the
		// test helpers change.
		lastInstance = this;
	}

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {}

	/**
	 * Writes various markers into the html stream.
	 *
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter( ServletRequest request, ServletResponse response, final FilterChain chain )
		throws IOException, ServletException
	{
		// When disabled, and for backoffice paths, the request passes through unwrapped and
		// without entering an ORM context.
		if ( !enabled || PageMarkerUtils.isBackofficeSite( ((HttpServletRequest) request).getPathInfo() ) == true )
		{
			// markers are not enabled, just flow through
			chain.doFilter(request, response);			
			return;
		}

		// The enter here is paired with the exit in the finally block, so the context is left even
		// when the chain throws.
		ORMEngine.getInstance().getContextManager().enter();

		try
		{					
			PageMarkerResponse markerResp = new PageMarkerResponse((HttpServletRequest) request, (HttpServletResponse) response);
			chain.doFilter(request, markerResp);			
			// The captured output is processed and sent only for status 200. For any other code
			// the wrapper does not process or send it.
			if ( markerResp.getErrorCode() == HttpServletResponse.SC_OK )
			{
				markerResp.processAndSendResponse();
			}
		}
		catch ( IOException exc )
		{
			Logger.log( LogScope.ERROR, "core", this, "IOException in PageMarkerFilter", exc ); // log uncaught exception as error
			throw exc;
		}
		catch( ServletException exc)
		{
			Logger.log( LogScope.ERROR, "core", this, "IOException in PageMarkerFilter", exc ); // log uncaught exception as error
			throw exc;
		}
		finally
		{
			ORMEngine.getInstance().getContextManager().exit();
		}
	}

	/**
	 * <p>Sets whether the page marker filter is enabled (for testing only).</p>
	 *
	 * @param	enabled	Indicates whether the filter is enabled.
	 * @throws	IllegalStateException	If no filter instance has been initialized.
	 */
	public static void test_setEnabled( boolean enabled )
	{
		if ( lastInstance == null )
		{
			throw new IllegalStateException( "No page marker filter instance has been initialized" );
		}

		// This changes the flag on the live filter without rereading the property.
		lastInstance.enabled = enabled;
	}

	/**
	 * <p>Returns whether the page marker filter is enabled (for testing purposes only).</p>
	 *
	 * @return	<code>true</code> if the filter is enabled, otherwise <code>false</code>.
	 * @throws	IllegalStateException	If no filter instance has been initialized.
	 */
	public static boolean test_isEnabled()
	{
		if ( lastInstance == null )
		{
			throw new IllegalStateException( "No page marker filter instance has been initialized" );
		}

		return lastInstance.enabled;
	}
}
