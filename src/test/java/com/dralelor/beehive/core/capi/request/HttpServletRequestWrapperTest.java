/*
 * Checks that the wrapper collects cookies from every Cookie header of a request, in header order,
 * skipping attribute entries and entries with invalid names, and gives null when there is no such
 * header.
 */
package com.dralelor.beehive.core.capi.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The request wrapper of the cookie parsing filter reads cookies with the lenient parser.
 */
public class HttpServletRequestWrapperTest
{
    @Test
    public void cookiesOfAllHeadersAreParsedSkippingAttributesAndBadNames()
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/on/dralelor.store/Sites-Demo-Site");
        // The second entry starts with a dollar sign, so it is an attribute and not a cookie; the
        // quoted value loses its quotes.
        request.addHeader("Cookie", "a=1; $Version=1; b=\"two words\"");
        // The space makes the first name invalid, so only c is kept from this header, even without
        // a space after the semicolon.
        request.addHeader("Cookie", "bad name=4;c=3");

        Cookie[] cookies = new HttpServletRequestWrapper(request).getCookies();
        // Three cookies: a and b from the first header, c from the second.
        assertEquals(3, cookies.length);
        assertEquals("a", cookies[0].getName());
        assertEquals("1", cookies[0].getValue());
        assertEquals("two words", cookies[1].getValue());
        assertEquals("c", cookies[2].getName());
        assertEquals("3", cookies[2].getValue());
    }

    @Test
    public void noCookieHeaderGivesNoCookies()
    {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/");
        // Null rather than an empty array when the request has no Cookie header.
        assertNull(new HttpServletRequestWrapper(request).getCookies());
    }
}
