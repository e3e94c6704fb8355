package com.dralelor.beehive.core.internal.lockmanager.dao;

import com.dralelor.beehive.core.capi.lockmanager.LockRequest;

import java.util.List;

/**
 * Interface of DAO support methods.
 * 
 */
public interface LockDao
{    
    /** Retrieves the resource lock matching the request
     */
    public Lock getLock(LockRequest request) throws DaoException;

    /** Gets all the locks
     */
    public List<Lock> getLocks() throws DaoException;
    
    /** Gets all the locks with the given GroupId
     */
    public List<Lock> getLocksByGroupId(String lockGroupId) throws DaoException;
    
    /** Gets all the locks with the given ThreadId
     */
    public List<Lock> getLocksByThreadId(Long lockingThreadId) throws DaoException;
    
    /** Gets the ThreadId that is associated with the input lockId that the prepare false was received from to check for a retry
     * @return threadId
     */
    public Long getThreadIdByLockId(String lockId) throws DaoException;
    
    /** Obtains resource lock as requested
     * 
     * @param request
     */
    public Lock createLock(LockRequest request) throws DaoException;
    
    /** Sets the resource lock as requested with the LockStatus of Waiting
     * 
     * @param request
     */
    public Lock createLockWait(LockRequest request) throws DaoException;

    /** Replacement for creating a lock and a waiting lock based on Custom Lock
     * 
     * @param request
     */
    public Lock createLockWait2(LockRequest request) throws DaoException;
    
    /** Removes the resource lock matching the request
     * 
     * @param request
     */
    public Lock deleteLock(LockRequest request) throws DaoException;

    /** Removes all resource locks
     */
    public boolean deleteAllLocks() throws DaoException;
    
    /** Removes all locks for a group
     */
    public boolean deleteLocksByGroupId(String lockGroupId) throws DaoException;
    
    /** Removes all locks of an owner
     */
    public boolean deleteLocksByOwnerId(String lockOwnerId) throws DaoException;
    
    /** May remove the lock only when the lock is really expired and previous owner
        entry is not present in the waitingResourceLocks list
     * 
     * @param request
     */
    public boolean deleteExpiredLock(LockRequest request) throws DaoException;
    
    /** Removes all resource locks which expired time during delete operation
     *  Not removing the lock for custom lock
     */
    public boolean deleteExpiredLocks() throws DaoException;
    
    /**
     * @param appInstanceID 
     * @param threadID 
     * @throws DaoException 
     */
    public boolean deleteStaleLocks(String appInstanceID, String threadID) throws DaoException;
    
    /** Returns true if the lock of the request is locked
     * @param request
     */
    public boolean isLocked(LockRequest request) throws DaoException;
}
