package com.dralelor.component.foundation.customer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Customer username validator.
 */
public class UsernameValidator
{
    private static final String REGEXUNICODELETTER = "\\p{L}";

    private static final String REGEXUNICODEDECIMALNUMBER = "\\p{Nd}";

    /**
     * Inside a character class: the escaped hyphen stays a literal, and a space is allowed too, in
     * addition to the special characters listed below.
     */
    private static final String ADDITIONALSPECIALCHARACTERS = " .@_\\-'#!&$%*+/?=^`~}|{";
    
    private static final String ASSEMBLEDRULE = REGEXUNICODELETTER + REGEXUNICODEDECIMALNUMBER + ADDITIONALSPECIALCHARACTERS;
    /**
     * The pattern that every login must match 
     * p{L} - a single Unicode letter character (all kinds of letters for all languages)
     * p{Nd} - a single Unicode number character (all kinds of numbers for all languages)
     *  .@_'#!&$%*+/?=^`~}|{ - the allowed special characters
     *  
     *  Max 256 chars
     */
    private static final Pattern PATTERN_VALIDATE = Pattern.compile("^[" + ASSEMBLEDRULE + "]{1,256}$");

    /**
     * A Unicode pattern for any character that will never be valid in a username.
     */
    private static final Pattern PATTERN_INVALID_CHARS = Pattern.compile("[^" +  ASSEMBLEDRULE + "]");

    /**
     * Validates a username. Any string that does not match {@link #PATTERN_VALIDATE} will return <code>false</code>.
     * 
     * @param username The username to validate.
     * @return True if the supplied username is a valid to represent a user.
     */
    public static boolean validate(String username)
    {
        // Leading and trailing whitespace is ignored, and a null or all-blank input is rejected
        // before matching.
        username = StringUtils.trim(username);
        if (StringUtils.isEmpty(username))
        {
            return false;
        }
        Matcher matcher = PATTERN_VALIDATE.matcher(username);
        return matcher.matches();
    }

    /**
     * This method may be used to clean up an invalid username created by
     * an external system.
     * 
     * @param username A username that is invalid because it contains invalid characters.
     * @param replacement The replacement string. May be the empty string, but not null.
     * @return The username after invalid characters have been replaced by the string provided as parameter replacement.
     */
    public static String replace(String username, String replacement)
    {
        // Does not trim or check length, so the result may still fail validate, for example when
        // it is longer than 256 characters.
        Matcher matcher = PATTERN_INVALID_CHARS.matcher(username);
        return matcher.replaceAll(replacement);
    }
}
