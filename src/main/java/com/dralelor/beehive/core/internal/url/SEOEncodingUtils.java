package com.dralelor.beehive.core.internal.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * SEOEncodingUtils
 * <p/>
 * Converts a given location into a URL-encoded string, conforming to rules
 * required for using in URL paths.
 */
public class SEOEncodingUtils {

    /**
     * Restricted characters which are replaced by a blank.
     */
    private final Pattern RESTRICTED_CHARS = Pattern.compile("[&\\x00-\\x1F\\x7F]");
    /**
     * Matches an encoded slash in either hex case.
     */
    private final Pattern ENCODED_SLASH = Pattern.compile("%2[F,f]");
    private final Pattern ENCODED_PLUS = Pattern.compile("%2[B,b]");
    /**
     * Runs of two or more pluses, i.e. consecutive encoded blanks.
     */
    private final Pattern COMPACT = Pattern.compile("[+]{2,}");
    private final Pattern BLANK_SUBSTITUTE = Pattern.compile("[+]{1,}");

    /**
     * Template for extended HTTP UTF-8 encoding that supports unicode strings.
     *
     * @param locationChunk to encode.
     * @param marketingString indicates that given string is a marketing text.
     *
     * @return formatted, encoded string
     */
    public String encodeChunk(String locationChunk, boolean marketingString) {
        // Null and empty input are returned unchanged.
        if (StringUtils.isEmpty(locationChunk) ) {
            return locationChunk;
        }

        String encodedString = locationChunk;

        // restricted characters replaced by whitespace
        encodedString =  RESTRICTED_CHARS.matcher(encodedString).replaceAll(" ");

        // Ampersands and control characters are already blanks here, so URLEncoder turns them into
        // "+", e.g. "A&B" becomes "A B" and then "A+B".
        try {
            // URL encoding for unicode
            encodedString = URLEncoder.encode(encodedString, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            // should never happen, since UTF-8 is standard
            throw new RuntimeException(uee);
        }

        // marketing texts keep slashes and pluses unencoded
        if (marketingString) {
            // encoded slash / = /
            encodedString = ENCODED_SLASH.matcher(encodedString).replaceAll("/");

            // encoded plus + = +
            encodedString = ENCODED_PLUS.matcher(encodedString).replaceAll("+");
        }

        return encodedString;
    }

    /**
     * Replaces multiple consecutive occurrences of blank substitutes by a single occurrence.
     * Trims consecutive blank substitutes at the beginning and end.
     *
     * @param urlText to compact
     * @return urlText
     */
    public String compact(String urlText) {
        if (StringUtils.isEmpty(urlText)) {
            return urlText;
        }

        // E.g. "+a++b+" becomes "+a+b+" and is then stripped to "a+b".
        String result = COMPACT.matcher(urlText).replaceAll("+");
        String strippedResult = StringUtils.strip(result, "+");

        return strippedResult;
    }

    /**
     * Replaces all blanks (+) by the blank substitute.
     *
     * @param urlText to replace in.
     * @param blankSubstitute to use.
     *
     * @return location with replaced blanks
     */
    public String replaceBlank(String urlText, String blankSubstitute) {
        if (StringUtils.isEmpty(urlText)) {
            return urlText;
        }

        // Each run of pluses becomes one substitute; since marketing text turns "%2B" back into
        // "+", literal plus signs are replaced as well.
        return BLANK_SUBSTITUTE.matcher(urlText).replaceAll(blankSubstitute);
    }

    /**
     * Encodes the text and compacts the implied + in the url.
     *
     * @param urlText location to convert.
     * @return URL appropriate for use in a URL path.
     */
    public String encodeFull(String urlText) {
        // Encoding must come first so that blanks exist as pluses before compacting.
        return compact(encodeChunk(urlText, true));
    }

    /**
     * Encodes the text and replaces the implied + in the url by the given blank substitute.
     *
     * @param urlText to escape
     * @param blankSubstitute to be used.
     *
     * @return URL escaped on blank substitute
     */
    public String encodeFull(String urlText, String blankSubstitute) {
        return replaceBlank(encodeFull(urlText), blankSubstitute);
    }
}
