package com.dralelor.beehive.core.internal.redirect;

import com.dralelor.beehive.core.capi.cache.ConcurrentCache;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.redirect.RedirectUrl;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlBase;
import com.dralelor.beehive.core.capi.redirect.RedirectUrlMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.internal.event.EventMgrImpl;
import com.dralelor.beehive.core.internal.request.RequestInformation;
import com.dralelor.beehive.core.internal.request.SessionMgrImpl;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.core.util.Pair;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Manager implementation for redirect urls.
 */
public class RedirectUrlMgrImpl extends ManagerImpl implements RedirectUrlMgr, EventHandler, ConcurrentCache.SizeCalculator<RedirectUrlBase>
{
	// channel name for cache clearing
	public static final String REDIRECTURL_DB_CHANNEL  = "redirectUrlDatabaseChannel";

	/**
	 * Read once in the constructor; changing the property later does not affect the running
	 * instance.
	 */
	private static final String PROP_REDIRECT_CACHE_ENABLED = "dralelor.redirectURL.cacheEnabled";

	// the redirect url cache
	private final ConcurrentCache<RedirectUrlCacheEntry, RedirectUrlBase> mCache;

	// Store active redirect urls on domains for a short period of time. This is used to prevent
	// too many queries for each storefront request when redirect urls are not defined for
	// a domain.
	private final Map<String, Pair<Boolean,Long>> hasActiveRedirectsCache;

	private static final String PROP_INFINITE_LOOP_CHECK = "dralelor.redirectURL.infiniteLoopCheck";

	// the redirect counters per session. Limit number of entries to 2000, and max bytes used to 1MB
	private final ConcurrentCache<String, InfiniteLoopRedirectData> mInfiniteLoopSessionRedirectData;
	/**
	 * Read once in the constructor; when false, the per-session loop cache is never created.
	 */
	private final boolean mInfiniteLoopCheckEnabled;

	private EventMgr mEventMgr = null;

	/** Cache enabled flag */
	private final boolean mCacheEnabled;

	// Requested cache size
	private static final String DEFAULT_CACHE_SIZE = "1000";

	// Requested cache memory limit
	private static final String DEFAULT_CACHE_MEMORY_SIZE = "1048576"; // 1Megabyte

	// Default cache concurrency level
	private static final String DEFAULT_CACHE_CONCURRENCY_LEVEL = "32";

	// Default cache enabled flag
	private static final String DEFAULT_CACHE_ENABLED = "true";

	// Default infinite loop check enabled flag
	private static final String DEFAULT_INFINITE_LOOP_CHECK_ENABLED = "true";

	/**
	 * Cached to record a lookup that found nothing. It is recognised by identity, so the cache
	 * must hand back this same instance.
	 */
	private final RedirectUrlBase NULL_REDIRECT_URL = new NullRedirectUrl();

	/**
	 * Used in milliseconds for the domain flags (3,600,000) and, divided by 1000, as 3600 for
	 * redirect cache entries.
	 */
	private static final long DEFAULT_CACHE_TTL = (60 * 60 * 1000); // 1 hour

	/**
	 * list of wildcard redirect patterns
	 */
	private List<String> mWildCardPatterns = null;
	/**
	 * Map of wildcard patterns key and the mapped redirect
	 */
	private Map<String, RedirectUrlBase> mWildCardMap = null;
	/**
	 * Lock for synchronizing access to wildcard pattern list and map
	 */
	private final ReentrantReadWriteLock mWildCardPatternLock = new ReentrantReadWriteLock();

	/**
	 * Returns the redirect Url factory;
	 *
	 * @return The redirect Url factory.
	 */
	private RedirectUrlPOFactory getRedirectUrlFactory() {
		return (RedirectUrlPOFactory) NamingMgr.getInstance().lookupFactory(RedirectUrlPO.class);
	}

	/**
	 * Gets the instance of this singleton.
	 *
	 * @return The instance.
	 */
	public static RedirectUrlMgrImpl getInstance() {
		// The holder class is initialised on the first call, so the instance and its caches are
		// created lazily and only once.
		return RedirectUrlMgrHolder.INSTANCE;
	}

	/**
	 * The singleton instance holder.
	 */
	private static class RedirectUrlMgrHolder
	{
		/** The singleton instance. */
		public static final RedirectUrlMgrImpl INSTANCE = new RedirectUrlMgrImpl();
	}

