/*
 * Exercises the three RandomHelper generators over a fixed list of lengths, five rounds each. It
 * checks which character classes appear, that length 0 yields an empty string, that negative
 * lengths raise IllegalArgumentException, and that strings of length 3 or more never repeat. All
 * checks share the singleton and one set of earlier results, and every character-class check goes
 * through containsCharInRange. JUnit 3 creates a fresh TestCase instance per test method, so that
 * set only spans a single test method.
 */
package com.dralelor.beehive.core.capi.util;

import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

import org.junit.Ignore;

public class RandomHelperTest extends TestCase {

    /**
     * The singleton is shared, so every call here draws from the same SecureRandom.
     */
    RandomHelper testObject = RandomHelper.getInstance();

    /**
     * Lengths 0 to 3 hit the generators' special-cased branches, while longer ones go through the
     * fill loop that draws from all sets combined.
     */
    public final int[] validLengths = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 17, 20, 46, 111, 1025};
    /**
     * Every entry is negative, down to Integer.MIN_VALUE, and each reaches createRandomString,
     * which rejects a negative length before touching the character sets.
     */
    public final int[] invalidLengths = {-1, -22, -10295, Integer.MIN_VALUE};

    /**
     * Ensure extremer variations
     */
    public final int validTestCount = 5;

   /**
    * From this length on all Random Strings provided with the same length
    * are supposed to be different.
    */
    public final int minLengthForDoubleCheck = 3;

    /**
     * Contains all created random strings
     */
    private final Set<String> randomStrings = new HashSet<String>();

    /**
     * With a digit required, the upper-case generator returns only a digit at length 1 and one
     * digit plus one letter in random order at length 2; longer strings start with a letter and
     * then a digit. That is why a letter is only asserted from length 2 upward.
     */
    @Ignore
    public void testCreateUpperCaseRandomString() {
        for (int i = 0; i < validTestCount; i++) {
            for (int j = 0; j < this.validLengths.length; j++) {
                final int len = this.validLengths[j];
                if (len == 0) {
                    String test = this.testObject.createUpperCaseRandomString(len, true);
                    assertEquals("Must be empty string: " + test, "", test);

                    test = this.testObject.createUpperCaseRandomString(len, false);
                    assertEquals("Must be empty string: " + test, "", test);

                } else {
                    // At length 3 the generator draws from 26 letters, then 10 digits, then 36
                    // combined characters, giving 9360 possible strings; shorter lengths have too
                    // few outcomes across five rounds, hence the threshold.
                    String strRandom = this.testObject.createUpperCaseRandomString(len, true);

                    // make sure it is nowhere contained as a random string except we provide a string length smaller than 3
                    if ( len >= minLengthForDoubleCheck ) {
                        assertFalse("Double Random String: " + strRandom, this.randomStrings.contains(strRandom));
                    }
                    // Short strings are still stored, but they can never equal a longer string, so
                    // they never trip a later uniqueness check.
                    this.randomStrings.add(strRandom);

                    assertTrue("Must contain a digit: " + strRandom, containsDigit(strRandom));
                    if (len > 1) {
                        assertTrue("Must contain an uppercase character: " + strRandom, containsUpperCaseCharacter(strRandom));
                    }
                    assertFalse("Can't contain a lower case character: " + strRandom, containsLowerCaseCharacter(strRandom));

                    // Without a digit the whole string comes from the upper-case set, so even
                    // length 1 must contain an upper-case letter.
                    strRandom = this.testObject.createUpperCaseRandomString(len, false);

                    // make sure it is nowhere contained as a random string except we provide a string length smaller than 3
                    if ( len >= minLengthForDoubleCheck ) {
                        assertFalse("Double Random String: " + strRandom, this.randomStrings.contains(strRandom));
                    }
                    this.randomStrings.add(strRandom);

                    assertFalse("Can't contain a digit: " + strRandom, containsDigit(strRandom));
                    assertTrue("Must contain an uppercase character: " + strRandom, containsUpperCaseCharacter(strRandom));
                    assertFalse("Can't contain a lower case character: " + strRandom, containsLowerCaseCharacter(strRandom));
                }
            }
        }

        // Each negative length is tried with and without the digit requirement. Only
        // IllegalArgumentException counts; any other exception escapes and ends the test as an
        // error.
        for (int i = 0; i < this.invalidLengths.length; i++) {
            for (final boolean needsDigit : new boolean[] {true, false}) {
                final int len = this.invalidLengths[i];
                boolean exceptionThrown = false;
                String rnd = "<not initialized>";
                try {
                    rnd = this.testObject.createUpperCaseRandomString(len, needsDigit);

                } catch (IllegalArgumentException e) {
                    exceptionThrown = true;
                }

                assertTrue("Invalid length (" + len + ") did NOT lead to exception, result: " + rnd, exceptionThrown);
            }
        }
    }


    /**
     * Mirrors the upper-case test with the lower-case set; the same length rules decide when a
     * letter is guaranteed and which lengths are checked for repeats.
     */
    @Ignore
    public void testCreateLowerCaseRandomString() {
        for (int i = 0; i < validTestCount; i++) {
            for (int j = 0; j < this.validLengths.length; j++) {
                final int len = this.validLengths[j];
                if (len == 0) {
                    String test = this.testObject.createLowerCaseRandomString(len, true);
                    assertEquals("Must be empty string: " + test, "", test);

                    test = this.testObject.createLowerCaseRandomString(len, false);
                    assertEquals("Must be empty string: " + test, "", test);

                } else {

                    String strRandom = this.testObject.createLowerCaseRandomString(len, true);

                    // make sure it is nowhere contained as a random string except we provide a string length smaller than 3
                    if ( len >= minLengthForDoubleCheck ) {
                        assertFalse("Double Random String: " + strRandom, this.randomStrings.contains(strRandom));
                    }
                    this.randomStrings.add(strRandom);

                    assertTrue("Must contain a digit: " + strRandom, containsDigit(strRandom));
                    // Length 1 with a digit required yields a single digit, so a lower-case letter
                    // is only expected from length 2.
                    if (len > 1) {
                        assertTrue("Must contain an lowercase character: " + strRandom, containsLowerCaseCharacter(strRandom));
                    }
                    assertFalse("Can't contain a upper case character: " + strRandom, containsUpperCaseCharacter(strRandom));

                    strRandom = this.testObject.createLowerCaseRandomString(len, false);

                    // make sure it is nowhere contained as a random string except we provide a string length smaller than 3
                    if ( len >= minLengthForDoubleCheck ) {
                        assertFalse("Double Random String: " + strRandom, this.randomStrings.contains(strRandom));
                    }
                    this.randomStrings.add(strRandom);

                    assertFalse("Can't contain a digit: " + strRandom, containsDigit(strRandom));
                    assertTrue("Must contain an lowercase character: " + strRandom, containsLowerCaseCharacter(strRandom));
                    assertFalse("Can't contain a upper case character: " + strRandom, containsUpperCaseCharacter(strRandom));
                }
            }
        }

        for (int i = 0; i < this.invalidLengths.length; i++) {
            for (final boolean needsDigit : new boolean[] {true, false}) {
                final int len = this.invalidLengths[i];
                boolean exceptionThrown = false;
                String rnd = "<not initialized>";
                try {
                    rnd = this.testObject.createLowerCaseRandomString(len, needsDigit);

                } catch (IllegalArgumentException e) {
                    exceptionThrown = true;
                }
                assertTrue("Invalid length (" + len + ") did NOT lead to exception, result: " + rnd, exceptionThrown);
            }
        }
    }

    /**
     * With a digit required, the mixed-case generator gives one digit at length 1 and one digit
     * plus one letter of either case at length 2. At length 3 it gives one lower, one upper and
     * one digit in one of six shuffled orders. From length 4 it starts with a digit, a lower and
     * an upper letter, then fills from all 62 characters.
     */
    @Ignore
    public void testCreateMixedCaseRandomString() {
        for (int i = 0; i < validTestCount; i++) {
            for (int j = 0; j < this.validLengths.length; j++) {
                final int len = this.validLengths[j];
                if (len == 0) {
                    String test = this.testObject.createMixedCaseRandomString(len, true);
                    assertEquals("Must be empty string: " + test, "", test);

                    test = this.testObject.createMixedCaseRandomString(len, false);
                    assertEquals("Must be empty string: " + test, "", test);

                } else {

                    String strRandom = this.testObject.createMixedCaseRandomString(len, true);

                    // make sure it is nowhere contained as a random string except we provide a string length smaller than 3
                    if (len >= minLengthForDoubleCheck) {
                        assertFalse("Double Random String: " + strRandom, this.randomStrings.contains(strRandom));
                    }
                    this.randomStrings.add(strRandom);

                    assertTrue("Must contain a digit: " + strRandom, containsDigit(strRandom));
                    // Only length 3 is asserted to hold both cases. At length 2 the letter comes
                    // from the combined alphabet, so just one letter of either case is required,
                    // and the same weaker check is applied to longer lengths.
                    if (len == 3) {
                        assertTrue("Must contain a lower and an upper case character: " + strRandom,
                                   containsLowerCaseCharacter(strRandom) && containsUpperCaseCharacter(strRandom));
                    } else if (len > 1) {
                        assertTrue("Must contain a lower OR an upper case character: " + strRandom,
                                   containsLowerCaseCharacter(strRandom) || containsUpperCaseCharacter(strRandom));
                    }

                    // Without a digit, lengths 2 and above always get one lower and one upper
                    // letter. At length 3 the first character comes from the combined alphabet and
                    // the next two are lower, then upper.
                    strRandom = this.testObject.createMixedCaseRandomString(len, false);

                    // make sure it is nowhere contained as a random string except we provide a string length smaller than 3
                    if (len >= minLengthForDoubleCheck) {
                        assertFalse("Double Random String: " + strRandom, this.randomStrings.contains(strRandom));
                    }
                    this.randomStrings.add(strRandom);

                    assertFalse("Can't contain a digit: " + strRandom, containsDigit(strRandom));
                    if (len > 1) {
                        assertTrue("Must contain a lower and an upper case character: " + strRandom,
                                   containsLowerCaseCharacter(strRandom) && containsUpperCaseCharacter(strRandom));
                    } else {
                        // At length 1 only the first character set is used, because the variety
                        // count is min(1, number of sets), so the generator returns a lower-case
                        // letter; the check accepts either case.
                        assertTrue("Must contain a lower OR an upper case character: " + strRandom,
                                   containsLowerCaseCharacter(strRandom) || containsUpperCaseCharacter(strRandom));
                    }
                }
            }
        }

        // Negative lengths fall through to the final branch of the mixed-case generator and reach
        // createRandomString's negative-length check.
        for (int i = 0; i < this.invalidLengths.length; i++) {
            for (final boolean needsDigit : new boolean[] {true, false}) {
                final int len = this.invalidLengths[i];
                boolean exceptionThrown = false;
                String rnd = "<not initialized>";
                try {
                    rnd = this.testObject.createMixedCaseRandomString(len, needsDigit);
                } catch (IllegalArgumentException e) {
                    exceptionThrown = true;
                }
                assertTrue("Invalid length (" + len + ") did NOT lead to exception, result: " + rnd, exceptionThrown);
            }
        }
    }

    private boolean containsUpperCaseCharacter(final String str) {
        return containsCharInRange(str, 'A', 'Z');
    }

    private boolean containsLowerCaseCharacter(final String str) {
        return containsCharInRange(str, 'a', 'z');
    }

    private boolean containsDigit(final String str) {
        return containsCharInRange(str, '0', '9');
    }

    /**
     * Scans for any character whose code lies in the inclusive range; the ranges used are
     * contiguous in ASCII, so '0' to '9' matches exactly the ten digits. An empty string yields
     * false, which is why length 0 is handled before these checks run.
     */
    private boolean containsCharInRange(final String str, final char lowValue, final char highValue) {
        // Guards against an inverted range, which would otherwise match nothing.
        if (lowValue > highValue) {
            throw new IllegalArgumentException("low (" + lowValue + ") must must be lower than high (" + highValue + ")");
        }

        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            if ( lowValue <= c && c <= highValue ) {
                return true;
            }
        }
        return false;
    }
}
