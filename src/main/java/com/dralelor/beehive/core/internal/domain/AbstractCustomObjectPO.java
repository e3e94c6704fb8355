/*
 * Represents a persisted instance of a user-defined object type. It stores the raw type string
 * plus a key, which lives in either a string or an int column depending on the type definition.
 * The definition is fetched from the MetaDataMgr, looked up through NamingMgr, in the domain that
 * holds definitions for this object's domain. getKeyAttributeType reads the key's value type from
 * it, and getKeyValue, both setKeyValue overloads and getAlternativeUID branch on that code.
 * getCustom hands out a lazily built wrapper whose key reads and writes route back through these
 * key methods.
 */
package com.dralelor.beehive.core.internal.domain;

import com.dralelor.beehive.core.capi.domain.CustomObject;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.domain.meta.MetaDataUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

import java.util.Date;
import java.util.Map;

/**
 * CustomObjectPO represents custom type instances.
 */
@ORMClass(factoryClass = AbstractCustomObjectPOFactory.class)
public abstract class AbstractCustomObjectPO extends ExtensibleObjectPO implements CustomObject
{

    /* wrapper for extensible attributes ... initialized upon first request. */
    private CustomObjectAttributeWrapper customAttrWrapper = null;

    /**
     * Static accessor shared by all instances; get(this) and set(this, value) read or write one
     * instance's raw type string, from which getTypeDefinitionID derives the definition ID.
     */
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> type;
    /**
     * Consulted only when the key attribute's value type is VALUE_TYPE_STRING.
     */
    @ORMAttribute(required = true)
    public static AttributeAccessor<String> keyStringValue;
    /**
     * Consulted only when the key attribute's value type is VALUE_TYPE_INT.
     */
    @ORMAttribute(required = true)
    public static AttributeAccessor<Integer> keyIntValue;


    public AbstractCustomObjectPO()
    {
        // default constructor
    }


    /**
     * Returns the type definition of this custom object.
     */
    @Override
    public ObjectTypeDefinition getObjectTypeDefinition()
    {
        // we have to look up the domain where the type definition lives
        Domain typeDomain = getMetaDataMgr().getTypeDefinitionDomain(getDomain());
        // The lookup uses the ID derived from the type string, not the raw type string itself.
        ObjectTypeDefinition def = getMetaDataMgr().getCustomObjectTypeDefinition(typeDomain, getTypeDefinitionID());
        // Throwing here means every key accessor, which goes through getKeyAttributeType, fails
        // with MetaDataException instead of receiving null.
        if (def == null)
        {
            throw new MetaDataException("Object type definition '" + getTypeDefinitionID() + "' missing of custom object '" + getUUID() + "'.");
        }
        return def;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectInstance#getAlternativeUID()
     */
    @Override
    public String getAlternativeUID()
    {
        // Joins the raw type string and the key with an underscore: type T with int key 7 gives
        // T_7. Throws MetaDataException when the key type is neither int nor string.
        return getType() + "_" + getKeyValue().toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.CustomObject#getCustom()
     */
    @Override
    public Map getCustom()
    {
        // Created on the first call and kept, so later calls return the same wrapper; it reads the
        // key attribute through getKeyValue and writes it through setKeyValue.
        if (customAttrWrapper == null)
        {
            customAttrWrapper = new CustomObjectAttributeWrapper(this);
        }
        return customAttrWrapper;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.CustomObject#getKeyValue()
     */
    @Override
    public Object getKeyValue()
    {
        // An int key comes back boxed as Integer and a string key as String; any other value type
        // throws.
        int typeCode = getKeyAttributeType();
        switch (typeCode)
        {
            case MetaDataConstants.VALUE_TYPE_INT:
                return getKeyIntValue();
            case MetaDataConstants.VALUE_TYPE_STRING:
                return getKeyStringValue();
            default:
                throw new MetaDataException("Unsupported key attribute type '" + typeCode + "' for object type '" + getTypeDefinitionID() + "'.");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.CustomObject#setKeyValue(java.lang.String)
     */
    @Override
    public void setKeyValue(String value)
    {
        // Only a string-typed key accepts this overload; otherwise nothing is stored and the
        // exception names the key's type code.
        int typeCode = getKeyAttributeType();
        if (typeCode == MetaDataConstants.VALUE_TYPE_STRING)
        {
            setKeyStringValue(value);
            return;
        }
        throw new MetaDataException("Invalid custom object key update for instance '" + getUUID() + "'. String value provided for key of type '" + typeCode + "'.");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dralelor.beehive.core.capi.domain.CustomObject#setKeyValue(int)
     */
    @Override
    public void setKeyValue(int value)
    {
        // Mirror of the string overload: only an int-typed key is written, and anything else
        // throws without touching keyIntValue.
        int typeCode = getKeyAttributeType();
        if (typeCode == MetaDataConstants.VALUE_TYPE_INT)
        {
            setKeyIntValue(value);
            return;
        }
        throw new MetaDataException("Invalid custom object key update for instance '" + getUUID() + "'. Integer value provided for key of type '" + typeCode + "'.");
    }

    /**
     * Returns the key attribute value type code.
     * 
     * @return value type code
     */
    public int getKeyAttributeType()
    {
        // Nothing is cached, so each call repeats getObjectTypeDefinition and its manager lookups.
        ObjectTypeDefinition def = getObjectTypeDefinition();
        ObjectAttributeDefinition keyDef = def.getKeyAttributeDefinition();

        // A definition without a key attribute makes every key accessor throw for that type.
        if (keyDef == null)
        {
            throw new MetaDataException("Key attribute definition missing for object type '" + getTypeDefinitionID() + "'.");
        }
        return keyDef.getValueTypeCode();
    }

    /**
     * Returns the type definition of this custom object.
     */
    @Deprecated
    public ObjectTypeDefinition getTypeDefinition()
    {
        return getObjectTypeDefinition();
    }

    public void putAttribute(String name, Object value)
    {
    }

    public void putLocalizedAttribute(String name, Object value, LocaleInformation locale)
    {
    }

    /**
     * Supplied by each concrete subclass; this class does not store it.
     */
    public abstract Date getExpirationDate();

    private MetaDataMgr getMetaDataMgr()
    {
        return (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.CustomObject#getTypeDefinitionID()
     */
    @Override
    public String getTypeDefinitionID()
    {

        // Because the ID is computed from the stored type string, setType also changes which
        // definition is found.
        return MetaDataUtils.extractObjectType(getType());
    }


    /**
     * @see com.dralelor.beehive.core.capi.domain.CustomObject#getType()
     */
    @Override
    public String getType()
    {
        return type.get(this);
    }

    /**
     * @see com.dralelor.beehive.core.capi.domain.CustomObject#setType(java.lang.String)
     */
    @Override
    public void setType(String aValue)
    {
        type.set(this, aValue);
    }

    public String getKeyStringValue()
    {
        return keyStringValue.get(this);
    }

    public void setKeyStringValue(String aValue)
    {
        keyStringValue.set(this, aValue);
    }

    public int getKeyIntValue()
    {
        return keyIntValue.get(this);
    }

    public void setKeyIntValue(int aValue)
    {
        keyIntValue.set(this, aValue);
    }
}
