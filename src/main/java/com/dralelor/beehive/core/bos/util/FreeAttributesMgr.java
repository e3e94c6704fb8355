/*
 * Reads and writes the named, typed attributes of an ExtensibleObjectPO, using type codes 1
 * (integer), 2 (double) and 3 (string). getFreeAttributes and setFreeAttributes work without
 * locales and exchange parallel name, value-as-text and type arrays through AttributesCtnr. The
 * other public methods work per locale through AttributeCtnr objects, which getAttributes and
 * setAttributes keep in a Hashtable keyed by name. The one instance from getInstance holds a
 * LocaleMgr, whose default locale serves as the lead locale: reads fall back to it, and localized
 * writes seed it.
 */
package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.core.capi.domain.AttributeValuePO;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/** "FreeAttributesMgr" is a singleton and creates/updates/replaces free attributes.
 * Attribute types: 1 = integer, 2 = double, 3 = string.
 */
public class FreeAttributesMgr {
	
	public static final String REGISTRY_NAME = "FreeAttributesMgr";
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static FreeAttributesMgr singletonInstance;
	private LocaleMgr localeMgr = null;
	
	/** Creates a new "FreeAttributesMgr" object.
	 * 
	 */
	private FreeAttributesMgr() throws SystemException {
		super();
		NamingMgr namingMgr = NamingMgr.getInstance();
		// If the lookup fails with a SystemException, it propagates out of getInstance, and no
		// instance is stored.
		localeMgr = (LocaleMgr) namingMgr.lookupManager("LocaleMgr");
	}

	/** Returns the free attributes of the passed object, or null if it has none.
	 * 
	 */
	public AttributesCtnr getFreeAttributes(ExtensibleObjectPO anObject) throws SystemException {
		Iterator iter = anObject.createAttributeNamesIterator();
		if (!iter.hasNext()) {
			// An object with no attribute names yields null, not an empty container.
			return null;
		}
		// The names iterator reports no size, so a first pass counts the names to size the arrays,
		// and a fresh iterator then fills them.
		int count = 0;
		while (iter.hasNext()) {
			iter.next();
			count++;
		}
		iter = anObject.createAttributeNamesIterator();
		String[] names = new String[count];
		String[] values = new String[count];
		int[] types = new int[count];
		// The idx < count bound keeps the arrays from overflowing if the second pass yields more
		// names than the first.
		for(int idx = 0 ; iter.hasNext() && idx < count; idx++){
			try {
				names[idx] = (String)iter.next();
				types[idx] = anObject.getAttributeType(names[idx]);
				// Each value is turned into text, so an integer 42 becomes "42". Types outside 1
				// to 3 get "" so the three arrays stay aligned by index.
				if(types[idx] == 2){
					values[idx] = anObject.getDouble(names[idx]).toString();
				} else if(types[idx] == 1){
					values[idx] = anObject.getInteger(names[idx]).toString();
				} else if(types[idx] == 3){
					values[idx] = anObject.getString(names[idx]);
				} else {
					values[idx] = "";
				}
			} catch(FinderException fe){
				throw new SystemException(fe.getMessage()); 
			}
		}
		return new AttributesCtnr(names, values, types);
	}

	/** Returns a singleton instance of "FreeAttributesMgr".
	 * 
	 */
	public static FreeAttributesMgr getInstance() throws SystemException {
		if(singletonInstance == null){
			singletonInstance  = new FreeAttributesMgr();
		}
		return singletonInstance;
	}

