package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.core.capi.user.User;

/**
 * The Backoffice (Business Manager) session.
 * 
 */

public class BackofficeSession extends SessionImpl
{
    /**
     * String used as prefix for the unique session ID
     */
    public static final String BACKOFFICE_PREFIX = "BO";

    /**
     * Creates a Business Manager Session
     * @param aSessionID the session ID of this session
     * @param user the user associated with this session
     */
    public BackofficeSession( final String aSessionID, final User user )
    {
        super( aSessionID, null, user );
    }

    @Override
    public String getUniqueSessionID( )
    {
        // The BO prefix keeps this unique ID distinct from a raw session ID of the same value.
        return BACKOFFICE_PREFIX + getSessionID( );
    }
}
