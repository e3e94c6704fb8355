package com.dralelor.beehive.core.internal.webdav.util;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes texts for URLs and cookie values in UTF-8: letters and digits stay, every other
 * character is encoded. The servlet container's encoder does the work.
 */
public class URLEncoder
{
    /**
     * Each instance holds its own container encoder, so instances share no encoder state.
     */
    private final org.apache.catalina.util.URLEncoder encoder = new org.apache.catalina.util.URLEncoder();

    /**
     * @param text the text to encode
     * @return the encoded text
     */
    public String encode(String text)
    {
        // UTF-8 is passed on every call, so the result does not depend on the platform encoding.
        return encoder.encode(text, StandardCharsets.UTF_8);
    }
}
