package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.CloningException;
import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleHelper;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.domain.ExtensibleObjectAttributeWrapper;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.component.organization.capi.Organization;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The properties and behavior of an object whose values can be extent at run time.
 * 
 * @see AttributeValue AttributeValue: Internal APIs 'AttributeValue' object.
 */
@ORMClass(dynamic=true)
public abstract class ExtensibleObjectPOBase extends PersistentObjectPO implements ExtensibleObject
{

    // **********************************************************************************************
    // ** abstract methods
    // **********************************************************************************************

    /**
     * Implements a lookup for the <code>AttributeValue</code> object of the given attribute and context.
     * 
     * <p/>
     * When the lookup finds no instance then this method will return <code>null</code>.
     * 
     * @param attributeName The name storage identifier of the <code>AttributeValue</code> object's value.
     * @param context The Context object specifying the attability of the AttributeValue object.
     * @param strict the strictness of the lookup.
     * @return the matching <code>AttributeValue</code> object, when no such instance exist <code>null</code> will be returned.
     */
    protected abstract AttributeValue findAttributeValue(String attributeName, AVContext context, boolean strict);

    /**
     * Implements a lookup for the instance of <code>AttributeValue</code> computed by the means of calling {@link ExtensibleObjectPOBase#findAttributeValue(String, AVContext, boolean)}
     * in cascaded way. The consecutive calls start with the request locale and follow its fallback contexts.
     * 
     * <p/>
     * When the lookup finds no instance then this method will return <code>null</code>.
     * 
     * @param aName The name (ID) of the attribute.
     * @return the matching <code>AttributeValue</code> object, when no such instance exist <code>null</code> will be returned.
     */
    protected final AttributeValue findAttributeValue(String aName)
    {
        // Starts at the request locale and walks the fallback chain; the first non-null value
        // wins.
        AVContext context = LocaleHelper.getRequestLocale();

        AttributeValue result;
        while (context != null)
        {
            result = findAttributeValue(aName, context, false);
            if (result != null)
            {
                return result;
            }
            context = context.getFallbackContext();
        }

        return null;
    }

    /**
     * Implements a removal of the attribute values of the parameter storage identifier and the parameter Context instance.
     * 
     * @param attributeName The name (ID) of the attribute.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     */
    protected abstract void removeAttributeValue(String attributeName, AVContext context);

    /**
     * Gets the value of the parameter (storage) attribute and the parameter Context object.
     * 
     * @param attributeStorageName The storage name (internal ID) of the attribute.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @return the value of the object, or <code>null</code> if no attribute value exists.
     */
    protected final Object getExtAttributeValue(String attributeStorageName, AVContext context)
    {
        // Strict lookup: only the given context is searched, with no fallback.
        AttributeValue av = findAttributeValue(attributeStorageName, context, true);
        return av != null ? av.getObject() : null;
    }

    /**
     * Sets the value of the attribute with the parameter Context, storage name and type identifier to the
     * parameter Object.
     * 
     * @param attributeName The storage name (internal ID) of the attribute.
     * @param valueType The valueType code, see {@link AttributeValue}
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @param value The new Object value for the attribute.
     */
    protected abstract void setExtAttributeValue(String attributeName, int valueType, AVContext context, Object value);

    /**
     * Gets the <code>AttributeValue</code> object identified by the attribute name
     * 
     * <p/>
     * Computes the <code>AttributeValue</code> object by means of {@link ExtensibleObjectPOBase#findAttributeValue(String)}.
     * 
     * @param aName The name (ID) of the attribute.
     */
    @Override
    public final AttributeValue getAttributeValue(String aName)
    {
        return findAttributeValue(aName);
    }

    /**
     * Gets the <code>AttributeValue</code> object identified by the attribute name and a AVcontext object.
     * 
     * <p/>
     * Atempts to get a single value attribute's value by the means of the {@link #findAttributeValue(String, AVContext, boolean)} call.
     * 
     * @param aName The name (ID) of the attribute.
     * @param context The attability context of the ExtensibleObject instance value.
     */
    @Override
    public final AttributeValue getAttributeValue(String aName, AVContext context)
    {
        return findAttributeValue(aName, context, true);
    }

