package com.dralelor.beehive.core.internal.storage;

import com.dralelor.beehive.core.capi.abtest.ABTestParticipationMgr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.currency.CurrencyMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.ServletRequest;
import com.dralelor.beehive.core.capi.request.ServletResponse;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.request.LocalPOHandle;
import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.dralelor.beehive.foundation.quantity.Money;
import com.dralelor.beehive.foundation.quantity.Quantity;
import com.dralelor.component.foundation.capi.paging.PageLocator;
import com.dralelor.component.foundation.capi.paging.PageLocatorHistory;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.CustomerMgr;
import com.dralelor.kernel.quota.Quota;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract class for session storage implementations. Implementations must extend this abstract class.
 */
public abstract class SessionStorage {

	private final boolean restoreExpiredSessionsEnabled;
	private final CurrencyMgr currencyMgr = (CurrencyMgr) NamingMgr.getInstance().lookupManager("CurrencyMgr");

	// allowed data classes for serialization in dictionaries
	private static final Class<?>[] allowedClasses = { Double.class, Integer.class, Boolean.class, String.class, Date.class,
	        Money.class, Quantity.class, BigDecimal.class, Collection.class, Map.class, Calendar.class, PageLocator.class, PageLocatorHistory.class };

	// quota for the maximum size of a stored session dictionary
	private final Quota maxSessionSizeQuota = Quota.get("api.session.maxSize");

	/**
	 * Backward compatibility. Returns true if the property 'dralelor.session.RestoreExpiredSessions' is set to 'true' in the server environment.
	 * Otherwise returns false.
	 */
	protected static boolean restoreExpiredSessions() {
		return Boolean
		        .valueOf(ServerEnvironment.getInstance().getProperty("dralelor.session.RestoreExpiredSessions", "false"));
	}

