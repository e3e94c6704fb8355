package com.dralelor.beehive.foundation.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based encryption (PBE) of short texts with a JCE algorithm such as
 * "PBEWithMD5AndTripleDES". The salt is derived from the password, so the same password and text
 * always give the same cipher text and the cipher text alone suffices to decrypt it. The cipher
 * text is written in URL-safe Base64 without padding, so that it can stand in a URL or cookie.
 */
public final class EncryptionUtils
{
    /**
     * Both constants take part in every encryption; changing either means existing cipher texts no
     * longer decrypt.
     */
    private static final int ITERATION_COUNT = 1000;
    private static final int SALT_LENGTH = 8;

    private EncryptionUtils()
    {
    }

    /**
     * @param password the password
     * @param clearText the text to encrypt
     * @param algorithm the name of a PBE algorithm of the JCE
     * @return the cipher text
     * @throws GeneralSecurityException if the algorithm is not available or encryption fails
     */
    public static String encrypt( char[] password, String clearText, String algorithm ) throws GeneralSecurityException
    {
        Cipher cipher = createCipher( Cipher.ENCRYPT_MODE, password, algorithm );
        // The clear text is encoded as UTF-8, which must match the charset decrypt uses.
        byte[] encrypted = cipher.doFinal( clearText.getBytes( StandardCharsets.UTF_8 ) );
        return Base64.getUrlEncoder().withoutPadding().encodeToString( encrypted );
    }

    /**
     * @param password the password the text was encrypted with
     * @param cipherText the cipher text written by {@link #encrypt(char[], String, String)}
     * @param algorithm the algorithm the text was encrypted with
     * @return the clear text
     * @throws GeneralSecurityException if the cipher text is malformed or does not decrypt with
     *         the password, or the algorithm is not available
     */
    public static String decrypt( char[] password, String cipherText, String algorithm ) throws GeneralSecurityException
    {
        byte[] encrypted;
        try
        {
            // The URL decoder accepts input without padding but rejects '+' and '/', so standard
            // Base64 input is reported as malformed.
            encrypted = Base64.getUrlDecoder().decode( cipherText );
        }
        catch( IllegalArgumentException e )
        {
            throw new GeneralSecurityException( "Malformed cipher text", e );
        }
        Cipher cipher = createCipher( Cipher.DECRYPT_MODE, password, algorithm );
        return new String( cipher.doFinal( encrypted ), StandardCharsets.UTF_8 );
    }

    private static Cipher createCipher( int mode, char[] password, String algorithm ) throws GeneralSecurityException
    {
        SecretKey key = SecretKeyFactory.getInstance( algorithm ).generateSecret( new PBEKeySpec( password ) );
        Cipher cipher = Cipher.getInstance( algorithm );
        // The salt is derived again from the password on each call, so encrypt and decrypt agree
        // without it being stored.
        cipher.init( mode, key, new PBEParameterSpec( salt( password ), ITERATION_COUNT ) );
        return cipher;
    }

    private static byte[] salt( char[] password ) throws GeneralSecurityException
    {
        byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( new String( password ).getBytes( StandardCharsets.UTF_8 ) );
        // Keeps the first 8 of the 32 SHA-256 bytes.
        return Arrays.copyOf( digest, SALT_LENGTH );
    }
}
