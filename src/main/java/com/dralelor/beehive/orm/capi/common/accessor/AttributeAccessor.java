package com.dralelor.beehive.orm.capi.common.accessor;

import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * Reads and writes one attribute of persistent objects. The engine assigns an instance to each
 * static attribute field of a persistent class when the class is deployed.
 *
 * @param <T> the value type
 */
public class AttributeAccessor<T>
{
    /**
     * One accessor serves all objects of the class and holds no per-object state.
     */
    private final AttributeDescription attributeDescription;

    /**
     * Creates the accessor of an attribute.
     *
     * @param attributeDescription the attribute
     */
    public AttributeAccessor(AttributeDescription attributeDescription)
    {
        this.attributeDescription = attributeDescription;
    }

    /**
     * Returns the value of the attribute of an object.
     *
     * @param object the object
     * @return the value, may be null
     */
    @SuppressWarnings("unchecked")
    public T get(ORMObject object)
    {
        // Reads only the object's in-memory instance state by attribute name. Writes, by contrast,
        // go through the persistence manager.
        return (T) object.ormGetInstanceState().getValue(attributeDescription.getAttributeName());
    }

    /**
     * Returns the value of the attribute, or a default when it is null.
     *
     * @param object the object
     * @param defaultValue the value returned for null
     * @return the value or the default
     */
    public T get(ORMObject object, T defaultValue)
    {
        // A stored null and an absent value both give the default.
        T value = get(object);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns the value of the attribute, or the null value of its type (0, false, empty) when it
     * is null.
     *
     * @param object the object
     * @return the value, not null except for dates
     */
    @SuppressWarnings("unchecked")
    public T safeGet(ORMObject object)
    {
        T value = get(object);
        // The replacement comes from the attribute type, so for dates the result may still be
        // null.
        return value == null ? (T) attributeDescription.getAttributeType().getNullValue() : value;
    }

    /**
     * Sets the value of the attribute of an object; it is written at the next store.
     *
     * @param object the object
     * @param value the value
     */
    public void set(ORMObject object, T value)
    {
        ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().setAttribute(object,
            attributeDescription, value);
    }

    /**
     * @return the description of the attribute
     */
    public AttributeDescription getAttributeDescription()
    {
        return attributeDescription;
    }
}
