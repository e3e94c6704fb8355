package com.dralelor.beehive.core.capi.lockmanager;

import com.dralelor.beehive.core.capi.util.UUIDMgr;

import java.util.List;

/**
 * Contains metadata about a specifics lock group request.
 */
public class LockGroup
{
    /**
     * A unique id associated with this lock group request.
     */
    private String lockGroupId = null;
    /**
     * A collection of lock request associated with this lock request group.
     */
    private List<LockRequest>lockRequests = null;


    /**
     * Constructor.
     *
     * @param aLockRequestList - List of lock request that will belong to the lock group.
     */
    public LockGroup(List<LockRequest> aLockRequestList)
    {
        // The list is stored as given, not copied, so later changes by the caller show through
        // getLockRequests.
        lockRequests = aLockRequestList;
        // Each group gets a fresh id even for the same list, so two groups over identical requests
        // still differ by id.
        lockGroupId = UUIDMgr.getInstance().createUUIDString();
    }

    /**
     * Returns the list of lock request that belong to the lock group.
     *
     * @return a list of lock request.
     */
    public List<LockRequest> getLockRequests()
    {
        return lockRequests;
    }

    /**
     * Returns the group id of the lock group.
     *
     * @return the lockGroupId.
     */
    public String getLockGroupId()
    {
        return lockGroupId;
    }

    /**
     * Returns whether this lock group is valid.
     *
     * @return a boolean indicating whether this lock group is valid.
     */
    public boolean isValid()
    {
        // A group built from a null list is invalid; callers should check this before reading the
        // requests.
        return lockRequests != null;
    }

}   // end LockGroup
