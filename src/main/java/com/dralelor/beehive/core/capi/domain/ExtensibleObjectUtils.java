/*
 * Static helpers that move data between plain values and extensible objects. putAttributes copies
 * a map of values keyed by attribute ID into an object through its type definition. valueOf parses
 * text into the Java type an attribute definition asks for, and getObjectValue reads the typed
 * slot that matches an attribute value's type code. createAttributeValuesIterator filters an
 * object's values by name, and the methods share no state.
 */
package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataException;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.internal.domain.AttributeValueNameFilterCondition;
import com.dralelor.beehive.foundation.util.FilterIterator;

import java.util.Iterator;
import java.util.Map;

public class ExtensibleObjectUtils{

	/**
	* Assigns the given set of key-value pairs to the attributes of the given extensible object.
	*/
	public static void putAttributes(ExtensibleObject eo, Map values, LocaleInformation locale) throws MetaDataException {
		// check if valueMap is valid
		if (values == null || values.size() == 0)
			return;

		// get object type definition for this extensible object
		ObjectTypeDefinition typeDef = eo.getObjectTypeDefinition();
		// A missing type definition is an error only when the map has entries, since a null or
		// empty map returns before eo is touched.
		if (typeDef == null)
			throw new MetaDataException("Missing object type definition for class '" + eo.getClass().getName() + "'.");

		// iterate over all sorted attribute definitions
		Iterator attrDefs = typeDef.getSortedAttributeDefinitions().iterator();
		while (attrDefs.hasNext()) {
			ObjectAttributeDefinition attrDef = (ObjectAttributeDefinition) attrDefs.next();

			// assign attribute value if the map contains the attribute's ID
			if (values.containsKey(LegacyUtils.safeGet(attrDef.getID()))) {
				eo.setValue(attrDef, values.get(LegacyUtils.safeGet(attrDef.getID())), locale);
			}
		}
	}

	public static Iterator<AttributeValue> createAttributeValuesIterator(ExtensibleObject eo, String aName) {
		// Only the object's attribute values that pass AttributeValueNameFilterCondition for aName
		// come out of the returned iterator.
		return new FilterIterator<AttributeValue>(eo.createAttributeValuesIterator(), new AttributeValueNameFilterCondition(aName));
	}

	/**
	 * Returns null for a null definition or text, and for numbers that fail to parse: " 42 " gives
	 * 42 for an int attribute, while "abc" gives null. Html, image and unlisted types throw
	 * MetaDataException, which is not caught here.
	 */
	public static Object valueOf(ObjectAttributeDefinition attrDef, String value) {
		if (attrDef == null || value == null)
			return null;
		Object result;
		try {
			switch (attrDef.getValueTypeCode()) {
			case MetaDataConstants.VALUE_TYPE_INT:
				result = Integer.valueOf(value.trim());
				break;

			case MetaDataConstants.VALUE_TYPE_DOUBLE:
				result = Double.valueOf(value.trim());
				break;

			case MetaDataConstants.VALUE_TYPE_STRING:
			case MetaDataConstants.VALUE_TYPE_EMAIL:
				// String and email values longer than 4000 characters keep only the first 4000,
				// while text values keep their full length.
				result = value.length() > 4000 ? value.substring(0, 4000)
						: value;
				break;

			case MetaDataConstants.VALUE_TYPE_TEXT:
				result = value;
				break;

			case MetaDataConstants.VALUE_TYPE_BOOLEAN:
				String b = value.trim();
				if ("0".equals(b)) {
					result = Boolean.FALSE;
				}
				else if ("1".equals(b)) {
					result = Boolean.TRUE;
				}
				else {
					// Besides "0" and "1", only "true" in any letter case yields TRUE, so "yes"
					// yields FALSE.
					result = Boolean.valueOf(b);
				}
				break;

			case MetaDataConstants.VALUE_TYPE_HTML:
				throw new MetaDataException("Can not support ExtensibleObject.valueOf() for attribute type html.");

			case MetaDataConstants.VALUE_TYPE_IMAGE:
				throw new MetaDataException("Can not support ExtensibleObject.valueOf() for attribute type image.");

			default:
				throw new MetaDataException("Unsupported value type '" + attrDef.getValueTypeName() + "' in ExtensibleObject.valueOf().");
			}
		}
		catch (NumberFormatException nfe) {
			result = null;
		}

		return result;
	}

	public static Object getObjectValue(AttributeValue av) {
		switch (av.getType()) {
		case MetaDataConstants.VALUE_TYPE_INT:
		// Set and enum type codes read the same scalar slot as their element type.
		case MetaDataConstants.VALUE_TYPE_SET_OF_INT:
		case MetaDataConstants.VALUE_TYPE_ENUM_OF_INT:
			return av.getIntValue();

		case MetaDataConstants.VALUE_TYPE_DOUBLE:
		case MetaDataConstants.VALUE_TYPE_SET_OF_DOUBLE:
			return av.getDoubleValue();

		case MetaDataConstants.VALUE_TYPE_STRING:
		case MetaDataConstants.VALUE_TYPE_IMAGE:
		case MetaDataConstants.VALUE_TYPE_EMAIL:
		case MetaDataConstants.VALUE_TYPE_PASSWORD:
		case MetaDataConstants.VALUE_TYPE_SET_OF_STRING:
		case MetaDataConstants.VALUE_TYPE_ENUM_OF_STRING:
			return av.getStringValue();

		case MetaDataConstants.VALUE_TYPE_TEXT:
		case MetaDataConstants.VALUE_TYPE_HTML:
			return av.getTextValue();

		case MetaDataConstants.VALUE_TYPE_DATE:
		case MetaDataConstants.VALUE_TYPE_DATETIME:
			return av.getDateValue();

		case MetaDataConstants.VALUE_TYPE_BOOLEAN:
			// Booleans are stored in the int slot and count as true exactly when it holds 1.
			return av.getIntValue() == 1;

		case MetaDataConstants.VALUE_TYPE_MONEY:
			return av.getMoneyValue();

		case MetaDataConstants.VALUE_TYPE_QUANTITY:
			return av.getQuantityValue();
		}
		return null;
	}
}
