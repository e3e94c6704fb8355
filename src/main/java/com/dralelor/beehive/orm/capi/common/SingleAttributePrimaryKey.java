package com.dralelor.beehive.orm.capi.common;

/**
 * A primary key of a single attribute; the engine reads and writes its value through this interface.
 */
public interface SingleAttributePrimaryKey
{
    /**
     * Returns the key value.
     *
     * @return the value
     */
    Object __getValue();

    /**
     * Sets the key value.
     *
     * @param value the value
     */
    void __setValue(Object value);
}
