package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.request.JobSession;
import com.dralelor.component.foundation.capi.application.ApplicationState;
import com.dralelor.component.foundation.customer.list.CustomerList;
import com.dralelor.component.foundation.customer.list.CustomerListMgr;
import com.dralelor.component.organization.capi.Organization;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class retrieves the right domain object for domain specific services like preferences.
 */
public class DomainProvider
{

    /**
     * UNKNOWN_SESSION and INVALID_SESSION share the value 0, so callers cannot tell them apart;
     * both fall into the default branch of every switch and yield null.
     */
    private static final int UNKNOWN_SESSION = 0;
    private static final int INVALID_SESSION = 0;
    private static final int JOB_SESSION = 1;
    private static final int BACKOFFICE_SESSION = 2;
    private static final int STOREFRONT_SESSION = 3;

    /**
     * -1 marks "not yet computed"; getSessionType() resolves the type once and caches it for the
     * lifetime of this provider.
     */
    private int currentSessionType = -1;

    /**
     * The name of the backoffice site.
     */
    public static final String BACKOFFICE_SITE_NAME = "Sites-Site";

    /**
     * The names of the system sites as strings. If you add a a domain to the system, add its name here.
     */
    private static final List<String> SYSTEM_SITE_NAMES = Arrays.asList( "root", "system" );

    /**
     * Suffix of site names.
     */
    public static final String SITE_NAME_SUFFIX = "-Site";

    private static final String DASH = "-";

    /**
     * Session key for application state.
     */
    private static final String KEY_APPLICATION_STATE = "ApplicationState";

    /**
     * Session key for channel domain id.
     */
    private static final String KEY_CHANNEL_DOMAIN_ID = "ChannelDomainID";

    /**
     * The current session.
     */
    private final Session currentSession;

    /**
     * The current site resolved from the session.
     */
    private Domain currentSite;

    /**
     * Private constructor.
     */
    private DomainProvider( final Session aSession )
    {
        super();
        this.currentSession = aSession;
    }

    /**
     * Returns an instance of the domain provider initialized with the
     * current site.
     *
     * @return                the domain provider instance.
     *
     * @throws SystemException
     *                        in case of errors.
     */
    public static DomainProvider getInstance()
        throws SystemException
    {
        final Session session = getSessionMgr().getCurrentSession();
        if ( session == null )
        {
            throw new SystemException( "Unable to instantiate DomainProvider without session information." );
        }
        return new DomainProvider( session );
    }

    /**
     * Returns the domain of the current site.
     *
     * @return                the site domain or <code>null</code> in case the current session does not support sites.
     */
    public Domain getSiteDomain()
    {
        switch ( getSessionType() )
        {
            case JOB_SESSION:
                return resolveSiteDomainForJobRequest();
            case BACKOFFICE_SESSION:
                return resolveSiteDomainForBackofficeRequest();
            case STOREFRONT_SESSION:
                return resolveSiteDomainForStorefrontRequest();
            default:
                return null;
        }
    }

    /**
     * Returns the domain to use to scope orders.
     *
     * @return  a domain to use to scope orders.
     */
    public Domain getOrderDomain()
    {
        return getSiteDataDomain();
    }

    /**
     * Returns the baskets domain to use.
     *
     * @return  a domain for baskets.
     */
    public Domain getBasketDomain()
    {
        return getSiteDataDomain();
    }

    /**
     * Returns the domain for internal campaign handling.
     *
     * @return  the domain for campainging.
     */
    public Domain getCampaignDomain()
    {
        return getSiteDataDomain();
    }

    /**
     * Returns the customer list domain to use.
     *
     * @return
     *  the customer list domain to use or <code>null</code> in case the current session does not support sites.
     */
    public Domain getCustomerDomain()
    {
        final CustomerList clist = getCustomerList();
        return ( clist != null ) ? clist.getCustomerListDomain() : null;
    }

