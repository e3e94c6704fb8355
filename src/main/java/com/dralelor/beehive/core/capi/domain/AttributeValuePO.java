package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A row is identified by owner, attribute name, context and index together; the same name may hold
 * several values that differ only in context or idx.
 */
@ORMClass(primaryKeyClass = AttributeValuePOKey.class, factoryClass = AttributeValuePOFactory.class)
public abstract class AttributeValuePO extends ORMObject implements AttributeValue, InternalAttributeValue {

	@ORMAttribute(columnType = "VARCHAR(28)",primaryKey =  true, required =  true)
	public static AttributeAccessor<String> ownerID;

	@ORMAttribute(columnType = "VARCHAR(260)",primaryKey =  true, required =  true)
	public static AttributeAccessor<String> name;

	@ORMAttribute(columnType = "VARCHAR(40)",primaryKey =  true, required =  true)
	public static AttributeAccessor<String> contextID;

	@ORMAttribute(primaryKey =  true, required =  true)
	public static AttributeAccessor<Integer> idx;

	@ORMAttribute(defaultValue = "true")
	public static AttributeAccessor<Boolean> localizedFlag;

	@ORMAttribute(required =  true)
	public static AttributeAccessor<Integer> type;

	@ORMAttribute(audited =  true)
	public static AttributeAccessor<Integer> intValue;

	@ORMAttribute(audited =  true)
	public static AttributeAccessor<Double> doubleValue;

	@ORMAttribute(columnType = "VARCHAR(4000)",audited =  true)
	public static AttributeAccessor<String> stringValue;

	@ORMAttribute(audited =  true)
	public static AttributeAccessor<char[]> textValue;

	@ORMAttribute(audited =  true)
	public static AttributeAccessor<Date> dateValue;

	@ORMAttribute(oca =  true)
	public static AttributeAccessor<Integer> oca;

	@ORMAttribute(lastModified =  true)
	public static AttributeAccessor<Date> lastModified;


	/**
	 * Returns the related owner object.
	 *
	 * @return The related owner object.
	 */
    public ORMObject getOwner()
	{
		return getRelatedObject(
				getFactory().getClassDescription().getRelationDescription("owner"));
	}

/**
 *
 * Compares two AttributeValue instances by checking if all public properties
 * are equal.
 * 
 * @param anObject
 *        The AttributeValue object to compare.
 *        
 * @return true, if properties of this and provided object are equal.
 * 
 */
public boolean equals (AttributeValue anObject)
{
	// The cast throws ClassCastException for any AttributeValue that is not an AttributeValuePO,
	// and a null argument throws NullPointerException at the first comparison.
	AttributeValuePO aValue = (AttributeValuePO)anObject;
	
	// Compare simple values.
	if (isLocalized() != aValue.isLocalized()) 
		return false;
	if (!getName().equals(aValue.getName())) 
		return false;
	if (!getContextID().equals(aValue.getContextID())) 
		return false;
	if (getType() != aValue.getType()) 
		return false;

	// handle null values for intValue via LegacyUtils.equals
	if (!LegacyUtils.equals(getIntValueObj(),aValue.getIntValueObj())) return false;
	
	// handle null values for doubleValue via LegacyUtils.equals
	if (!LegacyUtils.equals(getDoubleValueObj(),aValue.getDoubleValueObj())) return false;
	
	// handle null values for stringValue via LegacyUtils.equals
	if (!LegacyUtils.equals(getStringValue(),aValue.getStringValue())) return false;
	
	// handle null values for textValue via LegacyUtils.equals
	if (!LegacyUtils.equals(getTextValue(),aValue.getTextValue())) return false;
	
	// handle null values for dateValue via LegacyUtils.equals
	if (!LegacyUtils.equals(getDateValue(),aValue.getDateValue())) return false;
	
	
	// return equality result.
	return true;
}


	/**
	 *
	 * Returns the value associated with this attribute.
	 *
	 * @return
	 * 		The attribute value.
	 */
	@Override
	public Object getObject()
		{ return ExtensibleObjectUtils.getObjectValue(this); }


