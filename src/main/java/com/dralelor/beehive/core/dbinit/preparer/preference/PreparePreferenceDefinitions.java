package com.dralelor.beehive.core.dbinit.preparer.preference;

import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceGroup;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.dbinit.capi.Preparer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Preparer to insert/update preference definitions (and preference definition
 * informations).
 */
public class PreparePreferenceDefinitions extends Preparer
{

	/**
	 * Variable which keeps the total order of a preference, to be able to
	 * recreate the original order when iterating over a list of preferences.
	 */
	private static double totalOrder = 0;

	/**
	 * Instance of the preference manager used to manage the preference
	 * definitions.
	 */
	private PreferenceMgr preferenceMgr;

	/**
	 * Instance of the locale manager used to find all available locales.
	 */
	private LocaleMgr localeMgr;

	/**
	 * Name of the properties file which contains the preference definitions.
	 */
	private String preferenceDefinitionsPropertySpec;

	/**
	 * Name of the properties resource bundle which contains the display names
	 * and descriptions of the preference definitions for every locale.
	 */
	private String preferenceDefinitionInformationsPropertySpec;


	@Override
	public boolean prepare()
	{
		// get managers
		localeMgr = (LocaleMgr)NamingMgr.getInstance().lookupManager("LocaleMgr");
		preferenceMgr = (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr");

		try
		{
			createPreferenceDefinitions();
			// Definitions are committed before the locale pass, which looks them up by name.
			storeTransaction();
			// create type information's for all locales
			Iterator<LocaleInformation> locales = localeMgr.createLocaleIterator();
			while(locales.hasNext())
			{
				createPreferenceDefinitionInformations(locales.next());
			}
		}
		catch(Exception ex)
		{
			Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1704", ex);
			return false;
		}

		return true;
	}


	@Override
	public boolean checkParameters()
	{
		// One or two parameters are accepted; the optional second one names the bundle with the
		// localized display names and descriptions.
		if(getNumberOfParameters() != 1 && getNumberOfParameters() != 2)
		{
			return false;
		}

		// getting property file name
		preferenceDefinitionsPropertySpec = getParameter(0);

		// getting property file name
		if(getNumberOfParameters() == 2)
		{
			preferenceDefinitionInformationsPropertySpec = getParameter(1);
		}

		return true;
	}


	/**
	 * Returns the name of the properties file which contains the preference
	 * definitions.
	 */
	private String getPreferenceDefinitionsPropertySpec()
	{
		return preferenceDefinitionsPropertySpec;
	}


	/**
	 * Reads property file containing the preference definitions.
	 */
	@SuppressWarnings("boxing")
	private void createPreferenceDefinitions() throws Exception
	{

		// Try to read the preferences properties file which contains the
		// preference definitions.
		String resourceName = getPreferenceDefinitionsPropertySpec().replace('.', '/');
		if(!resourceName.endsWith(".properties"))
		{
			resourceName = resourceName + ".properties";
		}

		InputStream in = this.getClass().getClassLoader().getResourceAsStream(resourceName);

		// log error, if file is not found ...
		if(in == null)
		{
			Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1305", getPreferenceDefinitionsPropertySpec());
			return;
		}

		// read file
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		while((line = reader.readLine()) != null)
		{
			// proceed on not empty lines or not-commented lines
			if(line.trim().length() != 0 && !line.startsWith("#"))
			{

				// split the key and value
				String[] parts = line.split("=");
				if(parts.length != 2)
				{
					// skip line if not in property style
					continue;
				}

				// Read the preference definition name.
				String prefDefinitionName = parts[0].trim();
				// Each value has the form group;type;valueSet;visible;default;instanceSpecific.
				// Separators are returned as tokens so an empty field such as "g;1;;true" yields
				// null instead of shifting the later fields.
				StringTokenizer tokenizer = new StringTokenizer(parts[1].trim(), ";", true);
				// read the preference group name
				String prefGroupName = getNextToken(tokenizer);
				// read the value type
				String valueType = getNextToken(tokenizer);
				// read the enumeration
				String valueSet = getNextToken(tokenizer);
				// read the information if the preference type is visible
				String visibility = getNextToken(tokenizer);
				// read the default value
				String defaultValue = getNextToken(tokenizer);
				// read the information if the preference type is instance
				// type specific
				String instanceTypeSpecificity = getNextToken(tokenizer);

				int type;
				if(StringUtils.equals("1", valueType))
				{
					type = 1;
				}
				else if(StringUtils.equals("2", valueType))
				{
					type = 2;
				}
				else if(StringUtils.equals("3", valueType))
				{
					type = 3;
				}
				else
				{
					Logger.log(LogScope.ERROR, "core", this, "Unknown value type '" + valueType + "'. Skip preference '" + prefDefinitionName + "'");
					continue;
				}

				// parse the instance type specificity
				boolean instanceSpecific = false;
				if(instanceTypeSpecificity != null && instanceTypeSpecificity.length() > 0)
				{
					// Only "true", ignoring case, makes the definition instance-specific.
					instanceSpecific = new Boolean(instanceTypeSpecificity).booleanValue();
				}

				// Look up the preference group ...
				PreferenceGroup group = null;
				if(prefGroupName != null)
				{
					group = preferenceMgr.getPreferenceGroup(prefGroupName);
					if(group == null)
					{
						Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1744", prefDefinitionName, prefGroupName);
						continue;
					}
				}
				else
				{
					Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1744", prefDefinitionName, prefGroupName);
					continue;
				}

				// ... look up the preference definition in the system.
				PreferenceDefinition definition = preferenceMgr.getPreferenceDefinition(prefDefinitionName);
				// ... create the new preference definition if necessary or set
				// the value type and/or the instance type specificity
				if(definition == null)
				{
					definition = preferenceMgr.createPreferenceDefinition(prefDefinitionName, group, type, instanceSpecific);
				}
				else
				{
					definition.setValueType(type);
					definition.setInstanceSpecific(instanceSpecific);
				}

				// set the preference position
				definition.setPosition(++totalOrder);
				// set the value set
				if(valueSet != null)
				{
					// ';' already separates fields, so enumeration entries are written with ':'
					// and converted back here; "a:b:c" is stored as "a;b;c".
					definition.setValueSet(valueSet.replace(':', ';'));
				}
				else
				{
					definition.setValueSet(null);
				}
				// set the default value
				definition.setDefaultValue(defaultValue);
				// set the information if the preference is visible
				boolean visibilityFlag = new Boolean(visibility).booleanValue();
				definition.setVisible(visibilityFlag);
			}
		}
		reader.close();
	}


	/**
	 * Reads the informations (<code>key=display name;description</code>) from the
	 * resource bundle for the given locale. For every entry which matches an
	 * existing preference definition, the display name and description are
	 * assigned for that locale.
	 */
	private void createPreferenceDefinitionInformations(LocaleInformation locale) throws Exception
	{

		// With no information bundle configured this pass does nothing for every locale.
		if(StringUtils.isEmpty(preferenceDefinitionInformationsPropertySpec))
		{

			return;
		}

		// read the informations from the resourcebundle
		ResourceBundle bundle;
		try
		{
			bundle = ResourceBundle.getBundle(preferenceDefinitionInformationsPropertySpec, locale.getJavaLocale());

		}
		catch(MissingResourceException misEx)
		{
			Logger.log(LogScope.WARN, "core", this, "ISH-CORE-1306", preferenceDefinitionInformationsPropertySpec, locale.getLocaleID());
			return;
		}

		for(String prefDefinitionName : bundle.keySet())
		{

			String value = bundle.getString(prefDefinitionName);

			StringTokenizer tokenizer = new StringTokenizer(value, ";", true);
			// read the display name
			String displayName = getNextToken(tokenizer);
			// read the display description
			String description = getNextToken(tokenizer);

			// if one of the entries is not set, set the other one
			if(displayName == null)
			{
				displayName = prefDefinitionName;
			}
			if(description == null)
			{
				description = displayName;
			}

			// try to find the preference definition for the given name
			PreferenceDefinition preferenceDef = preferenceMgr.getPreferenceDefinition(prefDefinitionName);
			// set the informations for the preferenceDefinition and the given
			// languages
			if(preferenceDef != null)
			{

				preferenceDef.setDisplayName(displayName, locale);
				preferenceDef.setDescription(description, locale);
			}
			else
			{
				Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1746", new String[] { displayName, description, locale.getLocaleID(), prefDefinitionName });
			}
		}
	}


	/**
	 * Returns the next token of the string tokenizer. If the next token in the
	 * tokenizer is ';' or there are no more entries, null will be returned.
	 */
	private String getNextToken(StringTokenizer tokenizer)
	{
		if(!tokenizer.hasMoreElements())
		{
			// no more information
			return null;
		}
		// get the next token
		String token = tokenizer.nextToken();
		if(token.length() == 0 || ";".equals(token))
		{
			return null;
		}

		if(tokenizer.hasMoreElements())
		{
			// skip the separator
			tokenizer.nextToken();
		}
		return new String(token);
	}
}
