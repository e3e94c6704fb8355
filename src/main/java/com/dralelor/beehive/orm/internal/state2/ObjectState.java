package com.dralelor.beehive.orm.internal.state2;

import java.util.HashMap;
import java.util.Map;

import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.ClassDescription;

/**
 * The attribute values of a persistent object, keyed by attribute name.
 */
public abstract class ObjectState
{
    /**
     * The class description the values belong to.
     */
    protected final ClassDescription classDescription;

    /**
     * The current values.
     */
    protected final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Creates an empty state.
     *
     * @param classDescription the class description
     */
    protected ObjectState(ClassDescription classDescription)
    {
        // The description is held as given, not copied.
        this.classDescription = classDescription;
    }

    /**
     * @return the class description
     */
    public ClassDescription getClassDescription()
    {
        return classDescription;
    }

    /**
     * Returns the raw value of an attribute.
     *
     * @param ad the attribute
     * @return the value, may be null
     */
    public Object getAttributeValue(AttributeDescription ad)
    {
        // A missing attribute and an attribute stored as null both give null here; use getValue's
        // map key to tell them apart only through copyValues.
        return values.get(ad.getAttributeName());
    }

    /**
     * Returns the raw value stored under a key (an attribute name or a unit key).
     *
     * @param key the key
     * @return the value, may be null
     */
    public Object getValue(String key)
    {
        // Attribute names and unit keys share one map, so a unit key equal to an attribute name
        // reads that attribute's value.
        return values.get(key);
    }

    /**
     * @return a copy of all values
     */
    public Map<String, Object> copyValues()
    {
        // A shallow copy: later changes to this state do not show in it, but the value objects are
        // shared.
        return new HashMap<String, Object>(values);
    }
}