	/** Sets the free attributes for the passed entity.
	 * Passing null removes all attributes.
	 */
	public void setFreeAttributes(ExtensibleObjectPO anObject, AttributesCtnr attributes) throws SystemException {
		// A null container clears the object by removing every name that its iterator returns.
		if(attributes == null){
			Iterator enm = anObject.createAttributeNamesIterator();
			while(enm.hasNext()){
				anObject.removeAttribute((String)enm.next());
			}
			return;
		}
		String[] names = attributes.getAttributeNames();
		String[] values = attributes.getAttributeValues();
		int[] types = attributes.getAttributeTypes();
		// First phase: any existing attribute whose name is not among the incoming names is
		// removed. The search is linear, so the cost is existing names times incoming names.
		Iterator enm = anObject.createAttributeNamesIterator();
		while(enm.hasNext()){
			String name = (String)enm.next();
			boolean found = false;
			for(int i = 0; i < names.length; i++){
				if(names[i].equals(name)){
					found = true;
					break;
				}
			}
			if(!found){
				anObject.removeAttribute(name);
			}
		}
		// Second phase: when an attribute with this name already exists, its stored type is
		// overwritten with the incoming type before the value is written.
		for (int i = 0; i < names.length; i++) {
			AttributeValue attribute = null;
			enm = anObject.createAttributeValuesIterator();
			while(enm.hasNext()){
				AttributeValue candidate = (AttributeValue)enm.next();
				if(names[i].equals(candidate.getName())){
					attribute = candidate;
					break;
				}
			}
			if(attribute != null){
				((AttributeValuePO)attribute).setType(types[i]);
			}
			// Text that cannot be parsed is stored as zero. With type 2, "abc" is stored as 0.0.
			// With type 1, "7" becomes 7, but "7.5" fails Integer.valueOf and becomes 0. Types
			// outside 1 to 3 write no value.
			if (types[i] == 2) {
				Double value;
				try {
					value = Double.valueOf(values[i]);
				} catch (NumberFormatException ex) {
					value = new Double(0.0d);
				}
				anObject.putDouble(names[i], value);
			} else if(types[i] == 1) {
				Integer value;
				try {
					value = Integer.valueOf(values[i]);
				} catch (NumberFormatException ex) {
					value = new Integer(0);
				}
				anObject.putInteger(names[i], value);
			} else if(types[i] == 3) {
				anObject.putString(names[i], values[i]);
			}
		}
	}

	/**
	 * First looks up the value for aLocale, falling back to the lead locale. If neither has one,
	 * any locale's value supplies the name, type and localized flag, and the container is returned
	 * without a value. With no value anywhere, the result is null.
	 */
	public AttributeCtnr createAttributeCtnr(ExtensibleObjectPO anObj, String aKey, LocaleInformation aLocale) 
		throws SystemException
	{
		AttributeValue attributeValue = findLocalizedAttributeValue(anObj, aKey, aLocale);
		AttributeCtnr attrCtnr = new AttributeCtnr();
		if (attributeValue == null) {
			attributeValue = findAttributeValueInAnyLocale(anObj, aKey);
			if (attributeValue == null) {
				return null;
			}
			attrCtnr.setName(aKey);
			attrCtnr.setType(attributeValue.getType());
			attrCtnr.setLocalized(attributeValue.isLocalized());
			return attrCtnr;
		}
		
		Object value = attributeValue.getObject();
		boolean localized = attributeValue.isLocalized();
		int type = attributeValue.getType();
		attrCtnr.setName(aKey);
		attrCtnr.setType(type);
		attrCtnr.setLocalized(localized);
		switch (type) {
			case 3:
			case 2:
			case 1:
				attrCtnr.setValue(value);
				break;
			default:
				// A value found in the requested or lead locale with a type outside 1 to 3 aborts
				// the call, and through it getAttributes.
				throw new RuntimeException("Attribute type not supported.");
		}
		return attrCtnr;
	}
	
