package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

public class ReplicationTaskAssignmentPOKey extends ORMObjectKey
{
	/**
	 * Fixed value so that serialized keys stay compatible.
	 */
	private static final long serialVersionUID = -864830677L;

	/** The replication task ID. */
	private String replicationTaskID;

	/** The staging group UUID. */
	private String stagingGroupID;

	/** The domain ID. */
	private String domainID;

	/** Default constructor. */
	public ReplicationTaskAssignmentPOKey()
	{
		// No-argument form leaves all fields null; hashCode, equals and toString then fail or
		// print null until the setters are called.
		super();
	}

	/**
	 * Constructor with replication task, staging group and domain fields.
	 * 
	 * @param replicationTaskID
	 *            The task UUID
	 * @param stagingGroupID
	 *            The group UUID
	 * @param domainID
	 *            The domain ID
	 */
	public ReplicationTaskAssignmentPOKey( String replicationTaskID, String stagingGroupID, String domainID)
	{
		super();
		// All three parts are mandatory; null is rejected with NullPointerException, matching the
		// setters.
		if (replicationTaskID == null)
		{
			throw new NullPointerException("Argument replicationTaskID is null.");
		}
		this.replicationTaskID = replicationTaskID;

		if (stagingGroupID == null)
		{
			throw new NullPointerException("Argument stagingGroupID is null.");
		}
		this.stagingGroupID = stagingGroupID;

		if (domainID == null)
		{
			throw new NullPointerException("Argument domainID is null.");
		}
		this.domainID = domainID;

	}

	/**
	 * Return replication id
	 * 
	 * @return the replication id
	 */
	public String getReplicationTaskID()
	{
		return replicationTaskID;
	}

	/**
	 * Set replication id
	 * 
	 * @param replicationTaskID
	 *            to set
	 */
	public void setReplicationTaskID( String replicationTaskID )
	{
		if (replicationTaskID == null)
		{
			throw new NullPointerException("Argument replicationTaskID is null.");
		}
		this.replicationTaskID = replicationTaskID;
	}

	/**
	 * Return staging group UUID
	 * 
	 * @return the staging group UUID
	 */
	public String getStagingGroupID()
	{
		return stagingGroupID;
	}

	/**
	 * Set staging group UUID
	 * 
	 * @param stagingGroupID
	 *            to set
	 */
	public void setStagingGroupID( String stagingGroupID)
	{
		if (stagingGroupID == null)
		{
			throw new NullPointerException("Argument stagingGroupID is null.");
		}

		this.stagingGroupID = stagingGroupID;
	}

	/**
	 * Return domain ID
	 * 
	 * @return the domain ID
	 */
	public String getDomainID()
	{
		return domainID;
	}

	/**
	 * Set domain ID
	 * 
	 * @param domainID to set
	 */
	public void setDomainID( String domainID)
	{
		if (domainID == null)
		{
			throw new NullPointerException("Argument domainID is null.");
		}

		this.domainID = domainID;
	}


	/**
	 * Hashcode.
	 * 
	 * @return the int
	 * @see ORMObjectKey#hashCode()
	 */
	public int hashCode()
	{
		// XOR of the three hashes is order-independent, so keys with the same IDs in different
		// fields hash alike; equals still tells them apart.
		int hash = 0;
		hash ^= replicationTaskID.hashCode();
		hash ^= stagingGroupID.hashCode();
		hash ^= domainID.hashCode();
		return hash;
	}

	/**
	 * Equals.
	 * 
	 * @param anObject
	 *            the an object
	 * @return true, if successful
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( final Object anObject )
	{
		if (this == anObject)
		{
			return true;
		}
		if (anObject == null)
		{
			return false;
		}
		// Exact class comparison, so subclasses never equal this key.
		if (!getClass().equals(anObject.getClass()))
		{
			return false;
		}

		final ReplicationTaskAssignmentPOKey that = (ReplicationTaskAssignmentPOKey) anObject;

		if (!this.replicationTaskID.equals(that.replicationTaskID))
		{
			return false;
		}

		if (!this.stagingGroupID.equals(that.stagingGroupID))
		{
			return false;
		}

		if (!this.domainID.equals(that.domainID))
		{
			return false;
		}

		return true;
	}

	/**
	 * Provide a human-readable version of a key as a string.
	 * 
	 * @return the human-readable string
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Format is ClassName[task, group, domain].
		final StringBuilder buf = new StringBuilder(getClass().getName() + "[");
		buf.append(replicationTaskID);
		buf.append(", ");
		buf.append(stagingGroupID );
		buf.append(", ");
		buf.append(domainID);
		buf.append("]");
		return buf.toString();
	}
}