    /**
     * Returns the customer list to use.
     * @return
     *   the customer list to use or <code>null</code> in case the current session does not support sites.
     */
    public CustomerList getCustomerList()
    {
        switch ( getSessionType() )
        {
            case JOB_SESSION:
                return resolveCustomerListForJobRequest();
            case BACKOFFICE_SESSION:
                return resolveCustomerListForBackofficeRequest();
            case STOREFRONT_SESSION:
                return resolveCustomerListForStorefrontRequest();
            default:
                return null;
        }
    }

    /**
     * Returns the custom object domain for the current request (omit site definitions on site management level).
     * @return the custom object domain or <code>null</code> in case the current session does not support sites.
     */
    public Domain getSiteCustomObjectDomain()
    {

        switch ( getSessionType() )
        {
            case JOB_SESSION:
                return resolveCustomObjectDomainForJobRequest();
            case BACKOFFICE_SESSION:
                return resolveCustomObjectDomainForBackofficeRequest();
            case STOREFRONT_SESSION:
                return resolveCustomObjectDomainForStorefrontRequest();
            default:
                return null;
        }
    }

    /**
     * Returns the org domain to use. This is the custom object domain
     * for current request(in backoffice, job and storefront requests
     * this would be the organization domain with the session)
     *
     * @return
     *   the org domain for current request or <code>null</code> in case the current session does not support sites.
     */
    public Domain getOrgCustomObjectDomain()
    {
        return getOrganizationDomain();
    }

    public Domain getSiteDataDomain()
    {

        switch ( getSessionType() )
        {
            case JOB_SESSION:
                return resolveCustomObjectDomainForJobRequest();
            case BACKOFFICE_SESSION:
                return resolveCustomObjectDomainForBackofficeRequest();
            case STOREFRONT_SESSION:
                return resolveCustomObjectDomainForStorefrontRequest();
            default:
                return null;
        }
    }

    /**
     * Returns site ID for current request.
     * @return site ID for current request
     */
    public String getSiteID()
    {
        return getSiteID( getSiteDataDomain(), getOrganizationDomain() );
    }

    /**
     * Returns the site ID for the passed site.
     * @param domain the site domain
     * @return site ID for the passed site
     */
    public static String getSiteID( final Domain domain )
    {
        // Throws a NullPointerException if domain is null or has no organization, unlike the
        // instance variant, which returns null.
        return getSiteID( DomainProvider.getSiteDataDomain( domain ), domain.getOrganization().getDomain() );

    }

    /**
     * Returns the site ID as the repository domain name without the leading organization domain name and dash.
     * @return the site ID or <code>null</code> if either domain is <code>null</code>
     */
    private static String getSiteID( final Domain repositoryDomain, final Domain orgDomain )
    {
        if ( repositoryDomain == null || orgDomain == null )
        {
            return null;
        }

        // The site ID is the repository domain name minus the organization name and the dash that
        // follows it, e.g. org "Acme" (4 chars) gives oLength 5, and "Acme-Shop" becomes "Shop".
        final int oLength = orgDomain.getDomainName().length() + 1;
        // Assumes the repository name starts with the organization name plus a dash; a shorter
        // name makes substring throw.
        return repositoryDomain.getDomainName().substring( oLength );
    }

    /**
     * Returns the organization domain to use.
     *
     * @return
     *  the organization domain to use or <code>null</code> in case the current session does not support sites.
     */
    public Domain getOrganizationDomain()
    {

        switch ( getSessionType() )
        {
            case JOB_SESSION:
                return resolveOrganizationDomainForJobRequest();
            case BACKOFFICE_SESSION:
                return resolveOrganizationDomainForBackofficeRequest();
            case STOREFRONT_SESSION:
                return resolveOrganizationDomainForStorefrontRequest();
            default:
                return null;
        }
    }

    /**
     * Returns the system preference domain.
     *
     * @return  the system preference domain to use.
     */
    public Domain getSystemPreferenceDomain()
    {
        return getDomainMgr().getSystemDomain();
    }

    /**
     * Returns the organization preference domain to use.
     *
     * @return  the organization preference domain to use.
     */
    public Domain getOrganizationPreferenceDomain()
    {
        return getOrganizationDomain();
    }