    /**
     * Removes the values of the parameter <code>AVExtensibleObject</code> object's corresponding <code>AttributeValue</code> objects.
     * 
     * @param attributeName The name (ID) of the attribute.
     * @param context The Context object specifying the attability of the AttributeValue object.
     */
    protected abstract void removeMultipleAttributeValue(String attributeName, AVContext context);

    /**
     * Gets the multiple double values belonging to the attribute storage name and the parameter Context.
     * 
     * @param attributeName The storage name (internal ID) of the attribute.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @return The Collection of Double objects belonging to the this <code>AVExtensibleObject</code> object's attribute value.
     */
    protected abstract Collection<Double> getMultipleDouble(String attributeName, AVContext context);

    /**
     * Stores the parameter Collection values as multiple double values.
     * 
     * @param attributeName The storage name (internal ID) of the attribute.
     * @param values The Collection of Double objects belonging to the this <code>AVExtensibleObject</code> object's attribute value.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @see ExtensibleObjectAttributeWrapper
     */
    protected abstract void putMultipleDouble(String attributeName, Collection<Double> values, AVContext context);

    /**
     * Gets a collection of Integer objects belonging to the parameter <code>AVExtensibleObject</code> object and the parameter Context with the parameter ObjectAttributeDefinition
     * instance.
     * 
     * @param attrDef The ObjectAttributeDefinition on which the ExtensibleObject instance value is set.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @return The Collection of Integer objects belonging to the this <code>AVExtensibleObject</code> object's attribute value.
     */
    protected abstract Collection<Integer> getMultipleInteger(ObjectAttributeDefinition attrDef, AVContext context);

    /**
     * Stores the parameter Collection values as multiple Integer values.
     * 
     * @param attrDef The ObjectAttributeDefinition on which the ExtensibleObject instance value is set.
     * @param values The Collection of Integer objects belonging to the this <code>AVExtensibleObject</code> object's attribute value.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @see ExtensibleObjectAttributeWrapper
     */
    protected abstract void putMultipleInteger(ObjectAttributeDefinition attrDef, Collection<Integer> values, AVContext context);

    /**
     * Gets a collection of Strings belonging to the parameter <code>AVExtensibleObject</code> object and the parameter Context with the parameter ObjectAttributeDefinition instance.
     * 
     * @param attrDef The ObjectAttributeDefinition on which the ExtensibleObject instance value is set.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @return The Collection of String objects belonging to the this <code>AVExtensibleObject</code> object's attribute value.
     */
    protected abstract Collection<String> getMultipleString(ObjectAttributeDefinition attrDef, AVContext context);

    /**
     * Stores the parameter Collection values as multiple String values.
     * 
     * @param attrDef The ObjectAttributeDefinition on which the ExtensibleObject instance value is set.
     * @param values The Collection of String objects belonging to the this <code>AVExtensibleObject</code> object's attribute value.
     * @param context The AVContext object specifying the attability of the AttributeValue object.
     * @see ExtensibleObjectAttributeWrapper
     */
    protected abstract void putMultipleString(ObjectAttributeDefinition attrDef, Collection<String> values, AVContext context);

    /**
     * This method allows to create an <code>Iterator</code> over internal attribute values.
     * 
     * @return an iterator over <code>Attributevalue</code> type objects.
     */
    @Override
    public Iterator<? extends AttributeValue> createAttributeValuesIterator()
    {
        return getAttributeValues().iterator();
    }

    /**
     * Copies the attribute values of this instance into the given instance.
     * 
     * @param aCopy the ExtensibleObject instance receiving the attribute values.
     * @throws CloningException on error
     */
    public void copyInto(ExtensibleObjectPOBase aCopy) throws CloningException
    {
        // Every value is handed to the target in iteration order; what the target does with
        // existing values is up to putAttributeValue.
        Iterator<? extends AttributeValue> values = createAttributeValuesIterator();
        while (values.hasNext())
        {
            aCopy.putAttributeValue(values.next());
        }
    }

    @Override
    public Domain getMediaFileDomain()
    {
        Organization organization = getOrganization();
        return organization != null ? organization.getDomain() : null;
    }

    @Override
    public String getTypeID()
    {
        return getClass().getName();
    }

    /** Property map wrapper, created on first access. */
    private ExtensibleObjectAttributeWrapper customAttrWrapper = null;

