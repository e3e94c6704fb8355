package com.dralelor.beehive.core.capi.rest;

import java.text.MessageFormat;

import org.apache.commons.codec.digest.DigestUtils;

public class EtagGenerator
{
    private static final String salt1 = "K-6tjAo2l2tVa3Wbq_";

    private static final String salt2 = "KaQqlz$fzwLYHBVxyE?SVFEvbxc6dC";

    private static final String salt3 = "Ym?jhQi$v$93avmVQV$?d0oB";

    /**
     * Generates an etag consisting of a SHA256 hex hash of the result of concatenating salts and the
     * given arguments: {salt1}{lastModified as a hex string}{salt2}{identifier}{salt3}
     * 
     * @param lastModified
     *            the long last modified time of the entity (long max if none, hex encoded)
     * @param identifier
     *            the string id of the entity (default if none)
     * 
     * @return the etag, consisting of characters: [abcdef0123456789]
     */
    public static String generate(long lastModified, String identifier)
    {
        // The format string has six placeholders but five arguments, so {5} stays as literal text
        // at the end of the composite. Any change to the pattern or argument order changes every
        // etag produced.
        String composite = MessageFormat.format("{0}{1}{2}{3}{4}{5}", salt1, Long.toHexString(lastModified), salt2,
                        identifier, salt3);

        // getBytes() uses the platform default charset, so an identifier with non-ASCII characters
        // can hash differently on machines with different defaults.
        return DigestUtils.sha256Hex(composite.getBytes());
    }

    /*
     * Creates a default etag (identified by max last date and "#DefaultEtagUUID#")
     */
    public static String generate()
    {
        // Every caller without a real entity gets the same etag, because both inputs are fixed.
        return EtagGenerator.generate(Long.MAX_VALUE, "#DefaultEtagUUID#");
    }

}
