package com.dralelor.beehive.core.internal.webdav.util;

import java.nio.charset.Charset;

/**
 * Request helpers of the WebDAV servlet.
 */
public final class RequestUtil
{
    private RequestUtil()
    {
    }

    /**
     * Decodes a percent-encoded URL (for example a Destination header); the servlet container's
     * decoder does the work.
     *
     * @param text the encoded text
     * @param encoding the character encoding of the encoded bytes, e.g. "UTF8"
     * @return the decoded text
     * @throws IllegalArgumentException if the text is not validly encoded or the encoding is unknown
     */
    public static String URLDecode(String text, String encoding)
    {
        // Charset.forName rejects a null, malformed or unsupported name with a subclass of
        // IllegalArgumentException, which the documented throw covers.
        return org.apache.tomcat.util.buf.UDecoder.URLDecode(text, Charset.forName(encoding));
    }
}
