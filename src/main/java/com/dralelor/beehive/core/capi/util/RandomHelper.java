package com.dralelor.beehive.core.capi.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * From given requirements generates a Random string and makes sure that if it's longer than 2 characters
 * it isn't method, and object local, scoped. So you are independent from different implementations as
 * well as computing resources.
 * <p>
 * The implementation is also capable of generating Random strings that are guaranteed to contain at least one numeric.
 *
 * <p><b>This class is a Singleton!</b></p>
 *
 */
public final class RandomHelper {

    public final static String LOWER_CASE_CHARACTERS = "abcdefghijklmnopqrstuvwxyz";
    public final static String UPPER_CASE_CHARACTERS = LOWER_CASE_CHARACTERS.toUpperCase();
    public final static String DIGITS = "1234567890";

    private static RandomHelper instance;

    Random random;

    /**
     * Lazy creation is not synchronized, so concurrent first calls can build more than one
     * instance; each instance uses its own SecureRandom.
     */
    public static RandomHelper getInstance() {
        if (instance == null) {
            instance = new RandomHelper();
        }

        return instance;
    }

    /**
     * Constructor.
     *
     */
    private RandomHelper() {
        this.random = new SecureRandom();
    }

    /**
     * Create a random string of characters that are all upper case.
     */
    public final String createUpperCaseRandomString(final int length,
                                                    final boolean mustContainNumeric) {
        return createRandomStringFromCharacterSet(length, UPPER_CASE_CHARACTERS, mustContainNumeric);
    }

    /**
     * Create a random string of characters that are all lower case.
     */
    public final String createLowerCaseRandomString(final int length,
                                                    final boolean mustContainNumeric) {
        return createRandomStringFromCharacterSet(length, LOWER_CASE_CHARACTERS, mustContainNumeric);
    }

    /**
     * Create a random string of characters that are upper case, lower case or numeric.
     */
    public final String createMixedCaseRandomString(final int length,
                                                    final boolean mustContainNumeric) {
        // For lengths 1 to 3 the fixed per-position sets below decide which character classes can
        // appear; from length 4 on, each listed set gives one character and the rest come from all
        // of them.
        if (length == 1) {
            if (mustContainNumeric) {
                return createRandomString(length, DIGITS);
            }

            return createRandomString(length, LOWER_CASE_CHARACTERS, UPPER_CASE_CHARACTERS);
        }

        if (length == 2) {
            if (mustContainNumeric) {
                // The coin flip chooses whether the digit comes first or second; without it a
                // two-character result would always start with a digit.
                if (this.random.nextBoolean()) {
                    return createRandomString(length, DIGITS, LOWER_CASE_CHARACTERS + UPPER_CASE_CHARACTERS);
                }

                return createRandomString(length, LOWER_CASE_CHARACTERS + UPPER_CASE_CHARACTERS, DIGITS);
            }

            return createRandomString(length, LOWER_CASE_CHARACTERS, UPPER_CASE_CHARACTERS);
        }

        if (length == 3) {

            if (mustContainNumeric) {
                // the order of the mandatory characters has to be random
                return concatShuffled(createRandomString(1, LOWER_CASE_CHARACTERS),
                                      createRandomString(1, UPPER_CASE_CHARACTERS),
                                      createRandomString(1, DIGITS));
            }

            // The first position draws from both cases, then one lower and one upper are forced,
            // so a three-character result always has both cases.
            return createRandomString(length,
                                      LOWER_CASE_CHARACTERS + UPPER_CASE_CHARACTERS,
                                      LOWER_CASE_CHARACTERS,
                                      UPPER_CASE_CHARACTERS);

        } else {
            if (mustContainNumeric) {
                // Forces one digit, one lower and one upper character at the start; for length 4
                // only the last position is free.
                return createRandomString(length, DIGITS, LOWER_CASE_CHARACTERS, UPPER_CASE_CHARACTERS);
            }

            return createRandomString(length, LOWER_CASE_CHARACTERS, UPPER_CASE_CHARACTERS);
        }
    }

