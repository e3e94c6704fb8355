package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.orm.capi.common.ORMObjectReference;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.text.ParseException;

/** Wrapper for the update method of custom attribute objects (integer, double
 * and string). One can hand in either the attribute type as input or as default
 * configuration value.
 */
public class UpdateCustomAttribute extends Pipelet {

    /**
     * Dictionary Name - Attribute name
     */
    public static final String IO_ATTRIBUTENAME_NAME = "AttributeName";

    /**
     * Dictionary Name - Attribute value
     */
    public static final String IO_ATTRIBUTEVALUE_NAME = "AttributeValue";

    /**
     * Dictionary Name - Attribute type
     */
    public static final String IO_ATTRIBUTETYPE_NAME = "AttributeType";

    /**
     * Dictionary Name - Locale
     */
    public static final String IO_LOCALEINFORMATION_NAME = "LocaleInformation";

    /**
     * Dictionary Name - ExtensibleObject
     */
    public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";

    /** the configured default name of the attribute */
    private String cfg_defaultAttributeName;

    /** the configured default type of the attribute */
    private String cfg_defaultAttributeType;

    /** the configured default value of the attribute */
    private String cfg_defaultAttributeValue;

    /**
     * Type names are matched case-insensitively after trimming, so " integer " selects the same
     * branch as "Integer".
     */
    private static final String INTEGER          = "Integer";
    private static final String DOUBLE           = "Double";
    private static final String STRING           = "String";

    /**
     * The multiple-value names map to codes 4 to 6, but updateAttribute has no case for them, so
     * they end in the unsupported-type exception.
     */
    private static final String MULTIPLE_INTEGER = "MultipleInteger";
    private static final String MULTIPLE_DOUBLE  = "MultipleDouble";
    private static final String MULTIPLE_STRING  = "MultipleString";

    private InputParser parser;

    /** {@inheritDoc} */
    @Override
    public void init() throws PipelineInitializationException, SystemException {
        // Each default is only a fallback, used when the matching dictionary entry is null; it
        // never overrides a supplied input.
        this.cfg_defaultAttributeName  = (String)this.getConfiguration().get("DefaultAttributeName" );
        this.cfg_defaultAttributeType  = (String)this.getConfiguration().get("DefaultAttributeType" );
        this.cfg_defaultAttributeValue = (String)this.getConfiguration().get("DefaultAttributeValue");
        this.parser = new InputParser();
    }

    /** {@inheritDoc} */
    @Override
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {

        // Get input data
        String attributeName           = (String)dict.get(IO_ATTRIBUTENAME_NAME );
        // The value is kept as Object so that a Number can be stored without a string round trip;
        // the configured default is always a String.
        Object attributeValue          =         dict.get(IO_ATTRIBUTEVALUE_NAME);
        String attributeType           = (String)dict.get(IO_ATTRIBUTETYPE_NAME );
        LocaleInformation localeInformation = (LocaleInformation)dict.get(IO_LOCALEINFORMATION_NAME);
        // The object is passed through ORMObjectReference.attach before use, and the null check
        // below runs on the attached result.
        ExtensibleObject extensibleObject = ORMObjectReference.attach((ExtensibleObject)dict.get(IO_EXTENSIBLEOBJECT_NAME));

        // Validate input parameter: extensible object
        if(extensibleObject == null)
            throw new PipeletExecutionException("Mandatory input parameter '"+IO_EXTENSIBLEOBJECT_NAME+"' not available in pipeline dictionary.");

        // Validate input parameter: attribute name (input or default)
        String attrName = (attributeName != null) ? attributeName : cfg_defaultAttributeName;
        if(attrName == null)
            throw new PipeletExecutionException("Mandatory input parameter '"+IO_ATTRIBUTENAME_NAME+"' not available.");

        // Validate input parameter: attribute type (input or default)
        String attrType = (attributeType != null) ? attributeType : cfg_defaultAttributeType;
        if(attrType == null)
            throw new PipeletExecutionException("Mandatory input parameter '"+IO_ATTRIBUTETYPE_NAME+"' not available.");

        // An empty string counts as present here, so it passes this check and becomes 0, 0.0 or ""
        // depending on the type.
        Object attrValue = (attributeValue != null) ? attributeValue : cfg_defaultAttributeValue;
        if(attrValue == null)
            throw new PipeletExecutionException("Mandatory input parameter '"+IO_ATTRIBUTEVALUE_NAME+"' not available.");

        // Update custom attribute
        try {
            // ParseException only arises from converting the value, and the conversion runs before
            // the old attribute is removed, so bad input leaves the object unchanged.
            this.updateAttribute(extensibleObject, attrName, attrValue,
                            attrType, localeInformation);
        }
        catch (ParseException e) {
            // A parse failure is logged at DEBUG only and reported through exit 2 rather than as
            // an exception.
            Logger.log(LogScope.DEBUG, "core", this, "core.Exception", e);
            return PIPELET_ERROR;
        }

        return PIPELET_NEXT;
    }

    /**
     * Removes custom attribute
     * @param extensibleObject the container of the attribute
     * @param attributeName the name of the attribute
     * @param localeInformation the locale to specify the localized attribute to remove or <code>null</code>
     * for the not localized
     * @throws SystemException
     */
    private void removeAttribute(ExtensibleObject extensibleObject, String attributeName,
                    LocaleInformation localeInformation) throws SystemException {
        // Removing an attribute that does not exist is a no-op, so update can call this
        // unconditionally.
        if(!extensibleObject.containsAttribute(attributeName)) return;
        try {
            boolean isLocalized = extensibleObject.isAttributeLocalized(attributeName);
            // A locale only narrows the removal when the attribute is really localized; otherwise
            // the whole attribute is removed even if a locale was given.
            if((localeInformation != null) && isLocalized) {
                extensibleObject.removeAttribute(attributeName, localeInformation);
            }
            else extensibleObject.removeAttribute(attributeName);
        }
        catch(FinderException ex) {
            // A lookup failure is logged and swallowed, and the following put still runs.
            Logger.log(LogScope.ERROR, "core", this, "core.Exception", ex);
        }
    }

