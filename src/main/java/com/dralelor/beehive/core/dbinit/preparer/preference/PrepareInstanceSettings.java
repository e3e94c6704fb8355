/*
 * Runs only on an internal instance and changes every site whose name begins with "Sites-": it
 * turns page caching off and, for each such site except "Sites-Site", sets the site time zone to
 * the JVM default and sets StorefrontProtectionEnabled to "false" for every instance type.
 */
package com.dralelor.beehive.core.dbinit.preparer.preference;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;
import com.dralelor.beehive.core.dbinit.capi.Preparer;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.util.TimeZone;

public class PrepareInstanceSettings extends Preparer
{
	@Override
	public boolean prepare()
	{
		if( !ServerEnvironment.getInstance().isInternalInstance())
		{
			return true;
		}

		PreferenceMgr prefMgr = (PreferenceMgr)NamingMgr.getInstance().lookupManager("PreferenceMgr");
		DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");

		try
		{
			TimeZone osTimeZone = TimeZone.getDefault();
			// A GMT default is stored as UTC; any other default zone is stored by its ID
			// unchanged.
			if(osTimeZone.equals(TimeZoneHelper.GMT))
			{
				osTimeZone = TimeZoneHelper.UTC;
			}

			for(Domain site : domainMgr.getSites())
			{
				if(site.getDomainName().startsWith("Sites-") == false)
				{
					continue;
				}

				site.setPageCachingAllowed(false);

				if(site.getDomainName().equals("Sites-Site") == false)
				{
					TimeZoneHelper.setSiteTimeZone(osTimeZone.getID(), site);
					for(InstanceType iType : InstanceType.values())
					{
						prefMgr.setPreference("StorefrontProtectionEnabled", "false", site, iType);
					}

				}
			}
		}
		catch(Exception ex)
		{
			// Ignore the errors
		}

		// Errors in the loop are swallowed, so this always reports success.
		return true;
	}
}
