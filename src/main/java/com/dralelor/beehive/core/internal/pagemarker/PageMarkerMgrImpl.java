/*
 * Keeps a process-wide list of marker and context pairs, and writes the output of each registered
 * marker whose context matches an event to the caller's writer, but only while the page marker
 * property is on. Registrations are kept in the order of register calls, so markers write in that
 * order. Also decides whether the storefront toolkit is enabled: production instances never enable
 * it, and other instances read a site preference that defaults to enabled.
 */
package com.dralelor.beehive.core.internal.pagemarker;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.preference.PreferenceNotFoundException;
import com.dralelor.beehive.core.capi.preference.ValueTypeViolationException;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;

/**
 * <p>The PageMarkerMgr owns and manages all active page markers in the system. This manager is a singleton
 * service.
 */
public class PageMarkerMgrImpl implements PageMarkerMgr
{
    private static PageMarkerMgrImpl singleton;

    /**
     * Registrations in the order register was called. Duplicates are kept, and each one writes on
     * a matching event.
     */
    private final LinkedList<PageMarkerRegistration> registrations = new LinkedList<PageMarkerRegistration>();


    private PageMarkerMgrImpl()
    {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PageMarkerMgr getInstance()
    {
        if ( singleton == null )
        {
            singleton = new PageMarkerMgrImpl();
        }

        return singleton;
    }

    public void register( PageMarker pageMarker, PageMarkerContext markerContext )
    {
        registrations.add( new PageMarkerRegistration( pageMarker, markerContext ) );
    }

    public void mark( PageMarkerContext eventContext, Writer out ) throws IOException
    {
        // When disabled, nothing is written and no registration is asked to match.
        if( !pageMarkersEnabled() ) {
            return;
        }

        for ( PageMarkerRegistration reg : registrations )
        {
            reg.mark( eventContext, out );
        }
    }

    private boolean pageMarkersEnabled() {
        // Only the exact string "true" turns markers on. A missing property falls back to "false",
        // and values such as "TRUE" or "yes" leave them off.
        return "true".equals(PropertyMgr.getInstance().getProperty("dralelor.pagemarker.enabled", "false"));
    }

    @Override
    public boolean storefrontToolkitIsEnabled(final Domain currentSite) {
        final InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();
        // Production instances never enable the toolkit, and the preference is not read for them.
        if (InstanceType.PRODUCTION.equals(instanceType)) {
            return false;
        }
        Domain siteDataDomain = DomainProvider.getSiteDataDomain(currentSite);
        try {
            PreferenceMgr prefMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager( "PreferenceMgr" );
            // Only a preference value of exactly "false" disables the toolkit. Any other string,
            // including a null result, yields true.
            return !"false".equals(prefMgr.getStringPreference("StorefrontToolkitEnabled", siteDataDomain, instanceType));
        } catch (ValueTypeViolationException ex) {
            // in case the preference is missing or another error occurs, default to true
            Logger.log(LogScope.ERROR, "core", this, "Error getting storefront toolkit enabled preference", ex);

        } catch (PreferenceNotFoundException ex) {
            Logger.log(LogScope.ERROR, "core", this, "Error getting storefront toolkit enabled preference", ex);

        }
        return true;
    }

    /**
     * Pairs a marker with the context it was registered for, so the marker runs only for events
     * that this context matches.
     */
    private static class PageMarkerRegistration
    {
        private final PageMarker         marker;
        private final PageMarkerContext  context;


        public PageMarkerRegistration( PageMarker marker, PageMarkerContext context )
        {
            this.marker = marker;
            this.context = context;
        }

        public void mark( PageMarkerContext currentContext, Writer writer ) throws IOException
        {
            // The registered context decides relevance through matches. The marker then receives
            // the incoming event, not the registered context.
            if(context.matches( currentContext )) {
                marker.mark( currentContext, writer );
            }
        }
    }

}
