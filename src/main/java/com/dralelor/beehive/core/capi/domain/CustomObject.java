package com.dralelor.beehive.core.capi.domain;

import java.util.Map;

/**
 * Interface that defines a custom object
 */
public interface CustomObject extends ExtensibleObject {

    /**
     * @return Returns the custom attributes defined for this object.
     */
    @Override
    Map getCustom();

    /**
     * @return Key value ;.
     */
    Object getKeyValue();

    /**
     * Sets key value.
     *
     * @param keyValue value.
     */
    void setKeyValue(String keyValue);

    /**
     * Sets key value.
     *
     * @param keyValue value.
     */
    void setKeyValue(int keyValue);

    /**
     * Gets type ID for this object.
     *
     * @return the Type ID.
     */
    String getType();

    /**
     * Sets the type name.
     *
     * @param typeID Type ID.
     */
    void setType(String typeID);

    /**
     * @return Returns the type of this object.
     */
    String getTypeDefinitionID();
}
