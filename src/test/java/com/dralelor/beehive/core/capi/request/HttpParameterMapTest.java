package com.dralelor.beehive.core.capi.request;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The body of a request as the parameter map reads it.
 */
public class HttpParameterMapTest
{
    @Test
    public void bodyOfAChunkedPostIsRead()
    {
        // sent with chunked transfer encoding: the length is unknown
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/")
        {
            @Override
            public int getContentLength()
            {
                // -1 is the servlet API's value for an unknown length. The body must therefore be
                // read to the end of the stream, not up to a declared length.
                return -1;
            }
        };
        request.setContentType("text/xml");
        request.setCharacterEncoding("UTF-8");
        request.setContent("<order/>".getBytes(StandardCharsets.UTF_8));

        assertEquals("<order/>", new HttpParameterMap(request, null).getBodyAsString());
    }
}
