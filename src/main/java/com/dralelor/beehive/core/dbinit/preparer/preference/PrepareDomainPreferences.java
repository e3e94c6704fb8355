package com.dralelor.beehive.core.dbinit.preparer.preference;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceDefinition;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.dbinit.capi.Preparer;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Preparer to set the domain preference values.
 *
 */
public class PrepareDomainPreferences extends Preparer
{
	/**
	 * name of the properties file which contains the domain preference value assignments.
	 */
	private String domainPreferencesPropertySpec;


	@Override
	public boolean prepare()
	{
		setDomainPreferences();
		return true;
	}


	/**
	 * Exactly one parameter, the bundle name, is accepted.
	 */
	@Override
	public boolean checkParameters()
	{
		if(getNumberOfParameters() != 1)
		{
			return false;
		}
		// getting property file name
		domainPreferencesPropertySpec = getParameter(0);
		return true;
	}


	/**
	 * Returns the name of the properties file which contains the domain
	 * preference settings.
	 */
	private String getDomainPreferencesPropertySpec()
	{
		return domainPreferencesPropertySpec;
	}


	/**
	 * Reads the domain preference assignments (<code>domain.preference=value</code>)
	 * from the resource bundle and stores each value in the type of its preference definition.
	 */
	private void setDomainPreferences()
	{

		// get managers
		DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
		PreferenceMgr prefMgr = (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr");

		// These maps cache successful lookups so repeated domains and definitions are fetched
		// once; failed lookups are not cached and are retried for each key.
		Map<String, Domain> domains = new HashMap<String, Domain>();
		Map<String, PreferenceDefinition> defs = new HashMap<String, PreferenceDefinition>();

		ResourceBundle bundle;
		try
		{
			bundle = ResourceBundle.getBundle(getDomainPreferencesPropertySpec());

		}
		catch(MissingResourceException misEx)
		{

			Logger.log(LogScope.ERROR, "core", this, "core.Error", "Resource file " + getDomainPreferencesPropertySpec() + " not found.");
			return;
		}

		for(String key : bundle.keySet())
		{

			// separate the key into domainname and preferencedefinitionName
			int position = key.indexOf('.');
			String domainName = key.substring(0, position);
			String prefName = key.substring(++position);

			// get the value
			String value = bundle.getString(key);

			// find the domain
			Domain domain = domains.get(domainName);
			if(domain == null)
			{

				domain = domainMgr.getDomainByName(domainName);
				if(domain == null)
				{

					Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Domain not found:" + domainName);
				}
				else
				{
					domains.put(domainName, domain);
				}
			}

			// find the preferencedefinition
			PreferenceDefinition prefDef = defs.get(prefName);
			if(prefDef == null)
			{

				prefDef = prefMgr.getPreferenceDefinition(prefName);
				if(prefDef == null)
				{

					Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Preference Definition not found:" + prefName);
				}
				else
				{
					defs.put(prefName, prefDef);
				}
			}
			// A value is stored only when both the domain and the definition exist.
			if(domain != null && prefDef != null)
			{

				// check the value type
				int valueType = prefDef.getValueType();
				// set the preference in the correct type
				try
				{
					// Value types are 1 = int, 2 = double and 3 = string, matching the codes used
					// by PreparePreferenceDefinitions; any other type is skipped silently.
					switch(valueType)
					{
						case 1:
							try
							{
								prefMgr.setIntPreference(prefName, Integer.parseInt(value), domain);
							}
							catch(NumberFormatException nex)
							{
								Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Preference value is not an Integer: " + domainName + "." + prefName + "=" + value);
							}
							break;
						case 2:
							try
							{
								prefMgr.setDoublePreference(prefName, Double.parseDouble(value), domain);
							}
							catch(NumberFormatException nex)
							{
								Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", "Preference value is not an Double (xx.yy): " + domainName + "." + prefName + "=" + value);
							}
							break;
						case 3:
							prefMgr.setStringPreference(prefName, value, domain);
							break;
						default:
					}
				}
				catch(CreateException cex)
				{
					Logger.log(LogScope.ERROR, "core", this, "core.Exception", cex);
				}
				catch(ValueTypeViolationException vex)
				{
					Logger.log(LogScope.ERROR, "core", this, "core.Exception", vex);
				}
			}
		}
	}
}