    /**
     * Returns the site preference domain.
     *
     * @return  the site preference domain to use or <code>null</code> in case the current session does not support
     *          sites.
     */
    public Domain getSitePreferenceDomain()
    {
        return getSiteDataDomain();
    }

    /**
     * Returns the current site.
     *
     * @return
     *  the current site or <code>null</code> in case the current session does not support sites.
     */
    public Domain getCurrentSite()
    {
        // The site is looked up lazily by the session's domain UUID and cached; while the lookup
        // yields null it is retried on every call.
        if ( this.currentSite == null && currentSession != null )
        {
            final String domainID = currentSession.getDomainID();
            if ( domainID != null )
            {
                currentSite = getDomainMgr().getDomainByUUID( domainID );
            }
        }
        return currentSite;
    }

    /**
     * Returns <code>true</code> if the domain provider has been instantiated for a storefront request.
     *
     * @return
     *  <code>true</code> if the domain provider has been instantiated for a storefront request.
     */
    public boolean isStorefrontSite()
    {
        return getSessionType() == STOREFRONT_SESSION;
    }

    /**
     * Returns the type of the session.
     *
     * @return
     *  the type of the session.
     */
    private int getSessionType()
    {
        // Computing the type also initializes currentSite as a side effect, and the resolve
        // methods below rely on currentSite having been set.
        if ( this.currentSessionType < 0 )
        {
            // calculate the current session type.
            final Domain site = getCurrentSite();
            this.currentSessionType = getSessionType( this.currentSession, site );
            return currentSessionType;
        }
        // return already existing current session type.
        return currentSessionType;
    }

    /**
     * Returns the type of the session.
     *
     * @return
     *  the type of the session.
     *
     * @param session
     *  the session to return the type for (can be <code>null</code>).
     *
     * @param siteDomain
     *  the current site of the session.
     */
    private static int getSessionType( final Session session, final Domain siteDomain )
    {
        // A job session is recognized by its class, before the site name is looked at, so a
        // job on any site counts as a job session; a job without a site is invalid.
        if ( session instanceof JobSession && siteDomain != null )
        {
            return JOB_SESSION;
        }
        else
        {
            final String siteName = ( siteDomain == null ) ? null : siteDomain.getDomainName();
            if ( siteName == null )
            {
                // this is not a valid web session -> return invalid session as type
                return INVALID_SESSION;
            }

            if ( BACKOFFICE_SITE_NAME.equals( siteName ) )
            {
                return BACKOFFICE_SESSION;
            }

            // System sites are checked after the backoffice name; any other named site is treated
            // as a storefront.
            if ( SYSTEM_SITE_NAMES.contains( siteName ) )
            {
                // a system site -> return unknown session as type here.
                return UNKNOWN_SESSION;
            }

            // return storefront session here.
            return STOREFRONT_SESSION;
        }
    }

    /**
     * Returns <code>true</code> in case the passed session relates to a storefront request.
     *
     * @param session
     *  the session (may be <code>null</code>).
     *
     * @param siteDomain
     *  the site domain the passed session relates to.
     *
     * @return
     *  <code>true</code> in case the passed session relates to a storefront request.
     */
    public static boolean isStorefrontSite( final Session session, final Domain siteDomain )
    {
        return getSessionType( session, siteDomain ) == STOREFRONT_SESSION;
    }

    /**
     * Resolve the site domain, which should be used for the passed job request.
     * @return the site domain, which should be used for the passed job request.
     */
    private Domain resolveSiteDomainForJobRequest()
    {

        // no site domain for jobs on the backoffice or a system site
        if ( BACKOFFICE_SITE_NAME.equals( currentSite.getDomainName() )
            || SYSTEM_SITE_NAMES.contains( currentSite.getDomainName() ) )
        {
            return null;
        }

        // use the site domain otherwise
        return resolveSiteDomainForStorefrontRequest();
    }

    /**
     * Resolve the site domain, which should be used for the passed backoffice request.
     * @return the site domain, which should be used for the passed backoffice request.
     */
    private Domain resolveSiteDomainForBackofficeRequest()
    {
        // Backoffice requests take their site from the channel domain chosen in the application
        // state, not from the session's site.
        final Domain channel  = getChannelDomain();
        if ( channel == null )
        {
            return null;
        }
        return channel.getSite();
    }

