package com.dralelor.beehive.core.capi.lockmanager;

import com.dralelor.beehive.core.internal.lockmanager.LockRequestPrivateData;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.util.Date;

/**
 *
 * A class the models the information required for a lock request.
 *
 */
public class LockRequest
{


    /**
     * The resource that is being locked.
     */
    private Resource resource = null;
    /**
     * The unique lockId associated with this lock.
     */
    private String   lockId    = null;
    private String   lockMessage    = null;
    /**
     * The timeout for this lock in seconds.
     */
    private Integer timeoutSeconds = 0;
    /**
     * The java date object that corresponds the expiration of this lock.
     */
    private Date   expirationDate = null;
    /** private data used to carry meta data about a lock request */
    private LockRequestPrivateData privateData = null;
    /** In order to unlock all instances of a transient lock should set to true **/
    private boolean unlockAllInstances = false;

    /** represents the length of a day in milliseconds */
    private static final long   DAY_IN_MS         = 86400000L;

    /**
     * Constructor of the lock request.
     *
     * @param aResource the resource that needs to be locked.
     */
    public LockRequest(final Resource aResource)
    {
        resource = aResource;
        // The lock id is the resource path, so a null resource fails here and two requests for one
        // path share an id.
        lockId = resource.toResourcePath();
    }

    /**
     * Returns the expiration date of the lock request or null if no expiration date has been defined.
     *
     * @return the expirationDate.
     */
    public Date getExpirationDate()
    {
        // if the expiration date of this lock request has not been set yet but the creation date is available
        // calculate the lock requests expiration data using the creation date plus 1 day
        if (this.expirationDate == null && privateData != null)
        {
            // The derived expiration is cached in the field, so later changes to the creation date
            // are not picked up.
            Date creationDate = privateData.getCreationDate();
            if (creationDate != null)
            {
                long creationDateMs = creationDate.getTime();
                // For example, a creation time of 1000 ms gives an expiration of 86401000 ms, one
                // day later.
                expirationDate = new Date(creationDateMs + DAY_IN_MS);
            }
        }
        // Stays null when neither an expiration date nor a creation date is available.
        return this.expirationDate;
    }

    /**
     * Sets the expiration date of this lock request.
     *
     * @param expiration - new date at which this lock expires.
     */
    public void setExpirationDate(Date expiration)
    {
        this.expirationDate = expiration;
    }

    /**
     * Returns the lock id of the lock request.
     *
     * @return the lockId.
     */
    public String getLockId()
    {
        return lockId;
    }

    /**
     * Returns the lock name of the lock request.
     *
     * @return the lock name.
     */
    public String getLockName()
    {
        return resource.getResourceName();
    }

    /**
     *
     * @return String
     */
    public String getLockOwnerId()
    {
        return resource.getResourceOwner();
    }

    /**
     * @return LockType
     */
    public LockType getLockType()
    {
        return resource.getResourceLockType();
    }

    /**
     * @return the lock policy
     */
    public Policy getPolicy()
    {
        return resource.getResourceLockPolicy();
    }

    /**
     * @return Integer
     */
    public Integer getTimeoutSeconds()
    {
        return timeoutSeconds;
    }

    /**
     *
     * @return Integer
     */
    public Integer getTimeoutMilliSeconds()
    {
        // A null timeout throws on unboxing here, and seconds above about 2147483 overflow int; 30
        // seconds gives 30000.
        return timeoutSeconds * 1000;
    }

    /**
     * @param timeout - set which is the timeout of the lock
     */
    public void setTimeoutSeconds(Integer timeout)
    {
        // Null is accepted here but breaks getTimeoutMilliSeconds.
        this.timeoutSeconds = timeout;
    }

    /**
     * Retrieves the lock owner domain ID
     *
     * @return String
     */
    public String getLockOwnerDomainID()
    {
        return resource.getResourceOwnerDomainID();
    }

    /**
     * Gets the private data passed to the lock manager while creating an LockReques
     *
     * @return LockRequestPrivateData
     */
    public LockRequestPrivateData getPrivateData()
    {
        return this.privateData;
    }

    /**
     * @param privateData the private data to attach to this lock request
     */
    public void setPrivateData(LockRequestPrivateData privateData)
    {
        this.privateData = privateData;
    }
    
    /**
     * Returns whether the resource is a resource that can be stolen.
     * @return boolean.
     */
    public boolean stealResource()
    {
        return this.resource.stealResource();
    }

	public Resource getResource() {
		return this.resource;
	}
	
    /**
     * Returns a string representation of the object.
     *
     * @return String
     */
    public String toString()
    {
        StringBuilder buffer =
            new StringBuilder();
        buffer.append("LockRequest: lockId=" + lockId);
        buffer.append(", lockOwnerId=" + resource.getResourceOwner());
        buffer.append(", lockOwnerDomainID=" + resource.getResourceOwnerDomainID());
        buffer.append(", lockType=" + resource.getResourceLockType());
        buffer.append(", timeoutSeconds=" + timeoutSeconds);
        // Prints the field directly, so a not yet derived expiration shows as null.
        buffer.append(", expirationDate=" + expirationDate);
        buffer.append(", lockName=" + resource.getResourceName());
        buffer.append(", policy=" + resource.getResourceLockPolicy());

        if (privateData != null)
        {
            buffer.append(", " + privateData.toString());
        }
        return buffer.toString();
    }

	public String getLockMessage() {
		return lockMessage;
	}

	public void setLockMessage(String lockMessage) {
		this.lockMessage = lockMessage;
	}

	public boolean isUnlockAllInstances() {
		return unlockAllInstances;
	}

	public void setUnlockAllInstances(boolean unlockAllInstances) {
		this.unlockAllInstances = unlockAllInstances;
	}
}   // end LockRequest
