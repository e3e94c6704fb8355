package com.dralelor.beehive.core.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.Date;

/**
 * Updated up to 10 custom defined attributes of an ExtensibleObject instance to
 * the provided values (input parameters). Mandatory input parameter 'ExtensibleObject'
 * provides access to the respective object instance. For each attribute to be
 * updated a type and name configuration parameter and a value input parameter has
 * to be provided. The following example updates 2 attributes of an object instance
 * accessible via input parameter 'ExtensibleObject':
 * 
 * Attribute_1_Name=ui.xview.catalog.product.pagetitle
 * Attribute_1_Type=String
 * Attribute_1_Value=A useless and worthless product
 * 
 * Attribute_2_Name=ui.xview.catalog.product.displayorder
 * Attribute_2_Type=Double
 * Attribute_2_Value=100
 * 
 *
 */
public class UpdateCustomAttributes extends Pipelet
{
	/* input parameters */

    /** Mandatory parameter to provide ExtensibleObject instance which custom attributes will be updated **/
    public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";
	
    /** Parameter to provide the first custom attribute value, if any. Value type must match the type specified in "Attribute_1_Type" **/
	public static final String IO_ATTRIBUTE_1_VALUE_NAME = "Attribute_1_Value";
	/** Parameter to provide the second custom attribute value, if any. Value type must match the type specified in "Attribute_2_Type" **/
	public static final String IO_ATTRIBUTE_2_VALUE_NAME = "Attribute_2_Value";
	/** Parameter to provide the third custom attribute value, if any. Value type must match the type specified in "Attribute_3_Type" **/
	public static final String IO_ATTRIBUTE_3_VALUE_NAME = "Attribute_3_Value";
	/** Parameter to provide the forth custom attribute value, if any. Value type must match the type specified in "Attribute_4_Type" **/
	public static final String IO_ATTRIBUTE_4_VALUE_NAME = "Attribute_4_Value";
	/** Parameter to provide the fifth custom attribute value, if any. Value type must match the type specified in "Attribute_5_Type" **/
	public static final String IO_ATTRIBUTE_5_VALUE_NAME = "Attribute_5_Value";
	/** Parameter to provide the sixth custom attribute value, if any. Value type must match the type specified in "Attribute_6_Type" **/
	public static final String IO_ATTRIBUTE_6_VALUE_NAME = "Attribute_6_Value";
	/** Parameter to provide the seventh custom attribute value, if any. Value type must match the type specified in "Attribute_7_Type" **/
	public static final String IO_ATTRIBUTE_7_VALUE_NAME = "Attribute_7_Value";
	/** Parameter to provide the eighth custom attribute value, if any. Value type must match the type specified in "Attribute_8_Type" **/
	public static final String IO_ATTRIBUTE_8_VALUE_NAME = "Attribute_8_Value";
	/** Parameter to provide the ninth custom attribute value, if any. Value type must match the type specified in "Attribute_9_Type" **/
	public static final String IO_ATTRIBUTE_9_VALUE_NAME = "Attribute_9_Value";
	/** Parameter to provide the tenth custom attribute value, if any. Value type must match the type specified in "Attribute_10_Type" **/
	public static final String IO_ATTRIBUTE_10_VALUE_NAME = "Attribute_10_Value";
	
	/* predefined constants */
	
	public static final int MAX = 10;
    
    public void init() throws PipelineInitializationException
    {
        // nothing to do
    }

  	/**
  	 * Walks slots 1 to 10 and writes each supplied value to the attribute configured for that
  	 * slot; always returns 1 unless the object is missing.
  	 */
  	public int execute(PipelineDictionary dict) throws PipeletExecutionException,SystemException 
  	{
  		// obtain mandatory instance object
		ExtensibleObject extensibleObject = (ExtensibleObject) dict.get(IO_EXTENSIBLEOBJECT_NAME);
 		// The object is mandatory, so a missing one fails the pipelet before any attribute is
 		// written.
 		if (extensibleObject == null)
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_EXTENSIBLEOBJECT_NAME + "' not available in pipeline dictionary.");
     	
		// iterate over all potential custom attributes provided via input parameters
		for (int i=1; i <= MAX; i++)
		{
		 	//read attribute value
		 	Object objValue = dict.get("Attribute_"+ i +"_Value");
		 	// Slots without an input value are skipped silently; only configuration gaps for
		 	// supplied values are logged.
		 	if (objValue != null)
	 		{
	 			// String, Integer and Double are written from the value's string form, so any
	 			// input object is accepted.
	 			String value = objValue.toString();
	 			
	 			// read attribute name
		 		String name = (String) getConfiguration().get("Attribute_"+ i + "_Name");
		 		// A blank or missing name or type logs a warning and skips the slot rather than
		 		// failing.
		 		if (name == null || name.trim().length() == 0)
					Logger.log(LogScope.WARN, "core", this, "core.Warning", "No attribute name configured for provided input parameter 'Attribute_"+ i +"_Value");
		 		else
					{
					// read attribute type
					String type = (String) getConfiguration().get("Attribute_"+ i + "_Type");
					if (type == null || type.trim().length() == 0)
						Logger.log(LogScope.WARN, "core", this, "core.Warning", "No attribute type configured for provided input parameter 'Attribute_"+ i +"_Value");
					else
					{
						// update attribute on ExtensibleObject instance in case of matching type and value types
	 				    if ("String".equalsIgnoreCase(type))
				       		extensibleObject.putString(name, value);
			 			 
						// Type names match ignoring case; an unrecognised type writes nothing and
						// logs nothing.
						if ("Integer".equalsIgnoreCase(type))
			 			{
		 			 		try
							{
			 			 		// Unparsable numbers are logged and skipped, and the remaining
			 			 		// slots are still processed.
			 			 		extensibleObject.putInteger(name, new Integer(value));
							}
							catch (NumberFormatException nfe)
							{
								Logger.log(LogScope.ERROR, "core", this, "core.Error", "Invalid integer value found in input parameter 'Attribute_"+ i +"_Value");
							}
						}
						if ("Double".equalsIgnoreCase(type))
						{
		 			 		try
							{
				 			 	extensibleObject.putDouble(name, new Double(value));
							}
							catch (NumberFormatException nfe)
							{
								// A bad Double is logged only as a warning, while a bad Integer is
								// logged as an error.
								Logger.log(LogScope.WARN, "core", this, "core.Error", "Invalid double value found in input parameter 'Attribute_"+ i +"_Value");
							}
						}
                        
						// Dates are written only from an actual Date object; a string value for a
						// Date type is ignored without a log entry.
						if ("Date".equalsIgnoreCase(type) && objValue instanceof Date)
                        {
							extensibleObject.putDate(name, (Date) objValue);
                        }
					}
	 			}
	 		}
		}            	
    	return PIPELET_NEXT;
   }
}
