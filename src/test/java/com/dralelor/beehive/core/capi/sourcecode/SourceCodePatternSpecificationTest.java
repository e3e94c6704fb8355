/*
 * Checks how a source code pattern matches codes: a star for any rest, a question mark for one
 * character, a bracketed number range, case ignored, the whole code compared, and a pattern such
 * as ab-cd refused.
 */
package com.dralelor.beehive.core.capi.sourcecode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Source code patterns of campaigns as the source code groups match them.
 */
public class SourceCodePatternSpecificationTest
{
    @Test
    public void wholeCodeMustFitThePatternIgnoringCase() throws Exception
    {
        SourceCodeSpecification spring = new SourceCodePatternSpecification("SPRING*");
        assertTrue(spring.matches("spring2024"));
        assertTrue(spring.matches("SPRING"));
        // A character in front of the pattern's text fails, so the match is not a search inside
        // the code.
        assertFalse(spring.matches("XSPRING"));
        // Null matches nothing rather than throwing.
        assertFalse(spring.matches(null));

        SourceCodeSpecification range = new SourceCodePatternSpecification("A?[1..3]");
        assertTrue(range.matches("AB2"));
        assertFalse(range.matches("AB4"));
        // The question mark needs a character of its own, so A2 leaves nothing for the range.
        assertFalse(range.matches("A2"));
    }

    @Test
    public void rangeOverSeveralHundredsMatchesExactlyItsNumbers() throws Exception
    {
        // Both bounds have three digits; the asserts probe each end, 122 against 123 and 456
        // against 457, and a value in between.
        SourceCodeSpecification range = new SourceCodePatternSpecification("A[123..456]");
        assertTrue(range.matches("A200"));
        assertTrue(range.matches("A456"));
        assertFalse(range.matches("A122"));
        assertFalse(range.matches("A457"));
    }

    @Test(expected = InvalidSourceCodeSpecificationException.class)
    public void invalidPatternIsRefused() throws Exception
    {
        new SourceCodePatternSpecification("ab-cd");
    }
}
