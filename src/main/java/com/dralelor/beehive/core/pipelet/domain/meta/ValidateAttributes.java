/*
 * Validates submitted attribute values against an object type definition. It reads the definition,
 * a parameter map of values, a locale and an optional time zone from the pipeline dictionary, and
 * passes them to AttributeValueUpdateHelper.validateAttributeValues. Errors the helper records
 * send an ErrorMap down the error exit; otherwise the validated attributes are stored and the
 * pipeline continues.
 */
package com.dralelor.beehive.core.pipelet.domain.meta;

import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.HttpParameterMap;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.internal.domain.meta.AttributeValueUpdateHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Pipelet receives a ValueMap with attribute-value to validate. 
 * It returns a map which holds names and values of the valid attributes or it returns an error map which holds 
 * the attributes which had missing or illegal values.
 */
public class ValidateAttributes extends Pipelet
{
    /**
     * Dictionary keys: ErrorMap and ValidAttributes are written as outputs, and the others are
     * read as inputs.
     */
    public static final String DN_VALUE_MAP = "ValueMap";
    public static final String DN_ERROR_MAP = "ErrorMap";
    public static final String DN_LOCALE = "Locale";
    public static final String DN_TIME_ZONE = "TimeZone";
    public static final String DN_OBJECT_TYPE_DEFINITION = "ObjectTypeDefinition";
    public static final String DN_VALID_ATTRIBUTES = "ValidAttributes";
    
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
	    // The mandatory inputs are checked in this order, so the first missing one is the one
	    // named in the exception.
	    ObjectTypeDefinition objectTypeDefinition =  (ObjectTypeDefinition)dict.get(DN_OBJECT_TYPE_DEFINITION);
	    if (null == objectTypeDefinition )
	    {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_OBJECT_TYPE_DEFINITION + "' not available in pipeline dictionary.");
	    }
	    
		HttpParameterMap  valueMap =  (HttpParameterMap )dict.get(DN_VALUE_MAP);
		if (null == valueMap)
		{
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_VALUE_MAP + "' not available in pipeline dictionary.");
		}
		
		LocaleInformation locale =  (LocaleInformation)dict.get(DN_LOCALE);
		if (null == locale )
		{
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_LOCALE + "' not available in pipeline dictionary.");
		}

		// Time zone is the only optional input; when it is absent, the site time zone of the
		// current request's session is used.
		TimeZone timeZone = (TimeZone)dict.get(DN_TIME_ZONE);
		if (timeZone == null)
		    timeZone = Request.getCurrent().getSession().getSiteTimeZone();

		HashMap<String,String> errors = new HashMap<String,String>();
		// The helper reports problems by adding entries to errors rather than throwing, so the
		// size of that map decides which exit is taken.
		Map<String,AttributeValueUpdateHelper.UpdateObjectType> validAttrs = AttributeValueUpdateHelper.validateAttributeValues(objectTypeDefinition, locale, valueMap, errors, timeZone );
      
        if (errors.size() != 0)
        {
            dict.put(DN_ERROR_MAP, errors);
            return PIPELET_ERROR;
        }

        // Reached only when errors is empty, so a single call never writes both ErrorMap and
        // ValidAttributes.
        dict.put(DN_VALID_ATTRIBUTES, validAttrs);
        return PIPELET_NEXT;
	}
}
