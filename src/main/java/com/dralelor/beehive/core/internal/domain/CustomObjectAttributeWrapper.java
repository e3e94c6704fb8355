package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.CustomObject;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;

/**
 * Wrapper for extensible attributes of custom type instances.
 */
public class CustomObjectAttributeWrapper extends ExtensibleObjectAttributeWrapper
{

    /**
     * 
     * Initialize a new attribute wrapper for the provided extensible object instance.
     * 
     * @param obj extensible object
     */
    public CustomObjectAttributeWrapper(CustomObject obj)
    {
        super(obj);
    }


    /**
     * Key attributes are reported present even when no value was stored in the attribute storage.
     */
    @Override
    protected boolean doContainsKey(ObjectAttributeDefinition attrDef, String key)
    {
        // the key attribute is always present, its value is stored separately on the object
        if (attrDef.isKey())
            return true;

        return exObj.containsValue(attrDef);
    }

    /**
     * Key attributes are read from the object's key columns, not from the attribute storage.
     */
    @Override
    protected Object doGet(ObjectAttributeDefinition attrDef, String key)
    {
        // if request is for key attribute, we return the key value
        if (attrDef.isKey())
        {
            CustomObject custObj = (CustomObject) exObj;
            return custObj.getKeyValue();
        }
        return super.doGet(attrDef, key);
    }

    @Override
    protected void doPut(ObjectAttributeDefinition attrDef, String name, Object value)
    {
        // if attribute is key, we set the key value on the object,
        // the value is put into the attribute storage as well
        if (attrDef.isKey())
        {
            CustomObject custObj = (CustomObject) exObj;
            // Type code 1 accepts any Number and truncates it to int; a value of another class
            // fails the cast with ClassCastException.
            switch (attrDef.getValueTypeCode())
            {
                case MetaDataConstants.VALUE_TYPE_INT:
                    custObj.setKeyValue(((Number) value).intValue());
                    break;
                case MetaDataConstants.VALUE_TYPE_STRING:
                    custObj.setKeyValue((String) value);
                    break;
                default:
                    // other key types are not set here
                    break;
            }
        }
        // Runs for key attributes too, so the key value also lands in the attribute storage.
        super.doPut(attrDef, name, value);
    }

}
