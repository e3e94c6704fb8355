/*
 * Persistent ORM entity for one allowed value of an attribute definition, with a position and a
 * localizable display value. The value sits in one of four typed columns (int, double, string,
 * date) picked by the owning definition's value type code; getValue and setValue carry out that
 * dispatch, and booleans are stored in the int column as 1 or 0. The JavaScript and HTML helpers
 * escape the results of getValue and getDisplayValue. The four value columns share the audit ID
 * "value", and the audit ID and audit paths are built from the owning attribute definition.
 */
package com.dralelor.beehive.core.internal.domain.meta;

import com.dralelor.beehive.core.capi.domain.AVContext;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.internal.audit.AuditUtils;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.audit.AuditPath;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.component.organization.internal.organization.OrganizationPO;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

@ORMClass(factoryClass = ObjectAttributeValueDefinitionPOFactory.class, tableName = "OBJECTATTRIBUTEVALUEDEF", audited = true)
public class ObjectAttributeValueDefinitionPO extends ExtensibleObjectPO implements ObjectAttributeValueDefinition
{

    /**
     * setValue overwrites this with the value's string form, so ID mirrors the stored value.
     */
    @ORMAttribute(audited = true)
    public static AttributeAccessor<String> ID;

    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> attributeDefinitionID;

    /**
     * The four value columns share the audit ID "value", so they are audited under a single name
     * whichever column holds the data.
     */
    @ORMAttribute(audited = true, auditID = "value")
    public static AttributeAccessor<Integer> intValue;

    @ORMAttribute(audited = true, auditID = "value")
    public static AttributeAccessor<Double> doubleValue;

    @ORMAttribute(columnType = "VARCHAR(4000)", audited = true, auditID = "value")
    public static AttributeAccessor<String> stringValue;

    @ORMAttribute(audited = true, auditID = "value")
    public static AttributeAccessor<Date> dateValue;

    @ORMAttribute(audited = true)
    public static AttributeAccessor<Double> position;

    /**
     * Required link to the owning definition, audited under "attributeID"; the other side is that
     * definition's valueDefinitions collection.
     */
    @ORMRelation(inverse = "valueDefinitions", foreignKey = @ORMForeignKey(source = "attributeDefinitionID", target = "UUID"), required = true,
            audited = true, auditID = "attributeID")
    public static ToOneRelationAccessor<ObjectAttributeDefinitionPO> attributeDefinition;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue()
    {
        ObjectAttributeDefinition attrDef = getAttributeDefinition();

        // The owning definition must be present; its type code alone decides which column is read,
        // whatever the other columns hold.
        switch (attrDef.getValueTypeCode())
        {
            // Integer value.
            case MetaDataConstants.VALUE_TYPE_INT:
            case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
            case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
                Integer integer = getIntValueObj();
                return integer == null ? null : integer;

            // Float value.
            case MetaDataConstants.VALUE_TYPE_DOUBLE:
            case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
                Double value = getDoubleValueObj();
                return value == null ? null : value;

            // String value.
            case MetaDataConstants.VALUE_TYPE_STRING:
            case MetaDataConstants.VALUE_TYPE_TEXT:
            // EMAIL is read from stringValue, the column setValue's default branch writes for it.
            case MetaDataConstants.VALUE_TYPE_EMAIL:
            case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
            case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
                return getStringValue();

            // Boolean value.
            case MetaDataConstants.VALUE_TYPE_BOOLEAN:
                Integer bool = getIntValueObj();
                // Only exactly 1 reads as true, so 0 or 2 give false, and an unset column stays
                // null.
                return bool == null ? null : Boolean.valueOf(bool == 1);

            // Date value.
            case MetaDataConstants.VALUE_TYPE_DATE:
            case MetaDataConstants.VALUE_TYPE_DATETIME:
                return getDateValue();
        }

        // Type codes not listed above give null.
        return null;
    }

    /**
     * Get the value as a JS string argument (which is escaped)
     * Example: '<get value> property attribute
     *
     * @return The value escaped for single quotes within a javascript string value
     */
    @Override
    public String getJSSafeValue()
    {
        Object value = getValue();
        // Only single quotes are escaped: the replacement "\\\\'" yields a backslash before each
        // quote, e.g. O'Neil becomes O\'Neil; backslashes and other characters are left as they
        // are.
        return value == null ? null : value.toString().replaceAll("'", "\\\\'");
    }

