/*
 * Drives request filters directly with Spring mock requests and a MockFilterChain, then inspects
 * the request the chain received to see whether and how each filter passed it on. The first test
 * checks that the forwarded request has its servlet path, URI and URL rewritten from /servlet to
 * /dw and still yields the request id header through ExtendedHttpRequest. The two
 * RequestSizeFilter tests cover a declared length that is refused before the chain runs, and an
 * undeclared length where the limit is enforced while the body is read.
 */
package com.dralelor.beehive.core.internal.webservice2.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The web service request filters, called as the container calls them.
 */
public class WebServiceFiltersTest
{
    @Test
    public void webAdapterFixFilterMapsServletToDwAndKeepsTheRequestId() throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/servlet/soap/Service");
        request.setServletPath("/servlet/soap");
        request.setServerName("internal");
        request.setServerPort(80);
        // The id goes in as a plain header; ExtendedHttpRequest.get on the forwarded request must
        // still return it, so the rewritten request has to carry headers through.
        request.addHeader(ExtendedHttpRequest.WA_REQUEST_ID, "r-42");
        MockFilterChain chain = new MockFilterChain();

        new WebAdapterFixFilter().doFilter(request, new MockHttpServletResponse(), chain);

        // MockFilterChain records the request it was invoked with, which here is whatever the
        // filter handed on rather than the original mock.
        HttpServletRequest seen = (HttpServletRequest)chain.getRequest();
        assertEquals("/dw/soap", seen.getServletPath());
        assertEquals("/dw/soap/Service", seen.getRequestURI());
        // The expected URL carries no port because 80 is the default for http.
        assertEquals("http://internal/dw/soap/Service", seen.getRequestURL().toString());
        assertEquals("r-42", ExtendedHttpRequest.get(seen).getRequestId());
    }

    @Test
    public void requestSizeFilterRefusesOversizedRequests() throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/dw/soap");
        request.setContent(new byte[10]);
        MockFilterChain chain = new MockFilterChain();
        new RequestSizeFilter().doFilter(request, new MockHttpServletResponse(), chain);
        // A 10-byte body is within the limit, and assertSame shows the very same request object
        // reached the chain, not a wrapper.
        assertSame(request, chain.getRequest());

        MockHttpServletRequest big = new MockHttpServletRequest("POST", "/dw/soap")
        {
            @Override
            public int getContentLength()
            {
                // Only the declared length is oversized; the body itself stays empty, so the
                // refusal rests on getContentLength alone.
                return 5000001;
            }
        };
        MockHttpServletResponse response = new MockHttpServletResponse();
        chain = new MockFilterChain();
        new RequestSizeFilter().doFilter(big, response, chain);
        assertEquals(403, response.getStatus());
        assertTrue(response.getContentAsString().contains("beyond limits"));
        // A null request on the chain means the filter never called it after writing the 403.
        assertNull(chain.getRequest());
    }

    @Test
    public void requestSizeFilterLimitsARequestWithoutLength() throws Exception
    {
        MockHttpServletRequest chunked = new MockHttpServletRequest("POST", "/dw/soap")
        {
            @Override
            public int getContentLength()
            {
                // -1 is the servlet value for an unknown length, as with a chunked body, so no
                // check can be made up front.
                return -1;
            }
        };
        // 5000002 bytes is more than the 5000001 refused above, so reading the whole body has to
        // cross the limit.
        chunked.setContent(new byte[5000002]);
        MockFilterChain chain = new MockFilterChain();
        new RequestSizeFilter().doFilter(chunked, new MockHttpServletResponse(), chain);

        // The request is passed on here, and the limit only shows while reading: the stream must
        // throw an IOException carrying the same "beyond limits" text as the 403 body.
        InputStream in = chain.getRequest().getInputStream();
        try
        {
            IOUtils.toByteArray(in);
            fail("read beyond the limit");
        }
        catch (IOException ex)
        {
            assertTrue(ex.getMessage().contains("beyond limits"));
        }
    }
}
