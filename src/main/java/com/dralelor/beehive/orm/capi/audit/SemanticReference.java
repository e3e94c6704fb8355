package com.dralelor.beehive.orm.capi.audit;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reference to a business entity by named key values (e.g. customer list and customer number),
 * used to track changes of that entity.
 */
public abstract class SemanticReference implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Keeps insertion order, so toString lists keys as they were added. Adding a name again
     * replaces its value but keeps its position. equals ignores order.
     */
    private final Map<String, String> keys = new LinkedHashMap<String, String>();

    /**
     * Creates an empty reference.
     */
    protected SemanticReference()
    {
    }

    /**
     * Adds a key value.
     *
     * @param name the key name
     * @param value the value
     */
    public void addKey(String name, String value)
    {
        keys.put(name, value);
    }

    /**
     * @return the key values by name
     */
    public Map<String, String> getKeys()
    {
        return Collections.unmodifiableMap(keys);
    }

    @Override
    public boolean equals(Object o)
    {
        // Both objects must be of the same concrete class, so two subclasses with equal keys are
        // not equal. hashCode uses only the keys, which is consistent with this.
        return o != null && o.getClass() == getClass() && keys.equals(((SemanticReference) o).keys);
    }

    @Override
    public int hashCode()
    {
        return keys.hashCode();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + keys;
    }
}
