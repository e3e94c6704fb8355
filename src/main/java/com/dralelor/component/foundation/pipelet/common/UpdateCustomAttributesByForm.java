package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.component.foundation.capi.localization.InputParser;

import java.text.ParseException;
import java.util.Iterator;

/** Updates all custom attributes of an extensible object according to a given
 * form used to enter and customize the attributes. The names or the types or the
 * localization boolean of the custom attributes can be changed!
 */
public class UpdateCustomAttributesByForm extends Pipelet {
	
	/**
	 * Dictionary Name - ExtensibleObject
	 */
	public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";
	
	/**
	 * Dictionary Name - Locale
	 */
	public static final String IO_LOCALE_NAME = "Locale";
	
    /** Prefix used to get the data out of the form */
    private String cfg_prefix;
    
    /**
     * Form fields are named prefix + part + "_" + old attribute name; for prefix "CA_" and
     * attribute "color", the value field is "CA_Value_color".
     */
    private static final String NAME = "Name";
    private static final String TYPE = "Type";
    private static final String VALUE = "Value";
    private static final String LOCALIZED = "Localized";
    private static final String UL = "_";
    private static final String TRUE = "True";
    private static final String INTEGER = "Integer";
    private static final String DOUBLE = "Double";
    private static final String STRING = "String";
    private static final String EMPTY = "";
    
    private InputParser parser;
		
    /** {@inheritDoc} */
    public void init() throws PipelineInitializationException, SystemException {
        // The prefix has no null check; if it is missing, execute fails with NullPointerException
        // when building the field names.
        this.cfg_prefix = (String)this.getConfiguration().get("Prefix");
        this.parser = new InputParser();
    }
    
    /** {@inheritDoc} */
    public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
		
		ExtensibleObject extensibleObject = (ExtensibleObject)dict.get(IO_EXTENSIBLEOBJECT_NAME);
	    // Validate input parameter: extensible object
	    if(extensibleObject == null)
	    	throw new PipeletExecutionException("Mandatory input parameter '"+IO_EXTENSIBLEOBJECT_NAME+"' not available in pipeline dictionary.");
		
        LocaleInformation locale = (LocaleInformation)dict.get(IO_LOCALE_NAME);
		
		// iterate over the attribute names submitted with the form
        Iterator i = dict.createFormPrefixedKeyIterator(this.cfg_prefix.concat(NAME).concat(UL));
		while(i.hasNext()) {
			String oldName = (String) i.next();
			
			// get the current attribute information
			String newName = (String) dict.get(this.cfg_prefix.concat(NAME).concat(UL).concat(oldName));
			String newValue = (String) dict.get(this.cfg_prefix.concat(VALUE).concat(UL).concat(oldName));
			String newType = (String) dict.get(this.cfg_prefix.concat(TYPE).concat(UL).concat(oldName));
			String newLocalized = (String) dict.get(this.cfg_prefix.concat(LOCALIZED).concat(UL).concat(oldName));
			
			// Missing fields are treated as empty, so an absent name skips the row and an absent
			// Localized field means not localized.
			if(newName == null) newName = EMPTY;
			if(newValue == null) newValue = EMPTY;
			if(newType == null) newType = EMPTY;
			if(newLocalized == null) newLocalized = EMPTY;
			
			newName = newName.trim();
			newType = newType.trim();
			newLocalized = newLocalized.trim();
			
            // we only care if we got correct input for the name of the custom
            // attribute and for the type
            if((newName.length() == 0) || !isValueValid( newType, newValue ))
            	continue;
            
            // fail if we got a localized attribute but no locale
            if(newLocalized.equalsIgnoreCase( TRUE ) && locale == null)
            	throw new PipeletExecutionException("To handle localized attributes the input parameter '"+IO_LOCALE_NAME+"' is mandatory.");
            	
            // check if we have an attribute with the old name                
            if(extensibleObject.containsAttribute( oldName )) {
            	// If the lookup fails, the type stays 0 and the attribute is treated as not
            	// localized, which forces the rename path below.
            	int oldType = 0;
            	boolean oldLocalizable = false;
            	try {
            		oldType = extensibleObject.getAttributeType(oldName);
            		oldLocalizable = extensibleObject.isAttributeLocalized(oldName);
            	}
            	catch(FinderException fex) {
            		Logger.log(LogScope.ERROR, "core", this, "core.Exception", fex);
            	}
            	
            	// we just have to update the value, everything remains the same
            	if(oldName.equals(newName) && oldType == getTypeCode(newType) && oldLocalizable == newLocalized.equalsIgnoreCase(TRUE)) {
                    this.updateAttribute(extensibleObject, newName, newValue,
                            newType, newLocalized, locale, true);
            	}
                // second: we have to update everything and delete the old attribute
                else {
                    // we can not do this if we would replace the old one
                    if((!oldName.equals(newName)) && extensibleObject.containsAttribute(newName)) {
                        // A rename onto an existing name is skipped and logged, so it never
                        // overwrites another attribute.
                        Logger.log(LogScope.DEBUG, "core", this, "core.Debug","Could not rename custom attribute '" + oldName + "' because the new name '" + newName + "' already exists.");
                        continue;
                    }
                    
                    // delete the old attribute
                    extensibleObject.removeAttribute( oldName );
                    
                    // create the new attribute
                    this.updateAttribute(extensibleObject, newName, newValue,
                            newType, newLocalized, locale, false);
            	}
            }
            // create a new attribute                                                
            else {
                // When the old name is absent, the row creates a new attribute, but only if the
                // new name is also unused.
                if(!extensibleObject.containsAttribute( newName ))
                    this.updateAttribute(extensibleObject, newName, newValue,
                                newType, newLocalized, locale, false);
                else {
                    Logger.log(LogScope.DEBUG, "core", this, "core.Debug","Could not create new custom attribute '"
                                       + newName + "' because it already exists.");
                }
            }
		}
		
