/*
 * Implements the session storage contract on top of the key-value DAO. Lookups, removals and
 * removal-time updates go straight through; a full store reads the record, overlays the session
 * state and writes it back. Expiration refreshes for sessions that are already stored are queued
 * in the batched updater instead of being written at once. The public constructor reads the batch
 * frequency and size limit from server properties, with defaults of 30 and 500.
 */
package com.dralelor.session.store;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.dralelor.beehive.core.internal.storage.AbstractBatchedSessionExpirationUpdater;
import com.dralelor.beehive.core.internal.storage.SessionInfo;
import com.dralelor.beehive.core.internal.storage.SessionStorage;
import com.dralelor.beehive.core.internal.storage.StorageException;
import com.dralelor.core.transport.data.RecordStubFactory;
import com.google.common.base.Preconditions;

public class KVSSessionStorage extends SessionStorage {

	private final KVSSessionDAO dao;
	private final AbstractBatchedSessionExpirationUpdater sessionExpirationUpdater;

	public KVSSessionStorage(KVSSessionDAO dao) {
		this(dao, new BatchedSessionExpirationUpdater(dao,
				ServerEnvironment.getInstance().getPropertyInt("dralelor.session.UpdateSessionExpirationFrequencySec", 30),
				ServerEnvironment.getInstance().getPropertyInt("dralelor.session.UpdateSessionExpirationBatchSizeLimit", 500)
				), restoreExpiredSessions());
	}

	KVSSessionStorage(KVSSessionDAO dao, BatchedSessionExpirationUpdater exp, boolean restoreExpiredSessions) {
		super(restoreExpiredSessions);
		this.dao = Preconditions.checkNotNull(dao);
		this.sessionExpirationUpdater = Preconditions.checkNotNull(exp);
	}

	@Override
	public SessionInfo findSessionInfo(String sessionId, String domainId) throws StorageException {
		return dao.get(SessionInfo.Utils.keyFor(sessionId, domainId));
	}

	@Override
	public void removeState(SessionImpl sess) throws StorageException {
		dao.del(SessionInfo.Utils.keyFor(sess));
	}

	@Override
	public void setDBRemovalTime(String uniqueSsessionID, String siteID, long time) throws StorageException {
		final SessionInfo info = dao.get(SessionInfo.Utils.keyFor(uniqueSsessionID, siteID));
		// A session with no stored record is left alone, so no record is created just to carry a
		// removal time.
		if (null == info) return;
		info.setRemovalTime(time);
		dao.set(info);
	}

	@Override
	protected void doStore(SessionImpl session, boolean terminated) throws StorageException {
		// read the stored record, overlay the session state and write it back
		SessionInfo info = dao.get(SessionInfo.Utils.keyFor(session));
		// When nothing is stored yet, info is null here and toSessionInfo receives null as the
		// previous record.
		info = toSessionInfo(session, info, terminated);
		dao.set(info);
	}

	@Override
	public void updateSessionExpiration(SessionImpl session) throws StorageException {
		// Locking on the session makes the lookup and the choice between writing and queueing
		// happen together for that session object.
		synchronized (session) {
			SessionInfo info = dao.get(SessionInfo.Utils.keyFor(session));
			if (null == info) {
				// A session with no stored record is written in full right away; only sessions
				// already stored go to the batched updater.
				dao.set(toSessionInfo(session, null, false));
			} else {
				sessionExpirationUpdater.active(session);
			}
		}
	}

	@Override
	protected SessionInfo createSessionInfo(String sessionId, String domainId) {
		// The new record carries only the two ids; every other field keeps the record factory's
		// default.
		SessionInfo info = RecordStubFactory.createRecord(SessionInfo.class);
		info.setSessionID(sessionId);
		info.setDomainID(domainId);
		return info;
	}
}
