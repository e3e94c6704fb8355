package com.dralelor.beehive.core.internal.user;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import org.bouncycastle.crypto.generators.SCrypt;

/**
 * scrypt password hashes, computed with the Bouncy Castle scrypt generator. A hash is stored as
 * <code>$s0$&lt;params&gt;$&lt;salt&gt;$&lt;key&gt;</code>: params is the hex value of
 * log2(N) &lt;&lt; 16 | r &lt;&lt; 8 | p, salt (16 random bytes) and key (32 bytes) are Base64.
 */
public final class BCSCryptUtil
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final int SALT_LENGTH = 16;

    private static final int KEY_LENGTH = 32;

    private BCSCryptUtil()
    {
    }

    /**
     * Hashes a password with a new random salt.
     *
     * @param password the password
     * @param n the CPU/memory cost, a power of 2 greater than 1
     * @param r the block size
     * @param p the parallelization
     * @return the hash in the form described at the class
     */
    public static String scrypt(String password, int n, int r, int p)
    {
        // A power of two has a single set bit, so n & (n - 1) is 0. For 2048 this is 0x800 &
        // 0x7FF.
        if (n < 2 || (n & (n - 1)) != 0)
        {
            throw new IllegalArgumentException("N must be a power of 2 greater than 1: " + n);
        }
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        byte[] key = SCrypt.generate(password.getBytes(StandardCharsets.UTF_8), salt, n, r, p, KEY_LENGTH);
        // check reads log2(N) from bit 16 upward, and r and p from one byte each. With N = 2048, r
        // = 4 and p = 1 this gives 11 << 16 | 4 << 8 | 1 = 0xB0401, written as "b0401".
        long params = (long) (Integer.numberOfTrailingZeros(n) << 16) | (r << 8) | p;
        Base64.Encoder enc = Base64.getEncoder();
        return "$s0$" + Long.toString(params, 16) + "$" + enc.encodeToString(salt) + "$" + enc.encodeToString(key);
    }

    /**
     * Checks a password against a hash made by {@link #scrypt(String, int, int, int)}.
     *
     * @param password the password to check
     * @param hashed the stored hash
     * @return true if the password gives the hash; false also for a malformed hash
     */
    public static boolean check(String password, String hashed)
    {
        if (password == null || hashed == null)
        {
            return false;
        }
        // The leading "$" produces an empty first element, so a well-formed hash splits into
        // exactly 5 parts. Standard Base64 never contains "$".
        String[] parts = hashed.split("\\$");
        if (parts.length != 5 || !"s0".equals(parts[1]))
        {
            return false;
        }
        try
        {
            long params = Long.parseLong(parts[2], 16);
            int n = 1 << (int) (params >> 16 & 0xFFFF);
            int r = (int) (params >> 8 & 0xFF);
            int p = (int) (params & 0xFF);
            byte[] salt = Base64.getDecoder().decode(parts[3]);
            byte[] expected = Base64.getDecoder().decode(parts[4]);
            // The key length is taken from the stored key, so each hash is checked at the length
            // it was made with.
            byte[] key = SCrypt.generate(password.getBytes(StandardCharsets.UTF_8), salt, n, r, p, expected.length);
            return MessageDigest.isEqual(key, expected);
        }
        catch (IllegalArgumentException e)
        {
            // NumberFormatException from the hex parse is also an IllegalArgumentException, so bad
            // hex ends here just like bad Base64.
            return false;
        }
    }
}
