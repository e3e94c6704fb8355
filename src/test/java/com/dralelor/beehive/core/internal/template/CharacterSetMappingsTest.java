/*
 * Checks that mapHttpToCharset turns HTTP charset labels into Java charset names and falls back to
 * ISO-8859-1 for null, unknown or malformed labels.
 */
package com.dralelor.beehive.core.internal.template;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharacterSetMappingsTest
{
    @Test
    public void httpCharsetsMapToJavaNamesWithHttpDefault()
    {
        assertEquals("UTF-8", CharacterSetMappings.mapHttpToCharset("utf-8"));
        // Blanks and double quotes around the label are stripped, and the alias UTF8 becomes
        // UTF-8.
        assertEquals("UTF-8", CharacterSetMappings.mapHttpToCharset(" \"UTF8\" "));
        assertEquals("ISO-8859-1", CharacterSetMappings.mapHttpToCharset("latin1"));
        assertEquals("ISO-8859-1", CharacterSetMappings.mapHttpToCharset(null));
        assertEquals("ISO-8859-1", CharacterSetMappings.mapHttpToCharset("no-such-charset"));
        assertEquals("ISO-8859-1", CharacterSetMappings.mapHttpToCharset("bad name!"));
    }
}
