package com.dralelor.beehive.core.capi.lockmanager;

import com.dralelor.beehive.core.internal.lockmanager.dao.Lock;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The return value from the LockMgr.  It returns a collection acquired locks, a collection of failed locks and a status
 * value indicating whether the lock request succeeded or not.
 *
 */
public class LockResult
{
    /**
     * Whether the lock request was successful or not.
     */
    private boolean                   complete      = false;
    /**
     * A collection of locks that where acquired succesfully.
     */
    private List<String> acquiredLocks = null;
    /**
     * A collection of locks that failed to be acquired.
     */
    private List<String> failedLocks = null;
    /**
     * A collection of locks that where requested.
     */
    private ConcurrentHashMap<String,Lock> lockMap;
    /**
     * The lock group generated for this lock request.
     */
    private LockGroup                 lockGroup     = null;

    /**
     * Map of lock messages
     */
    private ConcurrentHashMap<String, String> lockMessageMap = null;
    /**
     * Initializes the lock result in using the lists passed in.
     *
     * @param aLockList a list of lock objcts that where acquired.
     * @param aLockGroup the group that the requested locks belong to.
     * @param aCompleteStatus whether the request completed successfully.
     */
    public LockResult(final List<Lock> aLockList,
                      final LockGroup aLockGroup,
                      final boolean aCompleteStatus)
    {
        lockMap = new ConcurrentHashMap<String,Lock>();
        complete = aCompleteStatus;
        lockGroup = aLockGroup;

        acquiredLocks = new ArrayList<String>();
        failedLocks = new ArrayList<String>();

        // Every lock goes into the map; ones reporting locked count as acquired and the rest as
        // failed.
        for(Lock lock : aLockList) {
            String lockId = lock.getLockId();
            lockMap.put(lockId, lock);
            if(lock.isLocked()) {
                acquiredLocks.add(lock.getLockId());
            } else {
                failedLocks.add(lock.getLockId());
            }
        }

        // On an incomplete result, requests that returned no lock at all are also listed as
        // failed, matched by lock id. This step reads the group's request list, so a null group
        // fails here.
        if(!aCompleteStatus &&
                lockMap.size() != aLockGroup.getLockRequests().size())
        {
            for ( LockRequest req : aLockGroup.getLockRequests())
            {
                String lockId = req.getLockId();
                if(!lockMap.containsKey(lockId)) {
                    failedLocks.add(lockId);
                }
            }
        }

    }

    /**
     * Initializes the result using the single lock object received.
     * @param aSingleLock the single lock object received.
     */
    public LockResult(final Lock aSingleLock) {
        lockMap = new ConcurrentHashMap<String,Lock>();
        // A single lock result is complete exactly when that lock was acquired.
        complete = aSingleLock.isLocked();

        acquiredLocks = new ArrayList<String>();
        failedLocks = new ArrayList<String>();

        lockMap.put(aSingleLock.getLockId(), aSingleLock);
        if(aSingleLock.isLocked()) {
            acquiredLocks.add(aSingleLock.getLockId());
        } else {
            failedLocks.add(aSingleLock.getLockId());
        }

    }


    /**
     *
     * Constructor.
     *
     * @param aLockMap the ids of the acquired locks
     * @param aFailedLocks the ids of the failed locks
     * @param aCompleteStatus whether the request completed successfully
     */
    public LockResult (final List<String>aLockMap,
                       final List<String> aFailedLocks,final  boolean aCompleteStatus  )
    {
        // These lists are kept as given, and no lock map or group is set, so getLocks returns
        // null.
        acquiredLocks = aLockMap;
        failedLocks = aFailedLocks;
        complete = aCompleteStatus;
    }



    public LockResult (final LockGroup aLockGroup, final boolean aCompleteStatus)
    {
        // Leaves acquired and failed lists null; toString tolerates this, other callers must
        // check.
        complete = aCompleteStatus;
        lockGroup = aLockGroup;
    }

