package com.dralelor.beehive.core.capi.timezone;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.Preference;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;

import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class for time zone related operations (set, get, etc).
 */
public class TimeZoneHelper
{

	/**
	 * "Etc/UTC" is the default written by both setToDefault methods.
	 */
	public static final TimeZone UTC = TimeZone.getTimeZone("Etc/UTC");
	/**
	 * US/Eastern is only the read-side fallback in getActiveDataTimeZone; it is never stored as a
	 * preference.
	 */
	public static final TimeZone US_EASTERN = TimeZone.getTimeZone("US/Eastern");
	public static final TimeZone GMT = TimeZone.getTimeZone("GMT");

	public static final String PREF_KEY_SITE_TIME_ZONE = "SiteTimeZone";
	public static final String PREF_KEY_INSTANCE_TIME_ZONE = "InstanceTimeZone";

	/**
	 * Set the site time zone in the specified siteDomain to the default of UTC.
	 */
	public static void setSiteTimeZoneToDefault(final Domain siteDomain)
	{
		if (siteDomain == null)
		{
			throw new IllegalArgumentException("Domain must not be null.");
		}

		// The site default is stored as the UTC zone ID, not as an offset.
		setSiteTimeZone(TimeZoneHelper.UTC.getID(), siteDomain);
	}

	/**
	 * Set the site dimension time zone preference in the specified domain.
	 */
	public static void setSiteTimeZone(final String timeZone, final Domain siteDomain)
	{
		if (siteDomain == null)
		{
			throw new IllegalArgumentException("Domain must not be null.");
		}

		TimeZoneHelper.setTimeZone(TimeZoneHelper.PREF_KEY_SITE_TIME_ZONE, timeZone, siteDomain);
	}

	/**
	 * Get the site dimension time zone preference in the specified domain.
	 */
	public static String getSiteTimeZone(final Domain siteDomain)
	{
		if (siteDomain == null)
		{
			throw new IllegalArgumentException("Domain must not be null.");
		}

		return TimeZoneHelper.getTimeZone(TimeZoneHelper.PREF_KEY_SITE_TIME_ZONE, siteDomain);
	}

	/**
	 * Check if site dimension time zone preference has been set within the site dimension in the specified domain.
	 */
	public static boolean hasSiteTimeZone(final Domain siteDomain)
	{
		if (siteDomain == null)
		{
			throw new IllegalArgumentException("Domain must not be null.");
		}

		// Existence is checked by the preference lookup returning non-null, so a set but empty
		// value still counts as set.
		return getPreferenceMgr().getPreference(TimeZoneHelper.PREF_KEY_SITE_TIME_ZONE, siteDomain) != null;
	}

	/**
	 * Unset the site time zone preference.
	 */
	public static void unsetSiteTimeZone(final Domain siteDomain)
	{
		if (siteDomain == null)
		{
			throw new IllegalArgumentException("Domain must not be null.");
		}

		getPreferenceMgr().removePreference(TimeZoneHelper.PREF_KEY_SITE_TIME_ZONE, siteDomain);
	}

	/**
	 * Set the instance dimension time zone preference to the default of UTC.
	 */
	public static void setInstanceTimeZoneToDefault()
	{
		TimeZoneHelper.setInstanceTimeZone(TimeZoneHelper.UTC.getID());
	}

	/**
	 * Set the instance dimension time zone preference.
	 */
	public static void setInstanceTimeZone(final String timeZone)
	{
		// The instance time zone is kept as a preference of the system domain.
		TimeZoneHelper.setTimeZone(TimeZoneHelper.PREF_KEY_INSTANCE_TIME_ZONE, timeZone, getDomainMgr()
				.getSystemDomain());
	}

	/**
	 * Get the instance dimension time zone preference.
	 */
	public static String getInstanceTimeZone()
	{
		return TimeZoneHelper.getTimeZone(TimeZoneHelper.PREF_KEY_INSTANCE_TIME_ZONE, getDomainMgr().getSystemDomain());
	}

	/**
	 * Check if the instance dimension time zone preference has been set.
	 */
	public static boolean hasInstanceTimeZone()
	{
		return getPreferenceMgr().getPreference(TimeZoneHelper.PREF_KEY_INSTANCE_TIME_ZONE,
				getDomainMgr().getSystemDomain()) != null;
	}

	/**
	 * Get the active time zone for storing or getting data for the specified site dimension.
	 * <p>
	 * The active time zone for storing data is calculated from the dimension time zone values:
	 * <ul>
	 * <li>If the site preference has been set, then that value is used.</li>
	 * <li>Otherwise, if the instance preference has been set, then that value is used.</li>
	 * <li>Otherwise, the default US/Eastern is used.</li>
	 * </ul>
	 * </p>
	 */
	public static String getActiveDataTimeZone(final Domain siteDomain)
	{
		if (siteDomain == null)
		{
			throw new IllegalArgumentException("Domain must not be null.");
		}

		// A site value that is missing, empty or of the wrong type falls through to the instance
		// value.
		String timeZone = TimeZoneHelper.getStringPreference(TimeZoneHelper.PREF_KEY_SITE_TIME_ZONE, siteDomain);

		if (StringUtils.isEmpty(timeZone))
		{
			timeZone = TimeZoneHelper.getStringPreference(TimeZoneHelper.PREF_KEY_INSTANCE_TIME_ZONE, getDomainMgr()
					.getSystemDomain());

			if (StringUtils.isEmpty(timeZone))
			{ // Fall back on the default
				// Reached only when neither the site nor the instance holds a non-empty string
				// value.
				timeZone = TimeZoneHelper.US_EASTERN.getID();
			}
		}

		return timeZone;
	}

	private static String getStringPreference(final String preferenceName, Domain preferenceDomain)
	{
		final Preference pref = getPreferenceMgr().getPreference(preferenceName, preferenceDomain);

		String strValue = null;

		if (pref != null)
		{
			try
			{
				strValue = pref.getStringPreference();
			}
			catch (final ValueTypeViolationException e)
			{ // treated as not set
			}
		}

		return strValue;
	}

	private static void setTimeZone(final String preferenceName, final String timeZone, Domain domain)
	{
		try
		{
			getPreferenceMgr().setStringPreference(preferenceName, timeZone, domain);
		}
		catch (final ValueTypeViolationException ex)
		{
			throw new SystemException(ex);
		}
		catch (final CreateException ex)
		{
			throw new SystemException(ex);
		}
	}

	private static String getTimeZone(final String preferenceName, Domain domain)
	{
		try
		{
			// Unlike getStringPreference, a missing or mistyped preference fails here instead of
			// yielding null.
			return getPreferenceMgr().getStringPreference(preferenceName, domain);
		}
		catch (final PreferenceNotFoundException ex)
		{
			throw new SystemException(ex);
		}
		catch (final ValueTypeViolationException ex)
		{
			throw new SystemException(ex);
		}
	}

	private static PreferenceMgr getPreferenceMgr()
	{
		// Managers are looked up on every call and not held in fields.
		return (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
	}

	private static DomainMgr getDomainMgr()
	{
		return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
	}

}
