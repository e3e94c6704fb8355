/*
 * Applies optional changes from the pipeline dictionary to the Domain stored under "Domain":
 * status, server group, localized display name and description, and, for site domains only, page
 * caching, static content max age and a page cache flush. init must run first, because it caches
 * the DomainMgr that setDomainStatus uses and reads the configured status and server group. Those
 * configured values then take precedence over the dictionary on every call. Each setting is
 * applied only when its input is present, so a missing key leaves that attribute untouched. The
 * same Domain is written back under "Domain" and PIPELET_NEXT is returned unless the Domain is
 * missing.
 */
package com.dralelor.beehive.core.pipelet.domain;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.localization.LocaleMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.request.Request;

/**
 * This pipelet updates the following attributres of a domain:
 *
 * <ul>
 *     <li> Domain status
 *     <li> Domain display name
 *     <li> Domain description
 *     <li> Server group
 *     <li> Domain page caching allowed
 *     <li> Domain static content max age
 *     <li> Invalidate page cache
 * </ul>
 */

public class UpdateDomain extends Pipelet {

	// Pipeline dictionary input names

	/**
	 * The ID of the locale used for the display name and description.
	 */
	public static final String DN_LOCALE_ID = "LocaleID";

	/**
	 * Domain status can be specified either as configuration parameter in the
	 * pipeline or by putting the status onto the pipeline dictionary.
	 */
	public static final String DN_DOMAIN_STATUS = "DomainStatus";

	public static final String DN_DOMAIN_DISPLAY_NAME = "DomainDisplayName";

	public static final String DN_DOMAIN_DESCRIPTION = "DomainDescription";

	public static final String DN_DOMAIN_PAGE_CACHING_ALLOWED = "DomainPageCachingAllowed";

	public static final String DN_DOMAIN_STATIC_CONTENT_MAX_AGE = "DomainStaticContentMaxAge";

	public static final String DN_DOMAIN_INVALIDATE_PAGE_CACHE = "DomainInvalidatePageCache";

	public static final String DN_INSTANCE_TYPE = "InstanceType";

	// Configuration dictionary input names

	public static final String CN_DOMAIN_STATUS = "DomainStatus";

	/**
	 * Looked up once in init and used only by setDomainStatus, so it stays null if init has not
	 * run.
	 */
	private DomainMgr domainMgr = null;

	/**
	 * Read from configuration in init; when non-null it overrides any DomainStatus value in the
	 * dictionary on every execution.
	 */
	private String configStatusString = null;

	/**
	 * The pipelet does not interpret the meaning of the server group property.
	 * It can be given either as configuration parameter or in the pipeline dictionary.
	 */
	private String configServerGroup = null;

	/* (non-Javadoc)
	  * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
	  */
	@Override
	public void init() {
		NamingMgr registry = NamingMgr.getInstance();
		domainMgr = (DomainMgr)registry.lookupManager( "DomainMgr" );
		// Both configuration values are read once here rather than per request, so execute sees
		// the values present at init time.
		configStatusString = (String)getConfiguration().get(CN_DOMAIN_STATUS);
		configServerGroup = (String)getConfiguration().get( "ServerGroup" );
	}

