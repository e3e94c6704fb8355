/*
 * Runs each request through a RequestThrottle keyed by session ID and request URL, passing the
 * rest of the filter chain as a callback that the throttle may invoke. A false return from the
 * throttle is answered with an error response built from the throttle's own error code and
 * message. Any exception from the throttle or from downstream filters is logged and answered with
 * a generic error and code -1. init creates the throttle and destroy shuts it down, so doFilter
 * depends on init having run first.
 */
package com.dralelor.beehive.core.internal.request.filter;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.request.RequestHandlerServlet;
import com.dralelor.beehive.core.internal.request.RequestInformation;
import com.dralelor.beehive.core.internal.request.RequestThrottle;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestThrottleFilter implements Filter {
    /**
     * Created in init and shared by every request this filter instance handles.
     */
    private RequestThrottle requestThrottle;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        requestThrottle = new RequestThrottle();
        requestThrottle.init(PropertyMgr.getInstance());
    }

    @Override
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse,
            final FilterChain fChain) throws IOException, ServletException {
        final HttpServletRequest httpRequest = (HttpServletRequest) servletRequest;

        final RequestInformation requestInfo = new RequestInformation(httpRequest);
        final ServletRequest fRequest = servletRequest;
        final ServletResponse fResponse = servletResponse;
        final FilterChain filterChain = fChain;
        boolean wasAccepted = false;
        try {
            // The chain only runs if the throttle calls process() on this callback; the boolean
            // result is what decides whether an error is written.
            wasAccepted = requestThrottle.processRequest(requestInfo.getSessionID(), httpRequest
                    .getRequestURL().toString(), new RequestThrottle.RequestProcessor() {
                        @Override
                        public void process() throws Exception {
                            filterChain.doFilter(fRequest, fResponse);
                        }
                    });
            if (!wasAccepted) {
                reportError(servletResponse, requestThrottle.getErrorCode(),
                        requestThrottle.getErrorMessage());
            }
        } catch (Exception e) {
            // This also catches exceptions thrown by downstream filters and servlets through the
            // callback, so a failure further down the chain ends in the same generic error
            // response.
            Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1692", e, String.format(
                    "Request URL [%1s]", httpRequest.getRequestURL().toString()));
            reportError(servletResponse, -1, "Error processing request");
        }
    }

    /**
     * Wraps the raw response in the platform's ServletResponse, marks it as an error before the
     * message is written, and only then sends it.
     */
    private void reportError(ServletResponse servletResponse, int errorCode, String errorMessage) {
        HttpServletResponse httpResponse = (HttpServletResponse) servletResponse;
        com.dralelor.beehive.core.capi.request.ServletResponse response = new com.dralelor.beehive.core.capi.request.ServletResponse(
                httpResponse);
        response.setErrorHeader();
        RequestHandlerServlet.sendErrorMessage(response, this, errorCode, errorMessage);
        response.sendResponse();
    }

    @Override
    public void destroy() {
        requestThrottle.shutdown();
    }

}
