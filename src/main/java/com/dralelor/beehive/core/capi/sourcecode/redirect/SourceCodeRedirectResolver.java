package com.dralelor.beehive.core.capi.sourcecode.redirect;

/**
 * Resolves source code redirect information into a URL.
 */
public interface SourceCodeRedirectResolver
{
    /**
     * Bean id under which implementations are looked up.
     */
    public static final String BEAN_ID = "sourceCodeRedirectResolver";

    /**
     * Returns the redirect URL based on the given redirect information.
     *
     * If the redirect information is invalid, an InvalidRedirectInfoException will be thrown.
     */
    String getRedirectUrl(SourceCodeRedirectInfo redirectInfo) throws InvalidRedirectInfoException;
}
