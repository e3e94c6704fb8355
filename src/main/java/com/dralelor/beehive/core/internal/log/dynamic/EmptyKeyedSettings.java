/*
 * A KeyedSettings that stores nothing: every lookup, write and removal returns null, whatever key
 * or filters are given.
 */
package com.dralelor.beehive.core.internal.log.dynamic;

import com.dralelor.dg.settings.protocol.KeyedSettings;

import javax.inject.Named;

public class EmptyKeyedSettings implements KeyedSettings {
    @Override
    public String get( @Named("key") String key )
    {
        return null;
    }

    @Override
    public String put( @Named("key") String key, @Named("value") String value )
    {
        return null;
    }

    @Override
    public String remove( @Named("key") String key )
    {
        return null;
    }

    /**
     * For DynamicSettings, a null here resets log counters to an empty map and leaves level
     * overrides unchanged.
     */
    @Override
    public String getFiltered(@Named("key") String key, @Named("filters") final String[] filters) {
        return null;
    }
}
