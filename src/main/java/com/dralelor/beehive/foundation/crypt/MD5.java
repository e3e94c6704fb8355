package com.dralelor.beehive.foundation.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * MD5 message digests, as a hex string of a text or step by step over bytes; the work is done by
 * {@link MessageDigest}. MD5 serves for identifiers and checksums here, not for security.
 */
public class MD5
{
    /**
     * Null until init() is called; update and digest throw IllegalStateException before that.
     */
    private MessageDigest digest;

    /**
     * Create a digest; call {@link #init()} before the first update.
     */
    public MD5()
    {
    }

    /**
     * The MD5 digest of a text.
     *
     * @param text the text, digested in UTF-8
     * @return the digest as 32 lower case hex digits
     */
    public static String hash( String text )
    {
        // Uses a digest of its own and leaves the instance state untouched.
        return Hex.encodeHexString( newDigest().digest( text.getBytes( StandardCharsets.UTF_8 ) ) );
    }

    /**
     * Starts a new digest, dropping the bytes given so far.
     */
    public void init()
    {
        digest = newDigest();
    }

    /**
     * @param bytes bytes to add to the digest
     */
    public void update( byte[] bytes )
    {
        started().update( bytes );
    }

    /**
     * @param bytes an array of bytes
     * @param offset the index of the first byte to add to the digest
     * @param end the index after the last byte to add (the session IDs digest bytes 0 to 54 of a new ID and
     *        bytes 6 to the end of a legacy ID)
     */
    public void update( byte[] bytes, int offset, int end )
    {
        // end is exclusive, so offset 0 and end 54 digest 54 bytes.
        started().update( bytes, offset, end - offset );
    }

    /**
     * Completes the digest; the next update starts a new one.
     *
     * @return the 16 bytes of the digest
     */
    public byte[] digest()
    {
        // MessageDigest resets itself after digest(), so the next hash needs no new init().
        return started().digest();
    }

    private MessageDigest started()
    {
        if( digest == null )
        {
            throw new IllegalStateException( "MD5.init() has not been called" );
        }
        return digest;
    }

    private static MessageDigest newDigest()
    {
        try
        {
            return MessageDigest.getInstance( "MD5" );
        }
        catch( NoSuchAlgorithmException e )
        {
            // every Java platform must provide MD5
            throw new IllegalStateException( "MD5 is not available", e );
        }
    }
}
