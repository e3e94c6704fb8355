package com.dralelor.beehive.core.capi.util;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.binary.Base32;

/**
 * Creates the unique identifiers (UUIDs) of persistent objects, processes and sessions.
 * <p>
 * A UUID is a string of 26 characters (lower case letters and the digits 2 to 7, never an
 * underscore, so that compound keys can join two UUIDs with "_"): the Base32 form of 128 bits.
 * {@link #createUUIDString()} puts the creation time and a sequence number in front of a random
 * node part chosen once per process, so UUIDs of one process never repeat.
 * {@link #createSecureRandomUUIDString()} takes all 128 bits from a secure random generator, for
 * identifiers that must not be guessable.
 *
 * <p><b>This class is a Singleton!</b></p>
 */
public final class UUIDMgr
{
    private static final UUIDMgr INSTANCE = new UUIDMgr();

    private final SecureRandom random = new SecureRandom();
    private final Base32 base32 = new Base32();
    private final long node;
    /** the last time stamp (milliseconds shifted left by 16 bits) plus sequence number used */
    private final AtomicLong lastStamp = new AtomicLong();

    private UUIDMgr()
    {
        // Drawn once per process, so processes creating UUIDs at the same moment still differ.
        node = random.nextLong();
    }

    /**
     * @return the one UUIDMgr
     */
    public static UUIDMgr getInstance()
    {
        return INSTANCE;
    }

    /**
     * Creates a new UUID from the current time, a sequence number and this process' node part.
     *
     * @return a new UUID of 26 characters
     */
    public String createUUIDString()
    {
        long stamp;
        long prev;
        do
        {
            prev = lastStamp.get();
            // The low 16 bits hold the sequence number. Taking at least prev + 1 keeps stamps
            // strictly rising when several calls share a millisecond or the clock goes back. For
            // example, two calls in millisecond t give t << 16 and (t << 16) + 1.
            stamp = Math.max( prev + 1, System.currentTimeMillis() << 16 );
        }
        while( !lastStamp.compareAndSet( prev, stamp ) );
        // 8 bytes of stamp followed by 8 bytes of node make the 128 bits.
        return encode( ByteBuffer.allocate( 16 ).putLong( stamp ).putLong( node ).array() );
    }

    /**
     * Creates a new UUID whose 128 bits all come from a secure random generator.
     *
     * @return a new UUID of 26 characters
     */
    public String createSecureRandomUUIDString()
    {
        byte[] bytes = new byte[16];
        random.nextBytes( bytes );
        return encode( bytes );
    }

    private String encode( byte[] bytes )
    {
        // 128 bits give 26 Base32 characters and 6 padding characters, which are dropped
        return base32.encodeAsString( bytes ).substring( 0, 26 ).toLowerCase( Locale.ENGLISH );
    }
}