    public LockResult (final boolean aCompleteStatus)
    {
        // Empty lists but a null lock map, so getLockMessageMap returns null.
        complete = aCompleteStatus;
        acquiredLocks = new ArrayList<String>();
        failedLocks = new ArrayList<String>();
    }

    public List<String> getAcquiredLocks() {
        return acquiredLocks;
    }

    public List<String> getFailedLocks() {
        return failedLocks;
    }

    /**
     * Returns the lock group that was created for this lock request.
     *
     * @return the lockGroup.
     */
    public LockGroup getLockGroup()
    {
        return lockGroup;
    }

    /**
     * Returns whether the lock request was successful or not.
     *
     * @return the complete.
     */
    public boolean isComplete()
    {
        return complete;
    }

    public Map<String,Lock> getLocks() {
        return this.lockMap;
    }

    /**
     * Lazily iterates through the list of locks and creates a map of
     * lock id to lock message entries.
     *
     * @return the lock message map
     */
    public Map<String, String> getLockMessageMap()
    {
        // Built once and cached; locks added to the map later are not reflected, and a null map
        // gives null.
        if (lockMessageMap == null && lockMap != null)
        {
            lockMessageMap = new ConcurrentHashMap<String, String>();
            Set<Entry<String, Lock>> locks = lockMap.entrySet();
            for (Entry<String, Lock> lockEntry : locks)
            {
            	// ConcurrentHashMap refuses null values, so locks without a message are skipped.
            	if (lockEntry.getValue().getLockMessage() != null)
            	{
            		 lockMessageMap.put(lockEntry.getKey(), lockEntry.getValue().getLockMessage());
            	}
            }
        }
        return lockMessageMap;
    }
    /**
     * Constructs a meaningful string representation of a basic lock result.
     *
     * @return the string representation
     */
    public String toString()
    {
        StringBuilder lockResultAsString = new StringBuilder("LockResult ");
        lockResultAsString.append("(");
        lockResultAsString.append("lock complete: ");
        lockResultAsString.append(complete);
        lockResultAsString.append(", lock group: ");
        lockResultAsString.append(lockGroup != null ? lockGroup.getLockGroupId() : null);

        // lock metadata
        Map<String, String> lockMessages = getLockMessageMap();
        // acquired locks
        boolean firstLock = true;
        if (acquiredLocks != null && !acquiredLocks.isEmpty())
        {
            lockResultAsString.append(", acquired locks: ");
            for (String acquiredLockId : acquiredLocks)
            {
                if (!firstLock)
                {
                    lockResultAsString.append(", ");
                }
                else
                {
                    firstLock = false;
                }
                lockResultAsString.append(acquiredLockId);
                if (lockMessages != null && lockMessages.containsKey(acquiredLockId))
                {
                        lockResultAsString.append(" ");
                        lockResultAsString.append("[");
                        lockResultAsString.append(lockMessages.get(acquiredLockId));
                        lockResultAsString.append("]");
                }
            }
        }

        // failed locks
        firstLock = true;
        if (failedLocks != null && !failedLocks.isEmpty())
        {
            lockResultAsString.append(", failed locks: ");

            for (String failedLockId : failedLocks)
            {
                if (!firstLock)
                {
                    // Failed ids are separated by " / " while acquired ids use ", ".
                    lockResultAsString.append(" / ");
                }
                else
                {
                    firstLock = false;
                }
                lockResultAsString.append(failedLockId);
                // Append the error message to the string
                if (lockMessages != null && lockMessages.containsKey(failedLockId))
                {
                    lockResultAsString.append(" ");
                    lockResultAsString.append("[");
                    lockResultAsString.append(lockMessages.get(failedLockId));
                    lockResultAsString.append("]");
                }
            }
        }

        lockResultAsString.append(")");

        return lockResultAsString.toString();
    }
}   // end LockResult
