/*
 * Stores one instance as a request attribute so later code can fetch it by request and read the
 * request id header. create must run before get, which otherwise returns null because the
 * attribute is absent.
 */
package com.dralelor.beehive.core.internal.webservice2.filter;

import javax.servlet.http.HttpServletRequest;

public class ExtendedHttpRequest {
    public static final String EXTENDED_REQUEST_KEY = "com.dralelor.ExtendedHttpRequest";
    public static final String WA_REQUEST_ID = "x-is-requestid";
    
    private HttpServletRequest request;
    
    public static ExtendedHttpRequest get(HttpServletRequest request) {
        return (ExtendedHttpRequest)request.getAttribute(EXTENDED_REQUEST_KEY);
    }
    
    public static void create(HttpServletRequest request) {
        request.setAttribute(EXTENDED_REQUEST_KEY, new ExtendedHttpRequest(request));
    }
    
    ExtendedHttpRequest(HttpServletRequest request) {
        this.request = request;
    }
    
    public String getRequestId() {
        // Returns null when the request carries no such header.
        return request.getHeader(WA_REQUEST_ID);
    }
}
