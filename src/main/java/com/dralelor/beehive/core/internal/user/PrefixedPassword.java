package com.dralelor.beehive.core.internal.user;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Immutable class representing a password with the optional prefix,
 * eg. "{scrypt}this-is-the-pass", "topsy" will have an empty / NULL prefix.
 */
public class PrefixedPassword
{

    private static final String PREFIX_GROUP = "prefix";
    
    private static final String PASS_GROUP = "pass";

    public static final String PREFIX_SCRYPT = "scrypt";
    
    public static final String PREFIX_LEGACY = "md5";
    
    /**
     * Both groups are optional, so the pattern matches every string. The prefix group is greedy up
     * to the last '}' followed by the rest, and it is null when no braces start the string.
     */
    public static final Pattern PATTERN = Pattern.compile("(\\{(?<" + PREFIX_GROUP + ">.*)\\})?(?<" + PASS_GROUP + ">.*)");
    
    private final String encryptionScheme;
    
    private final String password;
    
    public PrefixedPassword(String encryptionScheme, String password)
    {
        this.encryptionScheme = encryptionScheme;
        this.password = password;
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The legacy "md5" scheme is written without a prefix, so parsing a serialized md5
        // password yields a null prefix rather than "md5".
        if (encryptionScheme != null && ! PREFIX_LEGACY.equals(encryptionScheme))
        {
            sb.append("{");
            sb.append(encryptionScheme);
            sb.append("}");
        }
        sb.append(password);
        return sb.toString();
    }
    
    
    public static PrefixedPassword parse(String encryptedPassword)
    {
        Matcher matcher = PATTERN.matcher(encryptedPassword);
        // Because the pattern matches every string, this fallback is not reached for any non-null
        // input.
        if (! matcher.find())
        {
            return new PrefixedPassword(null, encryptedPassword);
        }
        String prefix = matcher.group(PREFIX_GROUP);
        String passwordOnly = matcher.group(PASS_GROUP);
        return new PrefixedPassword(prefix, passwordOnly);
    }

    /**
     * @return    the prefix, if there is none the NULL value is returned.
     */
    public String getPrefix()
    {
        return encryptionScheme;
    }
    
    /**
     * @return the encrypted char sequence, without prefix
     */
    public String getPassword()
    {
        return password;
    }
}
