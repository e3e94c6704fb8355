/*
 * Holds a composite key made of a staging group ID and a resource ID, extending ORMObjectKey.
 * Constructors and setters reject null for either part, and equality, hashing and the text form
 * all use both parts together.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

public class StagingGroupResourceAssignmentPOKey extends ORMObjectKey
{
    private final static long serialVersionUID = 1614489058L;
    private String stagingGroupID;
    private String resourceID;
    
    /**
     * Leaves both IDs null, so both setters must run before hashCode or equals, which dereference
     * the fields and would throw NullPointerException.
     */
    public StagingGroupResourceAssignmentPOKey()
    {
    }

    public StagingGroupResourceAssignmentPOKey(String aStagingGroupID, String aResourceID)
    {
        // The group ID is checked first, so when both arguments are null the exception names
        // stagingGroupID.
        if (aStagingGroupID == null)
            throw new NullPointerException("Argument stagingGroupID is null.");
        this.stagingGroupID = aStagingGroupID;
        if (aResourceID == null)
            throw new NullPointerException("Argument resourceID is null.");
        this.resourceID = aResourceID;
    }

    public String getStagingGroupID()
    {
        return this.stagingGroupID;
    }

    public void setStagingGroupID(String stagingGroupID)
    {
        if (stagingGroupID == null)
            throw new NullPointerException("Argument stagingGroupID is null.");
        this.stagingGroupID = stagingGroupID;
    }

    public String getResourceID()
    {
        return this.resourceID;
    }

    public void setResourceID(String resourceID)
    {
        if (resourceID == null)
            throw new NullPointerException("Argument resourceID is null.");
        this.resourceID = resourceID;
    }

    public int hashCode()
    {
        // XOR of the two string hashes is order-insensitive, so swapped IDs give the same hash.
        // Two equal IDs cancel out to 0.
        int hash = 0;
        hash ^= this.stagingGroupID.hashCode();
        hash ^= this.resourceID.hashCode();
        return hash;
    }

    public boolean equals(Object anObject)
    {
        if (this == anObject)
            return true;

        if (anObject != null)
        {
            // Exact class comparison means a subclass instance never equals this key, even with
            // the same IDs.
            if (!this.getClass().equals(anObject.getClass()))
                return false;
            StagingGroupResourceAssignmentPOKey that = (StagingGroupResourceAssignmentPOKey)anObject;
            if (!this.stagingGroupID.equals(that.stagingGroupID))
                return false;
            if (!this.resourceID.equals(that.resourceID))
                return false;
            return true;
        }
        return false;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");
        buf.append(this.stagingGroupID);
        buf.append(", ");
        buf.append(this.resourceID);
        buf.append("]");
        return buf.toString();
    }
}