	/**
	 * private Constructor to ensure that this manager can only be accessed through the singleton method.
	 *
	 * The constructor uses the following properties to configure the internal
	 * URL cache:
	 * <ul>
	 * <li><strong>dralelor.redirectURL.cacheSize</strong>: The number of entries for the cache</li>
	 * <li><strong>dralelor.redirectURL.cacheMemoryLimit</strong>: The memory limit for the cache</li>
	 * <li><strong>dralelor.redirectURL.cacheConcurrencyLevel</strong>: The concurrency level for the cache</li>
	 * <li><strong>{@value #PROP_REDIRECT_CACHE_ENABLED}</strong>: A flag indicating whether the cache is enabled or not</li>
	 * <li><strong>{@value #PROP_INFINITE_LOOP_CHECK}</strong>: A flag indicating whether infinite loop check is enabled or not</li>
	 * </ul>
	 *
	 * All properties are optional.
	 */
	private RedirectUrlMgrImpl()
	{
		PropertyMgr propMgr = PropertyMgr.getInstance();

		// read the cache settings
		int cacheSize = Integer.valueOf(propMgr.getProperty( "dralelor.redirectURL.cacheSize", DEFAULT_CACHE_SIZE ));
		// A non-numeric value for any of these sizes throws NumberFormatException, and the
		// singleton cannot be created.
		int cacheMemorySize = Integer.valueOf(propMgr.getProperty( "dralelor.redirectURL.cacheMemoryLimit", DEFAULT_CACHE_MEMORY_SIZE ));
		int cacheConcurrencyLevel = Integer.valueOf(propMgr.getProperty( "dralelor.redirectURL.cacheConcurrencyLevel", DEFAULT_CACHE_CONCURRENCY_LEVEL ));

		// is the cache enabled?
		mCacheEnabled = Boolean.valueOf( propMgr.getProperty( PROP_REDIRECT_CACHE_ENABLED, DEFAULT_CACHE_ENABLED ) );

		// is the infinite loop check enabled?
		mInfiniteLoopCheckEnabled = Boolean.valueOf( propMgr.getProperty( PROP_INFINITE_LOOP_CHECK, DEFAULT_INFINITE_LOOP_CHECK_ENABLED ) );

		// create the cache instance if the cache is enabled
		if ( mCacheEnabled )
		{
			mCache = new ConcurrentCache<RedirectUrlCacheEntry, RedirectUrlBase>( cacheSize, cacheMemorySize, cacheConcurrencyLevel );

			//  register cache manager and clustering event handler
			EventMgrImpl em = (EventMgrImpl) EventMgrImpl.getInstance();
			// This is the only place the handler is registered, so handleEvent receives events
			// only when the cache is enabled.
			em.registerEventHandler(this, REDIRECTURL_DB_CHANNEL);

			// A plain HashMap, used under its own monitor in hasActiveRedirectUrls.
			hasActiveRedirectsCache = new HashMap<String,Pair<Boolean,Long>>();
		}
		else
		{
			mCache = null;
			// Without this map hasActiveRedirectUrls always answers true, so every request goes on
			// to the database queries.
			hasActiveRedirectsCache = null;
		}

		// create the infinite loop cache if enabled
		if ( mInfiniteLoopCheckEnabled )
			mInfiniteLoopSessionRedirectData = new ConcurrentCache<String, InfiniteLoopRedirectData>( 2000, 1048576, 32 );
		else
			mInfiniteLoopSessionRedirectData = null;
	}

	/**
	 * Clears the wild card cached data. Next call to fetch wildcard redirects
	 * will trigger a fresh DB to memory load operation.
	 */
	private void clearWildCardRedirects()
	{
		// Waits for wildcard searches holding the read lock to finish before the lists are
		// dropped.
		ReentrantReadWriteLock.WriteLock lock = this.mWildCardPatternLock.writeLock();
		lock.lock();

		try
		{
			mWildCardPatterns = null;
			mWildCardMap = null;
		}
		finally
		{
			if ( lock != null )
				lock.unlock();
		}
	}

	/**
	 * Initializes the wild card URI patterns
	 */
	private void initializeWildCardRedirects()
	{
		// retrieve the domain
		Domain dataDomain = DomainProvider.getInstance().getSiteDataDomain();
		// The lists stay null, so the next wildcard search tries the initialisation again.
		if ( dataDomain == null )
			return;

		ORMQueryCollection<RedirectUrlPO> results = null;
		ORMQueryCollection<RedirectUrlPO> zeroPriorityResults = null;

		ReentrantReadWriteLock.WriteLock lock = null;

		// check for a match
		try
		{
			// query for URIs with priorities greater than 0
			results = getRedirectUrlFactory().getObjectsBySQLWhere(
				"DOMAINID=? and REDIRECTTYPE=? and ENABLED=1 and URI LIKE ? and PRIORITY > 0",
				"PRIORITY",
				new Object[]{dataDomain.getUUID(), 0, "%*%"},
				true);

			// query for URIs with priorities equal to 0
			zeroPriorityResults = getRedirectUrlFactory().getObjectsBySQLWhere(
				"DOMAINID=? and REDIRECTTYPE=? and ENABLED=1 and URI LIKE ? and PRIORITY = 0",
				"PRIORITY",
				new Object[]{dataDomain.getUUID(), 0, "%*%"},
				true);

			// Both queries run before the write lock is taken, so searches are blocked only while
			// the lists are filled. If a query throws, the lock was never taken and the lists are
			// unchanged.
			lock = this.mWildCardPatternLock.writeLock();
			lock.lock();

			// Entries with a positive priority come first in PRIORITY order, and priority 0
			// entries are appended after them, so they are tried last.
			mWildCardPatterns = new ArrayList<String>(results.size());
			mWildCardMap = new HashMap<String, RedirectUrlBase>();

			// first add all the URIs with a priority greater than 0
			for( RedirectUrlPO url : results )
			{
				String uri = url.getUri();
				mWildCardPatterns.add(uri);
				// Two redirects with the same URI give two list entries but one map value, the one
				// put last.
				mWildCardMap.put(uri, new RedirectUrlCO(url));
			}

			// second add all the URIs with a priority equal to 0
			for( RedirectUrlPO url : zeroPriorityResults )
			{
				String uri = url.getUri();
				mWildCardPatterns.add(uri);
				mWildCardMap.put(uri, new RedirectUrlCO(url));
			}
		}
		finally
		{
			// Unlocked before the result sets are closed, since closing needs no exclusion.
			if ( lock != null )
				lock.unlock();
			if ( results != null )
				results.close();

			if ( zeroPriorityResults != null )
				zeroPriorityResults.close();
		}
	}

	/**
	 * Creates a new redirect URL for the given domain.
	 */
	@Override
	public RedirectUrl createUrl(Domain aDomain) {
		return getRedirectUrlFactory().create(aDomain);
	}

