/*
 * Composite key that identifies a persistent assignment record by a schedule ID paired with a site
 * ID. The full constructor and both setters reject null. The no-argument constructor leaves both
 * fields null, so they must be set before hashCode or equals are used. Two keys are equal only if
 * they are of exactly the same class and both IDs match. The hash combines the two ID hashes with
 * XOR.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

/**
* Primary key class for persistent object {@link ScheduleSiteAssignmentPO}.
*/
public class ScheduleSiteAssignmentPOKey extends ORMObjectKey
{	
	/**
	 * Generated Serial Version ID
	 */
	private static final long serialVersionUID = 470922613L;

	/**
	 * Both fields are non-null once set through the full constructor or a setter; only the
	 * no-argument constructor leaves them null.
	 */
	private String scheduleID;
	private String siteID;

	/**
	 * Default constructor
	 */
	public ScheduleSiteAssignmentPOKey()
	{
	}

	/**
	 * Constructor which sets all key attributes
	 */
	public ScheduleSiteAssignmentPOKey(
		String scheduleID,
		String siteID)
	{
		if (scheduleID == null)
		{
			throw new NullPointerException("Argument scheduleID is null.");
		}
		this.scheduleID = scheduleID;
	
		if (siteID == null)
		{
			throw new NullPointerException("Argument siteID is null.");
		}
		this.siteID = siteID;
	}

	/**
	 * Getter for attribute scheduleID. 
	 */
	public String getScheduleID()
	{
		return scheduleID;
	}

	/**
	 * Setter for attribute scheduleID. 
	 */
	public void setScheduleID(String scheduleID )
	{
		if (scheduleID == null)
		{
			throw new NullPointerException("Argument scheduleID is null.");
		}
		this.scheduleID = scheduleID;
	}

	/**
	 * Getter for attribute siteID. 
	 */
	public String getSiteID()
	{
		return siteID;
	}

	/**
	 * Setter for attribute siteID. 
	 */
	public void setSiteID(String siteID )
	{
		if (siteID == null)
		{
			throw new NullPointerException("Argument siteID is null.");
		}
		this.siteID = siteID;
	}
	
	/**
	 * Equal keys compare the same two fields, so they always give equal hashes. Swapped values
	 * such as ("A", "B") and ("B", "A") give the same hash, but equals still tells them apart.
	 */
	public int hashCode()
	{
		int hash = 0;

		hash ^= scheduleID.hashCode();
		hash ^= siteID.hashCode();
	
		return hash;
	}

	public boolean equals(Object anObject)
	{
		if ( this == anObject )
		{
			return true;
		}
		if ( anObject != null )
		{
			// The exact class is compared rather than using instanceof, so a subclass instance
			// never equals this key, and equality stays symmetric.
			if (!getClass().equals(anObject.getClass()))
			{
				return false;
			}
			ScheduleSiteAssignmentPOKey that = (ScheduleSiteAssignmentPOKey) anObject;		
			if (!this.scheduleID.equals(that.scheduleID)) 
			{
				return false;
			}
			if (!this.siteID.equals(that.siteID)) 
			{
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Renders the class name followed by both IDs, e.g. "...ScheduleSiteAssignmentPOKey[s1,
	 * site7]"; null fields print as "null".
	 */
	public String toString()
	{
		StringBuilder buf = new StringBuilder(getClass().getName() + "[");
		buf.append(scheduleID);
		buf.append(", ");
		buf.append(siteID);
		buf.append("]");
		
		return buf.toString();
	}
}
