/*
 * Edits one attribute value definition: optionally its localized display value and optionally its
 * stored value. The locale and the value definition are mandatory, while DisplayValue and Value
 * are optional. The new value is read from an HttpParameter interpreted against the owning
 * attribute definition. It is applied only if it differs from the definition's current ID and no
 * other value definition of that attribute already holds it. Every path that does not throw ends
 * with the next exit, including those where a change is skipped.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataConstants;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeDefinition;
import com.dralelor.beehive.core.capi.domain.meta.ObjectAttributeValueDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.HttpParameter;
import com.dralelor.beehive.core.internal.domain.meta.ObjectAttributeDefinitionPO;

import java.util.Collection;

public class UpdateObjectAttributeValueDefinition
extends Pipelet
{
	public static final String DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION = "ObjectAttributeValueDefinition";
	public static final String DN_LOCALE = "Locale";
	public static final String DN_DISPLAY_VALUE = "DisplayValue";
	public static final String DN_VALUE = "Value";

	@Override
	public int execute( PipelineDictionary dict )
	throws PipeletExecutionException
	{
		// Decode input parameters; only the locale is mandatory.
		HttpParameter value = (HttpParameter) dict.get(DN_VALUE);
		String displayValue = (String) dict.get(DN_DISPLAY_VALUE);
		LocaleInformation locale = (LocaleInformation) dict.get(DN_LOCALE);
		if (null == locale)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALE + "' not available in pipeline dictionary.");

		// Decode mandatory input parameter.
		ObjectAttributeValueDefinition objectAttributeValueDefinition = (ObjectAttributeValueDefinition) dict.get(DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION);
		if (null == objectAttributeValueDefinition)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_ATTRIBUTE_VALUE_DEFINITION + "' not available in pipeline dictionary.");

		// Retrieve domain projection.
		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// Update display value, if present.
		if (displayValue != null)
		{
			// An empty string clears the display value for this locale by passing null, whereas a
			// null DisplayValue leaves it untouched.
			if (displayValue.length() == 0) {
				objectAttributeValueDefinition.setDisplayValue(null, locale);
			} else {
				objectAttributeValueDefinition.setDisplayValue(displayValue, locale);
			}
		}

		// Handle value change.
		ObjectAttributeDefinition def = objectAttributeValueDefinition.getAttributeDefinition();
		// Without a Value parameter only the display value can change.
		if (value != null)
		{
			// Read and validate.
			Object val = value.getValue(def);
			if (val == null)
				return PIPELET_NEXT;
			// For multi-valued input only the first element the collection's iterator returns is
			// used; for example a collection holding 5 and 7 in that order yields 5, and an empty
			// collection means no change.
			if (val instanceof Collection)
			{
				if (((Collection)val).isEmpty())
					return PIPELET_NEXT;
				val = ((Collection)val).iterator().next();
			}

			// Locate new attribute value definition if not the same as the old one.
			if (!LegacyUtils.safeGet(objectAttributeValueDefinition.getID()).equals(value.toString()))
			{
				//ignoring reserved enum int values (value type code 31)
				if (def.getValueTypeCode() == MetaDataConstants.VALUE_TYPE_ENUM_OF_INT && ((ObjectAttributeDefinitionPO) def).isReservedEnumOfIntValue( (Integer)val))
					return PIPELET_NEXT;
				
				// Reached only when the parameter's string form differs from the current ID (read
				// through LegacyUtils.safeGet) and, for enum-of-int attributes, the value is not a
				// reserved one; a non-null result means another value definition already holds
				// this value.
				ObjectAttributeValueDefinition newValDef = metaDataMgr.getObjectAttributeValueDefinition( def, val);

				// Only change the value if no value definition with that value exists yet.
				if (newValDef == null)
				{
					// A duplicate value is dropped without any error, and the next exit follows
					// either way, so callers cannot tell from the result whether the value
					// changed.
					objectAttributeValueDefinition.setValue(val);
				}
			}
		}

		return PIPELET_NEXT;
	}
}
