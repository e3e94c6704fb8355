package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.NullArgumentException;

import org.apache.commons.lang3.StringUtils;

/**
 * The SiteContext is an AVContext for a specific site.
 */

public class SiteContext implements AVContext
{
    private final String siteID;

    /**
     * Create a SiteContext object for the site with the given siteID.
     */
    protected SiteContext( String sID )
    {
        // Null is rejected first so that trim below cannot throw.
        NullArgumentException.assertArgs( "SiteContext()", sID );

        // Blank IDs made only of whitespace are rejected too, though the untrimmed value is
        // stored.
        if ( StringUtils.isEmpty( sID.trim()))
        {
            throw new IllegalArgumentException( "SiteID must not be empty.");
        }

        this.siteID = sID;
    }

    public String getContextID( )
    {
        // The ID is the default context ID followed by "@" and the site ID.
        return DefaultContext.getInstance().getContextID() + "@" + this.siteID;
    }

    /**
     * The {@link DefaultContext} is returned as fallback.
     */
    public AVContext getFallbackContext()
    {
        // Lookups missing in the site context fall back to the default context.
        return DefaultContext.getInstance();
    }

    public boolean isLocalizable()
    {
        return false;
    }

    public boolean isSiteSpecific()
    {
        return true;
    }

    public boolean isDefaultContext()
    {
        return false;
    }


}
