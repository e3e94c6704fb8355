/*
 * Single-attribute primary key that wraps a locale ID string. Equality and hashing are based on
 * the ID's value. __getValue and __setValue expose the ID as a plain Object.
 */
package com.dralelor.beehive.core.internal.localization;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.common.SingleAttributePrimaryKey;

/**
* Primary key class for persistent object {@link LocaleInformationPO}.
*/
public class LocaleInformationPOKey extends ORMObjectKey
	implements SingleAttributePrimaryKey
{	
	/**
	 * Generated Serial Version ID
	 */
	private static final long serialVersionUID = 768410188L;

	/**
	 * Non-null when set by the constructor or setLocaleID; the no-argument constructor leaves it
	 * null, and __setValue stores its argument without a null check.
	 */
	private String localeID;

	/**
	 * Default constructor
	 */
	public LocaleInformationPOKey()
	{
	}

	/**
	 * Constructor which sets all key attributes
	 */
	public LocaleInformationPOKey(
		String localeID)
	{
		if (localeID == null)
		{
			throw new NullPointerException("Argument localeID is null.");
		}
		this.localeID = localeID;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object __getValue()
	{
		return localeID;
	}

	/**
	 * {@inheritDoc}
	 */
	public void __setValue(Object value)
	{
		// A value that is not a String throws ClassCastException; null is stored as given.
		this.localeID = (String)value;
	}
	/**
	 * Getter for attribute localeID. 
	 */
	public String getLocaleID()
	{
		return localeID;
	}

	/**
	 * Setter for attribute localeID. 
	 */
	public void setLocaleID(String localeID )
	{
		if (localeID == null)
		{
			throw new NullPointerException("Argument localeID is null.");
		}
		this.localeID = localeID;
	}
	
	public int hashCode()
	{
		int hash = 0;

		// Starting from 0, the XOR leaves exactly localeID.hashCode(); the ID must be set first.
		hash ^= localeID.hashCode();
	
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
			// never equals this key.
			if (!getClass().equals(anObject.getClass()))
			{
				return false;
			}
			LocaleInformationPOKey that = (LocaleInformationPOKey) anObject;		
			if (!this.localeID.equals(that.localeID)) 
			{
				return false;
			}
			return true;
		}
		return false;
	}

	public String toString()
	{
		// Example output: "...LocaleInformationPOKey[de_CH]".
		StringBuilder buf = new StringBuilder(getClass().getName() + "[");
		buf.append(localeID);
		buf.append("]");
		
		return buf.toString();
	}
}