	/**
	 * Initializes the attribute values of this AttributeValue object.
	 * Sets the type and value elements of this AttributeValue. The value
	 * provided as an argument is assumed to be of the same type as
	 * this AttributeValue.
	 *
	 * @param   type
	 *        The type of the AttributeValue.
	 * @param   obj
	 *        The Object value of the AttributeValue.
	 */
	public void setObject(int type, Object obj)
	{
		// The type is stored before the value, so it is already set when the switch throws for an
		// unknown code.
		setType(type);

		// The type code picks the column: integer-like codes go to intValue, numeric ones to
		// doubleValue, string-like ones to stringValue, long text to textValue and dates to
		// dateValue; obj must have the matching Java class or the cast fails.
		switch (type)
		{
			case MetaDataConstants.VALUE_TYPE_BOOLEAN:
					// Booleans are stored as 1 or 0; getBooleanValue reads only 1 as true, so any
					// other stored number reads as false.
					setIntValue(((Boolean)obj).booleanValue() ? 1 : 0);
					break;

			case MetaDataConstants.VALUE_TYPE_INT:
			case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
			case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
					setIntValue(((Number)obj).intValue());
					break;

			case MetaDataConstants.VALUE_TYPE_DOUBLE:
			case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
					setDoubleValue(((Number)obj).doubleValue());
					break;

			case MetaDataConstants.VALUE_TYPE_MONEY:
					// Money and Quantity take up two columns, the unit or currency in stringValue
					// and the amount in doubleValue.
					setMoneyValue((Money)obj);
					break;

			case MetaDataConstants.VALUE_TYPE_QUANTITY:
					setQuantityValue((Quantity)obj);
					break;

			case MetaDataConstants.VALUE_TYPE_STRING:
			case MetaDataConstants.VALUE_TYPE_IMAGE:
			case MetaDataConstants.VALUE_TYPE_EMAIL:
			case MetaDataConstants.VALUE_TYPE_PASSWORD:
			case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
			case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
					setStringValue((String)obj);
					break;

			case MetaDataConstants.VALUE_TYPE_TEXT:
			case MetaDataConstants.VALUE_TYPE_HTML:
					setTextValue((String)obj);
					break;

			case MetaDataConstants.VALUE_TYPE_DATE:
			case MetaDataConstants.VALUE_TYPE_DATETIME:
					setDateValue((Date)obj);
					break;

			default:
					throw new MetaDataException("Invalid value type '" + type + "' provided for attribute '" + this + "'.");
		}
	}


/**
 * 
 * Provides the Moneyvalue contained in this AttributeValue, if this
 * AttributeValue houses a Moneyvalue only.
 * In case the assumption of this AttirbuteValue houses a Moneyvalue is wrong
 * a meaningless value will be returned !
 * 
 * @return The AttributeValue as Moneyvalue.
 *
 */
@Override
public Money getMoneyValue()
{
    // Both columns must be filled before a Money is built; either one null yields NOT_AVAILABLE
    // instead of a partial value.
    if (getStringValue() == null || getDoubleValueObj() == null)
    {
    	//protect against initial null handling
        return Money.NOT_AVAILABLE;
    }
    
    // The amount passes through a double, so a value such as 0.1 comes back as
    // BigDecimal.valueOf(0.1), not as an exact decimal that was never stored.
    return new Money(LegacyUtils.safeGet(getStringValue()), BigDecimal.valueOf(getDoubleValue()));
    
}


/**
 * 
 * Sets the provided Moneyvalue, which already holds a value, to this
 * AttributeValue.
 * 
 * @param value
 *        The Money value to set with this AttributeValue.
 *        
 */
@Override
public void setMoneyValue(Money value)
{
    // An unavailable value clears both columns, and getMoneyValue then returns NOT_AVAILABLE
    // again.
    if (value.isAvailable())
    {
        setStringValue(value.getCurrencyMnemonic());
        setDoubleValue(value.getValue().doubleValue());
    } else {
        setStringValue(null);
        setDoubleValue(null);
    }
}


/**
 * 
 * Provides the Quantity value contained in this AttributeValue as Quantity.
 * 
 * @return The Quantity representation of this AttributeValue.
 *
 */
@Override
public Quantity getQuantityValue()
{
    if (getStringValue() == null || getDoubleValueObj() == null)
    {
    	//protect against initial null handling
        return Quantity.NOT_AVAILABLE;
    }
	
    // The order of the constructor arguments is the reverse of Money: amount first, then unit.
    return new Quantity(BigDecimal.valueOf(getDoubleValue()), LegacyUtils.safeGet(getStringValue()));
}


/**
 * 
 * Sets the provided Quantity value to this AttributeValue.
 * 
 * @param value
 *        The Quantity to set.
 *        
 */
@Override
public void setQuantityValue(Quantity value)
{
    if (value.isAvailable())
    {
        setStringValue(value.getUnit());
        setDoubleValue(value.getValue().doubleValue());
    } else {
        setStringValue(null);
        setDoubleValue(null);
    }
}


/**
 * Returns the id of the locale this attribute value is bound to.
 *
 * @return The id of the locale this attribute value is bound to.
 */
@Override
public String getXMLLocaleID()
{
	// The context ID uses '_' as its separator; for XML it becomes '-', so "de_DE" turns into
	// "de-DE".
	return getContextID().replace('_','-');
}


/**
 * Returns the language code of the locale this attribute value is bound to
 * or the empty string if this value is global.
 *
 * @return The language code of the locale this attribute value is bound to
 * or the empty string if this value is global.
 */
@Override
public String getLanguageKey()
{
	// Only the first '_' splits the ID; "de_DE" gives "de", and a context without '_' counts as
	// global and gives "".
	int psn = getContextID().indexOf('_');
	return (psn != -1) ? getContextID().substring(0,psn) : "";
}


/**
 * Returns the country code of the locale this attribute value is bound to
 * or the empty string if this value is global.
 *
 * @return The country code of the locale this attribute value is bound to
 * or the empty string if this value is global.
 */
@Override
public String getCountryKey()
{
	int psn = getContextID().indexOf('_');
	// Everything after the first '_' is taken, so "de_DE" gives "DE".
	return (psn != -1) ? getContextID().substring(psn + 1) : "";
}
    

public String getDomainID () {
    return null;
}


public void setDomainID (String domainID) {}


/**
 * Propagates the change to the owner object, if there is one.
 */
@Override
public void onChange()
{
	// A value without an owner raises no change; otherwise the owner is touched and then notified,
	// so owner-level tracking sees a change in any of its attribute values.
	ORMObject owner = getOwner();
	if (null == owner) return;

	owner.touch();
	owner.onChange();
}


@Override
public void onChange(AttributeDescription description, boolean changed)
{
	// Calls that report no change are dropped before the owner is looked up.
	if ( ! changed ) return;
	
	ORMObject owner = getOwner();
	if (owner == null) return;

	owner.touch();
	owner.onChange(description, changed);
}