	/**
	 * Returns a RedirectUrl for the given path, query and domain. The method will also match active wildcard patterns.
	 */
	@Override
	public RedirectUrlBase getUrlByUri(String aUri, String aQueryString, Map<String, String[]> parameterMap, String aDomainUUID, boolean aIsSEO, boolean isStorefrontRouted)
			throws RedirectUrlLoopException {
		// path must be provided
		if ((aUri == null) || (aUri.length() == 0)) {
			// Empty input returns before any cache access, so nothing is cached for it.
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrlByUri, URI not provided.");
			return null;
		}

		// domain UUID must be provided
		if ((aDomainUUID == null) || (aDomainUUID.length() == 0)) {
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrlByUri, domain not provided.");
			return null;
		}

		// Check if the domain has active redirects.
		if (hasActiveRedirectUrls(aDomainUUID) == false) {
			// Done before decoding and the cache lookup, so a domain without enabled redirects is
			// turned away by a cached flag after its first query.
			return null;
		}

		/*
		 * Do not look for redirects for analytics tracking resources
		 */
		if (aUri.contains("/__Analytics-Tracking")) {
			// Tested on the raw URI, before decoding.
			return null;
		}

		// decode the request parameters
		try {
			// URLDecoder also turns '+' into a space, and a malformed % escape throws
			// IllegalArgumentException, caught below. The decoded values are what the cache keys
			// and the queries use.
			aUri = URLDecoder.decode(aUri, "UTF-8");
			if ((aQueryString != null) && (aQueryString.length() != 0)) {
				aQueryString = URLDecoder.decode(aQueryString, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			Logger.log(LogScope.ERROR, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrlByUri, " + e.toString());
			// if exception occurs, no redirect should be applied
			return null;
		} catch (IllegalArgumentException e) {
			Logger.log(LogScope.ERROR, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrlByUri, " + "(URI=" + aUri + ")" + e.toString());
			// if exception occurs, no redirect should be applied
			return null;
		}

		// never do a lookup for interaction continue URL
		if (isInteractionContinue(aUri)) {
			Logger.log(
					LogScope.DEBUG,
					"core",
					this,
					"core.Debug",
					"<RedirectUrlMgrImpl> getUrlByUri, "
							+ "(URI=" + aUri + ") no redirect lookup for interaction continue URL");
			return null;
		}

		ORMQueryCollection<RedirectUrlPO> matches = null;
		RedirectUrlBase url = null;

		// Look for cache entry
		url = findEntryInCache(aUri, aQueryString);
		// Cache entries are keyed by decoded path and query string only.
		if (url != null)
		{
			// If the NULL redirect instance was found, return null here to avoid another fetch from database
			if ( url == NULL_REDIRECT_URL )
				return null;

			// check halting condition (max number of iterations)
			checkForRedirectUrlInfiniteLoop( url );
			// Cache hits count toward the loop check just like fresh lookups.
			return url;
		}

		// query for standard redirect URLs
		matches = executeSearchQuery(aUri, aDomainUUID);
		// Matches the URI exactly or with any stored query part; resolveUrlUsingQueryParams then
		// picks by query parameters.
		url = resolveUrlUsingQueryParams(aQueryString, matches.toArray(new RedirectUrl[]{}), false);

		// query for de-localized redirect URLs
		if (url == null) {
			// close the result set from the prior search
			if (matches != null) {
				matches.close();
			}

			// de-localize URI is that is not an exact match
			String allLocalesUri = null;
			// Drops the first path segment, for example "/en_US/shoes" becomes "/shoes". A URI
			// with a single segment such as "/shoes" gets no second search.
			if (!aIsSEO && aUri.charAt(0) == '/' && aUri.length() > 1) {
				int index = aUri.indexOf('/', 1);
				if (index != -1) {
					allLocalesUri = aUri.substring(index);
				}
			} else if (aIsSEO) {
				// Replaces the segment between the last two commas with "*", for example
				// "/x/shoes,en_US,sc.html" becomes "/x/shoes,*,sc.html". lc must be at least 1 so
				// the search before it has room.
				int lc = aUri.lastIndexOf(',');
				if (lc >= 1) {
					int pc = aUri.lastIndexOf(',', lc - 1);
					if (lc != -1 && pc != -1 && lc > pc) {
						allLocalesUri = aUri.substring(0, pc) + ",*" + aUri.substring(lc);
					}
				}
			}

			// if de-localized URI specified, execute search
			if (allLocalesUri != null) {
				// search using new pattern
				matches = executeSearchQuery(allLocalesUri, aDomainUUID);
				// The "*" is a literal character here, so only stored URIs written with that
				// segment match.
				url = resolveUrlUsingQueryParams(aQueryString, matches.toArray(new RedirectUrl[]{}), false);
			}
		}

		// query for self-managed Source ID redirects
		if (url == null) {
			// close the result set from the prior search
			if (matches != null) {
				matches.close();
			}

			// query for matching redirects for any existing content
			matches = executeSourceIdSearchQuery(aUri, parameterMap, aDomainUUID, aIsSEO, isStorefrontRouted);

			// check for a redirect for the category
			if (matches != null && matches.size() > 0) {
				// Only the first row, in SOURCEID order, is considered.
				RedirectUrlPO first = matches.first();
				if (first.getRedirectType() == RedirectUrlBase.SOURCE_OBJECT) {
					url = first;
				}
			}
		}

		// query for wildcard redirect URLs
		if (url == null) {
			// Wildcard patterns are the last resort, tried only after all database searches miss.
			url = searchForWildCardMatch(aUri, aQueryString);
		}

		// add the entry into the cache ('url' will be null at this point if
		// nothing was found)
		addEntryToCache(aUri, aQueryString, url);

		// for DBObjects, a CacheObject should be returned instead, as DBObjects can
		// not be used outside transactions
		if (url instanceof RedirectUrlPO) {
			// Converted before matches is closed below.
			url = new RedirectUrlCO(url);
		}

		if (matches != null) {
			matches.close();
		}

		// check maximum number of iterations
		checkForRedirectUrlInfiniteLoop(url);

		return url;
	}

	/** Does the domain have any active redirect urls defined? */
	private boolean hasActiveRedirectUrls(String aDomainUUID)
	{
		if ( hasActiveRedirectsCache != null )
		{
			boolean redirectUrlsDefined;
			// The query below runs while holding the monitor, so lookups for all domains wait on
			// it.
			synchronized( hasActiveRedirectsCache )
			{
				Pair<Boolean, Long> cacheHit = hasActiveRedirectsCache.get(aDomainUUID);
				// two() is the expiry time. A negative answer is also kept for the full hour,
				// until clearCache empties the map.
				if ( cacheHit == null || cacheHit.two() < System.currentTimeMillis() )
				{
					try
					{
						JDBCQueryMgr queryMgr = (JDBCQueryMgr)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
	
						String sql;
						// Only existence matters; rownum = 1 stops after one row.
						sql = "select 1 from redirecturl where rownum = 1 ";
						sql += " and enabled = 1 and domainid = ?";
	
						Object obj = queryMgr.executeSingleRowQuery(sql, new Object[]{aDomainUUID});
						redirectUrlsDefined = obj != null;
					}
					catch( QueryException queryException )
					{
						// A failed query is treated as no redirects and cached for the full hour
						// like a real answer.
						redirectUrlsDefined = false;
					}
					hasActiveRedirectsCache.put(aDomainUUID, new Pair(redirectUrlsDefined, DEFAULT_CACHE_TTL + System.currentTimeMillis()));
				}
				else
				{
					redirectUrlsDefined = cacheHit.one();
				}
			}

			return redirectUrlsDefined;
		}

		// always return true if cache is disabled
		return true;
	}

	/** Never treat an Interaction continue URL as a redirect uri */
	private boolean isInteractionContinue( String uri )
	{
		// matches() requires the whole URI to fit the pattern, not just part of it.
		Matcher m = RequestInformation.REGEX_INTERACTION_CONT_URL.matcher(uri);
		return m.matches();
	}

	/** Search the wild card redirects for the first pattern matching the given URI and query string. */
	RedirectUrlBase searchForWildCardMatch(String aUri, String aQueryString)
	{
		// initialize the wild card search criteria
		if ((mWildCardPatterns == null) || (mWildCardMap == null))
		{
			initializeWildCardRedirects();
		}

		// no redirect urls, no match
		if ( mWildCardPatterns == null || mWildCardMap == null || mWildCardPatterns.size() == 0 || mWildCardMap.size() == 0 )
		{
			return null;
		}

		// get the lock
		ReentrantReadWriteLock.ReadLock lock = mWildCardPatternLock.readLock();
		lock.lock();

		// best match of the list
		RedirectUrlBase url = null;

		// loop through wild cards and find first match
		// NOTE: the list has been ordered by priority earlier
		try
		{
			// The first pattern whose path and query both match wins, so list order decides
			// between overlapping patterns. Query parameters containing '*' are matched as
			// patterns here, unlike in the database searches.
			for (String pattern : mWildCardPatterns)
			{
				// perform the lightweight pre-match check
				if (wildCardMatch(aUri, pattern))
				{
					// retrieve associated redirect url
					url = mWildCardMap.get(pattern);

					// make sure it wasn't removed
					if (url != null)
					{
						// check for query string matches
						url = resolveUrlUsingQueryParams(aQueryString, new RedirectUrlBase[] { url }, true);

						// if it matches, use it
						if (url != null)
						{
							return url;
						}
					}
				}
			}
		}
		finally
		{
			lock.unlock();
		}

		// no matching URL found
		return null;
	}

	/**
	 * The method implements a simple pattern matching style based on wildcards. The implementation is based on 'String.indexOf'
	 * which is faster than a regular expression.
	 *
	 * @param pUri
	 *            The URI of the incoming request
	 * @param pPattern
	 *            The pattern to be used for pre-check. Note that the actual pattern for this class can contain any type of chararcter including also regular
	 *            expression related special characters.
	 */
	private boolean wildCardMatch(String pUri, String pPattern)
	{
		// The query part of the pattern is left to resolveUrlUsingQueryParams; only the path is
		// checked here.
		final int qindex = pPattern.indexOf('?');
		if (qindex != -1)
		{
			pPattern = pPattern.substring(0, qindex);
		}

		// Empty pieces are dropped, so a leading, trailing or doubled '*' adds nothing, and a
		// pattern of only '*' has no parts and matches every URI.
		String[] parts = StringUtils.split(pPattern, '*');

		int index;

		for (String part : parts)
		{
			// fast check for
			// 1.) already processed part exists in current surplus pUri value
			// 2.) even the first part (e.g. any static URL parts before the first '*' wildcard) does not exist
			// 3.) the parts do not match sequentially
			if ((index = pUri.indexOf(part)) == -1)
			{
				return false;
			}

			// move on with pUri to check the next coming 'part' sequentially matching, note that this is a
			// terminating string based operation on String objects
			pUri = pUri.substring(index + part.length());
		}

		return true;
	}

	/** Check for infinite redirect loops by counting the redirects per session.
	 * If too many redirects occur in a short period of time then
	 * it's likely that infinite redirects are taking place.
	 *
	 * @throws RedirectUrlLoopException
	 */
	private void checkForRedirectUrlInfiniteLoop( RedirectUrlBase aUrl ) throws RedirectUrlLoopException
	{
		// If provided url is null or it is the NULL_REDIRECT_URL, then no need to check.
		if ( aUrl == null || aUrl == NULL_REDIRECT_URL || aUrl.isEnabled() == false )
		{
			// Disabled redirects and misses do not count toward the limit.
			return;
		}

		// run this check only if required
		if ( mInfiniteLoopCheckEnabled == false )
		{
			return;
		}

		String sessionId = SessionMgrImpl.getInstance().getCurrentSession().getSessionID();
		if ( sessionId == null )
		{
			return;
		}

		InfiniteLoopRedirectData loopData = mInfiniteLoopSessionRedirectData.get( sessionId );
		if ( loopData == null )
		{
			// create data instance and add to cache
			loopData = new InfiniteLoopRedirectData();
			// A new window starts with this redirect, which is counted below as the first.
			mInfiniteLoopSessionRedirectData.put( sessionId, loopData, loopData, 60 );
		}
		else
		{
			long firstTimestamp = loopData.getTimestamp();
			long timeDiff = System.currentTimeMillis() - firstTimestamp;

			// The window is fixed from its first redirect, not sliding. With MAX_COUNT 5, five
			// redirects within 2000 ms are allowed and the sixth throws.
			if ( loopData.isAtMax() && ( timeDiff <= 2000 ) )
			{
				throw new RedirectUrlLoopException();
			}

			// we only track the count per a 2 sec period of time
			if ( timeDiff > 2000 )
			{
				// The redirect that finds an expired window is not counted; the next one opens a
				// new window.
				mInfiniteLoopSessionRedirectData.remove( sessionId );
				loopData = null;
			}
		}

		if ( loopData != null )
		{
			loopData.incrementCount();
		}
	}

	/**
	 * Finds and returns the entry in the cache, or <code>null</code> if no matching entry is cached. If the cache is disabled, this method
	 * will always return null.
	 *
	 * @param aUri
	 *            The path info of the incoming request
	 * @param aQueryString
	 *            The query string of the incoming request
	 *
	 * @return The url or <code>null</code>
	 */
	private RedirectUrlBase findEntryInCache(String aUri, String aQueryString)
	{
		// if the cache is disabled, return null
		if ( mCacheEnabled == false )
			return null;

		// mCache is never null when the cache is enabled.
		return mCache.get( new RedirectUrlCacheEntry( aUri, aQueryString ) );
	}

	/**
	 * Adds an entry to the cache. This method will have no effect if the cache
	 * is disabled. A <code>null</code> value for <code>aUrl</code>
	 * can be added to the cache as well for an empty match result
	 *
	 * @param aUri The path info of the incoming request
	 * @param aQueryString The query string of the incoming request
	 * @param aUrl The url or <code>null</code>
	 */
	private void addEntryToCache(String aUri, String aQueryString, RedirectUrlBase aUrl)
	{
		if ( mCacheEnabled == false )
			return;

		// A failure to cache is swallowed, and the same lookup simply runs again on the next
		// request.
		try
		{
			// create cache key and value
			RedirectUrlCacheEntry cacheKey = new RedirectUrlCacheEntry( aUri, aQueryString );
			// A copy is stored, so the cached value holds no reference to the database object. In
			// the put below the cast binds before the division: (int)3600000 / 1000 gives 3600.
			RedirectUrlBase cacheValue = ( aUrl == null ? NULL_REDIRECT_URL : new RedirectUrlCO( aUrl ) );

			// add to cache
			mCache.put( cacheKey, cacheValue, this, (int)DEFAULT_CACHE_TTL / 1000 );
		}
		catch ( Exception e ) {
			// ignore cache creation exc
		}
	}

	/**
	 * Clears all entries from the cache.
	 */
	private void clearCache()
	{
		// if cache is disabled, no need to clear it
		if ( mCacheEnabled == false )
			return;

		mCache.clear();

		// Also forgets the per-domain flags, so a domain that just got its first redirect is
		// queried again.
		hasActiveRedirectsCache.clear();

		Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> clearCache, redirect url cache has been cleared");
	}

	/**
	 * Calculate the estimated memory footprint for the cache value.
	 * We are estimating, as an exact value is not possible for objects with
	 * object references (String) to other objects (byte[]).
	 * The estimated value is mainly driven by the length of the string objects.
	 */
	@Override
	public int calculateSize( RedirectUrlBase value )
	{
		// Example: a URI "/shoes", a destination ID "abc" and no other strings give 16 + 6 + 3 +
		// 100 = 125. Bytes are counted in the platform default charset.
		if ( value == null )
			return 0;

		// static + object references
		int size = 8 + 8;

		// add values for the string values
		if ( value.getDestinationId() != null )
			size += value.getDestinationId().getBytes().length;
		if ( value.getProductCategoryId() != null )
			size += value.getProductCategoryId().getBytes().length;
		if ( value.getSourceId() != null )
			size += value.getSourceId().getBytes().length;
		if ( value.getUri() != null )
			size += value.getUri().getBytes().length;

		// add 100 bytes for the remaining properties
		size += 100;

		return size;
	}

	/**
	 * Distributed an event indicating a change to the redirect URL definitions
	 */
	@Override
	public void sendDataUpdateEvent()
	{
		// need to flush cache on all clients, so send event
		try
		{
			EventMgrImpl em = (EventMgrImpl) EventMgrImpl.getInstance();
			// The payload is null; receivers act on the channel name alone.
			em.distributeEvent( null, REDIRECTURL_DB_CHANNEL );
		}
		catch( IOException e )
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
		}
	}

	/**
	 * Handles clustered cache events.
	 *
	 * Flushes the local instance cache when receiving an event.
	 */
	@Override
	public void handleEvent(Serializable pEvent, String pChannel) throws IOException
	{
		if ( pChannel == null )
			return;

		if ( pChannel.equals(REDIRECTURL_DB_CHANNEL) )
		{
			clearCache();
			// The wildcard lists are rebuilt from the database on the next wildcard search.
			clearWildCardRedirects();
		}
	}

	/**
	 * helper method to execute exact pattern match by for redirect-url matches
	 */
	private ORMQueryCollection<RedirectUrlPO> executeSearchQuery(String aUri, String aDomainUUID)
	{
		// The LIKE form finds the same URI with a stored query string, for example "/shoes" also
		// finds "/shoes?color=red". Any '%' or '_' in the URI acts as a LIKE wildcard too.
		return getRedirectUrlFactory().getObjectsBySQLWhere(
			"DOMAINID=? and REDIRECTTYPE=? and ENABLED=1 and (URI=? or URI LIKE ?)",
			"URI",
			new Object[]{aDomainUUID, 0, aUri, aUri+"?%"},
			true);
	}

	private ORMQueryCollection<RedirectUrlPO> executeSourceIdSearchQuery(String aUri, Map<String, String[]> parameterMap, String aDomainUUID, boolean aIsSEO, boolean isStorefrontRouted)
	{
		// Stays -1 for an unrecognised suffix, and the query then still runs with -1.
		int sourceType = -1;
		String sourceId = null;

		if (aIsSEO)
		{
			// try to handle as a SEO URI
			int index = aUri.lastIndexOf('/');
			if (index == -1)
			{
				return null;
			}

			// For "/x/abc,en_US,pd.html" the last segment splits into "abc", "en_US" and
			// "pd.html", giving source ID "abc" and type 1.
			String[] urlParts = StringUtils.split(aUri.substring(index + 1), ',');
			if ((urlParts != null) && (urlParts.length >= 3))
			{
				sourceId = urlParts[0];
				if (urlParts[2].equals("sc.html"))
				{
					sourceType = 0;
				}
				else if (urlParts[2].equals("pd.html"))
				{
					sourceType = 1;
				}
				else if (urlParts[2].equals("pg.html"))
				{
					sourceType = 2;
				}
			}
		}
		else if ( isStorefrontRouted )
		{
			// pid takes precedence over cgid, and cgid over cid, and only the first value of a
			// parameter is used. parameterMap must not be null on this path and the one below.
			if ( parameterMap.containsKey("pid") )
			{
				sourceId = parameterMap.get("pid")[0];
				sourceType = 1;
			}
			else if ( parameterMap.containsKey("cgid") )
			{
				sourceId = parameterMap.get("cgid")[0];
				sourceType = 0;
			}
			else if ( parameterMap.containsKey("cid") )
			{
				sourceId = parameterMap.get("cid")[0];
				sourceType = 2;
			}
		}
		else
		{
			// A substring test, so the action name may appear anywhere in the URI.
			if (aUri.contains("/Search-Show") && !parameterMap.isEmpty())
			{
				// try to handle as a search redirect URI
				if (parameterMap.containsKey("cgid"))
				{
					sourceId = parameterMap.get("cgid")[0];
					sourceType = 0;
				}
			}
			else if (aUri.contains("/Product-Show") && !parameterMap.isEmpty())
			{
				// try to handle as a product redirect URI
				if (parameterMap.containsKey("pid"))
				{
					sourceId = parameterMap.get("pid")[0];
					sourceType = 1;
				}
			}
			else if (aUri.contains("/Page-Show") && !parameterMap.isEmpty())
			{
				// try to handle as a page redirect URI
				if (parameterMap.containsKey("cid"))
				{
					sourceId = parameterMap.get("cid")[0];
					sourceType = 2;
				}
			}
		}

		// if no Source ID made it through the gauntlet, we can't query it
		if (sourceId == null)
		{
			return null;
		}

		// Only source-object redirects (type 1) are searched, ordered by SOURCEID.
		return getRedirectUrlFactory().getObjectsBySQLWhere(
			"DOMAINID=? and REDIRECTTYPE=? and ENABLED=1 and SOURCETYPE=? and SOURCEID=?",
			"SOURCEID",
			new Object[]{aDomainUUID, 1, sourceType, sourceId},
			true);
	}

	/**
	 * Given an array of <code>RedirectUrlBase</code> entries and a query string, this method will attempt to select a match. If no query
	 * string is specified, the method will attempt to match against redirects without parameters and return the first in the list. If
	 * a query string exists, it will be matched against each redirect's query parameter set. The set of query parameters for each
	 * redirect will be an exactly match with the query string. In this manner, all specified parameters must match all parameters
	 * in the query string exactly. The first matching redirect in the array list will be returned.
	 *
	 * @param aQueryString The decoded query string from the request
	 * @param aUrls The array list of redirects to process
	 * @param aProcessWildcards Whether wildcard query parameters of the redirects are matched as patterns
	 *
	 * @return The first match in the array list, or null if no matches are found.
	 */
	RedirectUrlBase resolveUrlUsingQueryParams(String aQueryString, RedirectUrlBase[] aUrls, boolean aProcessWildcards)
	{
		// nothing to match, just return
		if ((aUrls == null) || (aUrls.length == 0))
		{
			return null;
		}

		// partition the links into buckets based on the number of parameters
		Map<Integer, List<RedirectUrlBase>> sortedUrls = new HashMap<Integer, List<RedirectUrlBase>>(11);
		Map<String, String[]> paramArrayMap = new HashMap<String, String[]>(11);

		// variables for holding the bucket list of urls and the maximum number of parameters
		List<RedirectUrlBase> list = null;
		int max = -1;

		// iterate over links
		for (RedirectUrlBase url : aUrls)
		{
			// get URI and look for query string
			String uri = url.getUri();
			int index = uri.indexOf('?');

			// determine actual query parameters, split and place in the results map
			// key is the URI and value is the array of parameters one for each parameter
			int length = 0;
			if (index == -1)
			{
				// Keyed by URI, so redirects sharing a URI share one parameter array.
				paramArrayMap.put(uri, new String[]{});
			}
			else
			{
				// For "/shoes?color=red&size=9" the parameters are "color=red" and "size=9", which
				// puts the redirect in bucket 2.
				String[] uriParams = uri.substring(index + 1).split("&");
				paramArrayMap.put(uri, uriParams);
				length = uriParams.length;
			}

			// lookup the bucket for this quantity of parameters
			list = sortedUrls.get(length);
			if (list == null)
			{
				list = new ArrayList<RedirectUrlBase>(3);
				sortedUrls.put(length, list);
			}

			// add the url to the bucket
			list.add(url);

			// tally the highest number of query parameters
			max = length >= max ? length : max;
		}

		// determine if there is a query string
		List<String> queryParams = null;
		boolean match;
		// Without a query string only redirects without parameters qualify, and the first in input
		// order is returned.
		if ((aQueryString == null) || (aQueryString.trim().length() == 0))
		{
			list = sortedUrls.get(0);
			if ((list != null) && (list.size() > 0))
			{
				return list.get(0);
			}

			return null;
		}

		// build the parameter list and start at the highest parameter count index
		queryParams = Arrays.asList(aQueryString.split("&"));

		// start at the highest parameter count index and iterate to the smallest
		while (max >= 0)
		{
			// get bucket from the map;
			list = sortedUrls.get(max);
			// Buckets are tried from most parameters down, so the most specific redirect wins. For
			// the query "color=red&size=9", "/shoes?color=red&size=9" beats "/shoes?color=red",
			// which beats "/shoes". A redirect without parameters matches any query string.
			if (list == null)
			{
				max--;
				continue;
			}

			// iterate over redirects in the bucket
			for (RedirectUrlBase url : list)
			{
				// match is initially 'true'
				match = true;

				// validate each query param is contained in the query string from the request
				for (String param : paramArrayMap.get(url.getUri()))
				{
					// Each redirect parameter must equal one request parameter. The request may
					// carry extra ones, and order does not matter.
					if (aProcessWildcards && param.indexOf('*') != -1)
					{
						match = processWildcardQueryParams(param, queryParams);
					}
					else
					{
						// look for parameter
						match = queryParams.contains(param);
					}

					if (match == false)
					{
						break;
					}
				}

				// full parameter list match, use this redirect
				if (match == true)
					return url;
			}

			// reduce the index and move to the next bucket
			max--;
		}

		return null;
	}

	/**
	 * This method will process a (possible) wildcard query param and attempt to match it against the query parameters passed in. The wildcard
	 * query param is transformed to a regular expression expression and compiled. Each query param in the list is processed against that regular
	 * expression. If it checks out, the parameter is a match.
	 *
	 * @param pParam String representation of one wildcard query parameter
	 * @param pQueryParams List of query strings from the incoming URI
	 *
	 * @return True if this wildcard query param matches one of the incoming query parameters; False otherwise.
	 */
	private boolean processWildcardQueryParams(String pParam, List<String> pQueryParams)
	{
		// simple check - param must have an equal sign
		if (pParam.indexOf('=') == -1)
		{
			// A wildcard parameter without '=' never matches.
			return false;
		}

		// turn the wildcard expression into a regular expression
		String regexParam = pParam.replace("*", ".*");

		// Only '*' is translated, so other regex characters in the parameter keep their regex
		// meaning, and one that forms an invalid pattern throws PatternSyntaxException. "color=*"
		// becomes "color=.*" and matches "color=red". The pattern is compiled on every call.
		Pattern p = Pattern.compile(regexParam);
		Matcher m = null;

		// iterate over each query param from the request
		for (String qparam : pQueryParams)
		{
			// using the compiled regex pattern, look to see if this query parameter matches the pattern
			m = p.matcher(qparam);

			// if a match is found, return true
			if (m.matches() == true)
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public RedirectUrl getRedirectUrl(String aUuid)
	{
		if (aUuid == null)
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, uuid is null.");
			return null;
		}

		return getRedirectUrlFactory().getObjectByPrimaryKey(aUuid);
	}

	@Override
	public RedirectUrl getRedirectUrl(Domain aDomain, String aUri)
	{
		if (aDomain == null)
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, domain is null.");
			return null;
		}

		if ((aUri == null) || (aUri.trim().length() == 0))
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, URI is null.");
			return null;
		}
		// Not limited to enabled redirects or to any redirect type.
		return ( RedirectUrl )getRedirectUrlFactory().getObjectBySQLWhere("DOMAINID=? and URI=?",
				new Object[]{aDomain.getDomainID(), aUri});
	}

	@Override
	public RedirectUrl getRedirectUrl(Domain aDomain, String aSourceID, int aSourceType)
	{
		if (aDomain == null)
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, domain is null.");
			return null;
		}

		if ((aSourceID == null) || (aSourceID.trim().length() == 0))
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, sourceId is null.");
			return null;
		}

		// Only category, product and content source types are accepted.
		if (!((aSourceType == RedirectUrlBase.CATEGORY) || (aSourceType == RedirectUrlBase.PRODUCT) || (aSourceType == RedirectUrlBase.CONTENT)))
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, sourceType is null.");
			return null;
		}

