/*
 * Composite primary key for price book assignments, made of group UUID, price book domain ID and
 * price book ID. The three-argument constructor and every setter throw NullPointerException on
 * null, so hashCode and equals dereference the fields without checks once all three are set. The
 * no-argument constructor leaves all three null until the setters run.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

public class PriceBookAssignmentPOKey extends ORMObjectKey
{
	private static final long	serialVersionUID	= -1705836144L;

	private String groupUUID;

	private String priceBookDomainID;

	private String priceBookID;

	
	public PriceBookAssignmentPOKey()
	{
	}
	
	/**
	 * Each argument is checked just before its field is assigned, so a null later argument throws
	 * after earlier fields were set.
	 */
	public PriceBookAssignmentPOKey(String groupUUID, String priceBookDomainID, String priceBookID)
	{
		if (groupUUID == null)
		{
			throw new NullPointerException("Argument groupUUID is null.");
		} 
		this.groupUUID = groupUUID;			
		if (priceBookDomainID == null)
		{
			throw new NullPointerException("Argument priceBookDomainID is null.");
		} 
		this.priceBookDomainID = priceBookDomainID;			
		if (priceBookID == null)
		{
			throw new NullPointerException("Argument priceBookID is null.");
		} 
		this.priceBookID = priceBookID;			
	}
	
	public String getGroupUUID()
	{
		return groupUUID;
	}

	public void setGroupUUID(String groupUUID)
	{
		if (groupUUID == null)
		{
			throw new NullPointerException("Argument groupUUID is null.");
		} 
		this.groupUUID = groupUUID;			
	}

	public String getPriceBookDomainID()
	{
		return priceBookDomainID;
	}

	public void setPriceBookDomainID(String priceBookDomainID)
	{
		if (priceBookDomainID == null)
		{
			throw new NullPointerException("Argument priceBookDomainID is null.");
		} 
		this.priceBookDomainID = priceBookDomainID;			
	}

	public String getPriceBookID()
	{
		return priceBookID;
	}

	public void setPriceBookID(String priceBookID)
	{
		if (priceBookID == null)
		{
			throw new NullPointerException("Argument priceBookID is null.");
		} 
		this.priceBookID = priceBookID;			
	}

	/**
	 * XOR of the three part hashes ignores position, so keys whose parts are swapped between
	 * fields hash alike but still differ under equals.
	 */
	public int hashCode()
	{
		int hash = 0;
		
		hash ^= groupUUID.hashCode();

		hash ^= priceBookDomainID.hashCode();

		hash ^= priceBookID.hashCode();

		return hash;
	}
	
	public boolean equals(Object anObject)
	{
		if(this == anObject)
		{
			return true;
		}
		if(anObject != null)
		{
			// Comparing concrete classes means a subclass instance never equals this key even with
			// identical parts.
			if(getClass().equals(anObject.getClass()))
			{
				PriceBookAssignmentPOKey that = (PriceBookAssignmentPOKey)anObject;
				if(!this.groupUUID.equals(that.groupUUID))
				{
					return false;
				}
				if(!this.priceBookDomainID.equals(that.priceBookDomainID))
				{
					return false;
				}
				if(!this.priceBookID.equals(that.priceBookID))
				{
					return false;
				}
				return true;
			}
		}
		return false;
	}				
	
	public String toString()
	{
		// Produces the class name followed by the three parts in brackets, for example
		// "...PriceBookAssignmentPOKey[g1, d1, pb1]".
		StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");

		buf.append(this.groupUUID);
		
		buf.append(", ");

		buf.append(this.priceBookDomainID);
		
		buf.append(", ");

		buf.append(this.priceBookID);
		
		buf.append("]");
		
		return buf.toString();
	}		
}