	/************************************************************
	 * Attribute-oriented accessor methods for entity AttributeValue.
	 ************************************************************/

	/**
	 * Returns the value of the persistent attribute ownerID of this AttributeValuePO instance.
	 *
	 */
    public String getOwnerID()
	{
		return ownerID.get(this);
	}



	/**
	 * Returns the value of the persistent attribute name of this AttributeValuePO instance.
	 *
	 */
	@Override
    public String getName()
	{
		return name.get(this);
	}



	/**
	 * Returns the value of the persistent attribute contextID of this AttributeValuePO instance.
	 *
	 */
	@Override
    public String getContextID()
	{
		return contextID.get(this);
	}



	/**
	 * Returns the value of the persistent attribute idx of this AttributeValuePO instance.
	 *
	 */
	@Override
    public int getIdx()
	{
		return idx.get(this).intValue();
	}



	/**
	 * Returns the value of the persistent attribute localizedFlag of this AttributeValuePO instance.
	 *
	 */
	@Override
    public boolean isLocalized()
	{
		return localizedFlag.get(this).booleanValue();
	}


	/**
	 * Sets the persistent attribute localizedFlag of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setLocalized(boolean aFlag)
	{
		localizedFlag.set(this, Boolean.valueOf(aFlag));
	}



	/**
	 * Returns the value of the persistent attribute type of this AttributeValuePO instance.
	 *
	 */
	@Override
    public int getType()
	{
		return type.get(this).intValue();
	}


