package com.dralelor.beehive.core.internal.request;

import com.codahale.metrics.MetricRegistry;
import com.dralelor.beehive.core.capi.cartridge.ShutdownListener;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.request.EffectiveContext;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.request.SessionObserver;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.storage.SessionStorage;
import com.dralelor.beehive.core.internal.storage.StorageException;
import com.dralelor.beehive.foundation.crypt.MD5;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.core.metric.MetricRegistryHolder;
import com.dralelor.kernel.ActivityExecutors;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class SessionMgrImpl extends ManagerImpl implements SessionMgr, RequestObserver, ShutdownListener, EventHandler
{
	private static final long serialVersionUID = 6465628121421322149L;
	private static final org.apache.log4j.Logger log = KernelLogger.getKernelLogger(SessionMgrImpl.class);
	/**
	 * instance of this singleton.
	 */
	private static final SessionMgrImpl instance = new SessionMgrImpl();
	private static final ActualEffectiveContextImpl ACTUAL_EFFECTIVE_CONTEXT = new ActualEffectiveContextImpl();

	/**
	 * Flag indicating whether session data should be persisted into a
	 * dedicated DB tier.
	 */
	private final boolean sessionPersistenceEnabled;
	/**
	 * Flag indicating whether session data restored from the storage should be
	 * validated to match the current request.
	 */
	private final boolean checkRestoredSessions;
	
	private final int maxSessionTableSize;
	private final int sessionTableCleanupIntervalSec;
	
	/***** session cache *******/
	private final SessionTable sessionTable = new SessionTable();
	/*****
	 * Domain-specific session timeouts.
	 ****/
	private final Map<Domain, Integer> timeoutMap = new ConcurrentHashMap<Domain, Integer>();
	private final AtomicInteger totalSessionCount = new AtomicInteger();
	/**
	 * Session storage tier.
	 */
	@Autowired
	private SessionStorage storage;
	@Autowired
	private final MetricRegistry metricRegistry = MetricRegistryHolder.getRegistry();
	/**
	 * List of registered session observers.
	 */
	private final List<SessionObserver> observers = Collections.synchronizedList(new ArrayList<SessionObserver>());
	/**
	 * Domain manager instance.
	 */
	private DomainMgr domainMgr;
	/**
	 * Customer manager instance.
	 */
	private CustomerMgr customerMgr;
	/**
	 * internal scheduling service for session persistence and session table cleanup.
	 */
	private ScheduledExecutorService service;
	
	private int persistenceInterval = 10;

	/**
	 * Cache time in milliseconds for personalization data. Initialized from the
	 * property dralelor.session.CachePersonalizationData (in seconds).
	 */
	protected int cacheTimeMillis = 60 * 1000;

	boolean productionInstance = true;

	public static final String TOTAL_SESSIONS_METRIC = "sessions.total-sessions";

	/**
	 * Constructor for this manager object.
	 */
	private SessionMgrImpl()
	{
		ServerEnvironment env = ServerEnvironment.getInstance();

		String prop = env.getProperty("dralelor.session.AllowPersistent", "true");
		sessionPersistenceEnabled = Boolean.valueOf(prop).booleanValue();
		Logger.logDebug("core", this, "Session Persistence " + (sessionPersistenceEnabled ? "enabled" : "disabled"));
		prop = env.getProperty("dralelor.session.CheckRestoredSessions", "false");
		checkRestoredSessions = Boolean.valueOf(prop).booleanValue();
		maxSessionTableSize = env.getPropertyInt("dralelor.session.maxTableSize", 100_000);
		sessionTableCleanupIntervalSec = env.getPropertyInt("dralelor.session.tableCleanupIntervalSec", 1);

		String persistenceIntervalString = env.getProperty("dralelor.session.PersistenceInterval", "10").trim();
		// A non-numeric value throws here, which fails creation of the static instance.
		persistenceInterval = Integer.valueOf(persistenceIntervalString).intValue();
		
		String cacheTimeString = env.getProperty("dralelor.session.CachePersonalizationData");
		
		if(cacheTimeString != null)
		{
			// The config setting is in seconds. We use millis internally, so we convert here.
			cacheTimeMillis = Integer.valueOf(cacheTimeString.trim()).intValue() * 1000;
		}

		productionInstance = env.getInstanceType() == InstanceType.PRODUCTION;
		// install the request observer.
		RequestMgrImpl.getInstance().registerObserver(this);
		env.registerShutdownListener(this);
	}


	/**
	 * Returns the timeout in milliseconds of the specified domain.
	 * 
	 * @param domain
	 *            represents the domain object, of which the timeout should be
	 *            retrieved.
	 * @return the timeout in milliseconds of the specified domain or the
	 *         default if the timeout preference can not be evaluated.
	 */
	public int getSessionTimeout(Domain domain)
	{
		// A null domain goes straight to the default and is never cached. For other domains the
		// cached value wins, and only a miss reads the preference.
		Integer timeOut = (domain == null)
			? DEFAULT_SESSION_TIMEOUT
			: timeoutMap.get(domain);

		if (timeOut == null)
		{
			PreferenceMgr prefMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");

			try
			{
				// The preference is stored in seconds; 1800 becomes 1,800,000 ms.
				timeOut = new Integer(prefMgr.getIntPreference("session.timeout", domain) * 1000);
			}
			catch (Exception e)
			{
				Logger.log(LogScope.ERROR, "core", this, "Could not determine timeout for domain '"
					+ ((domain == null)
						? "null"
						: domain.getDomainName()) + "', using default (" + DEFAULT_SESSION_TIMEOUT + ").", e);
			}

			// A failed lookup is not cached, so the preference is read again on the next call.
			if (timeOut == null)
			{
				timeOut = DEFAULT_SESSION_TIMEOUT;
			}
			else
			{
				// only store retrieved preference value.
				timeoutMap.put(domain, timeOut);
			}
		}

		return timeOut.intValue();
	}

	/**
	 * Sets the timeout in milliseconds of the specified domain's 
	 * storefront session.
	 * 
	 * @param domain represents the domain object, of which the timeout should be set.
	 * @param timeout the timeout in milliseconds.
	 */
	public void setSessionTimeout(Domain domain, int timeout)
	{
		try
		{
			PreferenceMgr prefMgr = (PreferenceMgr) NamingMgr.getInstance().lookupManager("PreferenceMgr");
			// Integer division stores whole seconds, so 1500 ms is stored as 1 s. The event below
			// still carries the unrounded milliseconds.
			prefMgr.setIntPreference("session.timeout", (timeout / 1000), domain);

			EventMgr eventMgr = (EventMgr) NamingMgr.getInstance().lookupManager("EventMgr");
			SessionTimeoutChange ev = new SessionTimeoutChange(domain.getDomainID(), timeout);
			eventMgr.distributeEvent(ev, "SessionMgr");
		}
		catch (Exception e)
		{
			Logger.log(LogScope.ERROR, "core", this, "Could not set timeout for domain '" + domain.getDomainName() + "'", e);
		}
	}

	/**
	 * Handle a session notification event. Right now, there is only one
	 * notification type, indicating a change to the session timeout of a domain.
	 * 
	 * @param event event received via the {@link EventMgr} interface mark this as the event handler.
	 * @param channel the channel on which the event was send, may be null if not send via a channel.
	 */
	public void handleEvent(Serializable event, String channel) throws IOException
	{
		if (event == null)
		{
			throw new NullPointerException("NotificationEvent is null.");
		}

		if (event instanceof SessionTimeoutChange)
		{
			SessionTimeoutChange ev = (SessionTimeoutChange) event;
			// The local timeout cache changes only here. Events for unknown domains and events of
			// other types are ignored.
			Domain domain = getDomainByUUID(ev.domainUUID);

			if (domain != null)
			{
				timeoutMap.put(domain, ev.sessionTimeOut);
			}
		}
	}

	/*****
	 * @return the only instance of this manager.
	 ****/
	public static SessionMgrImpl getInstance()
	{
		return instance;
	}

	/**
	 * Looks up and returns the Customer Manager.
	 * 
	 * @return CustomerMgr instance.
	 */
	private CustomerMgr getCustomerMgr()
	{
		if (customerMgr == null)
		{
			try
			{
				customerMgr = (CustomerMgr) NamingMgr.getInstance().lookupManager("CustomerMgr");
			}
			catch (SystemException rex)
			{
				Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1189", "CustomerMgr could not be determined from NamingMgr.");
			}
		}

		return customerMgr;
	}

	/**
	 * Returns the domain identified by the given universally unique
	 * identifier.
	 * 
	 * @param domainID the ID to identify the domain to retrieve, or null.
	 * @return domain instance or null.
	 */
	private Domain getDomainByUUID(String domainID)
	{
		if (domainMgr == null)
		{
			try
			{
				domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
			}
			catch (SystemException rex)
			{
				Logger.log(LogScope.ERROR, "core", this, "ISH-CORE-1190", "DomainMgr could not be determined from NamingMgr.");
				return null;
			}
		}

		return domainMgr.getDomainByUUID(domainID);
	}

	/**
	 * Returns the session for the given parameters. Returns null if no such
	 * session could be found.
	 * 
	 * @param sessionID the ID of the session to retrieve.
	 * @param domain used domain.
	 * @return session instance or null.
	 * @throws SystemException
	 */
	public Session getSession(String sessionID, Domain domain)
		throws SystemException 
	{
		return getSession(sessionID, domain.getUUID());
	}

	/**
	 * Returns the session for the given parameters. Returns null if no such
	 * session could be found.
	 * 
	 * @param sessionID the ID of the session to retrieve.
	 * @param domainID the domain ID to use.
	 * @return session instance or null.
	 */
	public Session getSession(String sessionID, String domainID)
	{
		return sessionTable.getSession(sessionID, domainID);
	}

	/**
	 * Looks up the session matching the given session ID in the session table.
	 * Returns null if no such session could be found.
	 * 
	 * @param sessionID the ID of the session to retrieve.
	 * @param domainID the domain ID to use.
	 * @return session instance or null.
	 */
	public Session findSession(String sessionID, String domainID)
	{
		return sessionTable.findSession(sessionID, domainID);
	}

	/**
	 * Returns the cached session for the given id and domain id.
	 * 
	 * @param aSessionID the ID of the session to check.
	 * @param aDomainID the domain ID to use.
	 * 
	 * @return session instance if it's cached already, otherwise null.
	 */
	public Session checkSession(String aSessionID, String aDomainID)
	{
		return sessionTable.getSession(aSessionID, aDomainID);
	}

	/**
	 * Creates a temporary session for the given id without a domain id.
	 * 
	 * @param aSessionID the ID of the session to create.
	 * @return new session instance.
	 */
	public TemporarySession getTemporarySession(String aSessionID)
	{
		return getTemporarySession(aSessionID, null);
	}

	/**
	 * Creates a temporary session for the given id and the given domain id.
	 * 
	 * @param aSessionID the ID of the session to create.
	 * @param domainid can be null for non-site related code-versions.
	 * @return new session instance.
	 */
	public TemporarySession getTemporarySession(String aSessionID, final String domainid)
	{
		return (TemporarySession) sessionTable.createNew(aSessionID, domainid, new BaseSessionFactory()
		{
			@Override
			public Session doCreate()
			{
				Customer customer = null;
				Domain domain = null;
				Session session = null;
				Logger.logDebug("core", this, "Temporary Session " + aSessionID + " created." );

				if (domainid != null)
				{
					domain = getDomainByUUID(domainid);

					if (domain != null)
					{
						customer = getCustomerMgr().getCustomerFromCookie(domain);
					}
					session = new TemporarySession(aSessionID, domainid, new User(), customer);

					// A null domain ID gives a session with no customer and no cookie. The domain
					// named "Sites-Site" never gets an anonymous cookie.
					if ((domain != null) && !"Sites-Site".equals(domain.getDomainName()))
					{
						setAnonymousIDCookieInternal(false, session);
					}
					if ((customer != null) && !customer.isAnonymous())
					{
						session.setVerified();
					}
				}
				else
				{
					session = new TemporarySession(aSessionID, new User());
				}
				return session;
			}
		});
	}
	
	/*****
	 * Gets or creates a backoffice session for the given id, without a domain id.
	 * 
	 * @param aSessionID the ID of the session to get or create.
	 * @return session instance or new instance.
	 ****/
	public BackofficeSession getBackofficeSession(String aSessionID)
	{
		return (BackofficeSession)sessionTable.createIfNotExist(aSessionID, null, new BaseSessionFactory(){
			@Override
			public Session doCreate()
			{
				Session session = new BackofficeSession(aSessionID, new User());
				Logger.logDebug("core", this, "Backoffice Session " + aSessionID + " created." );
				return session;
			}});
	}

	/**
	 * Creates a session for the given id and the given domain id.
	 * 
	 * @param aSessionID the ID of the session to get or create.
	 * @param aDomainID the ID of the running domain.
	 * @return session instance or new instance.
	 */
	public StorefrontSession createStorefrontSession(final String aSessionID, final String aDomainID)
	{
		return (StorefrontSession)sessionTable.createNew(aSessionID, aDomainID, new BaseSessionFactory(){
			@Override
			Session doCreate()
			{
				// Unlike getStorefrontSession, this always starts with a new anonymous customer
				// and never reads the anonymous cookie.
				Customer customer = getCustomerMgr().createAnonymousCustomer();
				StorefrontSession session = new StorefrontSession(aSessionID, aDomainID, customer);
				session.setUser(new User());
				Domain domain = session.getDomain();
				session.setMaxInactiveInterval(getSessionTimeout(domain));

				if ((domain != null) && !"Sites-Site".equals(domain.getDomainName()))
				{
					setAnonymousIDCookieInternal(false, session);
				}
				Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1191", aSessionID);
				return session;
			}});
	}

	public boolean isStorefrontSessionAvailable(final String aSessionID, final String aDomainID)
	{
		return null != sessionTable.getSession(aSessionID, aDomainID);
	}
	/**
	 * Gets or creates a session for the given id and the given domain id.
	 * A new session is bound to the given domain.
	 * 
	 * @param aSessionID the ID of the session to get or create.
	 * @param aDomainID the ID of the running domain.
	 * @return session instance or new instance.
	 */
	public StorefrontSession getStorefrontSession(final String aSessionID, final String aDomainID)
	{
		StorefrontSession session = (StorefrontSession)sessionTable.createIfNotExist(aSessionID, aDomainID, new BaseSessionFactory(){
			@Override
			public Session doCreate()
			{
				Customer customer = null;
				Domain domain = null;

				if (aDomainID != null)
				{
					domain = getDomainByUUID(aDomainID);

					if (domain != null)
					{
						customer = getCustomerMgr().getCustomerFromCookie(domain);
					}
				}

				StorefrontSession session = new StorefrontSession(aSessionID, aDomainID, customer);

				session.setUser(new User());

				// A customer restored from the cookie that is not anonymous marks the session
				// verified.
				if ((customer != null) && !customer.isAnonymous())
				{
					session.setVerified();
				}
				session.setMaxInactiveInterval(getSessionTimeout(session.getDomain()));
				Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1191", aSessionID);
				return session;
			}});
		return session;
	}

	/**
	 * Returns the value of the anonymous ID cookie for the given domain, if
	 * present. Returns null if no such cookie could be found.
	 * 
	 * @param domain the domain to get a specific cookie.
	 * @return Returns the value of the anonymous ID cookie for the given
	 *         domain, if present, or null if no such cookie could be found.
	 */
	public String getAnonymousIDFromCookie(Domain domain)
	{
		Cookie cookie = findAnonymousIDCookie(domain);

		if (cookie == null)
		{
			return null;
		}
		else
		{
			return cookie.getValue();
		}
	}

	/**
	 * Returns the anonymous ID cookie for the given domain, if present.
	 * Returns null if no such cookie could be found.
	 * 
	 * @param domain The domain to get a specific cookie.
	 * 
	 * @return the anonymous ID cookie for the given domain, if present,
	 *         or null if no such cookie could be found.
	 */
	private Cookie findAnonymousIDCookie(Domain domain)
	{
		if (domain == null)
		{
			return null;
		}

		ServletRequest request = Request.getCurrent().getServletRequest();

		if (request != null)
		{
			String siteCookieName = getAnonymousIDCookieName(domain);

			Cookie[] cookies = request.getCookies();

			if (cookies != null)
			{
				for (int i = 0; i < cookies.length; i++)
				{
					if (siteCookieName.equals(cookies[i].getName()))
					{
						return cookies[i];
					}
				}
			}
		}

		return null;
	}

	/**
	 * Sets the anonymous ID cookie. Updates an existing cookie or creates a
	 * new one. An anonymous ID cookie is only set if the current session is a
	 * storefront or temporary session.
	 * 
	 * @param createNew if true, forces creation of a new cookie. Normally,
	 *            the method will keep the old cookie, if there is one. If set
	 *            to true, a new cookie will be generated.
	 */
	public void setAnonymousIDCookie(boolean createNew)
	{
		setAnonymousIDCookieInternal(createNew, Request.getCurrent().getSession());
	}

	/**
	 * Internal method for setting the anonymous ID cookie.
	 * 
	 * @param createNew see setAnonymousIDCookie
	 * @param session the session to use.
	 */
	@SuppressWarnings("deprecation")
	private void setAnonymousIDCookieInternal(boolean createNew, Session session)
	{
		ServletResponse response = Request.getCurrent().getServletResponse();

		// Only storefront and temporary sessions carry an anonymous cookie; the cast below relies
		// on this check.
		if (!(session instanceof StorefrontSession) && !(session instanceof TemporarySession))
		{
			return;
		}

		SessionImpl sessionImpl = (SessionImpl) session;
		Domain domain = sessionImpl.getDomain();

		if ((domain != null) && (response != null))
		{
			try
			{
				Cookie cookie = null;

				// don't look for an existing cookie, if we should create a new one.
				if (!createNew)
				{
					cookie = findAnonymousIDCookie(domain);
				}

				// An existing cookie is sent back unchanged in value but with a fresh max age,
				// path and domain. A new one takes the anonymous customer's UUID, or a fresh UUID
				// when there is none.
				if (cookie == null)
				{
					String siteCookieName = getAnonymousIDCookieName(domain);
					String siteCookieValue = null;
					Customer customer = session.getCustomer();

					if ((customer != null) && customer.isAnonymous())
					{
						// There is no anonymous cookie for this site in the
						// request. Use the customer ID of the current session.
						siteCookieValue = customer.getUUID();
					}

					if (siteCookieValue == null)
					{
						siteCookieValue = UUIDMgr.getInstance().createUUIDString();
					}

					cookie = new Cookie(siteCookieName, siteCookieValue);
					cookie.setComment("Dralelor anonymous cookie for site " + domain.getDisplayName());
				}

				final int maxAgeInSeconds = 15552000; // 180 days
				cookie.setMaxAge(maxAgeInSeconds);

				cookie.setPath("/");
				CookieDomain.applyCookieDomain(cookie);
				response.addCookie(cookie);
				Logger.logDebug("core", this, "Anonymous cookie set for session '" + sessionImpl.getSessionID() + "' at domain '" + sessionImpl.getDomain().getDisplayName() +"'");
			}
			catch (SystemException rex)
			{
				Logger.logDebug("core", this, rex);
			}
		}
	}

	/**
	 * Returns the cookie name for this domain.
	 * 
	 * @param domain the domain to get the name of the anonymous cookie for.
	 * @return the cookie name for this domain.
	 */
	@SuppressWarnings("deprecation")
	private String getAnonymousIDCookieName(Domain domain)
	{
		// The name depends only on the domain name, so every session of a domain reads and writes
		// the same cookie.
		String domainNameMD5 = MD5.hash(domain.getDomainName());
		StringBuilder cookieName = new StringBuilder("dwanonymous_").append(domainNameMD5);
		return cookieName.toString();
	}

	/**
	 * Creates or obtains a job session object. Session IDs shorter than 36
	 * characters are padded with their own leading characters.
	 * 
	 * @param aSessionID the session id to use.
	 * @param aDomainID the domain id to use.
	 * @return a job session object or null on a SystemException.
	 */
	public JobSession getJobSession(String aSessionID, final String aDomainID)
	{
		try
		{
			int sessionIDLength = aSessionID.length();

			// IDs shorter than 36 chars are padded by repeating their own characters from the
			// start. For example, "abc" gains 33 characters and becomes "abcabc…" of length 36.
			if (36 > sessionIDLength)
			{
				StringBuilder buffer = new StringBuilder(36);
				int newChars = 36 - sessionIDLength;

				buffer.append(aSessionID);

				for (int i = 0; i < newChars; i++)
				{
					buffer.append(aSessionID.charAt(i % sessionIDLength));
				}
				aSessionID = buffer.toString();
			}
			final String sId = aSessionID;

			return (JobSession) sessionTable.createIfNotExist(sId, aDomainID, new BaseSessionFactory()
			{
				@Override
				Session doCreate()
				{
					JobSession session = (JobSession) sessionTable.getSession(sId, aDomainID);

					if (null != session)
					{
						return session;
					}
					session = new JobSession(sId, aDomainID, new User());
					Logger.logDebug("core", this, "Job Session " + sId + " created." );
					return session;
				}
			});
		}
		catch (SystemException ex)
		{
			return null;
		}
	}

	/**
	 * Called to terminate/remove a session.
	 * 
	 * @param aSession session instance to remove.
	 */
	public void removeSession(Session aSession)
	{
		// The session leaves the table before its state is stored. The authentication states are
		// zeroed first so the stored state shows it logged out.
		sessionTable.removeSession(aSession);

		aSession.setUserAuthenticationState(0);
		aSession.setCustomerAuthenticationState(0);

		// Storing and observer notification happen only for a session not yet marked terminated.
		if (!aSession.sessionTerminated())
		{
			storeSessionState(aSession, true);

			for (int i = 0; i < observers.size(); i++)
			{
				SessionObserver observer = observers.get(i);
				observer.sessionTerminated(aSession);
			}
		}
	}

	/**
	 * Session cookie usage is here forced enabled
	 * 
	 * @return true
	 */
	@Deprecated
	public boolean isSessionCookieEnabled()
	{
		return true;
	}

	/**
	 * @return true if session state persistence is enabled.
	 */
	public boolean isSessionPersistenceEnabled()
	{
		return sessionPersistenceEnabled;
	}

	/**
	 * @return an estimate of the number of currently active sessions.
	 */
	public int getSessionCount()
	{
		return sessionTable.getSize();
	}

	@Override
	public int getTotalSessionCount()
	{
		return totalSessionCount.get();
	}

	/**
	 * @return true if restored sessions should be validated to match the
	 *         current request, false otherwise.
	 */
	public boolean isCheckRestoredSessionsEnabled()
	{
		return checkRestoredSessions;
	}

	/**
	 * Returns a session iterator.
	 * 
	 * @return iterator instance of the StorefrontSession class.
	 */
	public Iterator<Session> createStorefrontSessionIterator()
	{
		return sessionTable.getSessions(StorefrontSession.class).iterator();
	}

	/**
	 * Returns a session iterator
	 * 
	 * @return iterator instance of the BackofficeSession class.
	 */
	public Iterator<Session> createBackofficeSessionIterator()
	{
		return sessionTable.getSessions(BackofficeSession.class).iterator();
	}

	/**
	 * Returns a session iterator.
	 * 
	 * @return iterator instance of the JobSession class.
	 */
	public Iterator<Session> createJobSessionIterator()
	{
		return sessionTable.getSessions(JobSession.class).iterator();
	}


	/**
	 * Registers session observer instance to be notified of session termination.
	 * 
	 * @param aSessionObserver a session observer instance to register.
	 */
	public void registerObserver(SessionObserver aSessionObserver)
	{
		// Null and already registered observers are ignored.
		if ((aSessionObserver != null) && !observers.contains(aSessionObserver))
		{
			observers.add(aSessionObserver);
		}
	}

	/**
	 * RequestObserver interface implementation, not used.
	 * 
	 * @param aResponse request instance.
	 */
	public void sendRequestResponse(Request aResponse)
	{
	}

	/**
	 * RequestObserver interface implementation, maintains and persists the session
	 * that is associate with the given request.
	 * 
	 * @param request request instance.
	 */
	public void requestTerminated(Request request)
	{
		// Only storefront and backoffice sessions stay in the table past the request.
		SessionImpl session = (SessionImpl) request.getSession();

		// Temporary and job sessions are removed at the end of the request.
		if ((session instanceof TemporarySession) || (session instanceof JobSession))
		{
			removeSession(session);
		}
		else
		{
			// The access time is updated before storing, so the table's expiry handling sees this
			// request even if storing fails.
			long now = System.currentTimeMillis();
			sessionTable.setLastAccessedTime(session, now);
			storeSessionState(request, now);
		}
	}

	/**
	 * Check if there are sessions which should be discarded from now.
	 */
	void maintainSessionTable()
	{
		sessionTable.cleanup(maxSessionTableSize);
	}

	/**
	 * Restore state of the given session from the session storage layer.
	 *
	 * @param aSession
	 *            the session instance to restore.
	 * @return true if restored succeeded.
	 */
	public boolean restoreSessionState(Session aSession)
	{
		if (!sessionPersistenceEnabled)
		{
			return false;
		}

		return ((SessionImpl) aSession).restore(storage);
	}

	/**
	 * Store the state of the given session into the session storage.
	 * 
	 * @param aSession the session instance to store data.
	 * @param terminated whether the session is being terminated.
	 */
	public void storeSessionState(Session aSession, boolean terminated)
	{
		if (!sessionPersistenceEnabled)
		{
			return;
		}

		((SessionImpl) aSession).store(storage, terminated);
	}
	

	/**
	 * Removes the state of the given session from the session storage.
	 *
	 * @param aSession the session to use.
	 */
	public void removeSessionState(Session aSession)
	{
		if (!sessionPersistenceEnabled)
		{
			return;
		}

		((SessionImpl) aSession).remove(storage);
	}
	/**
	 * Store the session state of the given request.
	 * 
	 * @param aRequest request instance.
	 * @param now current time in milliseconds since 1970.
	 */
	public void storeSessionState(Request aRequest, long now)
	{
		if (!sessionPersistenceEnabled)
		{
			return;
		}
		// A changed session is fully stored. Otherwise only the expiry is refreshed, and only once
		// less than one timeout remains and the request ID ends with "-0-00". With a 1,800,000 ms
		// timeout and 1,000,000 ms left, the expiry is refreshed.
		SessionImpl session = (SessionImpl) aRequest.getSession();

		// if session was changed...
		if (session.getDataChanged())
		{
			// persist the session
			session.store(storage, false);
		}
		// If the stored expiration is closer than one session timeout
		// and the request ID ends with "-0-00".
		else if((session.getDBExpires() - now) < getSessionTimeout(session.getDomain())
			&& (aRequest.getRequestID().endsWith("-0-00")))
		{
			// only reset the timeout
			session.updateSessionExpiration(storage);
		}
	}

	/**
	 * Removes the session state of the given request.
	 * @param aRequest the request to remove.
	 */ 
	public void removeSessionState(Request aRequest)
	{
		if (!sessionPersistenceEnabled)
		{
			return;
		}
		// remove session state from the storage
		((SessionImpl) aRequest.getSession()).remove(storage);
	}

	/*****
	 * This method removes all transient information stored in the session
	 * dictionaries of ALL sessions. WARNING!! This should only be used 
	 * when the physical settings of the instance have changed.
	 ****/
	public void flushAllSessionDictionaries()
	{
		int count = 0;
		// The synchronization flag makes the next request store the cleared state.
		for(Session go : sessionTable.getSessions(null))
		{
			go.clearAll();
			count++;
			// force to store the session data for the next request(so the following requests will re-generate the removed
			// data e.g. OC map etc.)
			go.setSynchronizationFlag(true);
		}
		Logger.logDebug("core", this, "Flushed " + count + " sessions." );
	}

	/**
	 * Obtains the current session instance from the current request.
	 * 
	 * @return session instance or null.
	 */
	public Session getCurrentSession()
	{
		Request req = Request.getCurrent();
		return req != null ? req.getSession() : null;
	}

	/**
	 * Returns the effective context for the current request.
	 */
	public EffectiveContext getCurrentEffectiveContext()
	{
		Session session = getCurrentSession();
		// The overridable context is built only on non-production instances, for a request with a
		// session on a storefront site. Every other case shares one static context.
		if (session != null &&
			!productionInstance &&
			DomainProvider.getInstance().isStorefrontSite())
		{
			return new OverridableEffectiveContextImpl(session);
		}
		return ACTUAL_EFFECTIVE_CONTEXT;
	}

	@Override
	public String setNewSessionIDCookie(HttpServletRequest request, HttpServletResponse response, final String currentSID)
	{
		if (response == null)
		{
			return null;
		}
		final String sessionCookieName = getSessionCookieName(request);
		final String newSID;
		// "dwsid" is used only when the request has an X-WA-VERSION header, and only that cookie
		// is HttpOnly. Max age -1 makes both browser-session cookies.
		if ("dwsid".equalsIgnoreCase(sessionCookieName))
		{
			newSID = calculateNewSID(currentSID);

			//set dwsid http only 
			Cookie sidCookie = new Cookie(sessionCookieName, newSID);
			sidCookie.setPath("/");
			sidCookie.setMaxAge(-1);
			sidCookie.setVersion(0);
			sidCookie.setSecure(false);
			CookieDomain.applyCookieDomain(sidCookie);
			setHttpOnlyCookie(response, sidCookie);
		}
		else
		{
			 newSID = calculateNewLegacySID(currentSID);

			//set new sid cookie
			Cookie sidCookie = new Cookie(sessionCookieName, newSID);
			sidCookie.setPath("/");
			sidCookie.setMaxAge(-1);
			sidCookie.setVersion(0);
			sidCookie.setSecure(false);
			CookieDomain.applyCookieDomain(sidCookie);
			response.addCookie(sidCookie);
		}
		return newSID;
	}

	@Override
	public void removeSessionIDCookie()
	{
		ServletResponse response = Request.getCurrent().getServletResponse();
		if (response == null)
		{
			return;
		}
		//setting http only
		Cookie sidCookie = new Cookie("dwsid", "");
		sidCookie.setPath("/");
		// Max age 0 tells the browser to delete the cookie; path "/" matches the one used when it
		// was set.
		sidCookie.setMaxAge(0);
		sidCookie.setVersion(0);
		sidCookie.setSecure(false);
		setHttpOnlyCookie((HttpServletResponse)response, sidCookie);
	}

	public void setHttpOnlyCookie(HttpServletResponse response, Cookie cookie){
	    cookie.setHttpOnly(true);
	    response.addCookie(cookie);
	}
	@Override
	public void setDBRemovalTime(String sessionID, String siteID, long time)
	{
		try
		{
			storage.setDBRemovalTime(getUniqueSessionID(sessionID),
				siteID,
				time);
		}
		catch (StorageException stx)
		{
			Logger.log(LogScope.ERROR, "core", this,"core.Exception", stx);
		}
	}

	@Override
	public boolean copySessionState(Session newSession, String oldSessionID, String siteID)
	{
		Session oldSession = findSession(oldSessionID, siteID);
		try
		{
			// The old session is removed from the table (and stored as terminated) before its
			// stored state is copied. False is returned only when the storage throws.
			if (oldSession != null)
			{
				removeSession(oldSession);
			}

			storage.copySessionState((SessionImpl) newSession,
				getUniqueSessionID(oldSessionID),
				siteID);

			return true;
		}
		catch (StorageException stx)
		{
			Logger.log(LogScope.ERROR, "core", this,"core.Exception", stx);
		}
		return false;
	}

	/**
	 * Callers must pass at least 24 characters or substring throws. Up to 36 chars keeps the first
	 * 24 and longer keeps 36: a 28-char ID gives "SF" plus 24 chars, 26 in all.
	 */
	public static String getUniqueSessionID(String sessionID)
	{
		int uniqueLength = ((sessionID.length() <= 36)
			? 24
			: 36);

		sessionID = sessionID.substring(0, uniqueLength);

		return "SF" + sessionID;
	}

	/**
	 * Calculate the new sid cookie value
	 * 
	 * @param currentSID current sid value
	 * 
	 * @return new calculated sid value
	 */
	protected String calculateNewSID(String currentSID)
	{
		//decode the current sid
		byte[] oldSID = SecureCookieEncoder.decode(currentSID.getBytes());

		//create new target array.
		byte[] newSID = new byte[Math.max(oldSID.length, 64)];

		// An old SID shorter than 64 bytes is dropped, and the new one is built in a zeroed
		// 64-byte array. A longer one keeps its bytes from index 64 on, and those bytes join the
		// XOR mixing below.
		if (oldSID.length >= 64)
		{
			//unxor the source
			oldSID = xorBytes(oldSID);

			//copy the current content from current sid, it is needed to initialize the memory
			System.arraycopy(oldSID, 0, newSID, 0, oldSID.length);
		}

		//start to compose a new sid
		//random bit sequence
		byte[] random = getRandomNumber(16);
		// New SID layout (64 bytes before the XOR): 0-15 random, 16-19 timestamp, 20-35 random,
		// 40-53 random, 54-63 hash. Bytes 36-39 are never written here, so they keep the old SID's
		// bytes when it was copied in above, or stay zero.
		System.arraycopy(random, 0, newSID, 0, 16);

		//create 4 bytes timestamp
		int time = (int)(System.currentTimeMillis()/1000);
		// Seconds since the epoch, narrowed to int and written big-endian (the ByteBuffer
		// default), so the most significant byte sits at index 16.
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.putInt(time);
		byte[] curentTime = byteBuffer.array();

		System.arraycopy(curentTime, 0, newSID, 16, 4);

		//random bit sequence
		random = getRandomNumber(16);
		System.arraycopy(random, 0, newSID, 20, 16);

		//random bit sequence
		random = getRandomNumber(14);
		System.arraycopy(random, 0, newSID, 40, 14);

		//create a MD5 hash for the new sid, 54 represents the begin of md5(notice 0-53)
		MD5 md5 = new MD5();
		// The hash covers bytes 0-53 plus the cluster ID, so a SID computed on another cluster ID
		// gets a different check value. Only the first 10 of the 16 digest bytes are kept, at
		// 54-63.
		md5.init();
		md5.update(newSID,0,54);

		//use the clustered id as the source
		String clusterID = ServerEnvironment.getInstance().getClusterID();
		md5.update(clusterID.getBytes());
		byte[] digest = md5.digest();

		//copy the first 10 bytes to the target new sid
		System.arraycopy(digest, 0, newSID, 54, 10);

		//use the xor operation
		newSID = xorBytes(newSID);

		//encode the new sid
		return SecureCookieEncoder.encode(newSID);
	}

	/**
	 * Legacy layout (14 bytes minimum): 0-5 hash, 6-7 random, 8-9 random, 10-13 timestamp. Longer
	 * decoded values keep their extra bytes, and the hash is computed over the array from offset 6
	 * on plus the cluster ID.
	 */
	private String calculateNewLegacySID(String currentSID)
	{
		//decode the current sid
		byte[] oldSID = SecureCookieEncoder.decode(currentSID.getBytes());

		//unxor the source
		oldSID = xorLegacyBytes(oldSID);

		//create new target array.
		byte[] newSID = new byte[Math.max(oldSID.length, 14)];

		//copy the current content from current sid, it is needed to initialize the memory
		System.arraycopy(oldSID, 0, newSID, 0, oldSID.length);

		//copy two pid bytes
		byte[] pid = getRandomNumber(2);
		System.arraycopy(pid, 0, newSID, 6, 2);

		//copy two counter bytes
		byte[] counter = getRandomNumber(2);
		System.arraycopy(counter, 0, newSID, 8, 2);

		//create 4 bytes timestamp
		int time = (int)(System.currentTimeMillis()/1000);
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.putInt(time);
		byte[] curentTime = byteBuffer.array();

		//copy timestamp
		System.arraycopy(curentTime, 0, newSID, 10, 4);

		//create a MD5 hash for the new sid
		MD5 md5 = new MD5();
		md5.init();
		md5.update(newSID,6,newSID.length);

		//use the clustered id as the source
		String clusterID = ServerEnvironment.getInstance().getClusterID();
		md5.update(clusterID.getBytes());
		byte[] digest = md5.digest();

		//copy the first 6 bytes to the target new sid
		System.arraycopy(digest, 0, newSID, 0, 6);

		//use the xor operation
		newSID = xorLegacyBytes(newSID);

		//encode the new sid
		return SecureCookieEncoder.encode(newSID);
	}

	/**
	 * XOR the first 54 bytes of the source with the bytes from index 54 on.
	 *
	 * @param source source
	 * @return result
	 */
	private byte[] xorBytes(byte[] source)
	{
		// Each of the first 54 bytes is XORed with a byte taken cyclically from index 54 to the
		// end, and bytes from 54 on are never changed. So applying it twice restores the input,
		// which is how the old SID is undone above. With 64 bytes, j runs 54..63: byte 0 pairs
		// with 54, byte 9 with 63, byte 10 with 54 again.
		for (int i = 0, j = 54;i < 54;i++)
		{
			source[i] = (byte)(source[i] ^ source[j]);
			j++;
			if (source.length == j)
			{
				j = 54;
			}
		}
		return source;
	}

	private byte[] xorLegacyBytes(byte[] source)
	{
		// Bytes from index 6 on are XORed with bytes 0-5, taken cyclically, and bytes 0-5 never
		// change, so applying it twice restores the input. For example, byte 6 pairs with byte 0,
		// byte 11 with byte 5, and byte 12 with byte 0 again.
		for (int i = 6, j = 0;i < source.length;i++)
		{
			source[i] = (byte)(source[i] ^ source[j]);
			if(6 == ++j)
			{
				j = 0;
			}
		}
		return source;
	}

	/**
	 * Gets the random byte array.
	 * @param length the length.
	 * @return byte array.
	 */
	private byte[] getRandomNumber(int length)
	{
		SecureRandom random = null;
		try
		{
			// A new generator is created on every call.
			random = SecureRandom.getInstance("SHA1PRNG");
		}
		catch (NoSuchAlgorithmException nsaex)
		{
			return null;
		}
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Sets legacy sid cookie - the value is computed from the passed sid value
	 * using {@link #calculateVisitID(String)} method.
	 * <p/>
	 * The legacy sid cookie is only set if the session cookie name is not
	 * <code>sid</code> and the request is not an OCAPI request.
	 *
	 * @param dwsid current session ID value
	 * @param request HTTP request - used for getting current {@link Cookie}'s.
	 * @param response  HTTP response - legacy since cookie is added to response
	 *                  if necessary.
	 */
	@Override
	public void setLegacySIDCookie(String dwsid, HttpServletRequest request, HttpServletResponse response)
	{
		//for OCAPI requests no cookies are added
		boolean isOCAPIRequest = (Request.getCurrent() != null) ? Request.getCurrent().isOCAPIRequest() : false;

		//set legacy sid only when the session cookie name is not "sid"
		if("sid".equals(getSessionCookieName(request)) || isOCAPIRequest)
		{
			return;
		}
		String legacySidCookieValue = null;
		Cookie cookie = findCookie("sid", request);

		// Trailing '=' is stripped on both sides so padding differences alone never rewrite the
		// cookie.
		if (cookie != null)
		{
			// remove trailing '=' characters from the cookie value
			legacySidCookieValue = cutTrailingCharacters(cookie.getValue(), "=");
		}

		// get legacy sid from session storefront id
		String expectedLegacySid = cutTrailingCharacters(calculateVisitID(dwsid), "=");
		//only change the value of cookie if necessary
		if (legacySidCookieValue == null ||  !expectedLegacySid.equals(legacySidCookieValue))
		{
			//set new sid cookie
			Cookie sidCookie = new Cookie("sid", expectedLegacySid);
			sidCookie.setPath("/");
			sidCookie.setMaxAge(-1);
			sidCookie.setVersion(0);
			sidCookie.setSecure(false);
			CookieDomain.applyCookieDomain(sidCookie);
			response.addCookie(sidCookie);
		}
	}

	/**
	 * All trailing copies are removed: "ab==" becomes "ab". Each step drops a single character, so
	 * endChar is expected to be one character. Null is returned as is.
	 */
	private String cutTrailingCharacters(String str, String endChar)
	{
		if (str != null)
		{
			while (str.endsWith(endChar))
			{
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	/**
	 * Calculates legacy sid value from the given session cookie value.
	 *
	 * @param storefrontISHsessionCookieValue value of the current storefront
	 *        session cookie.
	 * @return legacy sid value
	 */
	public static String calculateVisitID(String storefrontISHsessionCookieValue)
	{
		// The result is always 26 bytes. Decoded SIDs shorter than that are zero-padded and longer
		// ones are truncated. The decoded bytes are XORed with the 16-byte MD5 digest of
		// themselves plus the cluster ID, so byte 16 reuses digest[0].
		final byte[] legacySID = new byte[26];
		byte[] sid = SecureCookieEncoder.decode(storefrontISHsessionCookieValue.getBytes());
		MD5 md5 = new MD5();
		md5.init();
		md5.update(sid);

		md5.update(ServerEnvironment.getInstance().getClusterID().getBytes());
		byte[] digest = md5.digest();

		for (int i = 0, j = 0;i < sid.length;i++, j++)
		{
			if (j == digest.length)
			{
				j = 0;
			}
			sid[i] = (byte)(sid[i] ^ digest[j]);
		}
		System.arraycopy(sid, 0, legacySID, 0, Math.min(sid.length, 26));

		return SecureCookieEncoder.encode(legacySID);
	}
	
	/**
	 * @param request the request to use.
	 * @return the Session token from the request.
	 */
	@Override
	public String getSessionCookieValue(ServletRequest request)
	{
		Cookie cookie = findCookie(getSessionCookieName(request), request);
		// The container's requested session ID is used only when there is no cookie and the ID did
		// not come from a cookie.
		if (cookie == null && !request.isRequestedSessionIdFromCookie())
		{
			return request.getRequestedSessionId();
		}

		if (cookie != null)
		{
			// Only one trailing quote is removed.
			String value = cookie.getValue();
			//is it possible this is a quoted string? 
			if (value.endsWith("\""))
			{
				value = value.substring(0, value.length() - 1);
			} 
			return value;
		}
		return null;
	}
	/**
	 * Reads the cookies of the http request to find the cookie with the
	 * name provided as parameter.
	 *
	 * @param cookieName cookie name
	 * @param request the request to use.
	 * @return the cookie with the given name.
	 */
	private Cookie findCookie(String cookieName, HttpServletRequest request)
	{
		Cookie foundCookie = null;
		if (request != null)
		{
			Cookie[] cookies = request.getCookies();
			if (cookies != null)
			{
				for (int i = 0; i < cookies.length; i++)
				{
					if (cookieName.equals(cookies[i].getName()))
					{
						foundCookie = cookies[i];
						break;
					}
				}
			}
		}
		return foundCookie;
	}

	/**
	 * @param request the request to use.
	 * @return a session cookie name. "dwsid" if the request has an X-WA-VERSION
	 * header, "sid" otherwise.
	 */
	public static String getSessionCookieName(HttpServletRequest request)
	{
		// An empty header counts as absent and selects "sid".
		String waVersion = request.getHeader("X-WA-VERSION");
		if (!StringUtils.isEmpty(waVersion))
		{
			return "dwsid";
		}
		else
		{
			return "sid";
		}
	}

	/*****
	 * Hook called on system startup.
	 ****/
	public void onStartupHook()
	{
		// Both tasks share one thread, so persistence and table cleanup never overlap.
		service = ActivityExecutors.newSingleThreadScheduledExecutor("Session");
		if(sessionPersistenceEnabled)
		{
			// The first persistence run is after 10 s, then every persistenceInterval seconds (10
			// by default).
			service.scheduleAtFixedRate(new SessionPersistenceRunnable(this), 10, persistenceInterval, TimeUnit.SECONDS);
		}
		service.scheduleAtFixedRate(new ORMRunnable(){
				public void ormRun()
				{
					try
					{
						// The exception is caught because a periodic task that throws gets no
						// further runs.
						sessionTable.cleanup(maxSessionTableSize);
					}
					catch (Exception e)
					{
						log.error("sessionTable.cleanup failed", e);
					}
				}}, sessionTableCleanupIntervalSec, sessionTableCleanupIntervalSec, TimeUnit.SECONDS);
	}
	
	public void test_setInstanceType(InstanceType instanceType) {
		productionInstance = instanceType == InstanceType.PRODUCTION;
	}

	@Override
	public void onShutdown()
	{
		if (service != null)
		{
			// Running tasks are interrupted; the wait is capped at 30 s, and an interrupt during
			// the wait ends it silently.
			service.shutdownNow();
			try
			{
				service.awaitTermination(30, TimeUnit.SECONDS);
			}
			//if the wait was interrupted, -> do nothing
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * Every session made through a table factory is counted here. The count only grows.
	 */
	private abstract class BaseSessionFactory implements SessionFactory
	{
		@Override
		public final Session create()
		{
			Session s = doCreate();
			totalSessionCount.incrementAndGet();
			String sessionType = s.getClass().getSimpleName();
			// One meter per session class, for example
			// "sessions.total-sessions.StorefrontSession".
			MetricRegistryHolder.getRegistry().meter(MetricRegistry.name(TOTAL_SESSIONS_METRIC, sessionType)).mark();
			return s;
		}

		abstract Session doCreate();
	}

	@Override
	public String getSessionCurrencyCode() throws SystemException
	{
		Session session = getCurrentSession();
		if (session == null)
		{
			throw new SystemException("Unable to get session currency code without session information.");
		}
		return session.getCurrency().getMnemonic();
	}
}
