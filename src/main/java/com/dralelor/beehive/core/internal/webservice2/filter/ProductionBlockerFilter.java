/*
 * Lets a request through only when beta features are enabled and the server is not a production
 * instance. Otherwise it answers with a 403 HTML page and never calls the rest of the chain.
 */
package com.dralelor.beehive.core.internal.webservice2.filter;

import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter to enable/disable beta webservices, also preventing their use on production.
 */
public class ProductionBlockerFilter implements Filter {
	@Override
	public void init(FilterConfig filterConfig) {
	}
	
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
	                     FilterChain chain) throws IOException, ServletException {
	    // Defaults to "false", so a server without this property blocks every request.
	    String beta = ServerEnvironment.getInstance().getProperty("dralelor.enableBetaFeatures", "false");
	    
		// Any value other than "true" in some letter case, such as "yes" or "1", counts as
		// disabled. A PRODUCTION instance is blocked even when the flag is on.
		if (! beta.equalsIgnoreCase("true") || ServerEnvironment.getInstance().getInstanceType() == InstanceType.PRODUCTION) {
			((HttpServletResponse)response).setStatus(HttpServletResponse.SC_FORBIDDEN);
			((HttpServletResponse)response).setContentType("text/html");
			PrintWriter pw = response.getWriter();
			pw.println("<html><body><b>");
			pw.println("403 - Beta version. Beta features must be enabled and WebServices are only support on development and sandbox systems.");
			pw.println("</b></body></html>");
			pw.flush();
		} else {
			chain.doFilter(request, response);
		}
	}
}
