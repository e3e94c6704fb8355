package com.dralelor.beehive.core.capi.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

/**
 * Base of the classes that give type safe access to a set of related preferences. Subclasses
 * name the preferences and their domain; this class reads and writes them through the
 * {@link PreferenceMgr}.
 */
public class PreferenceAccessor
{
    /**
     * Create an accessor.
     */
    public PreferenceAccessor()
    {
    }

    /**
     * @return the preference manager
     */
    protected PreferenceMgr getPreferenceMgr()
    {
        // Looked up on every call with no caching, so every accessor method throws SystemException
        // while NamingMgr is locked for migration; a manager of another type under REGISTRY_NAME
        // fails the cast.
        return (PreferenceMgr)NamingMgr.getInstance().lookupManager( PreferenceMgr.REGISTRY_NAME );
    }

    /**
     * Reads an integer preference for the instance type of this server.
     *
     * @param name the name of the preference
     * @param domain the domain of the preference
     * @return the value (or the default of the definition), or null if there is no such preference
     * @throws ValueTypeViolationException if the preference is not of type int
     */
    protected Integer getIntPreferenceOrNull( String name, Domain domain )
    {
        try
        {
            return Integer.valueOf( getPreferenceMgr().getIntPreference( name, domain ) );
        }
        catch( PreferenceNotFoundException e )
        {
            // Only a missing preference becomes null; a type mismatch or any other exception still
            // reaches the caller.
            return null;
        }
    }

    /**
     * Reads a string preference for the instance type of this server.
     *
     * @param name the name of the preference
     * @param domain the domain of the preference
     * @return the value (or the default of the definition), or null if there is no such preference
     * @throws ValueTypeViolationException if the preference is not of type string
     */
    protected String getStringPreferenceOrNull( String name, Domain domain )
    {
        try
        {
            return getPreferenceMgr().getStringPreference( name, domain );
        }
        catch( PreferenceNotFoundException e )
        {
            // Same rule as the integer reader: only a missing preference becomes null.
            return null;
        }
    }

    /**
     * Writes an integer preference for the instance type of this server.
     *
     * @param name the name of the preference
     * @param value the value
     * @param domain the domain of the preference
     * @throws ValueTypeViolationException if the preference is not of type int
     */
    protected void setIntPreference( String name, int value, Domain domain )
    {
        // Unlike the readers, no exception is turned into null here; every failure of the manager
        // reaches the caller.
        getPreferenceMgr().setIntPreference( name, value, domain );
    }

    /**
     * Writes a string preference for the instance type of this server.
     *
     * @param name the name of the preference
     * @param value the value
     * @param domain the domain of the preference
     * @throws ValueTypeViolationException if the preference is not of type string
     */
    protected void setStringPreference( String name, String value, Domain domain )
    {
        getPreferenceMgr().setStringPreference( name, value, domain );
    }
}