	/**
	 * Try to find a specific attribute in a specific locale.
	 * If not found, try to find it in the lead locale.
	 */  
	private AttributeValue findLocalizedAttributeValue(
		ExtensibleObjectPO anObj, 
		String aName, 
		LocaleInformation aLocale)
		throws SystemException
	{
		// One pass over the values: a match on the requested locale is returned at once, and a
		// lead-locale match is kept as the fallback. With lead "en": a request for "fr" over
		// values en and fr returns fr, a request over en alone returns en, and a request over de
		// alone returns null.
		String leadLocaleID = localeMgr.getDefaultLocale().getLocaleID();
		String localeID = aLocale.getLocaleID();
		AttributeValue leadVal = null;
		
		Iterator values = anObj.createAttributeValuesIterator();
		while (values.hasNext()) {
			AttributeValue nextVal = (AttributeValue)values.next();
			if (aName.equals(nextVal.getName())) {
				String valLocaleID = nextVal.getContextID();
				if (localeID.equals(valLocaleID)) {
					return nextVal;
				} else if (leadLocaleID.equals(valLocaleID)) {
					leadVal = nextVal;
				}
			}
		}
		return leadVal;
	}
	
	
	/**
	 * Try to find any attribute value that corresponds to the specified attribute
	 * name.  We just want to know what type of an attribute it is.
	 */  
	private AttributeValue findAttributeValueInAnyLocale(
		ExtensibleObjectPO anObj, 
		String aName)
		throws SystemException
	{
		// Returns the first value with this name in iteration order, whatever its locale.
		Iterator values = anObj.createAttributeValuesIterator();
		while (values.hasNext()) {
			AttributeValue nextVal = (AttributeValue)values.next();
			if (aName.equals(nextVal.getName())) {
				return nextVal;
			}
		}
		return null;
	}

	

	/**
	 * Maps every attribute name to its container for aLocale. Names for which createAttributeCtnr
	 * returns null are left out, so the table can hold fewer entries than the object has names.
	 */
	public Hashtable getAttributes(
		ExtensibleObjectPO anObj,
		LocaleInformation aLocale)
		throws SystemException
	{
		Hashtable attributes = null;
		AttributeCtnr attributeCtnr = null;
		Iterator keys = null;
		String key = null;
		
		attributes = new Hashtable();
		keys = anObj.createAttributeNamesIterator();
		while (keys.hasNext()) {
			key = (String)keys.next();
			attributeCtnr = createAttributeCtnr(anObj, key, aLocale);
			if (attributeCtnr != null) {
				attributes.put(key, attributeCtnr);
			}
		}
		
		return attributes;
	}


	/**
	 * convert the passed iterator to an array of strings
	 */	
	private String[] getStrings(Iterator anIterator) {
		// Collects each element's toString in iteration order, then copies them into an array of
		// exactly that size. An empty iterator gives a zero-length array.
		Vector vector = new Vector();
		String[] strings = null;
		Object value;
		
		while (anIterator.hasNext()) {
			value = anIterator.next();
			vector.addElement(value.toString());
		}
		strings = new String[vector.size()];
		vector.copyInto(strings);
		return strings;
	}
	
	/**
	 * A localized write first makes sure the lead locale holds a value, seeding it with 0.0, so
	 * that lead-locale fallback in findLocalizedAttributeValue finds one. It then writes under
	 * aLocale, and if aLocale is the lead locale, this overwrites the seed. A non-localized write
	 * stores the value without a locale.
	 */
	private void putDouble(
		ExtensibleObjectPO anObj,
		AttributeCtnr aCtnr,
		boolean aLocalizedFlag,
		LocaleInformation aLocale) 
		throws SystemException
	{
		String name = aCtnr.getName();
		Double value = aCtnr.getDoubleValue();
		LocaleInformation leadLocale = null;
		
		leadLocale = localeMgr.getDefaultLocale();
		if (aLocalizedFlag == true) {
			if (null == anObj.getDouble(name, leadLocale)) {
				anObj.putDouble(name, new Double(0.0), leadLocale);
			}
			anObj.putDouble(name, value, aLocale);
		}
		else {
			anObj.putDouble(name, value);
		}
	}

