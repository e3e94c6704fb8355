// Stand-in for the transport library of the platform's service clients: a record's open set of
// custom properties beside its declared ones.
package com.dralelor.core.transport.data;

import java.util.Iterator;

/**
 * Custom properties addressed by name.
 */
public interface CustomProperties
{
    /**
     * Sets a custom property and returns this object.
     */
    CustomProperties customSet(String propertyName, Object value);

    /**
     * Returns a custom property's value, or null when it is not set.
     */
    Object customGet(String propertyName);

    /**
     * Returns the names of the custom properties that are set.
     */
    Iterator<String> customNames();

    /**
     * Whether the named custom property is set.
     */
    boolean customHas(String propertyName);

    /**
     * Removes a custom property and returns this object.
     */
    CustomProperties customUnset(String propertyName);
}
