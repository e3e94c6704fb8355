/*
 * Checks round trips and edge cases of the static string helpers. These cover list encoding,
 * truncation by character, word or sentence, masking and padding, and escaping by a numeric
 * encoding type. Each test calls the helpers directly and compares exact output strings, so any
 * change in suffixes, trimming or escape sequences shows up here.
 */
package com.dralelor.beehive.foundation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The string functions of the template language and the stored string lists.
 */
public class StringUtilsTest
{
    @Test
    public void encodedListsDecodeToTheSameStrings()
    {
        // The terms hold a comma and space, a backslash and an empty string, so the encoding must
        // keep separators and escapes inside terms apart from the ones between them.
        List<String> terms = Arrays.asList("red, blue", "a\\b", "", "shoes");
        String encoded = StringUtils.encodeList(terms);
        assertEquals(terms, StringUtils.decodeList(encoded));
        // A null or empty encoded value decodes to an empty list rather than null.
        assertTrue(StringUtils.decodeList(null).isEmpty());
        assertTrue(StringUtils.decodeList("").isEmpty());
    }

    @Test
    public void truncateCutsByCharacterWordOrSentence()
    {
        String text = "The quick brown fox. Jumps over.";
        // Character mode keeps exactly 12 characters, "The quick br", and then appends the suffix.
        assertEquals("The quick br...", StringUtils.truncate(text, 12, "char", "..."));
        // Word mode drops the partly cut word: the first 12 characters end inside "brown", so only
        // "The quick" stays before the suffix.
        assertEquals("The quick...", StringUtils.truncate(text, 12, "word", "..."));
        // The first sentence is 20 characters and fits the limit of 25, while the second would
        // not; a null suffix adds nothing.
        assertEquals("The quick brown fox.", StringUtils.truncate(text, 25, "sentence", null));
        // Text within the limit comes back unchanged, with no suffix added.
        assertEquals(text, StringUtils.truncate(text, 100, "word", "..."));
        assertNull(StringUtils.truncate(null, 3, "char", "..."));
    }

    @Test
    public void garbleHidesAllButTheSuffixAndPadAligns()
    {
        // Of the 16 digits, the first 12 are replaced by the mask character and the last 4 are
        // kept.
        assertEquals("************1111", StringUtils.garble("4111111111111111", "*", 4));
        // A value shorter than the kept suffix of 5 comes back unmasked.
        assertEquals("123", StringUtils.garble("123", "#", 5));
        assertNull(StringUtils.garble(null, "*", 4));
        // A positive width pads on the right and a negative width pads on the left; text longer
        // than the width is not cut.
        assertEquals("ab  ", StringUtils.pad("ab", 4));
        assertEquals("  ab", StringUtils.pad("ab", -4));
        assertEquals("abcdef", StringUtils.pad("abcdef", 3));
    }

    @Test
    public void encodeStringFollowsThePageEncodingType()
    {
        // Type 0 escapes angle brackets and ampersands, and type 1 also escapes both quote kinds.
        assertEquals("&lt;b&gt;&amp;&lt;/b&gt;", StringUtils.encodeString("<b>&</b>", 0));
        assertEquals("&lt;&quot;&apos;&gt;", StringUtils.encodeString("<\"'>", 1));
        // Type 2 doubles the dollar sign and escapes the angle bracket, and type 3 puts a
        // backslash before a double quote; -1 leaves the text as it is.
        assertEquals("$$x&lt;", StringUtils.encodeString("$x<", 2));
        assertEquals("a\\\"b", StringUtils.encodeString("a\"b", 3));
        assertEquals("<b>", StringUtils.encodeString("<b>", -1));
    }
}
