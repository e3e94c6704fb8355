package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.request.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
Returns a list of common attributes and attribute value maps for a set of extensible objects. Only attributes with the
configured prefix are considered. The values which are stored on extensible objects have to be encapsuled into the
values with 'Name' and 'Value' postfixes.
*/

public class GetAttributesByExtensibleObjects extends Pipelet
{
	public static final String IO_EXTENSIBLEOBJECTS_NAME = "ExtensibleObjects";
	public static final String IO_LOCALE_NAME = "Locale";
	public static final String IO_COMMONATTRIBUTENAMES_NAME = "CommonAttributeNames";
	public static final String IO_SPECIFICATTRIBUTENAMES_NAME = "SpecificAttributeNames";
	public static final String IO_ATTRIBUTEVALUESMAP_NAME = "AttributeValuesMap";

	private String cfg_prefix;

	/**
	 * The prefix must be non-blank because it drives the attribute name pattern prefix_index_Name.
	 */
	public void init() throws PipelineInitializationException, SystemException
	{
		cfg_prefix = (String)this.getConfiguration().get("Prefix");
		if (cfg_prefix == null || cfg_prefix.trim().length() == 0)
			throw new PipelineInitializationException ("Mandatory attribute 'Prefix' was not found in pipelet configuration.");
	}
	
