package com.dralelor.beehive.core.capi.domain;

/**
 * Singleton implementation of the default context.
 * 
 */
public class DefaultContext implements AVContext
{

    // the string representation for this context
    private static final String ID = "default";

    // this is a singleton
    private static final DefaultContext instance = new DefaultContext();

    // hide the ctor
    private DefaultContext()
    {

    }

    /**
     * Returns the singleton instance of this class.
     * 
     * @return the instance
     */
    public static DefaultContext getInstance()
    {
        // Always the same instance, created when the class is initialised, so callers may compare
        // contexts by identity.
        return instance;
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.AVContext#getContextID()
     */
    @Override
    public String getContextID()
    {
        return ID;
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.AVContext#getFallbackContext()
     */
    @Override
    public AVContext getFallbackContext()
    {
        // The default context is the end of any fallback chain, so it has no fallback of its own.
        return null;
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.AVContext#isLocalizable()
     */
    @Override
    public boolean isLocalizable()
    {
        return false;
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.AVContext#isSiteSpecific()
     */
    @Override
    public boolean isSiteSpecific()
    {
        return false;
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.AVContext#isDefaultContext()
     */
    @Override
    public boolean isDefaultContext()
    {
        return true;
    }

}
