/*
 * Runs every request through the rest of the filter chain inside an ORM context, opened by
 * ORMRunnable.enter and closed by ORMRunnable.exit. The exit runs in a finally block, so the
 * context is closed even when the chain throws.
 */
package com.dralelor.beehive.core.rpc;

import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ORMContextInjectorHandlerFilter implements Filter {

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)throws IOException, ServletException {
		// Enter is called before the try, so exit is only reached after enter has returned
		// normally.
		ORMRunnable.enter();
		
		try {
			chain.doFilter(req, resp);
		} finally {
			ORMRunnable.exit();
		}
	}
}
