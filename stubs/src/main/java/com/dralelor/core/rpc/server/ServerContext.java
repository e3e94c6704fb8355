// Stand-in for the RPC library's server-side call context, as passed to server call interceptors.
package com.dralelor.core.rpc.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP exchange an RPC call arrived with.
 */
public class ServerContext
{
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    /**
     * Creates the context of one call.
     */
    public ServerContext(HttpServletRequest request, HttpServletResponse response)
    {
        this.request = request;
        this.response = response;
    }

    /**
     * Returns the HTTP request of the call.
     */
    public HttpServletRequest getRequest()
    {
        return request;
    }

    /**
     * Returns the HTTP response of the call.
     */
    public HttpServletResponse getResponse()
    {
        return response;
    }
}