    /**
     * Resolve the site domain, which should be used for the passed storefront request.
     * @return the site domain, which should be used for the passed storefront request.
     */
    private Domain resolveSiteDomainForStorefrontRequest()
    {
        return currentSite;
    }

    /**
     * Resolve the customer list for the passed job request.
     * @return the customer list for the passed job request.
     */
    private CustomerList resolveCustomerListForJobRequest()
    {
        if ( BACKOFFICE_SITE_NAME.equals( currentSite.getDomainName() )
            || SYSTEM_SITE_NAMES.contains( currentSite.getDomainName() ) )
        {
            return null;
        }

        // serve the request as if its a normal storefront request
        return resolveCustomerListForStorefrontRequest();
    }

    /**
     * Resolve the customer list for the passed backoffice request.
     * @return the customer list for the passed backoffice request.
     */
    private CustomerList resolveCustomerListForBackofficeRequest()
    {
        final Domain channel = getChannelDomain();
        if ( channel == null )
        {
            return null;
        }
        return getCustomerListMgr().getSiteCustomerList( channel.getSite() );
    }

    /**
     * Resolve the customer list for the passed storefront request.
     * @return the customer list for the passed storefront request.
     */
    private CustomerList resolveCustomerListForStorefrontRequest()
    {
        return getCustomerListMgr().getSiteCustomerList( currentSite );
    }

    /**
     * Resolve the custom object domain for the passed job request.
     * @return the custom object domain for the passed job request.
     */
    private Domain resolveCustomObjectDomainForJobRequest()
    {
        if ( BACKOFFICE_SITE_NAME.equals( currentSite.getDomainName() )
            || SYSTEM_SITE_NAMES.contains( currentSite.getDomainName() ) )
        {
            return null;
        }

        // serve the request as if it were a storefront request
        return resolveCustomObjectDomainForStorefrontRequest();
    }

    /**
     * Resolve the custom object domain for the passed backoffice request.
     * @return the custom object domain for the passed backoffice request.
     */
    private Domain resolveCustomObjectDomainForBackofficeRequest()
    {
        // For backoffice requests the channel domain itself is the custom object domain, with no
        // suffix stripping.
        return getChannelDomain();
    }

    /**
     * Resolve the custom object domain for the passed storefront request.
     * @return the custom object domain for the passed storefront request.
     */
    private Domain resolveCustomObjectDomainForStorefrontRequest()
    {
        // Strips the site suffix, e.g. "Acme-Shop-Site" becomes "Acme-Shop", which names the site
        // data domain. lastIndexOf returns -1 when there is no suffix, and substring(0, -1) then
        // throws; the static getSiteDataDomain checks for this case.
        final int end = currentSite.getDomainName().lastIndexOf( SITE_NAME_SUFFIX );
        return getDomainMgr().getDomainByName( currentSite.getDomainName().substring( 0, end ) );
    }

    /**
     * Returns site data domain for a site domain.
     *
     * @return
     *  site data domain for a site domain.
     */
    public static Domain getSiteDataDomain( final Domain siteDomain )
    {
        if ( siteDomain == null )
        {
            return null;
        }
        String str = siteDomain.getDomainName();
        int end = str.lastIndexOf( SITE_NAME_SUFFIX );

        // A name without the "-Site" suffix has no data domain, so null is returned instead of
        // letting substring fail.
        if ( end == -1 )
        {
            return null;
        }

        // This is a static method with no instance cache, so the manager is looked up on every
        // call.
        DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager( "DomainMgr" );
        return domainMgr.getDomainByName( str.substring( 0, end ) );
    }

    /**
     * Returns <code>true</code> if the passed domain is a site which is neither the backoffice nor a system site.
     *
     * @return  <code>true</code> if the passed domain is a custom site.
     */
    public static boolean isCustomSite( final Domain site )
    {
        // Non-site domains never count as custom sites, whatever their name.
        if ( !site.isSite() )
        {
            return false;
        }

        final String name = site.getDomainName();
        return !BACKOFFICE_SITE_NAME.equals( name ) && !SYSTEM_SITE_NAMES.contains( name );
    }

