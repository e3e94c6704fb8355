/*
 * Marks a servlet response as binary by setting the X-IS-BINARY header to "1". get builds a new
 * instance on every call, and the instance keeps no state besides the response.
 */
package com.dralelor.beehive.core.internal.webservice2.filter;

import javax.servlet.http.HttpServletResponse;

public class ExtendedHttpResponse {
    public static final String EXTENDED_RESPONSE_KEY = "com.dralelor.ExtendedHttpResponse";
    public static final String WA_BINARY = "X-IS-BINARY";
    
    private HttpServletResponse response;
    
    public static ExtendedHttpResponse get(HttpServletResponse response) {
        return new ExtendedHttpResponse(response);
    }
    
    ExtendedHttpResponse(HttpServletResponse response) {
        this.response = response;
    }
    
    public void setBinaryReponse() {
        response.setHeader(WA_BINARY, "1");
    }
}
