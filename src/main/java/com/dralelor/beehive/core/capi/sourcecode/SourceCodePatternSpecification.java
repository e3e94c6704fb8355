package com.dralelor.beehive.core.capi.sourcecode;

import java.util.regex.Pattern;

/**
 * A source code specification given as a matching pattern (see
 * {@link SourceCodePatternTranslator}): word characters match themselves, '?' one word
 * character, '*' any number of them and "[x..y]" a number between x and y. A code matches if
 * the whole code fits the pattern; case does not matter, as for source codes everywhere.
 */
public class SourceCodePatternSpecification implements SourceCodeSpecification
{
    /**
     * The text is kept as given, so getExpression returns the pattern syntax and never the
     * translated regular expression.
     */
    private final String expression;
    private final Pattern pattern;

    /**
     * @param expression the matching pattern
     * @throws InvalidSourceCodeSpecificationException if the pattern does not respect the syntax
     */
    public SourceCodePatternSpecification( String expression )
        throws InvalidSourceCodeSpecificationException
    {
        this.expression = expression;
        // The pattern is translated and compiled once here. Without UNICODE_CASE, CASE_INSENSITIVE
        // folds only ASCII letters, so other letters must match in their exact case.
        this.pattern = Pattern.compile( new SourceCodePatternTranslator().translate( expression ), Pattern.CASE_INSENSITIVE );
    }

    /**
     * @see SourceCodeSpecification#matches(String)
     */
    @Override
    public boolean matches( String theSourceCode )
    {
        // A null code does not match and does not throw. matches() needs the whole code to fit, so
        // "AB" does not match "A".
        return theSourceCode != null && pattern.matcher( theSourceCode ).matches();
    }

    /**
     * @see SourceCodeSpecification#getExpression()
     */
    @Override
    public String getExpression()
    {
        return expression;
    }
}
