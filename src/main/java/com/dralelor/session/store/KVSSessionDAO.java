/*
 * Translates between the storage layer's SessionInfo records and the session store's SessionTO
 * transport records. It also offers get, delete, put and a batched touch on that store. get, del
 * and set copy field by field and wrap any exception from the store in a StorageException; touch
 * passes exceptions through unwrapped.
 */
package com.dralelor.session.store;

import com.dralelor.beehive.core.internal.storage.SessExpInfo;
import com.dralelor.beehive.core.internal.storage.SessionInfo;
import com.dralelor.beehive.core.internal.storage.StorageException;
import com.dralelor.core.transport.data.Records;
import com.dralelor.dg.session.protocol.SessionStore;
import com.dralelor.dg.session.protocol.SessionTO;
import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * provides access to session store
 */
public class KVSSessionDAO {

	private final SessionStore sessions;

	public KVSSessionDAO(SessionStore sessions) {
		this.sessions = Preconditions.checkNotNull(sessions);
	}

	/**
	 * Both copy methods map null to null and move the same ten fields, so a field added to the
	 * records must be added to both directions.
	 */
	SessionInfo copy(SessionTO source) {
		if (null == source) return null;
		final SessionInfo result = Records.newRecord(SessionInfo.class);
		result.setBusinessManagerSession(source.isBusinessManagerSession());
		result.setCustomerAuthenticationState(source.getCustomerAuthenticationState());
		result.setCustomerID(source.getCustomerID());
		result.setDictionary(source.getDictionary());
		result.setDomainID(source.getDomainID());
		result.setExpires(source.getExpires());
		result.setRemovalTime(source.getRemovalTime());
		result.setSessionID(source.getSessionID());
		result.setUserAuthenticationState(source.getUserAuthenticationState());
		result.setUserID(source.getUserID());
		return result;
	}

	SessionTO copy(SessionInfo source) {
		if (null == source) return null;
		final SessionTO result = Records.newRecord(SessionTO.class);
		result.setBusinessManagerSession(source.isBusinessManagerSession());
		result.setCustomerAuthenticationState(source.getCustomerAuthenticationState());
		result.setCustomerID(source.getCustomerID());
		result.setDictionary(source.getDictionary());
		result.setDomainID(source.getDomainID());
		result.setExpires(source.getExpires());
		result.setRemovalTime(source.getRemovalTime());
		result.setSessionID(source.getSessionID());
		result.setUserAuthenticationState(source.getUserAuthenticationState());
		result.setUserID(source.getUserID());
		return result;
	}

	public SessionInfo get(SessionInfo.Key key) throws StorageException {
		Preconditions.checkNotNull(key);
		try {
			// A null returned by the store passes through copy as null, so callers must handle a
			// missing session.
			return copy(sessions.get(key.getSessionID(), key.getDomainID()));
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}

	public void del(SessionInfo.Key key) throws StorageException {
		Preconditions.checkNotNull(key);
		try {
			sessions.delete(key.getSessionID(), key.getDomainID());
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}

	public void set(SessionInfo r) throws StorageException {
		Preconditions.checkNotNull(r);
		try {
			sessions.put(copy(r));
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}

	public void touch(Map<SessionInfo.Key, SessExpInfo> exp) {
		// The map is flattened into four parallel arrays where one index holds one entry's session
		// id, domain id, expiry and removal time; for two entries every array has length 2, in the
		// map's iteration order.
		long[] expires = new long[exp.size()];
		long[] removal = new long[exp.size()];
		String[] sid = new String[exp.size()];
		String[] did = new String[exp.size()];

		int i = 0;
		for(Map.Entry<SessionInfo.Key, SessExpInfo> e : exp.entrySet()) {
			sid[i] = e.getKey().getSessionID();
			did[i] = e.getKey().getDomainID();
			expires[i] = e.getValue().expires;
			removal[i] = e.getValue().removal;
			i++;
		}

		sessions.touch(sid, did, expires, removal);
	}
}