    /**
     * Returns a wrapper to the custom attributes, created lazily on first access.
     */
    @Override
    public Map getCustom()
    {
        // Created on first call and reused; creation is not synchronized.
        if (customAttrWrapper == null)
        {
            customAttrWrapper = new ExtensibleObjectAttributeWrapper(this);
        }
        return customAttrWrapper;
    }

    @Override
    public ObjectTypeDefinition getObjectTypeDefinition()
    {
        MetaDataMgr metaMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
        return metaMgr.getObjectTypeDefinition(this);
    }

    @Override
    public boolean containsValue(ObjectAttributeDefinition attrDef)
    {
        return !isEmpty(getValue(attrDef));
    }

    @Override
    public Object getValue(ObjectAttributeDefinition attrDef) throws MetaDataException
    {
        return getValueWithFallback(attrDef, AVContextProvider.getInstance().getContext(attrDef));
    }

    @Override
    public Object getValue(ObjectAttributeDefinition attrDef, AVContext context) throws MetaDataException
    {
        // A missing definition or empty ID yields null, not an error.
        if (attrDef == null || StringUtils.isEmpty(attrDef.getID()))
        {
            return null;
        }

        // A custom object's key attribute is read from the object itself, not from attribute
        // values.
        if (attrDef.isKey() && this instanceof CustomObject)
        {
            return ((CustomObject) this).getKeyValue();
        }

        ExtensibleObjectAttributeHandler handler = ExtensibleObjectAttributeHandler.getExtensibleObjectAttributeHandler(attrDef.getValueTypeCode());
        if (handler == null)
        {
            throw new MetaDataException("Unsupported value type for object attribute '" + attrDef.getID() + "'.");
        }

        // Check the server environment configuration to see if we should return a value for the attribute.
        if (!isSiteSpecificAttributeLookupEnabled() && attrDef.isSiteSpecific() && context.isSiteSpecific())
        {
            // Multi-value types get an empty array instead of null so callers can iterate; other
            // multi-value codes fall through to null.
            if (attrDef.isMultiValueType())
            {
                // For multiple value attributes:
                // Return an empty array of the underlying element type.
                switch (attrDef.getValueTypeCode())
                {
                    case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
                    case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
                        return new Integer[] {};

                    case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
                        return new Double[] {};

                    case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
                    case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
                        return new String[] {};
                }
            }

            return null;
        }

        // Native attributes are read through their class's own getter; others go through stored
        // attribute values.
        return attrDef.isNative() ? handler.getInternalValue(this, attrDef, context) : handler.getValue(this, attrDef, context);
    }

    @Override
    public Object getValueWithFallback(ObjectAttributeDefinition attrDef, AVContext context) throws MetaDataException
    {
        // If the server environment configuration has been set not to lookup site-specific attributes of site-specific object attributes, then don't!
        // Instead, immediately return the value of this attribute under the default context.
        if (!isSiteSpecificAttributeLookupEnabled() && attrDef.isSiteSpecific() && context.isSiteSpecific())
        {
            return getValue(attrDef, DefaultContext.getInstance());
        }

        Object value = getValue(attrDef, context);
        // Only localizable or site-specific attributes walk the fallback chain; others return
        // their first result even if empty.
        if (isEmpty(value) && (attrDef.isLocalizable() || attrDef.isSiteSpecific()))
        {
            // Stops at the first non-empty value; if none is found, the last value read is
            // returned, which may be null or an empty array.
            while ((context = context.getFallbackContext()) != null)
            {
                value = getValue(attrDef, context);
                if (!isEmpty(value))
                {
                    break;
                }
            }
        }

        return value;
    }

