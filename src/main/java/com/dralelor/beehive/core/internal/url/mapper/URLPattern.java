package com.dralelor.beehive.core.internal.url.mapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* The URLPattern class represents regular expressions which match an absolute or relative URI.
*/
public final class URLPattern
{
    /**
     * MATCH_CASE_INSENSITIVE and MATCH_CASE_INSENSITIVE_QUERYSTRING are the values reported
     * through notifyCaseSensitiveMatch on a match.
     */
    public static final int MATCH_CASE_SENSITIVE = 0;
    public static final int MATCH_CASE_INSENSITIVE = 1;
    public static final int MATCH_CASE_INSENSITIVE_QUERYSTRING = 2;

    private boolean pathPattern = false;
    private final Pattern regex;
    private int insensitive = MATCH_CASE_SENSITIVE;

    /**
     * Creates a preprocessed regex pattern of authoring syntax.
     * @param pattern the authoring syntax
     * @param insensitive MATCH_CASE_SENSITIVE, MATCH_CASE_INSENSITIVE or MATCH_CASE_INSENSITIVE_QUERYSTRING
     */
    public URLPattern( final String pattern , int insensitive )
    {
        this.insensitive = insensitive;
        // if relative pattern
        this.pathPattern = (pattern.charAt(0) == '/');

        // Preprocess the pattern syntax to build a valid regex pattern
        boolean inQS = false;
        final StringBuilder regstr = new StringBuilder( pattern.length() );

        for( int i=0; i < pattern.length(); i++)
        {
            final char c = pattern.charAt(i);
            switch ( c )
            {
                case '*':
                    // "**" or any longer run of '*' matches across '/' and '?'. A single '*' stops
                    // at '/' or '?', or at '=' or '&' once past a '?'.
                    if ( ((i+1) < pattern.length()) && pattern.charAt(i+1) == '*')
                    {
                        regstr.append("(.*)");
                        // Catch multiple *'s
                        while ( ((i+1) < pattern.length()) && pattern.charAt(i+1) == '*')
                            ++i;
                    }
                    else if ( !inQS )
                        regstr.append("([^/?]*)");
                    else
                        regstr.append("([^=\\&]*)");
                    break;

                // Regex metacharacters are escaped so they match literally. '|' and '*' escapes
                // are absent, and '|' is passed through as written.
                case '&':
                case '(':
                case ')':
                case '{':
                case '}':
                case '[':
                case ']':
                case '\\':
                case '^':
                case '.':
                case '+':
                case '$':
                    regstr.append( '\\' ).append(c);
                    break;

                case '?':
                    // Every '*' after the first '?' is treated as a query-string wildcard.
                    inQS = true;
                    regstr.append( '\\' ).append(c);
                    break;

                default:
                    regstr.append( c );
                    break;
            }                  
        }
        this.regex = Pattern.compile( regstr.toString() );
    }

    /**
     * Check if the pattern matches the given request information (request URI or relative URI).
     * @param context Mapping context including the matching groups; must not be <tt>null</tt>.
     * @return <tt>true</tt> if pattern matches request, else <tt>false</tt>.
     */
    public boolean match( final MappingContext context )
    {
        Matcher matcher = null;

        if (pathPattern)
        {
            String testURL;
            // Case-insensitive patterns are matched against the lower-cased URL, so their text has
            // to be lower case to match.
            if ( insensitive != MATCH_CASE_SENSITIVE )
                testURL = context.getLowerCaseOriginalRelativeURL();
            else
                testURL = context.getOriginalRelativeURL();
            matcher = this.regex.matcher( testURL );
        }
        else
        {
            String testURL;
            if ( insensitive != MATCH_CASE_SENSITIVE )
                testURL = context.getLowerCaseOriginalAbsoluteURL();
            else
                testURL = context.getOriginalAbsoluteURL();
            matcher = this.regex.matcher( testURL );
        }

        // matches() requires the whole URL to match, not a substring of it.
        boolean success = matcher.matches();

        if ( success )
        {
            context.setMatcher( matcher );
            context.notifyCaseSensitiveMatch( insensitive );
        }

        return success;
    }

    @Override
    public String toString()
    {
        return this.regex.pattern();
    }

}
