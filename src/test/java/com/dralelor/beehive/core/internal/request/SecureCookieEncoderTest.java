/*
 * Checks that SecureCookieEncoder turns random bytes into cookie-safe text and back, and that
 * damaged values decode without an exception.
 */
package com.dralelor.beehive.core.internal.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.security.SecureRandom;

import org.junit.Test;

public class SecureCookieEncoderTest
{
    @Test
    public void tokensAreCookieSafeAndDecodeToTheirBytes()
    {
        // The regex below admits only letters, digits, '_' and '-', so no '=', '+' or '/' may
        // appear for 25 random bytes.
        byte[] bytes = new byte[25];
        new SecureRandom().nextBytes(bytes);
        String value = SecureCookieEncoder.encode(bytes);
        assertTrue(value, value.matches("[A-Za-z0-9_-]+"));
        assertArrayEquals(bytes, SecureCookieEncoder.decode(value.getBytes()));
    }

    @Test
    public void damagedCookieValuesDecodeWithoutFailing()
    {
        String value = SecureCookieEncoder.encode(new byte[] { 1, 2, 3, 4, 5, 6 });
        // A leading space and a trailing quote, '=' and ';' around the value still decode to the
        // same six bytes. A one-character value and an empty array only have to decode without
        // throwing; their results are not checked.
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, SecureCookieEncoder.decode((" " + value + "\"=;").getBytes()));
        SecureCookieEncoder.decode("a".getBytes());
        SecureCookieEncoder.decode(new byte[0]);
    }
}