    @Override
    public final void setValue(ObjectAttributeDefinition attrDef, Object value, AVContext context) throws MetaDataException
    {
        // A missing definition or empty ID makes the call do nothing.
        if (attrDef == null || StringUtils.isEmpty(attrDef.getID()))
        {
            return;
        }

        // If the server environment configuration has been set not to allow changes to site-specific attributes then prevent it.
        if (!isSiteSpecificAttributeLookupEnabled() && attrDef.isSiteSpecific() && context.isSiteSpecific())
        {
            return;
        }

        // Verify that mandatory attributes fulfill the 'mandatory' condition.
        if (!isMandatoryConditionFulfilled(attrDef, value, context))
        {
            throw new MetaDataException("Empty values not allowed for mandatory attribute '" + attrDef.getID() + "' of object type '"
                    + attrDef.getTypeDefinition().getObjectClass() + "'.");
        }

        // Keys of custom objects support only type codes 3 (stored via toString) and 1 (must be an
        // Integer); others throw.
        if (attrDef.isKey() && this instanceof CustomObject)
        {
            if (MetaDataConstants.VALUE_TYPE_STRING == attrDef.getValueTypeCode())
            {
                ((CustomObject) this).setKeyValue(value.toString());
            }
            else if (1 == attrDef.getValueTypeCode())
            {
                ((CustomObject) this).setKeyValue(((Integer) value).intValue());
            }
            else
            {
                // Custom objects allows only string and/or int value types to be used as object attribute.
                throw new MetaDataException("Value type '" + attrDef.getValueTypeName() + "' not supported as key for custom objects.");
            }
            return;
        }

        ExtensibleObjectAttributeHandler handler = ExtensibleObjectAttributeHandler.getExtensibleObjectAttributeHandler(attrDef.getValueTypeCode());
        if (handler == null)
        {
            throw new MetaDataException("Unsupported value type for object attribute '" + attrDef.getID() + "'.");
        }

        // Native attributes are written through their class's own setter; others as stored
        // attribute values.
        if (attrDef.isNative())
        {
            handler.setInternalValue(this, attrDef, value, context);
        }
        else
        {
            handler.setValue(this, attrDef, value, context);
        }
    }

    /**
     * Returns whether a value different to empty and null is assigned to the attribute definition in the default context.
     * 
     * @see com.dralelor.beehive.core.capi.domain.ExtensibleObject#hasDefaultValue(com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition)
     */
    @Override
    public boolean hasDefaultValue(ObjectAttributeDefinition attrDef) throws MetaDataException
    {
        // Unlike getValue, a null definition throws here instead of returning a result.
        NullArgumentException.assertArgs("ExtensibleObjectPOBase#hasDefaultValue", attrDef);
        return !isEmpty(attrDef, getValue(attrDef, DefaultContext.getInstance()));
    }

    protected ObjectAttributeDefinition getInternalAttributeDefinition(String id)
    {
        ObjectTypeDefinition typeDef = getObjectTypeDefinition();
        return typeDef != null ? typeDef.getInternalAttributeDefinition(id) : null;
    }

    protected boolean isMandatoryConditionFulfilled(ObjectAttributeDefinition attrDef, Object value, AVContext context)
    {
        if (!attrDef.isMandatory())
        {
            return true;
        }

        // A site-specific mandatory attribute may be empty in a site context as long as the
        // default context holds a value.
        if (attrDef.isSiteSpecific() && !(context instanceof DefaultContext))
        {
            return !isEmpty(getValue(attrDef, DefaultContext.getInstance()));
        }
        else
        {
            return !isEmpty(attrDef, value);
        }
    }

    private static boolean isEmpty(Object value)
    {
        // Only object arrays count; an empty primitive array would fail the cast.
        return value == null || (value.getClass().isArray() && ((Object[]) value).length == 0);
    }

    private static boolean isEmpty(ObjectAttributeDefinition attrDef, Object value)
    {
        if (value == null)
        {
            return true;
        }

        // An empty array in a multi-value attribute counts as empty.
        if (attrDef.isMultiValueType() && isEmpty(value))
        {
            return true;
        }

        String strVal = null;

        // Type 5 is judged by its markup source and 7 by its file path, others by toString(); an
        // empty or null result counts as empty.
        switch (attrDef.getValueTypeCode())
        {
            case MetaDataConstants.VALUE_TYPE_HTML:
                strVal = ((MarkupText) value).getSource();
                break;
            case MetaDataConstants.VALUE_TYPE_IMAGE:
                strVal = ((MediaFile) value).getPath();
                break;
            default:
                strVal = value.toString();
        }

        return (strVal == null || strVal.length() == 0);
    }

    public boolean isSiteSpecificAttributeLookupEnabled()
    {
        return ServerEnvironment.getInstance().isSiteSpecificAttributeLookupEnabled();
    }

    /**
     * Hook with no effect here; subclasses may react to an updated attribute value.
     */
    void updated(InternalAttributeValue av)
    {
        // default impl does nothing
    }

}
