/*
 * Sets up the framework request for each HTTP request before the rest of the filter chain runs. It
 * resolves the target domain from the "_siteId" request attribute or, failing that, from the
 * RequestInformation built from the request, and answers 400 when no site domain matches. It then
 * wraps the servlet request and response and has the request manager create the current request
 * from header parameters plus "DomainName". The header "x-dw-tmp-session" set to "true" makes it a
 * temporary request; otherwise it is a storefront request with cookie handling and session
 * restore. The managers used here must be looked up in init before any request is filtered.
 */
package com.dralelor.beehive.core.rpc;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.request.RequestInformation;
import com.dralelor.component.foundation.customer.CustomerMgr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class DWRequestInjectorHandlerFilter implements Filter {
	/**
	 * Set once in init and shared by every request this filter instance handles.
	 */
	private RequestMgr		requestMgr;
	private DomainMgr		domainMgr;
	private SessionMgr		sessionMgr;
	private CustomerMgr		customerMgr;

	@Override
	public void init( FilterConfig config ) throws ServletException {
		// Each manager is looked up by a fixed name, and the cast throws ClassCastException if the
		// registered object has another type.
		requestMgr = (RequestMgr) NamingMgr.getInstance().lookupManager("RequestMgr");
		domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
		sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
		customerMgr = (CustomerMgr) NamingMgr.getInstance().lookupManager("CustomerMgr");
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain ) throws IOException, ServletException {
		HttpServletRequest request = null;
		HttpServletResponse response = null;
		if ( req instanceof HttpServletRequest ) {
			request = (HttpServletRequest) req;
		}
		if ( res instanceof HttpServletResponse ) {
			response = (HttpServletResponse) res;
		}
		if ( ( request != null ) && ( response != null ) ) {
			// populate request parameters
			RequestInformation ri = new RequestInformation(request);

			// get domain name
			String domainName = (String) req.getAttribute("_siteId");
			// An attribute already set on the request takes precedence over the name derived from
			// the request itself.
			if ( domainName == null ) {
				// get domain name from header
				domainName = ri.getDomainName();
			}
			// check domain
			Domain domain = getDomain(domainName);
			// getDomain returns null for an unknown name, for a domain that is not a site, and for
			// a failed lookup, so all three cases end here with 400 and the chain is never called.
			if ( domain == null ) {
				Logger.log(LogScope.ERROR, "bc_services", this, "core.StdInfo1", "Request domain '" + domainName
								+ "' not found. Request URI: " + request.getRequestURL().toString() );
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Domain not found:" + domainName);
				return;
			}

			// The chain receives these wrappers rather than the container objects, so the response
			// written downstream goes through servletResponse and is sent in the finally block
			// below.
			com.dralelor.beehive.core.capi.request.ServletRequest servletRequest = new com.dralelor.beehive.core.capi.request.ServletRequest(request, null, null, ri);
			com.dralelor.beehive.core.capi.request.ServletResponse servletResponse = new com.dralelor.beehive.core.capi.request.ServletResponse(response);

			String tmpSession = request.getHeader("x-dw-tmp-session");

			// parameters from header
			Map<String, Object> requestParameters = new HashMap<String, Object>();
			// Header parameters are copied first, so a header parameter keyed "DomainName" is
			// overwritten by the resolved name.
			requestParameters.putAll(ri.getHeaderParameters());
			requestParameters.put("DomainName", domainName);

			// The buffered response is sent and the current request removed even when the request
			// cannot be created, the chain throws or sending fails; removing it last keeps it
			// available while the response is sent.
			try {
				// The literal is the receiver, so a missing header (null) simply gives false;
				// "TRUE" or "True" also select the temporary request.
				if ( "true".equalsIgnoreCase(tmpSession) ) {
					requestMgr.createTemporaryRequest(servletRequest, servletResponse, domain.getUUID(), requestParameters);
				} else {

					Request fwRequest = requestMgr.createStorefrontRequest(servletRequest, servletResponse, domain.getUUID(), requestParameters);

					Session session = fwRequest.getSession();
					// process anonymous customer specifics (not session restore)
					if ( DomainProvider.isStorefrontSite(session, domain) ) {
						// Cookie handling only applies when the storefront session already has a
						// customer: a blank anonymous-ID cookie is set, and for an anonymous
						// customer the customer cookie is removed.
						if ( session.getCustomer() != null ) {
							// is there a current anonymous customer
							// check if the anonymous id cookie is set for customer
							if ( StringUtils.isBlank(sessionMgr.getAnonymousIDFromCookie(domain)) ) {
								// store it
								sessionMgr.setAnonymousIDCookie( false );
							}
							// check customer is anonymous
							if ( session.getCustomer().isAnonymous() ) {
								// remove the customer id from cookie
								customerMgr.removeCustomerCookie(domain);
							}
						}
					}

					// check for session restore regardless of admin/storefront
					fwRequest.checkSessionRestore();
				}
				chain.doFilter(servletRequest, servletResponse);
			} finally {
				try {
					servletResponse.sendResponse();
				} finally {
					requestMgr.removeRequest();
				}
			}
		}
	}

	/**
	 * Looks up the domain by name and keeps it only if it is a site. A non-site domain is logged
	 * at debug level, and any exception is logged and swallowed, so callers see null for every
	 * failure.
	 */
	private Domain getDomain( String aDomainName ) {
		Domain domain = null;
		try {
			domain = domainMgr.getDomainByName(aDomainName);
			if ( domain != null && !domain.isSite() ) {
				Logger.log(LogScope.DEBUG, "bc_services", this, "core.DOMAIN_NOT_A_SITE", aDomainName);
				domain = null;
			}
		} catch ( final Exception e ) {
			Logger.log(LogScope.ERROR, "bc_services", this, "core.Exception", e);
		}
		return domain;
	}
}
