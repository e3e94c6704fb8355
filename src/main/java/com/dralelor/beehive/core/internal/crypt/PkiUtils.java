package com.dralelor.beehive.core.internal.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Public key encryption helpers.
 */
public final class PkiUtils
{
    /** cipher used for RSA encryption */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private PkiUtils()
    {
    }

    /**
     * Encrypts a text with an RSA public key.
     *
     * @param plainText the text to encrypt (its UTF-8 bytes are encrypted)
     * @param publicKey the X.509 encoded public key in Base64, with or without PEM header lines
     * @return the cipher text in Base64
     * @throws EncryptionKeyException if the key is not a valid RSA public key or the text does not fit
     */
    public static String encryptRSA(String plainText, String publicKey)
    {
        if (plainText == null || publicKey == null)
        {
            throw new IllegalArgumentException("Text and public key must not be null.");
        }
        try
        {
            // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key fits at most 245 bytes of
            // UTF-8 text. Longer text fails in doFinal.
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, parsePublicKey(publicKey));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            throw new EncryptionKeyException("RSA encryption failed: " + e.getMessage(), e);
        }
    }

    /**
     * Reads a Base64 X.509 public key, dropping PEM header and footer lines and white space.
     */
    private static PublicKey parsePublicKey(String publicKey) throws GeneralSecurityException
    {
        // Strips lines such as "-----BEGIN PUBLIC KEY-----" and all white space, including line
        // breaks, which the basic Base64 decoder rejects.
        String base64 = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        byte[] encoded = Base64.getDecoder().decode(base64);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