    /**
     * Processes all character set definitions and generates a random string that's at least
     * 1 characters long with at least one character out of each character set
     * (if the length of the string is bigger than the character sets).
     * In case the length is found negative an IllegalArgumentException is thrown.
     * In case the character sets object equals null, an NullPointerException is thrown.
     * In case the length equals zero character sets are neglected and an empty String is generated and returned.
     *
     * @param characterSets a list of character sets to be used in the generation process.
     * @return a long random String
     */
    private String createRandomString(final int length,  final String... characterSets) {
        if (length == 0) {
            return "";
        } else if (length < 0) {
            throw new IllegalArgumentException("length can't be negative: " + length);
        }else if (characterSets == null) {
            throw new NullPointerException("characterSets can't be null. (length is " + length + ")");
        }

        final StringBuilder result = new StringBuilder(length);
        // Only the first min(length, set count) sets are guaranteed a character, in the order
        // given; e.g. length 2 with three sets leaves out the third set.
        final int varietyCount = Math.min(length, characterSets.length);

        for (int i = 0; i < varietyCount; i++) {
            result.append(getRandomCharacterFromCharacterSet(characterSets[i]));
        }


        // Filler positions draw from all sets joined, so a character that is in several sets is
        // more likely to be picked.
        if (result.length() < length) {
            StringBuilder allCharacterSets = new StringBuilder(50);
            for (int i = 0; i < characterSets.length; i++) {
                allCharacterSets.append(characterSets[i]);
            }
            final String allCharacters = allCharacterSets.toString();

            for (int i = result.length(); i < length; i++) {
                result.append(getRandomCharacterFromCharacterSet(allCharacters));
            }
        }

        assert result.length() == length : "result should have length " + length + " not " + result.length() + ".";

        return result.toString();
    }

    /**
     * Return a single character out of the character set.
     */
    private char getRandomCharacterFromCharacterSet(final String charSet) {
        // An empty charSet makes nextInt throw IllegalArgumentException.
        return charSet.charAt(this.random.nextInt(charSet.length()));
    }

    /**
     * Create a random string of characters from the characterSet that is guaranteed
     * to contain a numeric character if needsAlsoDigits is true.
     */
    private String createRandomStringFromCharacterSet(final int length,
                                                      final String charSet,
                                                      final boolean needsAlsoDigits) {

        // Lengths 1 and 2 are special-cased because createRandomString places guaranteed
        // characters in set order; length 1 gives only a digit and never a character from charSet.
        if (needsAlsoDigits) {
            if (length == 1) {
                return createRandomString(length, DIGITS);

            } else if (length == 2) {
                if (this.random.nextBoolean()) {
                    return createRandomString(length, charSet, DIGITS);
                }

                return createRandomString(length, DIGITS, charSet);

            } else {
                return createRandomString(length, charSet, DIGITS);
            }
        }

        return createRandomString(length, charSet);
    }

    /**
     * Return the three parts concatenated in a randomly chosen order.
     *
     * @param part1 part 1 of the concatenated string
     * @param part2 part 2 of the concatenated string
     * @param part3 part 3 of the concatenated string
     * @return concatenated and shuffled string based on part1 part2 part3
     */
    private String concatShuffled(final String part1, final String part2, final String part3) {
        // Values 1 to 6, one for each of the 3 × 2 × 1 orders of three parts, all equally likely.
        final int choice = 1 + this.random.nextInt(3 * 2);
        switch(choice) {
            case 1 : return new StringBuilder(part1).append(part2).append(part3).toString();
            case 2 : return new StringBuilder(part1).append(part3).append(part2).toString();
            case 3 : return new StringBuilder(part2).append(part1).append(part3).toString();
            case 4 : return new StringBuilder(part2).append(part3).append(part1).toString();
            case 5 : return new StringBuilder(part3).append(part1).append(part2).toString();
            case 6 : return new StringBuilder(part3).append(part2).append(part1).toString();
            // Cannot be reached while the bound above is six; with assertions off it would return
            // null.
            default : assert false : "random choice out of range: " + choice;
                      return null;
        }
    }
}