	/* (non-Javadoc)
	  * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
	  */
	@Override
	public int execute(PipelineDictionary pipelineDictionary) throws PipeletExecutionException {
		Domain domain = (Domain)pipelineDictionary.get( "Domain" );
		if( domain == null ) {
			throw new PipeletExecutionException( "Required input variable Domain not found in the pipeline dictionary" );
		}

		// Stays -1 when the status string is unknown or TOBEDELETED, which later suppresses any
		// status change.
		int status = -1;  // Internal status constant

		String statusString = null;
		String serverGroup = null;

		// Get state strings

		if( configStatusString != null ) {
			statusString = configStatusString;
		} else {
			statusString = (String)pipelineDictionary.get( DN_DOMAIN_STATUS );
		}

		if( configServerGroup != null ) {
			serverGroup = configServerGroup;
		} else {
			serverGroup = (String)pipelineDictionary.get( "ServerGroup" );
		}

		String displayName = (String)pipelineDictionary.get( DN_DOMAIN_DISPLAY_NAME );
		String description = (String)pipelineDictionary.get( DN_DOMAIN_DESCRIPTION );
		String localeID = (String)pipelineDictionary.get( DN_LOCALE_ID );

		String pageCachingAllowedString = (String)pipelineDictionary.get( DN_DOMAIN_PAGE_CACHING_ALLOWED );
		String staticContentMaxAgeString = (String)pipelineDictionary.get( DN_DOMAIN_STATIC_CONTENT_MAX_AGE );
		String invalidatePageCacheString = (String)pipelineDictionary.get( DN_DOMAIN_INVALIDATE_PAGE_CACHE );
		boolean invalidatePageCache = "true".equalsIgnoreCase(invalidatePageCacheString);

		InstanceType instanceType = (InstanceType)pipelineDictionary.get( DN_INSTANCE_TYPE );

		if( statusString != null ) {
			int currentStatus = -1;
			currentStatus = domain.getStatus();

			// Matching ignores case, so "live" and "Live" both map to 1, MAINTENANCE maps to 2 and
			// DISABLED to 3. TOBEDELETED is recognised but only logged as unsupported, and any
			// other text is logged as unknown; neither case throws.
			if( statusString.equalsIgnoreCase( "LIVE" ) ) {
				status = 1;
			} else if( statusString.equalsIgnoreCase( "MAINTENANCE" ) ) {
				status = 2;
			} else if( statusString.equalsIgnoreCase( "DISABLED" ) ) {
				status = 3;
			} else if( statusString.equalsIgnoreCase( "TOBEDELETED" ) ) {
				Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", "Unsupported domain status: " + statusString );
			}

			else {
				Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", "Unknown domain status: " + statusString );
			}

			// The change is skipped when the requested code equals domain.getStatus(), and
			// setDomainStatus checks once more through the DomainMgr before writing.
			if( status != -1 && status != currentStatus ) {
				setDomainStatus( status, domain );
			}
		}

		if( serverGroup != null ) {
			String currentServerGroup = LegacyUtils.safeGet(domain.getServerGroup());
			// Only a differing value is written. An empty string clears the server group to null,
			// so "" is never stored as a group name.
			if( !serverGroup.equals(currentServerGroup) ) {
				if( "".equals(serverGroup) ) {
					domain.setServerGroup( null );
				} else {
					domain.setServerGroup(serverGroup);
				}
			}
		}

		// The locale is resolved only when at least one of the two texts will be written.
		if( displayName != null || description != null ) {
			LocaleInformation locale = null;
			if( localeID != null ) {
				LocaleMgr mgr = (LocaleMgr)NamingMgr.getInstance().lookupManager( "LocaleMgr" );
				locale = mgr.getLocaleByID( localeID );
			}

			// If no id found, default to request locale
			if( locale == null ) {
				// Falls back to the current request's locale both when no LocaleID was given and
				// when getLocaleByID returns null for it.
				locale = Request.getCurrent().getLocale();
			}

			if( displayName != null ) {
				domain.setDisplayName( displayName, locale );
			}

			if( description != null ) {
				domain.setDescription( description, locale );
			}
		}

		// Page caching, max age and cache invalidation are ignored for domains where isSite() is
		// false, even if their inputs are set.
		if( domain.isSite() ) {
			if( pageCachingAllowedString != null ) {
				// Any value other than "true" in any case, such as "yes" or "1", turns page
				// caching off.
				boolean pageCachingAllowed = "true".equalsIgnoreCase(pageCachingAllowedString);
				// When an InstanceType is supplied, the instance-specific overload is used;
				// otherwise the plain setter applies.
				if( instanceType != null ) {
					domain.setPageCachingAllowed( pageCachingAllowed, instanceType );
				} else {
					domain.setPageCachingAllowed( pageCachingAllowed );
				}
			}

			if( staticContentMaxAgeString != null ) {
				try {
					// For example, "3600" sets 3600, while "1h" throws. The exception is logged
					// and the max age is left unchanged without failing the pipelet.
					int staticContentMaxAge = Integer.parseInt( staticContentMaxAgeString );
					if( instanceType != null ) {
						domain.setStaticContentMaxAge( staticContentMaxAge, instanceType );
					} else {
						domain.setStaticContentMaxAge( staticContentMaxAge );
					}
				} catch( NumberFormatException ex ) {
					Logger.log( LogScope.ERROR, "core", this, "core.Exception", ex );
				}
			}

			if( invalidatePageCache ) {
				PageCacheMgr pageCacheMgr = (PageCacheMgr)NamingMgr.getInstance().lookupManager( "PageCacheMgr" );
				// Runs only when DomainInvalidatePageCache was "true" ignoring case, and only
				// after the caching settings above have been applied.
				pageCacheMgr.invalidatePageCache( domain, false );
			}
		}

		pipelineDictionary.put( "Domain", domain );
		return PIPELET_NEXT;
	}

	// Private utility methods --------------------------------------------------------------------

	private boolean setDomainStatus( int status, Domain domain ) {
		// Reads the status through the DomainMgr rather than the Domain and returns false without
		// writing when it already matches. A true result means the new status was set.
		int currentStatus = domainMgr.getDomainStatus(domain);
		if( currentStatus == status ) {
			return false;
		}
		domainMgr.setDomainStatus( status, domain );
		return true;
	}
}
