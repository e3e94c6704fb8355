/*
 * Wraps one JAXValueInput so callers read and write it with plain strings. Each label goes into
 * the element's label list, with a "default" locale stored as "x-default", and into a synchronized
 * cache. Reads try the cache first, then scan all stored labels, caching each one with "x-default"
 * mapped back to "default".
 */
package com.dralelor.component.foundation.internal.bmextensions;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXLocalizedString;
import com.dralelor.component.foundation.internal.bmextensions.binding.JAXValueInput;
import com.dralelor.component.foundation.internal.bmextensions.binding.ObjectFactory;
import com.dralelor.component.foundation.internal.bmextensions.binding.SimpleTypeValueInputType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wrapper for value-input JAXB entities.
 */
public class ValueInput 
{
	// cached map to return localized labels
	private Map<String, String> labelCache = Collections.synchronizedMap(new HashMap<String, String>());
	
	ObjectFactory objFactory = new ObjectFactory();
	
	private JAXValueInput jaxValueInput;
	
	public ValueInput(JAXValueInput jaxValueInput)
	{
		this.jaxValueInput = jaxValueInput;
	}
	
	public void setType(String type)
	{
		this.jaxValueInput.setType(SimpleTypeValueInputType.fromValue(type));
	}
	
	public void setName(String name)
	{
		this.jaxValueInput.setName(name);	
	}
	
	public void setDefaultValue(String defaultValue)
	{
		this.jaxValueInput.setDefaultvalue(defaultValue);	
	}
	
	public void setLocalizedLabels(Map<String, String> labels)
	{
		for (String locale : labels.keySet())
		{
			setLocalizedLabel(locale, labels.get(locale));
		}
	}
	
	public void setOptions(ArrayList<String> options)
	{
		// Appends to the existing option list rather than replacing it, so two calls keep both
		// sets.
		jaxValueInput.getOption().addAll(options);
	}
	
	public void setLocalizedLabel(String localeId, String label)
	{
		String lang = localeId; 
		// A locale id of "default" in any case is written as lang "x-default"; getLocalizedLabel
		// maps it back when it scans.
		if ("default".equalsIgnoreCase(localeId))
		{
			lang = "x-default";			
		} 
		JAXLocalizedString jaxLocalizedString = objFactory.createJAXLocalizedString();
		jaxLocalizedString.setLang(lang);
		jaxLocalizedString.setValue(label);
		// Each call adds a new entry even when one for this locale exists, so the list can hold
		// several labels for one locale.
		jaxValueInput.getLabel().add(jaxLocalizedString);
		// The cache is keyed by the id as passed, e.g. "Default", not by the stored lang
		// "x-default".
		labelCache.put(localeId, label);
	}
	
	public String getLocalizedLabel(String localeId)
	{
		// first try from cache 
		String label = labelCache.get(localeId);
		
		// A hit needs the exact, case-sensitive key, so "EN" misses a cached "en" and falls
		// through to the scan.
		if (label != null)
		{
			return label;
		}
		
		// Null is treated as the default label only after the cache lookup above has already tried
		// the null key.
		if (localeId == null)
		{
			localeId = "default";
		}
		
		// fill the cache from all stored labels
		for (JAXLocalizedString locString : jaxValueInput.getLabel())
		{
			String lang = locString.getLang();
			String value = locString.getValue();
			if ("x-default".equalsIgnoreCase(lang))
			{
				lang = "default";
			}
			labelCache.put(lang, value);	
			// Matching ignores case and the loop keeps going, so with two labels for one locale
			// the later one wins; e.g. a stored "x-default" is matched by "default".
			if (lang.equalsIgnoreCase(localeId))
			{
				label = value;
			}
		}
		// Null when no stored label matches.
		return label;		
	}
	
	public String getLabel()
	{
		return getLocalizedLabel("default");
	}
	
	public String getLocalizedLabel(LocaleInformation locale)
	{
		if (locale == null)
		{
			return getLabel();
		}
		return getLocalizedLabel(locale.getLocaleID());
	}

	public boolean isOptionSet()
	{
		return (jaxValueInput.getOption().size() > 0);	
	}
	
	public String getName()
	{
		return jaxValueInput.getName();	
	}
	
	public String getDefaultValue()
	{
		return jaxValueInput.getDefaultvalue();
	}
	
	public Iterator createOptionsIterator()
	{
		if (jaxValueInput.getOption().size() == 0)
		{
			// Returns null instead of an empty iterator, so callers must check for null or call
			// isOptionSet first.
			return null;
		}
		return jaxValueInput.getOption().iterator();
	}
	
	public String getType()
	{
		// Requires a type to have been set or unmarshalled; otherwise getType() is null and
		// value() throws NullPointerException.
		return jaxValueInput.getType().value();
	}
}
