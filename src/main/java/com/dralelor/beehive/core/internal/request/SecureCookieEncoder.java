package com.dralelor.beehive.core.internal.request;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the random bytes of session ids and secure tokens as cookie values: URL-safe Base64
 * without padding, which uses no character a cookie value must not hold.
 */
public final class SecureCookieEncoder
{
    private SecureCookieEncoder()
    {
    }

    /**
     * Encodes bytes as a cookie value.
     *
     * @param bytes the bytes
     * @return the cookie value
     */
    public static String encode(byte[] bytes)
    {
        // Every 3 bytes become 4 characters, so 16 bytes give 22 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Decodes a cookie value made by {@link #encode(byte[])}. A value sent by a client may be
     * damaged: characters outside the encoding's alphabet are skipped and an incomplete last
     * character is dropped, so decoding never fails.
     *
     * @param value the bytes of the cookie value
     * @return the decoded bytes
     */
    public static byte[] decode(byte[] value)
    {
        StringBuilder sb = new StringBuilder(value.length);
        for (byte b : value)
        {
            // The mask maps each byte to 0 to 255, so bytes above 127 fall outside the alphabet
            // and are skipped.
            char c = (char) (b & 0xFF);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_')
            {
                sb.append(c);
            }
        }
        // A single leftover character carries only 6 bits, less than one byte, and would make the
        // decoder throw. For example, 5 kept characters become 4, which decode to 3 bytes.
        if (sb.length() % 4 == 1)
        {
            sb.setLength(sb.length() - 1);
        }
        return Base64.getUrlDecoder().decode(sb.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
