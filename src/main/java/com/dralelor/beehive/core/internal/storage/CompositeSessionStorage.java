/*
 * Wraps two session storages so that writes go to both and reads come only from the primary. Each
 * write reaches the primary and lets its StorageException propagate. A failure in the backup is
 * logged as a warning and swallowed, so the backup cannot make an operation fail. Storing is
 * delegated to each wrapped storage's own doStore, and creating session info on the composite
 * itself is refused.
 */
package com.dralelor.beehive.core.internal.storage;

import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.google.common.base.Preconditions;

import org.apache.log4j.Logger;

public class CompositeSessionStorage extends SessionStorage
{
    private static final Logger log = Logger.getLogger(CompositeSessionStorage.class);

    private final SessionStorage primary;
    private final SessionStorage backup;

    public CompositeSessionStorage(SessionStorage primary, SessionStorage backup)
    {
        Preconditions.checkNotNull(primary);
        Preconditions.checkNotNull(backup);

        this.primary = primary;
        this.backup = backup;
    }

    @Override
    public SessionInfo findSessionInfo(String sessionId, String domainId) throws StorageException
    {
        // NOTE primary is used for data retrieval. Do not attempt to retrieve here from backup.
        return this.primary.findSessionInfo(sessionId, domainId);
    }

    @Override
    protected SessionInfo createSessionInfo(String sessionId, String domainId) throws StorageException
    {
        // Throws unconditionally, so the composite works only through operations that delegate to
        // the wrapped storages.
        throw new IllegalStateException("Must never be called in composite session");
    }

    @Override
    protected void doStore(SessionImpl aSession, boolean terminated) throws StorageException
    {
        // Primary first: if it fails, the exception leaves before the backup is touched, so the
        // backup never receives a write the primary rejected.
        primary.doStore(aSession, terminated);
        try
        {
            backup.doStore(aSession, terminated);
        }
        catch (Exception e)
        {
            log.warn("backupSessionStorage.doStore failed ", e);
        }
    }

    @Override
    public void removeState(SessionImpl sess) throws StorageException
    {
        try
        {
            // Here the backup is cleared first, and its failure does not stop removal from the
            // primary.
            backup.removeState(sess);
        }
        catch (Exception e)
        {
            log.warn("backupSessionStorage.removeState failed ", e);
        }
        primary.removeState(sess);
    }

    @Override
    public void updateSessionExpiration(SessionImpl aSession) throws StorageException
    {
        primary.updateSessionExpiration(aSession);
        try
        {
            backup.updateSessionExpiration(aSession);
        }
        catch (Exception e)
        {
            log.warn("backupSessionStorage.updateSessionExpiration failed ", e);
        }
    }

    @Override
    public void setDBRemovalTime(String uniqueSsessionID, String siteID, long time) throws StorageException
    {
        primary.setDBRemovalTime(uniqueSsessionID, siteID, time);

        try
        {
            backup.setDBRemovalTime(uniqueSsessionID, siteID, time);
        }
        catch (Exception e)
        {
            log.warn("backupSessionStorage.setDBRemovalTime failed ", e);
        }
    }
}
