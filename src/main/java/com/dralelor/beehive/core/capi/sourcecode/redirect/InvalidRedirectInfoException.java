/*
 * Checked exception for redirect information that cannot be turned into a URL. It can carry the
 * SourceCodeRedirectInfo that failed.
 */
package com.dralelor.beehive.core.capi.sourcecode.redirect;

public class InvalidRedirectInfoException extends Exception
{
    /**
     * Stays null unless the two-argument constructor was used, so callers of getRedirectInfo must
     * handle null.
     */
    private SourceCodeRedirectInfo redirectInfo;

    private static final long serialVersionUID = 1946412097L;

    public InvalidRedirectInfoException()
    {
        super();
    }

    public InvalidRedirectInfoException(String message)
    {
        super(message);
    }

    public InvalidRedirectInfoException(String message, SourceCodeRedirectInfo redirectInfo)
    {
        this(message);
        this.redirectInfo = redirectInfo;
    }

    public SourceCodeRedirectInfo getRedirectInfo()
    {
        return this.redirectInfo;
    }
}
