/*
 * Preference objects that fall back to an attribute's declared default value whenever no value is
 * stored. containsValue and both getValue overloads pass the superclass result through
 * getDefaultValueIfNull. So callers see the default as if it were stored. containsAttribute
 * likewise reports a custom attribute as present when its definition carries a default. The
 * audited instanceType accessor backs getInstanceType and setInstanceType.
 */
package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.preference.Preferences;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;

/**
 * This PO object is the base class for objects extending it.
 */
@ORMClass(factoryClass = PreferencesPOFactory.class)
public abstract class PreferencesPO extends ExtensibleObjectPO implements Preferences
{

    /**
     * Attribute defines which type instance of this preference object implies.
     */
    @ORMAttribute(columnType = "VARCHAR(32)", audited = true, auditID = "instance-type")
    public static AttributeAccessor<String> instanceType;

    /**
     * True when a value is stored, or when the default definition yields a non-null value; a
     * default definition whose value is null still counts as absent.
     */
    @Override
    public boolean containsValue(ObjectAttributeDefinition attrDef) throws MetaDataException
    {
        return getDefaultValueIfNull(super.getValue(attrDef), attrDef) != null;
    }

    /**
     * The context reaches only the superclass lookup; the fallback default is the same for every
     * context.
     */
    @Override
    public Object getValue(ObjectAttributeDefinition attrDef, AVContext context) throws MetaDataException
    {
        return getDefaultValueIfNull(super.getValue(attrDef, context), attrDef);
    }
    
    @Override
    public Object getValue(ObjectAttributeDefinition attrDef) throws MetaDataException
    {
        return getDefaultValueIfNull(super.getValue(attrDef), attrDef);
    }

    /**
     * The default definition is read only when value is null. For example, stored null with a
     * default of "10" returns "10", while stored "5" returns "5" untouched. With no default
     * definition the result stays null.
     */
    private Object getDefaultValueIfNull(Object value, ObjectAttributeDefinition attrDef)
    {
        if (value == null)
        {
            ObjectAttributeValueDefinition defaultValue = attrDef.getDefaultValueDefinition();
            if (defaultValue == null)
            {
                value = null;
            }
            else
            {
                value = defaultValue.getValue();
            }
        }
        return value;
    }
    
    /**
     * The superclass check runs first. Otherwise the name is looked up among the type's custom
     * attribute definitions, and the result is true only if one exists with a default definition,
     * whatever that default's value is.
     */
    @Override
    public boolean containsAttribute(String name)
    {
        if (super.containsAttribute(name))
        {
            return true;
        }
        
        ObjectTypeDefinition typeDef = this.getObjectTypeDefinition();
        ObjectAttributeDefinition attrDef = typeDef.getCustomAttributeDefinition(name);
        if (attrDef == null)
        {
            return false;
        }
        
        ObjectAttributeValueDefinition defaultValue = attrDef.getDefaultValueDefinition();
        return defaultValue != null;
    }

    @Override
    public String getInstanceType()
    {
        return instanceType.get(this);
    }

    @Override
    public void setInstanceType(String aValue)
    {
        instanceType.set(this, aValue);
    }

}