		return ( RedirectUrl )getRedirectUrlFactory().getObjectBySQLWhere("DOMAINID=? and SOURCETYPE=? and SOURCEID=?",
				new Object[]{aDomain.getDomainID(), aSourceType, aSourceID});
	}

	@Override
	public ORMQueryCollection<RedirectUrlPO> getUrlsForResource(String aResourceID, int aResourceType, Domain aDomain)
	{
		if ((aResourceID == null) || (aResourceID.trim().length() == 0))
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrlsForResource, ownerId is null.");
			return null;
		}

		if (!((aResourceType == RedirectUrlBase.CATEGORY) || (aResourceType == RedirectUrlBase.PRODUCT) || (aResourceType == RedirectUrlBase.CONTENT)))
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrlsForResource, ownerType has invalid value.");
			return null;
		}

		// Returns disabled redirects as well.
		return getRedirectUrlFactory().getObjectsBySQLWhere(
				"DOMAINID=? and DESTINATIONID=? and DESTINATIONTYPE=?",
				new Object[]{aDomain.getUUID(), aResourceID, Integer.valueOf(aResourceType)},
				true);
	}

	@Override
	public void remove(RedirectUrl aUrl) throws RemoveException
	{
		if (aUrl == null)
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, URL is null.");
			return;
		}

		this.remove(aUrl.getUUID());
	}

	@Override
	public void remove(String aUuid) throws RemoveException
	{
		if (aUuid == null)
		{
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug", "<RedirectUrlMgrImpl> getUrl, uuid is null.");
			return;
		}

		boolean clearWildCards = false;

		RedirectUrlPOFactory factory = getRedirectUrlFactory();

		// Read before removal, to know whether the wildcard lists hold this redirect.
		RedirectUrl url = factory.getObjectByPrimaryKey( aUuid );
		if ( url != null && url.getRedirectType() == RedirectUrlBase.URI && url.getUri() != null && url.getUri().contains("*") )
		{
			clearWildCards = true;
		}

		factory.remove(aUuid);
		// Committed before the update event goes out, so nodes reloading on the event see the
		// removal.
		factory.getEngine().getCurrentTransaction().store();

		// fire a cluster event to allow updating of the redirect cache
		this.sendDataUpdateEvent();

		// flush internal wild card collection in this system as well
		if ( clearWildCards )
			this.clearWildCardRedirects();
	}

	protected EventMgr getEventMgr()
	{
		if (mEventMgr == null)
			mEventMgr = EventMgrImpl.getInstance();
		return mEventMgr;
	}

	/**
	 * Private inner class.
	 *
	 * Represents an entry of the redirect URL cache. This is a pseudo GUID for the
	 * cache entry based on the key parameters to the getUrlByUri() method.
	 */
	private class RedirectUrlCacheEntry
	{
		/** path info of incoming request */
		private String mPathInfo = null;

		/** query string of incoming request */
		private String mQueryString = null;

		/** This object's hash code, which is made up of the hash codes of the path info and query string of the incoming request. */
		private int mHashCode = 0;

		/**
		 * Returns the path info.
		 *
		 * @return The path info.
		 */
		public String getPathInfo()
		{
			return mPathInfo;
		}

		/**
		 * Returns the query string.
		 *
		 * @return The query string.
		 */
		public String getQueryString()
		{
			return mQueryString;
		}

		/**
		 * The constructor is package-private as it is only called from within the redirect URL manager to produce
		 * instances of this class used for lookups within the redirect URL cache.
		 *
		 * @param pPathInfo
		 *            The path info
		 * @param pQueryString
		 *            The query string
		 */
		RedirectUrlCacheEntry(String pPathInfo, String pQueryString)
		{
			// cache values in vars
			mPathInfo = pPathInfo;
			mQueryString = pQueryString;

			// compute hash code
			int hash1 = getPathInfo().hashCode();
			// With no query string the hash is that of the path alone; otherwise the two hashes
			// are XORed.
			if (pQueryString == null)
			{
				mHashCode = hash1;
			}
			else
			{
				int hash2 = getQueryString().hashCode();
				mHashCode = hash1 ^ hash2;
			}
		}

		/**
		 * Overwritten method. Checks the equality on path info AND query string.
		 *
		 * @return <code>true</code> if objects are equal, <code>false</code>
		 *         otherwise.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if ( (obj instanceof RedirectUrlCacheEntry) == false )
			{
				return false;
			}
			RedirectUrlCacheEntry entry = ( RedirectUrlCacheEntry )obj;
			// both path info values must be equal
			if ( getPathInfo().equals(entry.getPathInfo()) == false )
			{
				return false;
			}
			// now the query string - it may be null
			if ( (getQueryString() == null) || (getQueryString().equals(entry.getQueryString())) )
			{
				return true;
			}
			return false;
		}

		/**
		 * Overwritten method. Return the object's hash code.
		 */
		@Override
		public int hashCode()
		{
			return mHashCode;
		}
	}

	/**
	 * Private class to keep track of per session redirect information.
	 */
	private class InfiniteLoopRedirectData implements ConcurrentCache.SizeCalculator<InfiniteLoopRedirectData>
	{
		/**
		 * The timestamp when this object was created. The timestamp is used
		 * for a TTL.
		 */
		private final long mTimestamp;

		/**
		 * Counter to keep track of number of infinite loop redirect hits.
		 */
		private volatile int mCount = 0;

		/**
		 * Number of redirects within the tracking period at which a loop is assumed.
		 */
		private static final int MAX_COUNT = 5;

		/**
		 * Returns the timestamp when this object was created.
		 * @return The creation timestamp.
		 */
		public long getTimestamp()
		{
			return mTimestamp;
		}

		/**
		 * Constructor for getting new instances of this class.
		 */
		InfiniteLoopRedirectData()
		{
			// The loop-check window is measured from this moment.
			mTimestamp = System.currentTimeMillis();
		}

		/**
		 * Increments the counter on instances of this class.
		 */
		public void incrementCount()
		{
			mCount++;
		}

		/**
		 * Returns a flag whether the maximum count is reached or not.
		 */
		public boolean isAtMax()
		{
			// True once five redirects have been counted.
			return mCount >= MAX_COUNT;
		}

		/**
		 * Overwritten method - returns a fixed estimate of the object size.
		 */
		@Override
		public int calculateSize(InfiniteLoopRedirectData pData)
		{
			return 128;
		}
	}

	/**
	 * Implements the null functionality for redirect URLs.
	 * The properties are not used.
	 */
	private class NullRedirectUrl implements RedirectUrlBase
	{
		/**
		 * Constructor that does nothing.
		 */
		NullRedirectUrl() {

		}

		/**
		 * Always returns 0.
		 */
		@Override
		public int getRedirectType()
		{
			return 0;
		}

		/**
		 * Always returns null.
		 */
		@Override
		public String getDestinationId()
		{
			return null;
		}

		/**
		 * Always returns 0.
		 */
		@Override
		public int getDestinationType()
		{
			return 0;
		}

		/**
		 * Always returns null.
		 */
		@Override
		public String getDestinationUrl()
		{
			return null;
		}

		/**
		 * Always returns 301.
		 */
		@Override
		public int getStatusCode()
		{
			return 301;
		}

		/**
		 * Always returns null.
		 */
		@Override
		public String getSourceId()
		{
			return null;
		}

		/**
		 * Always returns 0.
		 */
		@Override
		public int getSourceType()
		{
			return 0;
		}

		/**
		 * Always returns null.
		 */
		@Override
		public String getProductCategoryId()
		{
			return null;
		}

		/**
		 * Always returns null.
		 */
		@Override
		public String getUri()
		{
			return null;
		}

		/**
		 * Always returns false.
		 */
		@Override
		public boolean isEnabled()
		{
			// Reporting disabled also keeps the loop check from counting this sentinel.
			return false;
		}

		/**
		 * Always returns 0.
		 */
		@Override
		public int getPriority()
		{
			return 0;
		}

		/**
		 * Always returns null.
		 */
		@Override
		public String getAdditionalParams()
		{
			return null;
		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setRedirectType( int type )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setDestinationId( String destId )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setDestinationType( int type )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setDestinationUrl( String destUrl )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setStatusCode( int code )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setSourceId( String destId )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setSourceType( int type )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setEnabled( boolean enabled )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setPriority( int priority )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setProductCategoryId( String pcid )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setUri( String uri )
		{

		}

		/**
		 * Does nothing.
		 */
		@Override
		public void setAdditionalParams( String additionalParams )
		{

		}

	}
}
