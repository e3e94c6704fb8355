package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
Returns the custom attribute values that are stored in the same attribute value map as the standard attributes.
Does also filter out those attribute values that have a non-current naming context. And allows to filter out
specific attributes by their names (* is allowed in order to filter by attribute prefix).
*/
public class GetCustomAttributes extends Pipelet
{
	/**
	Dictionary name of extensible object whose custom attribute values have to be retrieved.
	*/
	public static final String IO_EXTENSIBLEOBJECT_NAME = "ExtensibleObject";

	public static final String IO_LOCALE_NAME = "Locale";

	/**
	Dictionary name of the attribute values iterator.
	*/
	public static final String IO_ATTRIBUTEVALUES_NAME = "AttributeValues";

	public static final String IO_ALLATTRIBUTEVALUES_NAME = "AllAttributeValues";

	public static final String IO_ATTRIBUTEVALUESMAP_NAME = "AttributeValuesMap";

	/**
	Configured attribute names and prefixes to filter out.
	*/
	private String cfg_filteredAttributes;

	/**
	 * Empty by default, so locale fallback stays off unless configured as "Locale->defaultLocale".
	 */
	private String cfg_localeFallback = "";

	private static final String DELIMITER = ";";

	/**
	 * Exact names to exclude; entries ending in "*" go to the prefix set instead.
	 */
	private final HashSet attributeNameSet = new HashSet();

	private final HashSet attributePrefixSet = new HashSet();

	public void init()
		throws PipelineInitializationException, SystemException
	{
		//Get the localefallback attribute.
		if (this.getConfiguration().get("LocaleFallback") != null) {
			cfg_localeFallback = (String)this.getConfiguration().get("LocaleFallback");
		}

		//Read the Filter Attributes attribute.
		cfg_filteredAttributes = (String)this.getConfiguration().get("FilteredAttributes");
		if (cfg_filteredAttributes != null && cfg_filteredAttributes.trim().length() > 0) {
			// Example: "a;b*; c" excludes the names "a" and "c" and every name starting with "b".
			// A lone "*" gives an empty prefix, which excludes everything.
			final StringTokenizer st = new StringTokenizer(cfg_filteredAttributes,DELIMITER);
			while (st.hasMoreTokens()) {
				final String token = st.nextToken().trim();
				if (token.endsWith("*")) {
					attributePrefixSet.add(token.substring(0,token.length()-1));
				} else {
					attributeNameSet.add(token);
				}
			}
		}
	}

	public int execute(PipelineDictionary dict)
		throws PipeletExecutionException, SystemException
	{
		// Get the extensible object from the input.
		final ExtensibleObject extensibleObject = (ExtensibleObject)dict.get(GetCustomAttributes.IO_EXTENSIBLEOBJECT_NAME);
		if (extensibleObject == null) {
			throw new PipeletExecutionException ("Mandatory input parameter '"+IO_EXTENSIBLEOBJECT_NAME+"' not available in pipeline dictionary.");
		}

		// Get the locale information.
		LocaleInformation localeInformation = (LocaleInformation)dict.get(IO_LOCALE_NAME);
		// Unlike GetAttributesByExtensibleObjects, the request locale is not consulted; only the
		// default locale is.
		final LocaleMgr localemgr = (LocaleMgr)NamingMgr.getInstance().lookupManager("LocaleMgr");
		final LocaleInformation defaultLocaleInformation = localemgr.getDefaultLocale();
		if (localeInformation == null) {
			localeInformation = defaultLocaleInformation;
		}

		//Provide an extensible object iterator output.
		dict.put(GetCustomAttributes.IO_ALLATTRIBUTEVALUES_NAME,extensibleObject.createAttributeValuesIterator());

		// Attribute values iterator which requires to have the attribute values in a sorted fashion. This can not be achieved with a HashMap.
		final TreeMap attrMap = new TreeMap();
		// Attribute hash map to have quick access to the attribute values
		final HashMap attrHash = new HashMap();
		// extensible object attributes
		AttributeValue nextAV = null;
		final Iterator allAttributeValues = extensibleObject.createAttributeValuesIterator();
		while (allAttributeValues.hasNext()) {
			nextAV = (AttributeValue)allAttributeValues.next();
			// Exact-name exclusion is tested first, then prefix exclusion.
			if (! this.attributeNameSet.contains(nextAV.getName())) {
				boolean prefixMatched = false;
				// filter out attributes by attribute name prefix
				final Iterator prefixes = this.attributePrefixSet.iterator();
				while (prefixes.hasNext()) {
					final String prefix = (String)prefixes.next();
					if (nextAV.getName().startsWith(prefix)) {
						prefixMatched = true;
						break;
					}
				}
				if (! prefixMatched) {
					// valid custom attribute value
					if (filterAttributeValue(nextAV,attrHash,localeInformation,defaultLocaleInformation)) {
						// attribute value has not optional filtered name, not optional filtered prefix, and is valid
						// (therefore it is a custom attribute value and therefore add it to the attributes map to be shown)
						attrHash.put(nextAV.getName(),nextAV);
						// Both maps hold the same entries; the TreeMap gives output sorted by
						// name.
						attrMap.put(nextAV.getName(),nextAV);
					}
				}
			}
		}

		//Provide Map over all the filtered attributes
		dict.put(GetCustomAttributes.IO_ATTRIBUTEVALUESMAP_NAME,attrHash);
		//  Store the iterator with pipeline dictionary.
		dict.put(GetCustomAttributes.IO_ATTRIBUTEVALUES_NAME,attrMap.values().iterator());

		return PIPELET_NEXT;
	}

	/**
	Returns true if attribute is global (just use it), non-current naming context, correct fallback translation (use it only if it is not yet used), no fallback
	(and use the only available localized value)
	*/
	private boolean filterAttributeValue(AttributeValue value, HashMap attributesHash, LocaleInformation locale, LocaleInformation defaultLocale)
		throws SystemException
	{
		//By default, show values that have the same name and locale.
		if (! value.isLocalized()) {
			// attrbibute is global
			return true;
		} else if (value.getContextID().equals(locale.getLocaleID())) {
			// fall-back is not needed since the value is valid for this locale
			return true;
		} else {
			//If attribute's locale doesn't match, check if it should be added to the map.
			if (cfg_localeFallback.equals("Locale->defaultLocale")) {
				//Only if locale fall back are allowed OK, this will add values that don't have value in the current locale.
				if (! attributesHash.containsKey(value.getName())) {
					//Check the default locale. If they match then go ahead and add the values.
					if (value.getContextID().equals(defaultLocale.getLocaleID())) {
						//There is a fall back option used, so return always true.
						return true;
					}
				}
			}
			//If there was no value in the current locale add the value
			if (! attributesHash.containsKey(value.getName())) {
				// Any localized value is accepted if the name has none yet, even with fallback
				// off, so a foreign-locale value can be shown.
				return true;
			}
			//If the key already added on the has, then check which one is the best value.
			else if (!((AttributeValue)attributesHash.get(value.getName())).getContextID().equals(locale.getLocaleID())) {
				//Add the value if they match the default locale. Otherwise keep the current one on the map.
				if (value.getContextID().equals(defaultLocale.getLocaleID())) {
					//There is a fall back option used, so return always true.
					return true;
				}
			}
		}
		// Rejected when an exact-locale value is already stored, or when this value is neither in
		// the current locale nor in the default locale.
		return false;
	}
}
