/*
 * Applies submitted values from an HTTP parameter map to an extensible object's attributes in two
 * phases. After decoding the value map, locale and object (all mandatory) and a time zone that
 * falls back to the session's site time zone, it finds the object's type definition.
 * AttributeValueUpdateHelper then validates all values into a per-attribute result map, and only
 * if validation reports no errors is that map passed back to the helper to write the values.
 * Errors from either phase end up in one map placed under ErrorMap, together with the error exit.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.domain.meta.AttributeValueUpdateHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class UpdateObject
extends Pipelet {

	public static final String DN_VALUE_MAP = "ValueMap";
	public static final String DN_ERROR_MAP = "ErrorMap";
	/**
	 * The key string is spelled ExensibleObject, and pipelines must supply the object under
	 * exactly that spelling.
	 */
	public static final String DN_EXENSIBLE_OBJECT = "ExensibleObject";
	public static final String DN_LOCALE = "Locale";
	public static final String DN_TIME_ZONE = "TimeZone";

	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException {

		// Decode mandatory input parameters.
		HttpParameterMap valueMap = (HttpParameterMap) dict.get(DN_VALUE_MAP);
		if (null == valueMap)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_VALUE_MAP + "' not available in pipeline dictionary.");

		LocaleInformation locale = (LocaleInformation) dict.get(DN_LOCALE);
		if (null == locale)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALE + "' not available in pipeline dictionary.");

		ExtensibleObject extensibleObject = (ExtensibleObject)dict.get(DN_EXENSIBLE_OBJECT);
		if (null == extensibleObject)
			throw new PipeletExecutionException("Mandatory input parameter '" + DN_EXENSIBLE_OBJECT + "' not available in pipeline dictionary.");

		// Decode optional input parameter.
		TimeZone timeZone = (TimeZone) dict.get(DN_TIME_ZONE);
		if (timeZone == null)
		{
			// Only reached when no TimeZone was passed; it then depends on a current request with
			// a session.
			timeZone = Request.getCurrent().getSession().getSiteTimeZone();
		}

		MetaDataMgr metaDataMgr = (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");

		// Find associated object type definition.
		ObjectTypeDefinition objectTypeDefinition = metaDataMgr.getObjectTypeDefinition(extensibleObject);
		// An object without a type definition takes the error exit with no ErrorMap written,
		// unlike the validation failures below.
		if (objectTypeDefinition == null)
			return PIPELET_ERROR;

		// Pass to update helper.
		Map<String, String> errorMap = new HashMap<String, String>();
		
		Map<String, AttributeValueUpdateHelper.UpdateObjectType> resultContainer = AttributeValueUpdateHelper.validateAttributeValues(objectTypeDefinition, extensibleObject, locale, valueMap, errorMap, timeZone);

		// Returning here means updateAttributeValues is never called when any value failed
		// validation.
		if (!errorMap.isEmpty()) {
			dict.put(DN_ERROR_MAP, errorMap);
			return PIPELET_ERROR;
		}

		// The same errorMap instance is reused; it is empty at this point, so anything in it
		// afterwards came from the update phase.
		AttributeValueUpdateHelper.updateAttributeValues(objectTypeDefinition, locale, extensibleObject,resultContainer, valueMap, timeZone, errorMap);
		
		if (!errorMap.isEmpty()) {
			dict.put(DN_ERROR_MAP, errorMap);
			return PIPELET_ERROR;
		}
		
		return PIPELET_NEXT;
	}
}
