/*
 * Connects the inherited batching of session expiration updates to the key-value store: each batch
 * the superclass hands to flush goes to the DAO's touch in a single call.
 */
package com.dralelor.session.store;

import com.dralelor.beehive.core.internal.storage.AbstractBatchedSessionExpirationUpdater;
import com.dralelor.beehive.core.internal.storage.SessExpInfo;
import com.dralelor.beehive.core.internal.storage.SessionInfo;
import com.google.common.base.Preconditions;

import java.util.Map;

class BatchedSessionExpirationUpdater extends AbstractBatchedSessionExpirationUpdater {

	private final KVSSessionDAO dao;

	BatchedSessionExpirationUpdater(KVSSessionDAO dao, int updateFreq, int batchSize) {
		super(updateFreq, batchSize);
		this.dao = Preconditions.checkNotNull(dao);
	}

	@Override
	protected void flush(Map<SessionInfo.Key, SessExpInfo> activities) {
		dao.touch(activities);
	}
}
