package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;

import java.util.TimeZone;

/**
 * Pipelet for setting the session time zone based on the instance and the current site of the user session.
 * 
 */
public class SetSessionTimeZone extends Pipelet
{
    /**
     * Sets the session time zone based on the instance and the current site of the user session.
     * 
     */
    public int execute(final PipelineDictionary pdict)
    {
        // Get the current session, which we will be adding time zone information to.
        final SessionMgr sessionMgr = (SessionMgr) NamingMgr.getInstance().lookupManager("SessionMgr");
        // The current session is assumed to exist; there is no null check before its setters are
        // called.
        final Session currentSession = sessionMgr.getCurrentSession();

        // Go out and determine the instance and site time zones.

        // Determine the instance time zone and add it to the session.
        String timeZoneId = TimeZoneHelper.getInstanceTimeZone();
        // The instance time zone is set on every call, whether or not there is a site.
        currentSession.setInstanceTimeZone(TimeZone.getTimeZone(timeZoneId));

        // If a site is associated with this current session, then
        // retrieve the site time zone and set it in the session.
        final Domain siteDomain = DomainProvider.getInstance().getSiteDomain();
        // Without a site domain, the session's site time zone is left as it was, not cleared.
        if (siteDomain != null)
        {
            // Determine the site time zone.
            timeZoneId = TimeZoneHelper.getSiteTimeZone(siteDomain);
            currentSession.setSiteTimeZone(TimeZone.getTimeZone(timeZoneId));
        }

        // Exit...
        return PIPELET_NEXT;
    }
}