	/**
	 * Follows the same pattern as putDouble, seeding the lead locale with integer 0.
	 */
	private void putInteger(
		ExtensibleObjectPO anObj,
		AttributeCtnr aCtnr,
		boolean aLocalizedFlag, 
		LocaleInformation aLocale) 
		throws SystemException
	{
		String name = aCtnr.getName();
		Integer value = aCtnr.getIntValue();
		LocaleInformation leadLocale = null;
		
		leadLocale = localeMgr.getDefaultLocale();
		if (aLocalizedFlag == true) {
			if (null == anObj.getInteger(name, leadLocale)) {
				anObj.putInteger(name, new Integer(0), leadLocale);
			}
			anObj.putInteger(name, value, aLocale);
		}
		else {
			anObj.putInteger(name, value);
		}
	}

	/**
	 * Follows the same pattern as putDouble, seeding the lead locale with an empty string.
	 */
	private void putString(
		ExtensibleObjectPO anObj,
		AttributeCtnr aCtnr,
		boolean aLocalizedFlag,
		LocaleInformation aLocale) 
		throws SystemException
	{
		String name = aCtnr.getName();
		String value = aCtnr.getStringValue();
		LocaleInformation leadLocale = null;
		
		leadLocale = localeMgr.getDefaultLocale();
		if (aLocalizedFlag == true) {
			if (null == anObj.getString(name, leadLocale)) {
				anObj.putString(name, "", leadLocale);
			}
			anObj.putString(name, value, aLocale);
		}
		else {
			anObj.putString(name, value);
		}
	}

	/**
	 * Removes each attribute whose localized flag or type differs from its container, so that the
	 * next write starts without the old form. A null table does nothing.
	 */
	public void removeChangedAttributes(
		ExtensibleObjectPO anObj,
		Hashtable attributes)
		throws SystemException
	{
		Enumeration attributeCtnrs = null;
		AttributeCtnr attributeCtnr = null;
		String name = null;
		
		if (attributes == null) {
			return;
		}
		attributeCtnrs = attributes.elements();	
		while (attributeCtnrs.hasMoreElements()) {
			attributeCtnr = (AttributeCtnr)attributeCtnrs.nextElement();
			
			name = attributeCtnr.getName();
						
			try {
				if (anObj.isAttributeLocalized(name) != attributeCtnr.isLocalized() ||
					anObj.getAttributeType(name) != attributeCtnr.getType()) 
				{
					anObj.removeAttribute(name);
				}
			}
			catch(FinderException e){
				//ignore this problem. 
			}
		}
	}

	/**
	 * Dispatches on the container's type code. An unknown code is only logged at DEBUG level, and
	 * nothing is written.
	 */
	public void setAttribute(
		ExtensibleObjectPO anObj,
		AttributeCtnr aCtnr,
		LocaleInformation aLocale) 
		throws SystemException
	{
		boolean localized = aCtnr.isLocalized();
		int type = aCtnr.getType();
		
		switch (type) {
			case 1:
				putInteger(anObj, aCtnr, localized, aLocale);
				break;
			case 2:
				putDouble(anObj, aCtnr, localized, aLocale);
				break;
			case 3:
				putString(anObj, aCtnr, localized, aLocale);
				break;
			default:
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", 
						   "Unknown extensible attribute type");
				break;
		}
	}

	public void setAttributes(
		ExtensibleObjectPO anObj, 
		Hashtable attributes, 
		LocaleInformation aLocale)
		throws SystemException
	{
		Enumeration attributeCtnrs = null;
		AttributeCtnr attributeCtnr = null;
		String name = null;

		// put the value attributes into the object
		attributeCtnrs = attributes.elements();	
		while (attributeCtnrs.hasMoreElements()) {
			attributeCtnr = (AttributeCtnr)attributeCtnrs.nextElement();
			name = attributeCtnr.getName();
			if (attributeCtnr.isDeleted()) {
				anObj.removeAttribute(name);
			}
			else {
				setAttribute(anObj, attributeCtnr, aLocale);
			}
		}
	}




}
