package com.dralelor.beehive.core.capi.sourcecode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class used for the translation of source code matching patterns. The input syntax understands the
 * following tokens:<br>
 * <ul>
 * <li><b>XYZ</b> - a group of word characters, will match itself literally</li>
 * <li><b>?</b> - will match exactly one word character</li>
 * <li><b>*</b> - will match zero or more word characters</li>
 * <li><b>[x..y]</b> - where x and y are two integers, will match a number between x and y</li>
 * </ul>
 *
 */
public class SourceCodePatternTranslator
{

    /**
     * Translates a string respecting the source code matching pattern syntax into a regular
     * expression.
     * 
     * @param input the input string respecting the source code matching pattern syntax.
     * @return the translated string as a regular expression.
     * @throws InvalidSourceCodeSpecificationException if the input string does not respect the
     *             source code matching pattern syntax.
     */
    public String translate( String input )
        throws InvalidSourceCodeSpecificationException
    {
        // Handler order matters only in that each pattern is tried at the current position and the
        // first one matching wins; the patterns start with distinct characters so they never
        // compete.
        TokenHandler[] tokenHandlerArray = {
            new TokenHandler( "\\w+", new TokenTranslator()
            {

                public String translate( String value )
                {
                    return value;
                }

            } ), new TokenHandler( "\\?", new TokenTranslator()
            {

                public String translate( String value )
                {
                    return "\\w";
                }

            } ), new TokenHandler( "\\*", new TokenTranslator()
            {

                public String translate( String value )
                {
                    return "\\w*";
                }

            } ), new TokenHandler( "\\[\\d+\\.\\.\\d+\\]", new IntegerRangeTranslator() ) };

        StringBuilder regex = new StringBuilder();

        // Each pass consumes at least one character or throws, so the loop always ends; an empty
        // input yields an empty expression.
        while ( input.length() > 0 )
        {
            boolean match = false;

            for ( TokenHandler tokenHandler : tokenHandlerArray )
            {
                Matcher matcher = tokenHandler.getPattern().matcher( input );

                if ( matcher.lookingAt() )
                {
                    match = true;

                    // Word tokens are copied unescaped, which works because \w characters have no
                    // special meaning in a regex.
                    String token = input.substring( matcher.start(), matcher.end() );
                    regex.append( tokenHandler.getTranslator().translate( token ) );
                    input = input.substring( matcher.end() );
                    break;
                }
            }

            if ( !match )
            {
                // Any character outside word characters, ?, * and a well-formed [x..y] stops
                // translation here.
                throw new InvalidSourceCodeSpecificationException( input );
            }
        }

        return regex.toString();
    }

    private static class TokenHandler
    {

        private Pattern pattern;

        private TokenTranslator translator;


        public TokenHandler( String regex, TokenTranslator translator )
        {
            this.pattern = Pattern.compile( regex );
            this.translator = translator;
        }


        public Pattern getPattern()
        {
            return this.pattern;
        }


        public TokenTranslator getTranslator()
        {
            return this.translator;
        }

    }

    private static interface TokenTranslator
    {

        public String translate( String value );

    }

    private static class IntegerRangeTranslator
        implements TokenTranslator
    {

        private static final IntegerRangeRegexBuilder integerRangeRegexBuilder;

        static
        {
            integerRangeRegexBuilder = new IntegerRangeRegexBuilder();
        }

        private static final Pattern digitPattern = Pattern.compile( "\\d+" );


        public String translate( String input )
        {
            Matcher matcher = digitPattern.matcher( input );
            StringBuilder regex = new StringBuilder();

            // The two numbers are read in order, first as min and second as max; a reversed range
            // makes IntegerRange throw IllegalArgumentException.
            regex.append( "(" ).append( integerRangeRegexBuilder.build( findNextInt( input, matcher ),
                                                                        findNextInt( input, matcher ) ) ).append( ")" );

            return regex.toString();
        }


        private static int findNextInt( String input, Matcher matcher )
        {
            matcher.find();
            // Digit strings beyond int range make parseInt throw NumberFormatException.
            return Integer.parseInt( input.substring( matcher.start(), matcher.end() ) );
        }

    }

}
