/*
 * Stores sessions as SessionInformationPO objects through the ORM engine, with the unique session
 * ID and domain ID as the primary key. Removal, removal-time updates and full stores each run in
 * the current ORM transaction, roll back on failure and rethrow as StorageException. Expiration
 * updates take one of two paths. A session with no row yet is stored whole through storeState. A
 * session that already has a row only has its expiry queued in a batched updater, which later
 * writes it with plain JDBC.
 */
package com.dralelor.beehive.core.internal.storage;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.dralelor.beehive.core.internal.request.SessionInformationPO;
import com.dralelor.beehive.core.internal.request.SessionInformationPOFactory;
import com.dralelor.beehive.core.internal.request.SessionInformationPOKey;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

/**
 * ORM implementation of session storage.
 * 
 */
class ORMSessionStorage extends SessionStorage
{
    private final AbstractBatchedSessionExpirationUpdater sessionExpirationUpdater;

    private final SessionInformationPOFactory factory;

    public ORMSessionStorage()
    {
        // Every lookup, creation and transaction in this class goes through this factory.
        factory = (SessionInformationPOFactory) ORMEngine.getInstance().getFactory(SessionInformationPO.class);

        // The flush interval defaults to 30 and the batch limit to 500 when the server properties
        // are not set.
        sessionExpirationUpdater = new ORMBatchedSessionExpirationUpdater(ServerEnvironment.getInstance().getPropertyInt(
                        "dralelor.session.UpdateSessionExpirationFrequencySec", 30), ServerEnvironment
                        .getInstance().getPropertyInt(
                                        "dralelor.session.UpdateSessionExpirationBatchSizeLimit",
                                        500));
    }

    /**
     * Remove a session from database.
     * 
     * @param session
     *            The session instance.
     * @throws StorageException
     */
    @Override
    public void removeState(SessionImpl session) throws StorageException
    {
        // Checked up front so a null fails as a StorageException instead of a NullPointerException
        // while building the key.
        if (session == null)
        {
            throw new StorageException("SessionImpl argument is null.");
        }

        // Locking on the session serializes removal with updateSessionExpiration on the same
        // session object.
        synchronized (session)
        {
            Transaction txn = null;

            try
            {
                SessionInformationPO info = factory.getObjectByPrimaryKey(new SessionInformationPOKey(session
                                .getUniqueSessionID(), session.getDomainID()));

                // A session with no row counts as already removed: no transaction starts and the
                // change flags keep their values.
                if (info != null)
                {
                    txn = factory.getEngine().getTransactionManager().getCurrentTransaction();
                    txn.begin();
                    info.remove();
                    info = null;
                    txn.commit();

                    // The flags are cleared only after a successful commit, so a failed removal
                    // leaves them set.
                    session.setDataChanged(false);
                    session.setDictChanged(false);
                }
            }
            catch (Exception e)
            {
                // If the lookup fails, txn is still null and there is nothing to roll back; a
                // rollback error is only logged, so the original exception is the one rethrown.
                if (txn != null && txn.isActive())
                {
                    try
                    {
                        txn.rollback();
                    }
                    catch (Exception exc)
                    {
                        Logger.log(LogScope.DEBUG, "core", this, "core.Exception", exc);
                    }
                }
                throw new StorageException(e);
            }
        }
    }

    /**
     * Sets the session removal time in the DB.
     * 
     * @param uniqueSessionID
     *            Unique session ID
     * @param siteID
     *            ID of the site the session belongs to
     * @param time
     *            the removal time
     * @throws StorageException
     */
    @Override
    public void setDBRemovalTime(String uniqueSessionID, String siteID, long time) throws StorageException
    {
        Transaction txn = null;

        try
        {
            SessionInformationPO info = factory.getObjectByPrimaryKey(new SessionInformationPOKey(uniqueSessionID,
                            siteID));

            // No row means nothing to update, and the call returns without error.
            if (info == null)
            {
                return;
            }

            info.refresh();

            txn = factory.getEngine().getTransactionManager().getCurrentTransaction();
            txn.begin();
            info.setRemovalTime(time);
            txn.commit();
        }
        catch (Exception e)
        {
            if (txn != null && txn.isActive())
            {
                try
                {
                    txn.rollback();
                }
                catch (Exception exc)
                {
                    Logger.log(LogScope.DEBUG, "core", this, "core.Exception", exc);
                }
            }
            throw new StorageException(e);
        }
    }

    @Override
    public SessionInformationPO findSessionInfo(String sessionId, String domainId)
    {
        SessionInformationPO info = factory.getObjectByPrimaryKey(new SessionInformationPOKey(
                        sessionId, domainId));

        // Refresh runs only for a found object; a missing row is returned as null.
        if (info != null)
        {
            info.refresh();
        }

        return info;
    }

    @Override
    protected SessionInfo createSessionInfo(String sessionId, String domainId)
    {
        return factory.create(sessionId, domainId);
    }

    @Override
    protected void doStore(SessionImpl session, boolean terminated) throws StorageException
    {
        Transaction txn = null;

        try
        {
            txn = factory.getEngine().getTransactionManager().getCurrentTransaction();
            txn.begin();

            // The lookup and the copy from the session run inside the same transaction, so they
            // commit together and a failure in either rolls back.
            SessionInfo info = findSessionInfo(session.getUniqueSessionID(), session.getDomainID());

            toSessionInfo(session, info, terminated);

            txn.commit();
        }
        catch (Exception ex)
        {
            if (txn != null && txn.isActive())
            {
                try
                {
                    txn.rollback();
                }
                catch (Exception exc)
                {
                    Logger.log(LogScope.DEBUG, "core", this, "core.Exception", exc);
                }
            }
            throw new StorageException(ex);
        }
    }

    /**
     * Updates the session expiration in the DB.
     * 
     * @param session
     *            the session to update
     */
    @Override
    public void updateSessionExpiration(SessionImpl session) throws StorageException
    {
        if (session == null)
        {
            throw new StorageException("SessionImpl argument is null.");
        }

        synchronized (session)
        {
            // Looked up without a refresh, since only whether a row exists decides the branch.
            SessionInfo info = (SessionInfo) factory.getObjectByPrimaryKey(new SessionInformationPOKey(session.getUniqueSessionID(),
                            session.getDomainID()));

            // a session that doesn't exist in the DB yet is stored as a whole
            if (info == null)
            {
                // Storing the whole session creates the row; the batched path only issues UPDATE
                // statements, which would match nothing for a missing row.
                storeState(session, false);
            }
            else
            {
                // Only queues the expiry; the database sees it when the updater's interval or
                // batch limit triggers a flush on its worker thread.
                sessionExpirationUpdater.active(session);
            }
        }
    }
}
