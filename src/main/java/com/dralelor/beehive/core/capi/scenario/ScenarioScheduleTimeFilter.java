package com.dralelor.beehive.core.capi.scenario;

import com.dralelor.beehive.core.capi.common.TimePeriod;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlTransient;

/**
 * The recurrence schedule is the central description for a time period during which a scenario is valid. These classes
 * are responsible for the evaluation and query of specific time period parts (day, hour, etc.).
 */
@XmlTransient
public abstract class ScenarioScheduleTimeFilter {
	public abstract boolean evaluate(Date date);

	public abstract ArrayList<TimePeriod> getEffectivePeriods(Date from, Date to);

	public abstract boolean isUpcoming(TimePeriod tp);

	public abstract String getTextVersion();

	public ScenarioScheduleTimeFilter() {
	}

	/**
	 * This creates a new calendar on each call, so callers can change it freely. It falls back to
	 * the JVM default time zone when there is no session or no site time zone.
	 */
	public Calendar getCalendar() {
		// Get the context's time zone
		SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
		Session session = sessionMgr.getCurrentSession();
		if (session != null) {
			TimeZone siteTimeZone = session.getSiteTimeZone();
			if (siteTimeZone != null) {
				return new GregorianCalendar(siteTimeZone);
			}
		}

		// No Session or no site time zone attached, use system time zone.
		return new GregorianCalendar();
	}
}
