/*
 * Tests URLCoder encoding and decoding, where a flag chooses between '+' and %20 for a blank,
 * decoding in a named character set, and HTTPUtils.encodePathInfo, which appends an encoded path
 * segment to a StringBuilder.
 */
package com.dralelor.beehive.foundation.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

/**
 * URL encoding of path segments and parameters.
 */
public class URLCoderTest
{
    @Test
    public void blankIsPlusOrEscapedAsTheCallerChooses()
    {
        // With false a blank becomes %20; '+' and '/' are escaped, and 'ä' becomes its two UTF-8
        // bytes %C3%A4.
        assertEquals("a%20b%2Bc%2F%C3%A4", URLCoder.encode("a b+c/\u00e4", false));
        assertEquals("a+b%2Bc%2F%C3%A4", URLCoder.encode("a b+c/\u00e4", true));
        // With true '+' decodes to a blank, while %2B still decodes to '+'.
        assertEquals("a b+", URLCoder.decode("a+b%2B", true));
        // With false '+' stays a literal plus, and only escapes are decoded.
        assertEquals("a+b \u00e4", URLCoder.decode("a+b%20%C3%A4", false));
    }

    @Test
    public void decodingInANamedEncoding() throws Exception
    {
        // In ISO-8859-1 the single byte %E4 is 'ä', and this overload turns '+' into a blank.
        assertEquals("\u00e4 x", URLCoder.decode("%E4+x", "ISO-8859-1"));
        try
        {
            URLCoder.decode("x", "no-such-encoding");
            fail("the encoding does not exist");
        }
        catch (UnsupportedEncodingException expected)
        {
        }
    }

    @Test
    public void pathInfoIsAppendedEncoded()
    {
        StringBuilder url = new StringBuilder("/");
        HTTPUtils.encodePathInfo("Sites-Demo Site", url);
        url.append('/');
        // A null segment appends nothing, so only the slashes around the encoded "Sites-Demo Site"
        // remain.
        HTTPUtils.encodePathInfo(null, url);
        assertEquals("/Sites-Demo%20Site/", url.toString());
    }
}