		// Rows that are invalid or skipped do not change the exit; the pipelet always returns 1
		// unless it throws.
		return PIPELET_NEXT;		
    }

    /**
     * Updates an attribute of the specified type (integer, double
     * or string) into the specified object.
     *
     * @param anExtensibleObject the object to update
     * @param anAttributeName the name of the attribute
     * @param anAttributeValue the value of the attribute
     * @param anAttributeType the attribute type name (Integer, Double or String)
     * @param anAttributeLocalized "True" if the attribute is localized
     * @param aLocale the locale for localized attributes
     * @param updateMode <code>true</code> if an existent attribute is to be updated, <code>false</code>
     * if a new attribute is to be created.
     * @throws SystemException
     */
    private void updateAttribute(ExtensibleObject anExtensibleObject, String anAttributeName, String anAttributeValue,
                                 String anAttributeType, String anAttributeLocalized, LocaleInformation aLocale, boolean updateMode) throws SystemException {

        // The default locale is looked up on every call, even for non-localized types.
        LocaleMgr localeMgr = (LocaleMgr) NamingMgr.getInstance().lookupManager("LocaleMgr");
        LocaleInformation defaultLocale = localeMgr.getDefaultLocale();

    	// Update Integer Localized
        if(anAttributeType.equalsIgnoreCase( INTEGER ) && anAttributeLocalized.equalsIgnoreCase( TRUE )) {
            if(updateMode) this.setLocalizedInteger(anExtensibleObject, aLocale, anAttributeName, anAttributeValue);
            else {
                Integer value = this.getIntegerValue(anAttributeValue);
                if(value != null) {
                    // A new localized attribute is first given a placeholder value, 0, 0.0 or "",
                    // under the default locale before the requested locale gets the real value.
                    anExtensibleObject.putInteger(anAttributeName, new Integer(0), defaultLocale);
                    anExtensibleObject.putInteger(anAttributeName, value, aLocale);
                }
            }
        }

        // Update Double Localized
        if(anAttributeType.equalsIgnoreCase( DOUBLE ) && anAttributeLocalized.equalsIgnoreCase( TRUE )) {
            if(updateMode) this.setLocalizedDouble(anExtensibleObject, aLocale, anAttributeName, anAttributeValue);
            else {
                Double value = this.getDoubleValue(anAttributeValue);
                if(value != null) {
                    anExtensibleObject.putDouble(anAttributeName, new Double(0.0), defaultLocale);
                    anExtensibleObject.putDouble(anAttributeName, value, aLocale);
                }
            }
        }

        // Update String Localized
        if(anAttributeType.equalsIgnoreCase( STRING ) &&  anAttributeLocalized.equalsIgnoreCase( TRUE )) {
            if(updateMode) this.setLocalizedString(anExtensibleObject, aLocale, anAttributeName, anAttributeValue);
            else if(anAttributeValue != null) {
                // The string-specific branch puts an empty string in the default locale first; if
                // aLocale is the default locale, the next put replaces it.
                anExtensibleObject.putString(anAttributeName, new String(""), defaultLocale);
                anExtensibleObject.putString(anAttributeName, anAttributeValue, aLocale);
            }
        }

        // Update Integer not Localized
        if(anAttributeType.equalsIgnoreCase( INTEGER ) && ! anAttributeLocalized.equalsIgnoreCase( TRUE )) {
            if(updateMode) this.setInteger(anExtensibleObject, anAttributeName, anAttributeValue);
            else {
                Integer value = this.getIntegerValue(anAttributeValue);
                if(value != null) {
                    anExtensibleObject.putInteger(anAttributeName, value);
                }
            }
        }

        // Update Double not Localized
        if(anAttributeType.equalsIgnoreCase( DOUBLE ) && ! anAttributeLocalized.equalsIgnoreCase( TRUE ) ) {
            if(updateMode) this.setDouble(anExtensibleObject, anAttributeName, anAttributeValue);
            else {
                Double value = this.getDoubleValue(anAttributeValue);
                if(value != null) {
                    anExtensibleObject.putDouble(anAttributeName, value);
                }
            }
        }

        // Update String not Localized
        if(anAttributeType.equalsIgnoreCase( STRING ) && ! anAttributeLocalized.equalsIgnoreCase( TRUE ) ) {
            // The type and localized tests are mutually exclusive, so exactly one of these six
            // branches runs for a valid type.
            if(updateMode) this.setString(anExtensibleObject, anAttributeName, anAttributeValue);
            else if(anAttributeValue != null) {
                anExtensibleObject.putString(anAttributeName, anAttributeValue);
            }	
        }
        
	}

    /**
     * Sets the specified localized integer into the object for the given
     * locale if it is missing or differs.
     *
     * @param aLocale the locale to use
     * @param aName the name of the property to set
     * @param aValue the value of the property to set
     * @throws SystemException
     */
    private void setLocalizedInteger(ExtensibleObject anExtensibleObject, LocaleInformation aLocale, String aName, String aValue) throws SystemException  {
        // A missing locale is ignored silently here; execute only demands a locale when the
        // Localized field says True.
        Integer value = this.getIntegerValue(aValue);

        if(value != null && aLocale != null) {
            // The first put fills in a missing value, so the comparison below never dereferences
            // null.
            if( anExtensibleObject.getInteger(aName, aLocale) == null) {
                anExtensibleObject.putInteger(aName, value, aLocale);
            }
            if( anExtensibleObject.getInteger(aName, aLocale).intValue() != value.intValue() ) {
                anExtensibleObject.putInteger(aName, value, aLocale);
            }
        }
    }

    /**
     * Sets the specified localized double into the object for the given
     * locale if it is missing or differs.
     *
     * @param aLocale the locale to use
     * @param aName the name of the property to set
     * @param aValue the value of the property to set
     * @throws SystemException
     */
    private void setLocalizedDouble(ExtensibleObject anExtensibleObject, LocaleInformation aLocale, String aName, String aValue) throws SystemException  {
        Double value = this.getDoubleValue(aValue);

        if(value != null && aLocale != null) {
            if( anExtensibleObject.getDouble(aName, aLocale) == null) {
                anExtensibleObject.putDouble(aName, value, aLocale);
            }
            if( anExtensibleObject.getDouble(aName, aLocale).doubleValue() != value.doubleValue() ) {
                anExtensibleObject.putDouble(aName, value, aLocale);
            }
        }
    }

    /**
     * Sets the specified localized string into the object for the given
     * locale if it is missing or differs.
     *
     * @param aLocale the locale to use
     * @param aName the name of the property to set
     * @param aValue the value of the property to set
     * @throws SystemException
     */
    private void setLocalizedString(ExtensibleObject anExtensibleObject, LocaleInformation aLocale, String aName, String aValue) throws SystemException  {
        if(aValue != null && aLocale != null) {
            if(anExtensibleObject.getString(aName, aLocale) == null) {
                anExtensibleObject.putString(aName, aValue, aLocale);
            }
            if( ! anExtensibleObject.getString(aName, aLocale).equals( aValue ) ) {
                anExtensibleObject.putString(aName, aValue, aLocale);
            }
        }
    }

    /**
     * Sets the specified integer into the object if it differs from the
     * existing one.
     *
     * @param aName the name of the property to set
     * @param aValue the value of the property to set
     * @throws SystemException
     */
    private void setInteger(ExtensibleObject anExtensibleObject, String aName, String aValue) throws SystemException  {
        Integer value = this.getIntegerValue(aValue);

        // This assumes a non-localized integer already exists; a null getInteger result would
        // throw NullPointerException.
        if(value != null && anExtensibleObject.getInteger(aName).intValue() != value.intValue() ) {
            anExtensibleObject.putInteger(aName, value);
        }
    }

    /**
     * Sets the specified double into the object if it differs from the
     * existing one.
     *
     * @param aName the name of the property to set
     * @param aValue the value of the property to set
     * @throws SystemException
     */
    private void setDouble(ExtensibleObject anExtensibleObject, String aName, String aValue) throws SystemException  {
        Double value = this.getDoubleValue(aValue);

        // Doubles are compared with !=, so NaN always counts as changed and is written again.
        if(value != null && anExtensibleObject.getDouble(aName).doubleValue() != value.doubleValue() ) {
            anExtensibleObject.putDouble(aName, value);
        }
    }

    /**
     * Sets the specified string into the object if it differs from the
     * existing one.
     *
     * @param aName the name of the property to set
     * @param aValue the value of the property to set
     * @throws SystemException
     */
    private void setString(ExtensibleObject anExtensibleObject, String aName, String aValue) throws SystemException  {
        // setString calls equals on the stored value, which assumes that value exists.
        if( ! anExtensibleObject.getString(aName).equals( aValue ) ) {
            anExtensibleObject.putString(aName, aValue);
        }
    }

    /**
     * Gets an Integer out of a String
     *
     * @param aValue the input string
     * @return the integer object or <code>null</code>
     * @throws SystemException
     */
    private Integer getIntegerValue(String aValue) throws SystemException {
        Integer value = null;
        try {
            if(aValue.trim().length() == 0) {
                value = new Integer(0);
            }
            else {
                // Unlike UpdateCustomAttribute, this uses parseInteger, and a parse failure
                // returns null instead of throwing.
                value = this.parser.parseInteger(aValue, null, null);
            }
        }
        catch(ParseException ex) {
        	// unparsable input yields null
        }

        return value;
    }

    /**
     * Gets a Double out of a String
     *
     * @param aValue the input string
     * @return the double object or <code>null</code>
     * @throws SystemException
     */
    private Double getDoubleValue(String aValue) throws SystemException {
        Double value = null;

        try {
            // A null argument would throw NullPointerException here; callers pass only values
            // already replaced by the empty string.
            if(aValue.trim().length() == 0) {
                value = new Double(0.0);
            } 
            else {
                value = this.parser.parseDouble(aValue, null, null);
            }
        }
        catch(ParseException ex) {
        	// unparsable input yields null
        }
        
        return value;
    }
    
    /**
     * Get the number representation in case of a primitive type only
     * @param anAttributeType primitive attribute type as string
     * @return the corresponding int or 0 in all other cases. 
     */
    private int getTypeCode(String anAttributeType) {
		// The codes must match those getAttributeType returns (1 Integer, 2 Double, 3 String) for
		// the update-in-place check to work.
		int type = 0;
		if(anAttributeType.equalsIgnoreCase(STRING))
			type = 3;
		else if(anAttributeType.equalsIgnoreCase(INTEGER))
			type = 1;
		else if(anAttributeType.equalsIgnoreCase(DOUBLE))
			type = 2;
		return type;
    }
    
    /**
     * Check the value if it could be transferred to the desired type
     * @param anAttributeType the type of the attribute
     * @param anAttributeValue the value of the attribute
     * @return <code>true</code> if the type/value combination is correct in general
     * @throws SystemException 
     */
    private boolean isValueValid(String anAttributeType, String anAttributeValue) throws SystemException {
    	// Check for Integer type
    	if(anAttributeType.equalsIgnoreCase( INTEGER ) && this.getIntegerValue(anAttributeValue) != null)
    		return true;
    	// Check for Double type
    	if(anAttributeType.equalsIgnoreCase( DOUBLE ) && this.getDoubleValue(anAttributeValue) != null)
    		return true;
    	// Check for String type
    	if(anAttributeType.equalsIgnoreCase( STRING ))
    		return true;
		// Any unknown type makes the row invalid, so it is skipped.
		return false;
    }
}