	public int execute(PipelineDictionary dict_) throws PipeletExecutionException, SystemException
	{
		// Get the extensible objects iterator from the input
		Iterator extensibleObjects = (Iterator)dict_.get(IO_EXTENSIBLEOBJECTS_NAME);
		if (extensibleObjects == null)
			throw new PipeletExecutionException ("Mandatory input parameter '"+IO_EXTENSIBLEOBJECTS_NAME+"' not available in pipeline dictionary.");
		// get the locale information
		LocaleInformation localeInformation = (LocaleInformation)dict_.get(IO_LOCALE_NAME);
		LocaleMgr localemgr = (LocaleMgr)NamingMgr.getInstance().lookupManager( "LocaleMgr" );		
		// Locale fallback order: dictionary input, then the request locale, then the default
		// locale.
		if (localeInformation == null) { localeInformation = Request.getCurrent().getLocale(); }
		LocaleInformation defaultLocaleInformation = localemgr.getDefaultLocale();
		if (localeInformation == null) { localeInformation = defaultLocaleInformation; }
		// Complete list of attribute names on all extensible objects. The attribute names are the values from attributes with "Name" postfix.
		final TreeSet allAttributeNames = new TreeSet();
		// Attribute names which are available for every object.
		final HashMap common = new HashMap();
		// Attribute hash map to have quick access to the attribute values
		HashMap attributeHashMap = new HashMap();
		// For each object UUID, the attribute names of that object.
		final HashMap objectMap = new HashMap();
		// Collects, per attribute name, a map from object UUID to value, and splits names into
		// those present on every object and those present only on some.
		Iterator allAttributeValues = null;
		// hash map with each object's attributes
		HashMap objectSpecificAttributeNames = null;
		// storage for the attributes value hash map.
		HashMap attributeValuesHashMap = null;
		// iterate through all objects and initialize data structures
		while(extensibleObjects.hasNext())
		{
			ExtensibleObject eo = (ExtensibleObject)extensibleObjects.next();
			// get all attribute names in this object.
			allAttributeValues = eo.createAttributeNamesIterator();
			// reset lists of attributes for each object.
			objectSpecificAttributeNames = new HashMap();
			// iterate through attribute values
			while(allAttributeValues.hasNext())
			{
				String aName = (String)allAttributeValues.next();
				// check whether the attribute starts with the prefix
				if (aName.startsWith(cfg_prefix+"_") && aName.endsWith("_Name"))
				{
					// get the attribute index. The naming convention is prefix+'_'+index+'_Name'
					int indexStart = cfg_prefix.length()+1;
					// Takes the first "_Name", so an index that itself contains "_Name" is cut
					// short there.
					int indexEnd = aName.indexOf("_Name");
					String index = aName.substring(indexStart, indexEnd);
					String attribName = cfg_prefix+"_"+index+"_Name";
					String attrName = null;
					try
					{
						if (eo.isAttributeLocalized(attribName))
						{
							attrName = eo.getString(attribName, localeInformation);
							// A localized name empty in the chosen locale falls back to the
							// default locale.
							if (attrName == null && defaultLocaleInformation != null)
								attrName = eo.getString(attribName, defaultLocaleInformation);
						}							
						else
							attrName = eo.getString(attribName);
					}
					catch (FinderException fe)
					{
						throw new PipeletExecutionException ("Could not find attribute name " + attribName, fe);
					}
					// Slots whose name resolves to null are skipped entirely, including their
					// value.
					if (null == attrName) {
						continue;
					}
					// Objects whose slots resolve to the same name share one value map keyed by
					// UUID; a later slot on the same object overwrites an earlier one.
					if (!attributeHashMap.containsKey(attrName)) {
						attributeValuesHashMap = new HashMap();
						attributeValuesHashMap.put(eo.getUUID(), getAttributeValue(eo, index, localeInformation, defaultLocaleInformation));
						attributeHashMap.put(attrName, attributeValuesHashMap);
					} else {
						attributeValuesHashMap = (HashMap)attributeHashMap.get(attrName);
						attributeValuesHashMap.put(eo.getUUID(), getAttributeValue(eo, index, localeInformation, defaultLocaleInformation));
					}
					allAttributeNames.add(attrName);
					// Every seen name starts as common and is pruned below if any object lacks it.
					common.put(attrName, "true");
					objectSpecificAttributeNames.put(attrName, attrName);
				}
			} // inner while loop over all Name-attributes of one object
			// Objects are keyed by UUID, so a duplicate object in the input replaces its earlier
			// name set.
			objectMap.put(eo.getUUID(), objectSpecificAttributeNames);
		}
		// loop to calculate common set of attributes		
		Iterator allObjectsIterator = objectMap.keySet().iterator();
		// A name survives only if every object carries it; with no objects both result sets are
		// empty.
		while(allObjectsIterator.hasNext())
		{
			String objectID = (String)allObjectsIterator.next();
			objectSpecificAttributeNames = (HashMap)objectMap.get(objectID);
			Iterator i = allAttributeNames.iterator();
			while(i.hasNext())
			{
				String aName = (String)i.next();
				if (!objectSpecificAttributeNames.containsKey(aName))
					common.remove(aName);
			}
		}
		
		TreeSet commonSet = new TreeSet(common.keySet());
		// This alias modifies allAttributeNames in place, leaving it holding only the non-common
		// names.
		TreeSet specificSet = allAttributeNames;
		specificSet.removeAll(commonSet);
		//  Store Iterator over the common attributes.
		dict_.put(IO_COMMONATTRIBUTENAMES_NAME, commonSet.iterator());
		//  Store Iterator over the attributes which are not common.
		dict_.put(IO_SPECIFICATTRIBUTENAMES_NAME, specificSet.iterator());
		//  Store the attribute values map.
		dict_.put(IO_ATTRIBUTEVALUESMAP_NAME, attributeHashMap);
		// return 1 which means 'next'
		return PIPELET_NEXT;
	}
	
	/**
	Returns the object attribute value
	*/
	private Object getAttributeValue(ExtensibleObject object_, String index_, LocaleInformation localeInformation_, LocaleInformation defaultLocaleInformation)  throws PipeletExecutionException, SystemException
	{
		// Value attribute mirrors the name attribute: prefix_index_Value.
		String attribValue = cfg_prefix + "_" + index_ + "_Value";
		// get the attribute value
		Object value = null;
		if (object_.containsAttribute(attribValue))
		{
			try
			{
				if (object_.isAttributeLocalized(attribValue))
				{
					value = object_.getAttribute(attribValue, localeInformation_);
					// A localized value missing in the chosen locale falls back to the default
					// locale.
					if (value == null && defaultLocaleInformation != null)
						value = object_.getAttribute(attribValue, defaultLocaleInformation);
				}
				else
				{
					value = object_.getAttribute(attribValue);
				}
			}
			catch (FinderException fe)
			{
				throw new PipeletExecutionException ("FinderException on ExtensibleObject.isAttributeLocalized() although ExtensibleObject.containsAttribute() returned true for attribute " + attribValue, fe);
			}
		}
		// Missing values become "" so the map never holds null for a present name.
		return value != null ? value : "";

	}
	
}