    /**
     * Returns <code>true</code> if the passed domain is the backoffice site.
     *
     * @return  <code>true</code> if the passed domain is the backoffice site.
     */
    public static boolean isBackofficeSite( final Domain site )
    {
        if ( !site.isSite() )
        {
            return false;
        }

        final String name = site.getDomainName();
        return BACKOFFICE_SITE_NAME.equals( name );
    }

    /**
     * Resolve the organization domain for the passed job request.
     * @return the organization domain for the passed request.
     */
    private Domain resolveOrganizationDomainForJobRequest()
    {
        // A job on a custom site resolves like a storefront request; a job on the backoffice or a
        // system site falls back to the site's own organization.
        if ( !BACKOFFICE_SITE_NAME.equals( currentSite.getDomainName() )
            && !SYSTEM_SITE_NAMES.contains( currentSite.getDomainName() ) )
        {
            // this is the case that a job has been triggered on a given site
            return resolveOrganizationDomainForStorefrontRequest();
        }

        // this is the case for a backoffice job
        return resolveOrganizationDomainForBackofficeRequest();
    }

    /**
     * Resolve the organization domain for the passed backoffice request.
     * <p>
     * @return the organization domain for the passed backoffice request.
     */
    private Domain resolveOrganizationDomainForBackofficeRequest()
    {
        if ( currentSite == null )
        {
            return null;
        }

        // return the organization domain of the current site
        final Organization currentOrganization = currentSite.getOrganization();
        return ( currentOrganization == null ) ? null : currentOrganization.getDomain();
    }

    /**
     * Resolve the organization domain for the passed storefront request.
     * @return the organization domain for the passed storefront request.
     */
    private Domain resolveOrganizationDomainForStorefrontRequest()
    {
        // the organization domain name is the site name up to the first dash
        final int end = currentSite.getDomainName().indexOf( DASH );
        // The organization name is the part of the site name before the first dash, e.g.
        // "Acme-Shop-Site" gives "Acme". A leading dash or a name with no dash yields null.
        return ( end > 0 ) ? getDomainMgr().getDomainByName( currentSite.getDomainName().substring( 0, end ) ) : null;
    }

    /**
     * Caches channel UUID to domain for this provider only. Only successful lookups are stored, so
     * a missing channel is looked up again on each call.
     */
    private final Map<String, Domain> ChannelID2ChannelMap = new HashMap<String, Domain>( 2, 1 );

    private Domain getChannelDomain()
    {
        final ApplicationState appState = (ApplicationState) currentSession
            .getObject( KEY_APPLICATION_STATE );
        if ( appState == null )
        {
            return null;
        }

        final String channelDomainID = (String) appState.get( KEY_CHANNEL_DOMAIN_ID );
        if ( channelDomainID == null )
        {
            return null;
        }

        // containsKey is used instead of a null check on get, although no null value is ever
        // stored.
        if ( ChannelID2ChannelMap.containsKey( channelDomainID ) )
        {
            return ChannelID2ChannelMap.get( channelDomainID );
        }

        final Domain repDomain = getDomainMgr().getDomainByUUID( channelDomainID );
        if ( repDomain != null )
        {
            ChannelID2ChannelMap.put( channelDomainID, repDomain );
            return repDomain;
        }

        return null;
    }

    private DomainMgr domainMgr;

    private DomainMgr getDomainMgr()
    throws SystemException
    {
        if ( domainMgr == null )
        {
            domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager( "DomainMgr" );
        }

        return domainMgr;
    }

    private static SessionMgr getSessionMgr()
    throws SystemException
    {
        return (SessionMgr) NamingMgr.getInstance().lookupManager( "SessionMgr" );
    }

    private CustomerListMgr customerListMgr;

    private CustomerListMgr getCustomerListMgr()
    throws SystemException
    {
        if ( customerListMgr == null )
        {
            customerListMgr = (CustomerListMgr) NamingMgr.getInstance().lookupManager( "CustomerListMgr" );
        }

        return customerListMgr;
    }

}
