package com.dralelor.component.foundation.capi.common;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * A compiled regular expression (Jakarta Regexp syntax) that pipelets and templates match texts
 * against. A matcher keeps the groups of its last match, so it is not to be shared between threads.
 */
public class RegExMatcher
{
    private final RE re;

    /**
     * @param regEx the regular expression
     * @throws RESyntaxException if the expression is not valid
     */
    public RegExMatcher(String regEx) throws RESyntaxException
    {
        this.re = new RE(regEx);
    }

    /**
     * Tells whether the expression matches somewhere in the text.
     *
     * @param text the text
     * @return true if it matches; false for a null text
     */
    public boolean match(String text)
    {
        // getParen reads the groups of the most recent call to this method. A null text never
        // reaches the expression.
        return text != null && re.match(text);
    }

    /**
     * Returns a group of the last match.
     *
     * @param index 0 for the whole match, 1 for the first parenthesized group, ...
     * @return the group's text, or null if it did not take part in the match
     */
    public String getParen(int index)
    {
        // An index at or beyond the group count of the expression returns null instead of being
        // passed on.
        return index < re.getParenCount() ? re.getParen(index) : null;
    }
}
