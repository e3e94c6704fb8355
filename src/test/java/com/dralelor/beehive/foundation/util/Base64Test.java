/*
 * Tests the Base64 helper: encoding and decoding of every byte value through the String and byte[]
 * overloads, skipping of whitespace while decoding, rejection of characters outside the alphabet,
 * and the two checks inCharacterSet and validRealLength.
 */
package com.dralelor.beehive.foundation.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Base64 as the XML codecs, SOAP stubs and the encryption manager use it.
 */
public class Base64Test
{
    @Test
    public void encodedBytesDecodeToTheSameBytes()
    {
        // The array holds all 256 byte values, so the round trip covers every possible byte.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
        {
            all[i] = (byte)i;
        }
        String encoded = Base64.encode(all);
        assertArrayEquals(all, Base64.decode(encoded));
        // The byte[] overload of decode must give the same bytes as the String one.
        assertArrayEquals(all, Base64.decode(encoded.getBytes(StandardCharsets.US_ASCII)));
        assertEquals("SGVsbG8=", Base64.encode("Hello".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void decodingIgnoresLineBreaksAndRejectsOtherCharacters()
    {
        // Blanks, tabs, CR and LF are skipped, so the wrapped text still decodes to "Hello".
        assertEquals("Hello", new String(Base64.decode(" SGVs\n\tbG8=\r\n"), StandardCharsets.US_ASCII));
        try
        {
            // '$' is neither in the alphabet nor whitespace, so decode throws
            // IllegalArgumentException.
            Base64.decode("SGV$bG8=");
            org.junit.Assert.fail("'$' is no Base64 character");
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void characterSetAndLengthChecks()
    {
        // The standard alphabet with '+', '/' and '=' passes, while '_' does not.
        assertTrue(Base64.inCharacterSet("azAZ09+/="));
        assertFalse(Base64.inCharacterSet("a_b"));
        // The blank is not counted, so "SGVs bG8=" has eight characters and is valid, while
        // "SGVsbG8" has seven and is not.
        assertTrue(Base64.validRealLength("SGVs bG8=".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(Base64.validRealLength("SGVsbG8".getBytes(StandardCharsets.US_ASCII)));
    }
}