	/**
	 * Protected constructor.
	 */
	protected SessionStorage(boolean restoreExpiredSessionsEnabled) {
		this.restoreExpiredSessionsEnabled = restoreExpiredSessionsEnabled;
		Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Restoring expired sessions is "
		        + (restoreExpiredSessionsEnabled ? "enabled" : "disabled"));
	}

	/**
	 * Backward compatibility protected constructor. Restoring of expired session is disabled by default.
	 */
	protected SessionStorage() {
		this(restoreExpiredSessions());
	}

	/**
	 * Restore the state of a certain session from storage. Return true, if the session could be
	 * restored, otherwise <br>
	 * return false.
	 */
	public final boolean restoreState(final SessionImpl session) throws StorageException {
		if (session == null) {
			throw new StorageException("SessionImpl argument is null.");
		}
		// Holding the session monitor while loading and restoring keeps a concurrent storeState on
		// the same session from interleaving with the restore.
		synchronized (session) {
			return restore(findSessionInfo(session.getUniqueSessionID(), session.getDomainID()), session);
		}
	}

	/**
	 * Find the session info for the specific session. Return the found session info's object or null if session was not found.
	 * 
	 * @param aSessionID
	 *            the session id
	 * @param siteID
	 *            the site id
	 * @return session info object with session info attributes
	 * @throws StorageException
	 *             when session info load fails
	 */
	public abstract SessionInfo findSessionInfo(String aSessionID, String siteID) throws StorageException;

	/*
	 * Creates {@link SessionInfo} object.
	 */
	protected abstract SessionInfo createSessionInfo(String aSessionID, String siteID) throws StorageException;

	/**
	 * Store the state of the session in database.
	 *
	 * @param session
	 *            the session
	 * @param terminated
	 *            termination flag indicator
	 * @throws StorageException
	 *             exception which may happen during store operation
	 */
	protected abstract void doStore(SessionImpl session, boolean terminated) throws StorageException;

	/**
	 * Remove the state of the session from database.
	 */
	public abstract void removeState(SessionImpl session) throws StorageException;

	/**
	 * Update the persistent information of a session.
	 */
	public abstract void updateSessionExpiration(SessionImpl session) throws StorageException;

	/**
	 * Set the time that indicates when this session should be removed as being an old session.
	 */
	public abstract void setDBRemovalTime(String aSessionID, String siteID, long removalTime) throws StorageException;

	/**
	 * Copies session state from old session to new session. Marks the old session for removal if the old session was found.
	 * 
	 * @param newSession
	 *            the new session
	 * @param oldUniqueSessionID
	 *            the old unique session id
	 * @param siteID
	 *            the site id
	 * @throws StorageException
	 *             exception which may happen during copy operation
	 */
	public final void copySessionState(final SessionImpl newSession, final String oldUniqueSessionID, final String siteID)
	        throws StorageException {

		if (newSession == null) {
			throw new StorageException("SessionImpl argument is null.");
		}

		// copy session data
		copy(findSessionInfo(oldUniqueSessionID, siteID), newSession);
	}

	/**
	 * Convert the specified dictionaries to a byte array.
	 */
	protected byte[] serializeDictionaries(Map<?, ?> sessionDict, Map<?, ?> customDict, Map<?, ?> customPrivacyDict,
	        Map<?, ?> privacyDict) {

		// The blob is built in a scratch stream and copied here only after all four dictionaries
		// were written, so a failure mid-way yields an empty array rather than a partial stream.
		// The result is never null, only possibly empty.
		ByteArrayOutputStream repository = new ByteArrayOutputStream(1024);
		ByteArrayOutputStream temp_repository = null;
		ObjectOutputStream sink = null;

		try {
			temp_repository = new ByteArrayOutputStream(256);
			sink = new ObjectOutputStream(temp_repository);

			// The write order (session, custom, custom privacy, privacy) is the read order in
			// deserializeDictionaries; changing one without the other misassigns the dictionaries.
			sink.writeObject(sessionDict);
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryStored", "session dictionary", sessionDict);

			sink.writeObject(customDict);
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryStored", "custom dictionary", customDict);

			sink.writeObject(customPrivacyDict); // persist CP
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryStored", "custom privacy dictionary",
			        customPrivacyDict);

			sink.writeObject(privacyDict); // persist GDPR
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryStored", "privacy dictionary", privacyDict);
			
			sink.flush();

			byte[] temp_buffer = temp_repository.toByteArray();
			repository.write(temp_buffer, 0, temp_buffer.length);
		} catch (Exception e) {
			// Serialization errors are logged and swallowed; callers then receive whatever was
			// copied so far, which is an empty array.
			Logger.log(LogScope.ERROR, "core", this, "core.Exception", e);
		}

		return repository.toByteArray();
	}

	/**
	 * Remove non-serializable objects from a Map. Must only be applied to a Map which has String keys, because that's a
	 * protocol of a Beehive dictionary.
	 */
	protected Map<?, ?> getSerializableObjects(Map<?, ?> map) {

		String key = null;
		Object obj = null;

		// create a clone of the original map
		HashMap<Object, Object> clonedMap = new HashMap<Object, Object>();

		// synchronize the copy operation, to make the iterator thread safe.
		synchronized (map) {
			// The copy is taken under the map's own monitor so iteration below runs on a private
			// snapshot; the caller's map is never modified.
			clonedMap.putAll(map);
		}

		for (Iterator<?> iterator = clonedMap.keySet().iterator(); iterator.hasNext(); obj = null) {

			// Keys are cast to String, so a dictionary with a non-String key fails here with a
			// ClassCastException.
			key = (String) iterator.next();
			obj = clonedMap.get(key);

			if (obj == null) // null values are kept as they are
			{
				continue;
			}

			if (obj instanceof PersistentObjectPO) {
				// Persistent objects are replaced by a handle holding the factory name and primary
				// key; if creating the handle fails the entry is stored as null.
				obj = createLocalHandle((PersistentObjectPO) obj);
				clonedMap.put(key, obj);
				continue;
			}

			// check all allowed classes
			boolean isAllowed = false;
			// The loop stops at the first match. A Map or Collection whose contents fail a trial
			// serialization leaves the loop with isAllowed false, so the entry is dropped.
			for (int i = 0; i < allowedClasses.length && !isAllowed; i++) {
				if (allowedClasses[i].isAssignableFrom(obj.getClass())) {

					// special checks for lists and maps
					if ((obj instanceof Map || obj instanceof Collection) && !isSerializable(obj)) {
						Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Skipping object " + key + "("
						        + obj.getClass().getName() + "): not serializable.");
						break;
					}

					// most objects like Date, String, Ints
					isAllowed = true;
				}
			}

			// if not allowed, skip it, otherwise persist it.
			if (!isAllowed) {
				// Types outside allowedClasses are removed from the snapshot only, never from the
				// session.
				iterator.remove();
			}
		}
		return clonedMap;
	}

	private LocalPOHandle createLocalHandle(PersistentObjectPO obj) {
		LocalPOHandle handle = null;
		try {
			handle = new LocalPOHandle(obj.getFactoryName(), obj.getPrimaryKey());
		} catch (SystemException ex) {
			Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-1187", ex);
		}
		return handle;
	}

	/**
	 * Is the object serializable.
	 */
	private boolean isSerializable(Object obj) {
		ByteArrayOutputStream temp_repository = null;
		ObjectOutputStream sink = null;
		try {
			temp_repository = new ByteArrayOutputStream(256);
			sink = new ObjectOutputStream(temp_repository);
			sink.writeObject(obj);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Restores the dictionaries from a byte array. Returns a List with the dictionary objects as entries. 0: the session
	 * dictionary, 1: the custom dictionary, 2: the custom privacy dictionary, 3: the GDPR privacy dictionary.
	 * Entries that could not be read are null.
	 */
	protected ArrayList<Map<String, Object>> deserializeDictionaries(byte[] bytes) {
		Map<String, Object> sessionDict = null;
		Map<String, Object> customDict = null;
		Map<String, Object> customPrivacyDict = null;
		Map<String, Object> privacyDict = null; // GDPR

		ObjectInputStream in = null;
		ByteArrayInputStream bin = null;
		try {
			bin = new ByteArrayInputStream(bytes);
			in = new ObjectInputStream(bin);

			// Each read depends on the previous one succeeding; the first failure leaves that
			// dictionary and every later one null.
			Object obj = in.readObject();
			sessionDict = restorePersistenObjects((Map) obj);
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryRetrieved", "session dictionary",
			        sessionDict);

			obj = in.readObject();
			customDict = restorePersistenObjects((Map) obj);
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryRetrieved", "custom dictionary",
			        customDict);

			obj = in.readObject();
			customPrivacyDict = restorePersistenObjects((Map) obj);
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryRetrieved", "custom privacy dictionary",
			        customPrivacyDict);

			obj = in.readObject();
			privacyDict = restorePersistenObjects((Map) obj);
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryRetrieved", "privacy dictionary",
			        privacyDict);
		} catch (Exception e) {
			Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_DictEntryRetrievedException", e);
		}

		ArrayList<Map<String, Object>> dictList = new ArrayList<Map<String, Object>>();
		dictList.add(sessionDict);
		dictList.add(customDict);
		dictList.add(customPrivacyDict);
		dictList.add(privacyDict);
		return dictList;
	}

	/**
	 * Iterates over all keys and restores potential POs in the map values.
	 */
	private Map<String, Object> restorePersistenObjects(Map<String, Object> map) {
		// Replacing values for existing keys does not change the key set, so put during this
		// iteration is allowed.
		for (String key : map.keySet()) {
			Object obj = map.get(key);
			if (obj instanceof LocalPOHandle) {
				Object poObj;
				try {
					poObj = ((LocalPOHandle) obj).getPOObject();
				} catch (SystemException rex) {
					// keep the handle if the PO lookup fails
					continue;
				}

				if (poObj == null) {
					Logger.log(LogScope.DEBUG, "core", this, "ISH-CORE-2724",
					        ((Object) ((LocalPOHandle) obj).getPrimaryKey()).toString());
				}

				// A handle whose object resolves to null is stored as null; a handle whose lookup
				// throws stays in the map unchanged.
				map.put(key, poObj);
			}
		}
		return map;
	}

	/**
	 * Copy session data from a found session to a given newly created session.
	 *
	 * @param from
	 *            the found session info
	 * @param to
	 *            a newly created session object
	 * @throws StorageException
	 *             if an error occurs during the copy action
	 */
	protected void copy(SessionInfo from, SessionImpl to) throws StorageException {
		if (null == from) {
			throw new StorageException("Old session can't be found");
		}

		byte[] blob = null;
		if (from.getDictionary() != null) {
			blob = from.getDictionary();
		}

		// restore the dictionary entries
		ArrayList<Map<String, Object>> dictList = deserializeDictionaries(blob);
		// putAll throws on a null argument, so dictionaries that could not be read are skipped
		// and nothing is copied for them.
		if (dictList.get(0) != null) to.getDictionary().putAll(dictList.get(0));
		if (dictList.get(1) != null) to.getCustom().putAll(dictList.get(1));
		if (dictList.get(2) != null) to.getCustomPrivacy().putAll(dictList.get(2));
		if (dictList.get(3) != null) to.getPrivacy().putAll(dictList.get(3));

		Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_CopySessionState", from.getSessionID(), to.getSessionID());

		// mark the old session for removal, with a removal time one minute in the past
		setDBRemovalTime(from.getSessionID(), from.getDomainID(), System.currentTimeMillis() - 60000L);

		to.setDictChanged(true);
		to.setDictChanged(true);

		restoreCurrency(from, to);
	}

	private void restoreCurrency(SessionInfo from, SessionImpl to) {

		// The currency mnemonic saved by toSessionInfo is applied and then removed, so it never
		// stays as a visible dictionary entry; without it the site currency is used.
		String currMnemFromDict = (String) to.dictionary.get("_sessionCurrencyKey");
		if (null != currMnemFromDict) {
			to.setCurrency(currencyMgr.getCurrency(currMnemFromDict));
			to.dictionary.remove("_sessionCurrencyKey");
		} else {
			to.setCurrency(currencyMgr.getSiteCurrency(to.getDomain()));
		}

	}

	/**
	 * Restores session data from the database. An expired session is only restored if restoring of expired sessions
	 * is enabled.
	 * 
	 * @param from
	 *            the found session info
	 * @param to
	 *            a newly created session object
	 */
	protected boolean restore(SessionInfo from, SessionImpl to) {

		if (null == from) {
			// the requested session ID wasnt found in the DB
			return false;
		}

		// get the expires and removalTime
		long expires = from.getExpires();
		long removalTime = from.getRemovalTime();

		// expired session found in the DB?
		if (System.currentTimeMillis() - expires > 0L) {
			if (restoreExpiredSessionsEnabled) {
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
				        "Restoring expired session: " + to.getSessionID());
			} else {
				Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1",
				        "Expired session is not restored: " + to.getSessionID());
				return false;
			}
		}

		// without a stored customer ID an anonymous customer is created
		CustomerMgr mgr = (CustomerMgr) NamingMgr.getInstance().lookupManager("CustomerMgr");
		Customer customer = null;
		if (LegacyUtils.safeGet(from.getCustomerID()) != null) {
			customer = mgr.getCustomerByUUID(LegacyUtils.safeGet(from.getCustomerID()));

			if (customer == null) {
				// customer not found, create an anonymous one with the stored ID
				customer = mgr.createAnonymousCustomer(LegacyUtils.safeGet(from.getCustomerID()));
			}
		} else {
			customer = mgr.createAnonymousCustomer();
		}

		to.setCustomer(customer);

		// without a stored user ID a new user is created
		if (LegacyUtils.safeGet(from.getUserID()) != null) {
			to.setUser(new User(LegacyUtils.safeGet(from.getUserID())));
		} else {
			to.setUser(new User());
		}

		to.setUserAuthenticationState(from.getUserAuthenticationState());
		to.setCustomerAuthenticationState(from.getCustomerAuthenticationState());

		// initialize the database state of the session in memory
		to.setDBExpires(expires);
		to.setDBRemovalTime(removalTime);

		byte[] blob = null;
		if (from.getDictionary() != null) {
			blob = from.getDictionary();
		}

		// restore the dictionary entries
		ArrayList<Map<String, Object>> dictList = deserializeDictionaries(blob);
		if (dictList.get(0) != null) to.getDictionary().putAll(dictList.get(0));
		if (dictList.get(1) != null) to.getCustom().putAll(dictList.get(1));
		if (dictList.get(2) != null) to.getCustomPrivacy().putAll(dictList.get(2));
		if (dictList.get(3) != null) to.getPrivacy().putAll(dictList.get(3));
		
		restoreCurrency(from, to);

		Logger.log(LogScope.DEBUG, "core", this, "core.SessionStorage_Recovery", to.getSessionID());

		// this must be done to prevent re-storing
		to.setDataChanged(false);
		to.setDictChanged(false);

		// This needs a current Request; restoring outside a request cycle cannot notify the A/B
		// test participation manager.
		ServletRequest request = Request.getCurrent().getServletRequest();
		ServletResponse response = Request.getCurrent().getServletResponse();
		ABTestParticipationMgr participationMgr = (ABTestParticipationMgr) NamingMgr.getInstance().lookupManager("ABTestParticipationMgr");
		participationMgr.sessionRestored(to, request, response, to.getDomain());
		return true;
	}

	/**
	 * Stores session data to the database if the session data or dictionary changed.
	 * 
	 * @param aSession
	 *            the session data
	 * @param terminated
	 *            true if session is terminating
	 * @throws StorageException
	 *             if an error occurs during the store action
	 */
	public final void storeState(SessionImpl aSession, boolean terminated) throws StorageException {

		if (aSession == null) {
			throw new StorageException("SessionImpl argument is null.");
		}

		// sync the session
		synchronized (aSession) {
			// do not store data for sessions without domain
			if (null == aSession.getDomainID()) {
				return;
			}

			// store only if data changed
			if (!aSession.getDataChanged() && !aSession.getDictChanged()) {
				return;
			}

			doStore(aSession, terminated);

			// The flags are cleared only after doStore returns; if it throws, they stay set and
			// the next call tries again.
			aSession.setDataChanged(false);
			aSession.setDictChanged(false);
		}
	}

	/*
	 * Converts session data in {@link SessionImpl} object to {@link SessionInfo}
	 */
	protected final SessionInfo toSessionInfo(SessionImpl aSession, SessionInfo obj, boolean terminated) throws StorageException {
		Preconditions.checkNotNull(aSession);

		boolean updateData = aSession.getDataChanged();
		boolean updateDictionary = aSession.getDictChanged();

		// A new record has no earlier state, so every field and the dictionary are written, and
		// the termination flag is ignored so the expiry is set.
		if (null == obj) {
			obj = createSessionInfo(aSession.getUniqueSessionID(), aSession.getDomainID());
			updateData = true;
			updateDictionary = true;
			// override the termination flag for new objects
			terminated = false;
		}

		if (updateData) {
			if (aSession.getCustomer() != null) {
				obj.setCustomerID(aSession.getCustomer().getUUID());
			}
			if (aSession.getUser() != null) {
				obj.setUserID(aSession.getUser().getID());
			}
			obj.setUserAuthenticationState(aSession.getUserAuthenticationState());

			obj.setCustomerAuthenticationState(aSession.getCustomerAuthenticationState());
			obj.setBusinessManagerSession(aSession.isBusinessManagerSession());

			if (!terminated) // session is not terminated, so update the session expiry time
			{
				// The expiry adds 3000 to the max inactive interval; for example an interval of
				// 1800000 gives now + 1803000.
				aSession.setDBExpires(System.currentTimeMillis() + (aSession.getMaxInactiveInterval() + 3000)); // session expires
				obj.setExpires(aSession.getDBExpires());

				obj.setRemovalTime(aSession.getDBRemovalTime());
			}
		}

		if (updateDictionary) {

			// store the current session currency in the dictionary
			aSession.dictionary.put("_sessionCurrencyKey", aSession.getCurrency().getMnemonic());

			// convert dictionary, clean non-serializable values
			Map<?, ?> sessionDict = getSerializableObjects(aSession.dictionary);
			Map<?, ?> customDict = getSerializableObjects(aSession.getCustom());
			Map<?, ?> customPrivacyDict = getSerializableObjects(aSession.getCustomPrivacy());
			Map<?, ?> privacyDict = getSerializableObjects(aSession.getPrivacy());

			byte[] blob = serializeDictionaries(sessionDict, customDict, customPrivacyDict, privacyDict);

			if (blob == null) {
				obj.setDictionary(null);
			} else {
				/*
				 * Dictionaries smaller than 4000 bytes are always stored, larger ones only if the quota check passes.
				 */
				boolean store = blob.length < 4000;
				if (!store) {
					store = maxSessionSizeQuota.checkWithoutException(blob.length);
				}
				if (store) {
					obj.setDictionary(blob);
				} else {
					Logger.log(
					        LogScope.WARN,
					        "core",
					        this,
					        "core.StdInfo1",
					        "Session dictionary of session " + aSession.getSessionID()
					                + " is not stored, because it exceeds the size of " + maxSessionSizeQuota.getHardLimit() + " bytes.");
				}
			}
		}

		return obj;
	}
}
