package com.dralelor.beehive.core.filter;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * ORM Request Filter Implementation.
 * <p>
 * This filter takes all incoming requests and runs the rest of the filter chain
 * inside an {@link ORMRunnable}.
 */
public class ORMRunnableFilter implements Filter
{
    /**
     * Called when the filter is taken out of service.
     */
    public void destroy(){
        // no custom logic required
    }

    /**
     * Filter implementation.
     * <p>
     * Wraps each request into a transaction runner. Any error thrown during the processing
     * of the filter chain is logged and answered with an internal server error.
     *
     * @param request incoming servlet request
     * @param response outgoing servlet response
     * @param chain filter chain
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     */
    public void doFilter(final ServletRequest request, final ServletResponse response,
                         final FilterChain chain) throws IOException, ServletException
    {
        // The whole remaining filter chain runs inside this call, so servlets and later filters
        // see the ORM context that ORMRunnable sets up for this thread.
        ORMRunnable.run(new Runnable() {
            /**
             * Encapsulates the filter chain doFilter call and error logging.
             */
            @Override
            public void run() {
                try {
                    chain.doFilter(request, response);
                }
                catch (Throwable t) {
                    // Every Throwable, including Errors, is caught here so nothing propagates out
                    // of the runnable; the client gets a 500 instead.
                    Logger.log(LogScope.ERROR, "core", this, "core.Exception", t);
    
                    // Sending the error can itself fail, for example on a committed response or a
                    // non-HTTP response that fails the cast; that second failure is only printed
                    // so the original error stays the logged one.
                    try {
                        ORMRunnableFilter.this.sendErrorMessage((HttpServletResponse) response, null);
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                    }
                }
            }
         });
     }

    /**
     * Initializes the filter.
     *
     * @param filterConfig the configuration for the filter
     * @throws javax.servlet.ServletException if an error occurs
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        // no custom logic required
    }

    /**
     * Sends an error message to the client
     *
     * @param httpServletResponse the response to send the message to
     * @param errorMessage the error message to send
     */
    private void sendErrorMessage(HttpServletResponse httpServletResponse, String errorMessage) {
        try {
            // sendError on an already committed response throws IllegalStateException, which is
            // not caught here but by the caller's Throwable handler.
            httpServletResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (IOException io) {
            Logger.log(LogScope.WARN, "core", this, "core.SEND_ERROR_MESSAGE");
        }

        // The filter always passes null, so this debug line never fires from doFilter.
        if(errorMessage != null) {
            Logger.log(LogScope.DEBUG, "core", this, "Internal server error: ", errorMessage);
        }
    }
}