    /**
     * Updates integer, double and String custom attributes for the specified extensible
     * object and attribute.
     *
     * @param extensibleObject the container of the attribute
     * @param attributeName the custom attribute name
     * @param attributeValue the value of the attribute to set
     * @param attributeType the attribute type
     * @param localeInformation the custom attribute locale
     * @throws SystemException
     *  */
    private void updateAttribute(ExtensibleObject extensibleObject, String attributeName,
                    Object attributeValue, String attributeType,
                    LocaleInformation localeInformation) throws SystemException, ParseException, PipeletExecutionException {

        // The old value is always removed before the put, which lets the stored type change, for
        // example from String to Integer, under the same name.
        switch(getTypeAsInt(attributeType)) {
            // The integer is converted before removal so that a ParseException cannot leave the
            // attribute deleted.
            case 1  : {
                           Integer intValue = getIntegerValue(attributeValue);
                           removeAttribute(extensibleObject, attributeName, localeInformation);
                           if(localeInformation != null) {
                               extensibleObject.putInteger(attributeName, intValue, localeInformation);
                           }
                           else {
                               extensibleObject.putInteger(attributeName, intValue);
                           }

                           break;
                  }
            // The double is likewise parsed before removal, for the same reason.
            case 2  : {
                            Double doubleValue = getDoubleValue(attributeValue);
                            removeAttribute(extensibleObject, attributeName, localeInformation);
                            if(localeInformation != null) {
                                extensibleObject.putDouble(attributeName, doubleValue, localeInformation);
                            }
                            else {
                                extensibleObject.putDouble(attributeName, doubleValue);
                            }

                            break;
                      }
            // No parsing is needed for strings; any object's toString() is stored as the value.
            case 3  : {
                            removeAttribute(extensibleObject, attributeName, localeInformation);
                            if(localeInformation != null) {
                                extensibleObject.putString(attributeName, attributeValue.toString(), localeInformation);
                            }
                            else {
                                extensibleObject.putString(attributeName, attributeValue.toString());
                            }

                            break;
                      }
            // Code 0 means the name matched no known type; codes 4 to 6 fall through to the
            // default branch as well.
            case 0  :
            default : throw new PipeletExecutionException("Unsupported attribute type '" + attributeType + "'.");
        }
    }

    /**
     * Get attribute type as integer
     *
     * @param anAttributeType the attribute type
     * @return the integer representation of the attribute type
     */
    private int getTypeAsInt(String anAttributeType) {
		// The result is 0 when nothing matches, and a null type would throw NullPointerException,
		// but execute guarantees it is non-null.
		int type = 0;

        if (anAttributeType.trim().equalsIgnoreCase(INTEGER))
            type = 1;
        else if (anAttributeType.trim().equalsIgnoreCase(DOUBLE))
            type = 2;
        else if (anAttributeType.trim().equalsIgnoreCase(STRING))
            type = 3;
        else if (anAttributeType.trim().equalsIgnoreCase(MULTIPLE_INTEGER))
            type = 4;
        else if (anAttributeType.trim().equalsIgnoreCase(MULTIPLE_DOUBLE))
            type = 5;
        else if (anAttributeType.trim().equalsIgnoreCase(MULTIPLE_STRING))
            type = 6;

		return type;
    }

    /**
     * Converts the value to an Integer; blank strings yield 0.
     *
     * @param inValue a Number or an object whose string form is parsed
     * @return the integer value
     * @throws IllegalArgumentException
     * @throws SystemException
     * @throws ParseException if the string can not be parsed
     */
    private Integer getIntegerValue(Object inValue) throws IllegalArgumentException,
                                                           SystemException, ParseException {
      // is already a Number object
      if( inValue instanceof Number )
            return new Integer(((Number)inValue).intValue());
        // we need to parse
      else {
            // Anything that is not a Number, for example a String, is parsed from its toString()
            // form.
            String strValue = inValue.toString();
            Integer value = null;
            if(strValue.trim().length() == 0) {
                value = new Integer(0);
            }
            else {
                    // The value is parsed as a long and narrowed with intValue(), so out-of-range
                    // input wraps silently; for example 4294967297 becomes 1.
                    value = new Integer(this.parser.parseLong(strValue, null, null).intValue());
            }

            return value;
      }
    }

    /**
     * Converts the value to a Double; blank strings yield 0.0.
     *
     * @param inValue a Number or an object whose string form is parsed
     * @return the double value
     * @throws IllegalArgumentException
     * @throws SystemException
     * @throws ParseException if the string can not be parsed
     */
    private Double getDoubleValue(Object inValue) throws IllegalArgumentException,
                                                      SystemException, ParseException {
       // is already a Number object
      if( inValue instanceof Number )
            return new Double(((Number)inValue).doubleValue());
        // we need to parse
      else {
            // A blank string yields 0.0 instead of a ParseException.
            String strValue = inValue.toString();
            Double value = null;
            if(strValue.trim().length() == 0) {
                value = new Double(0.00);
            }
            else {
                    value = this.parser.parseDouble(strValue, null, null);
            }

            return value;
      }
    }
}
