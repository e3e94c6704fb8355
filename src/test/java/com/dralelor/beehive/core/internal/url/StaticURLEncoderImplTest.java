/*
 * Round-trips parameters through StaticURLEncoderImpl and StaticURLDecoderImpl. The encoder
 * appends q and start to a pipeline path. Given a request whose path info is that path decoded,
 * the decoder must give back the bare pipeline path and both values, blank and question mark
 * included.
 */
package com.dralelor.beehive.core.internal.url;

import static org.junit.Assert.assertEquals;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The parameters StaticURLEncoderImpl writes as path segments, read back by StaticURLDecoderImpl.
 */
public class StaticURLEncoderImplTest
{
    @Test
    public void aValueWithBlankAndQuestionMarkIsDecodedAsWritten() throws Exception
    {
        StringBuilder buffer = new StringBuilder("/Sites-Demo-Site/default/Search-Show");
        new StaticURLEncoderImpl().encodeParameters(buffer,
            new URLParameterSet().addURLParameter("q", "red shoes?").addURLParameter("start", "10"));

        // the container hands the decoder the decoded path
        MockHttpServletRequest request = new MockHttpServletRequest("GET", buffer.toString());
        // URI.getPath undoes the percent escapes, so the decoder sees a path like the one the
        // container passes.
        request.setPathInfo(new URI(buffer.toString()).getPath());
        HttpServletRequest decoded = new StaticURLDecoderImpl().decode(request);

        assertEquals("/Sites-Demo-Site/default/Search-Show", decoded.getPathInfo());
        assertEquals("red shoes?", decoded.getParameter("q"));
        assertEquals("10", decoded.getParameter("start"));
    }
}
