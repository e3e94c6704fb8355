package com.dralelor.beehive.foundation.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A URL built from a string, as URLUtils makes the web root and content URLs.
 */
public class URLTest
{
    @Test
    public void parametersAppendedToAStringURLStayInItsRelativeForm()
    {
        // The URL is built from a bare path, and its relative form must still carry the appended
        // query.
        URL url = new URL("/on/demo/Search-Show");
        url.append("q", "shoes");

        assertEquals("/on/demo/Search-Show?q=shoes", url.toRelativeURL().toString());
    }
}