    /**
     * Get the value, escaped for HTML
     *
     * @return The value escaped for HTML
     */
    @Override
    public String getHTMLValue()
    {
        Object value = getValue();
        // Uses commons-lang3 HTML 4 escaping on the value's text, e.g. a<b becomes a&lt;b.
        return value == null ? null : StringEscapeUtils.escapeHtml4(value.toString());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition#getDescription(com.dralelor.beehive.core.capi.domain.AVContext)
     */
    @Override
    public String getDescription(AVContext context)
    {
        // Value definitions carry no description; both overloads return null.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition#getDescription()
     */
    @Override
    public String getDescription()
    {
        return null;
    }

    /**
     * Sets the value for the definition.
     *
     * @param value
     *            definition value
     * @throws MetaDataException
     */
    @Override
    public void setValue(Object value)
    {

        // Nothing to set for a null value.
        if (value == null)
            return;

        // Check the definition and it's value type.
        ObjectAttributeDefinition attrDef = getAttributeDefinition();
        // Only enum-typed or preference definitions accept value definitions; others raise
        // MetaDataException before anything is written.
        if (!attrDef.isEnumValueType() && !attrDef.isPreferenceAttribute())
        {
            throw new MetaDataException("Value definitions not supported for attribute definitions of type '" + attrDef.getValueTypeName() + "' ("
                    + attrDef.getValueTypeCode() + ").");
        }

        // ID is taken from the value's string form first, e.g. Integer 5 gives ID "5" and intValue
        // 5.
        setID(value.toString());

        // Assign the value.
        try
        {
            // The same type codes as getValue choose the column, so what is written here is what
            // getValue reads back.
            switch (attrDef.getValueTypeCode())
            {
                // Integer value.
                case MetaDataConstants.VALUE_TYPE_INT:
                case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
                    // The casts need the exact boxed type; a Long for an int type raises
                    // ClassCastException, which the catch below wraps in MetaDataException.
                    setIntValue((Integer) value);
                    break;

                // Float value.
                case MetaDataConstants.VALUE_TYPE_DOUBLE:
                case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
                    setDoubleValue((Double) value);
                    break;

                // EMAIL is not listed here and reaches the default branch, which still writes
                // stringValue.
                case MetaDataConstants.VALUE_TYPE_STRING:
                case MetaDataConstants.VALUE_TYPE_TEXT:
                case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
                case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
                    setStringValue((String) value);
                    break;

                // Boolean value.
                case MetaDataConstants.VALUE_TYPE_BOOLEAN:
                    // true is stored as 1 and false as 0, matching the == 1 test in getValue.
                    setIntValue(((Boolean) value) ? 1 : 0);
                    break;

                // Date value.
                case MetaDataConstants.VALUE_TYPE_DATE:
                case MetaDataConstants.VALUE_TYPE_DATETIME:
                    setDateValue((Date) value);
                    break;
                default:
                    // Any other type code keeps the value's toString form in stringValue.
                    setStringValue(value.toString());
                    break;
            }
        }
        catch (ClassCastException ex)
        {
            // Wrap the cast failure in a MetaDataException.
            throw new MetaDataException(ex);
        }
    }

    /**
     * Return <code>true</code> if this value attribute is part of the immutable value definitions of the attribute definition.
     *
     * @return <code>true</code> if this value attribute is part of the immutable value definitions of the attribute definition.
     */
    public boolean isImmutable()
    {
        ObjectAttributeDefinitionPO attrDef = getAttributeDefinition();
        // The typed value from getValue is what the definition checks against its immutable value
        // definitions.
        return attrDef.isInImmutableValueDefinitions(getValue());
    }

    /**
     * ORMObject override
     */
    protected String createAuditID()
    {
        ObjectAttributeDefinitionPO att = getAttributeDefinition();
        if (att != null)
        {
            // Example: a definition with audit ID "color" and position 2 gives "color-2.0", since
            // the double position prints with a decimal.
            return new StringBuilder(20).append(att.getAuditID()).append('-').append(getPosition()).toString();
        }
        // Without an owning definition the UUID serves as the audit ID.
        return getUUID();
    }

    /**
     * ORMObject override
     */
    @SuppressWarnings("unchecked")
    protected List<AuditPath> createAuditPaths()
    {
        // Both an OrganizationPO and the owning definition are needed for paths; if either is
        // missing the list is empty.
        OrganizationPO org = (OrganizationPO) getOrganization();
        if (org != null)
        {
            ObjectAttributeDefinitionPO att = getAttributeDefinition();
            if (att != null)
            {
                return AuditUtils.createAuditPaths(org, this, att);
            }
        }
        return AuditUtils.createEmptyAuditPathList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getID()
    {
        return ID.get(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setID(String aValue)
    {
        ID.set(this, aValue);
    }

    /**
     * Return {@link PersistentObjectPOKey} value for {@link #attributeDefinition} relation.
     */
    public String getAttributeDefinitionID()
    {
        return attributeDefinitionID.get(this);
    }

    /**
     * Set {@link PersistentObjectPOKey} value of {@link #attributeDefinition} relation.
     */
    public void setAttributeDefinitionID(String aValue)
    {
        attributeDefinitionID.set(this, aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayValue()
    {
        return getString(MetaDataConstants.getStorageAttributeName("displayValue"));
    }

    /**
     * Get the display value as a JS string argument (which is escaped). Example: '<get display value> property attribute
     *
     * @return the value escaped for single-quotation marks within javascript string values
     */
    @Override
    public String getJSSafeDisplayValue()
    {
        String displayValue = getDisplayValue();
        // Same single-quote escaping as getJSSafeValue, with a null check before calling
        // replaceAll.
        return (displayValue == null) ? null : displayValue.replaceAll("'", "\\\\'");
    }

    /**
     * Get the display value, escaped for HTML
     */
    @Override
    public String getHTMLDisplayValue()
    {
        // escapeHtml4 returns null for null input, so a missing display value passes through as
        // null.
        return StringEscapeUtils.escapeHtml4(getDisplayValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayValue(AVContext context)
    {
        // Localized variant, read under the same storage name as getDisplayValue() and written by
        // setDisplayValue.
        return getString(MetaDataConstants.getStorageAttributeName("displayValue"), context);
    }

    /**
     * HTML-escaped return value.
     */
    @Override
    public String getHTMLDisplayValue(AVContext context)
    {
        return StringEscapeUtils.escapeHtml4(getDisplayValue(context));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDisplayValue(String aDisplayValue, AVContext context)
    {
        putString(MetaDataConstants.getStorageAttributeName("displayValue"), aDisplayValue, context);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getIntValue()
    {
        // safeGet gives the primitive result; getIntValueObj keeps an unset column as null, which
        // getValue relies on.
        return intValue.safeGet(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setIntValue(Integer aValue)
    {
        intValue.set(this, aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getIntValueObj()
    {
        return intValue.get(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getDoubleValue()
    {
        return doubleValue.safeGet(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDoubleValue(Double aValue)
    {
        doubleValue.set(this, aValue);
    }

    public Double getDoubleValueObj()
    {
        return doubleValue.get(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getStringValue()
    {
        return stringValue.get(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStringValue(String aValue)
    {
        stringValue.set(this, aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDateValue()
    {
        return dateValue.get(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDateValue(Date aValue)
    {
        dateValue.set(this, aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getPosition()
    {
        return position.safeGet(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPosition(Double aValue)
    {
        position.set(this, aValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double getPositionObj()
    {
        return position.get(this);
    }

    // -----
    // Relations.
    // -----

    /**
     * Retrieve instance on the other side of the relation.
     */
    @Override
    public ObjectAttributeDefinitionPO getAttributeDefinition()
    {
        // getValue and setValue read the value type code through this relation.
        return attributeDefinition.get(this);
    }

    /**
     * Set instance on the other side of the relation.
     */
    public void setAttributeDefinition(ObjectAttributeDefinitionPO instance)
    {
        attributeDefinition.set(this, instance);
    }

}