	/**
	 * Sets the persistent attribute type of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setType(int aValue)
	{
		type.set(this, Integer.valueOf(aValue));
	}



	/**
	 * Returns the value of the persistent attribute intValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public Boolean getBooleanValue()
	{
		Integer value = intValue.get(this);
		return (value == null) ? null :
			(value.intValue() == 1 ? Boolean.TRUE : Boolean.FALSE);
	}


	/**
	 * Sets the persistent attribute intValue of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setBooleanValue(Boolean aValue)
	{
		Integer i = null;

		if (aValue != null)
		{
			i = aValue.booleanValue() ? new Integer(1) : new Integer(0);
		}
		intValue.set(this,i);
	}


	/**
	 * Returns the value of the persistent attribute intValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public int getIntValue()
	{
		// safeGet is used here because unboxing a null Integer would throw; getIntValueObj keeps
		// the null.
		return intValue.safeGet(this).intValue();
	}



	/**
	 * Sets the persistent attribute intValue of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setIntValue(Integer aValue)
	{
		intValue.set(this, aValue);
	}


	/**
	 * Returns the value of the persistent attribute intValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public Integer getIntValueObj()
	{
		return intValue.get(this);
	}



	/**
	 * Returns the value of the persistent attribute doubleValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public double getDoubleValue()
	{
		return doubleValue.safeGet(this).doubleValue();
	}



	/**
	 * Sets the persistent attribute doubleValue of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setDoubleValue(Double aValue)
	{
		doubleValue.set(this, aValue);
	}


	/**
	 * Returns the value of the persistent attribute doubleValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public Double getDoubleValueObj()
	{
		return doubleValue.get(this);
	}



	/**
	 * Returns the value of the persistent attribute stringValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public String getStringValue()
	{
		return stringValue.get(this);
	}



	/**
	 * Sets the persistent attribute stringValue of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setStringValue(String aValue)
	{
		stringValue.set(this, aValue);
	}



	/**
	 * Returns the value of the persistent attribute textValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public String getTextValue()
	{
		// The column is stored as a char array and turned into a String on each read.
		return LegacyUtils.toStr(textValue.get(this));
	}



	/**
	 * Sets the persistent attribute textValue of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setTextValue(String aValue)
	{
		textValue.set(this, LegacyUtils.toCharArray(aValue));
	}



	/**
	 * Returns the value of the persistent attribute dateValue of this AttributeValuePO instance.
	 *
	 */
	@Override
    public Date getDateValue()
	{
		return dateValue.get(this);
	}



	/**
	 * Sets the persistent attribute dateValue of this AttributeValuePO instance to the passed value.
	 *
	 */
	@Override
    public void setDateValue(Date aValue)
	{
		dateValue.set(this, aValue);
	}



	/**
	 * Returns the value of the persistent attribute oca of this AttributeValuePO instance.
	 *
	 */
    public int getOca()
	{
		return oca.get(this).intValue();
	}


	/**
	 * Returns the value of the persistent attribute lastModified of this AttributeValuePO instance.
	 *
	 */
    public Date getLastModified()
	{
		return lastModified.get(this);
	}


	/**
	 * Sets the persistent attribute lastModified of this AttributeValuePO instance to the passed value.
	 *
	 */
    public void setLastModified(Date aValue)
	{
		lastModified.set(this, aValue);
	}
}
