package com.dralelor.beehive.orm.capi.common.accessor;

import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * Reads and writes an attribute with a unit (a value column plus a unit column).
 *
 * @param <T> the value type
 */
public class AttributeWithUnitAccessor<T>
{
    /**
     * The value is stored under the attribute name and the unit under getUnitKey(). The two are
     * read and written independently.
     */
    private final AttributeDescription attributeDescription;

    /**
     * Creates the accessor of an attribute with unit.
     *
     * @param attributeDescription the attribute
     */
    public AttributeWithUnitAccessor(AttributeDescription attributeDescription)
    {
        this.attributeDescription = attributeDescription;
    }

    /**
     * Returns the value of the attribute of an object.
     *
     * @param object the object
     * @return the value
     */
    @SuppressWarnings("unchecked")
    public T get(ORMObject object)
    {
        // Only the value is read. Changing the value through set leaves the unit untouched, and
        // the reverse holds too.
        return (T) object.ormGetInstanceState().getValue(attributeDescription.getAttributeName());
    }

    /**
     * Sets the value of the attribute.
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
     * Returns the unit of the attribute of an object.
     *
     * @param object the object
     * @return the unit
     */
    public String getUnit(ORMObject object)
    {
        // The cast assumes the unit key always holds a String or null; any other stored type
        // throws ClassCastException.
        return (String) object.ormGetInstanceState().getValue(attributeDescription.getUnitKey());
    }

    /**
     * Sets the unit of the attribute.
     *
     * @param object the object
     * @param unit the unit
     */
    public void setUnit(ORMObject object, String unit)
    {
        ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().setValue(object,
            attributeDescription.getUnitKey(), unit);
    }

    /**
     * @return the description of the attribute
     */
    public AttributeDescription getAttributeDescription()
    {
        return attributeDescription;
    }
}
