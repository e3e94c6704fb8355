/*
 * Covers the MD5 helper in two forms, the static hash of a string and the incremental init, update
 * and digest sequence, and the password-based encrypt and decrypt of EncryptionUtils with a fixed
 * key and a JCE PBE algorithm name. It checks that the two MD5 forms agree and that update without
 * init is refused. It also checks that encryption gives the same URL-friendly text each time and
 * that decryption restores it.
 */
package com.dralelor.beehive.foundation.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

/**
 * MD5 digests and the password based obfuscation of preview parameters.
 */
public class CryptTest
{
    private static final char[] KEY = "test-key".toCharArray();
    /**
     * The algorithm name is passed through to the JCE, so the running JRE must provide it.
     */
    private static final String ALGORITHM = "PBEWithMD5AndTripleDES";

    @Test
    public void md5OfATextAndStepByStepAgree()
    {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.hash(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.hash("abc"));

        // A new MD5 needs init before update; the try block at the end shows that update without
        // it throws IllegalStateException.
        MD5 md5 = new MD5();
        md5.init();
        md5.update("a".getBytes(StandardCharsets.US_ASCII));
        // from index 1 up to index 3, as the session IDs pass offset and end
        md5.update("xbcx".getBytes(StandardCharsets.US_ASCII), 1, 3);
        // "a" plus the "bc" taken out of "xbcx" must give the same digest as hashing "abc" at
        // once; Hex.encodeHexString produces lowercase hex to compare with the text that hash
        // returns.
        assertEquals(MD5.hash("abc"), Hex.encodeHexString(md5.digest()));
        try
        {
            new MD5().update(new byte[1]);
            fail("update before init");
        }
        catch (IllegalStateException expected)
        {
        }
    }

    @Test
    public void encryptedTextDecryptsWithTheSamePassword() throws Exception
    {
        String clear = "product|12345|3600";
        String cipher = EncryptionUtils.encrypt(KEY, clear, ALGORITHM);
        // The cipher text may use only letters, digits, '_' and '-', so it can go into a URL
        // parameter without escaping; the cipher itself is the failure message.
        assertTrue(cipher, cipher.matches("[A-Za-z0-9_-]+"));
        // A second encryption with the same key gives the same text, so the result depends only on
        // key and input.
        assertEquals(cipher, EncryptionUtils.encrypt(KEY, clear, ALGORITHM));
        assertEquals(clear, EncryptionUtils.decrypt(KEY, cipher, ALGORITHM));
    }

    @Test
    public void malformedCipherTextIsASecurityError()
    {
        try
        {
            // The blank and '*' are not valid cipher text, and the test expects a
            // GeneralSecurityException rather than an unchecked exception.
            EncryptionUtils.decrypt(KEY, "not base64 *", ALGORITHM);
            fail("the text is no cipher text");
        }
        catch (GeneralSecurityException expected)
        {
        }
    }
}
