package com.dralelor.beehive.core.internal.preference;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

/**
 * PreferencePO key.
 *
 * Contains the values that uniquely identify a PreferencePO.
 *
 */
public class PreferencePOKey extends ORMObjectKey
{

	/**
	 * Fixed so that serialized keys stay compatible while the class layout stays the same.
	 */
	private static final long serialVersionUID = 1679931307;

	private String domainID;

	private String preferenceName;

	/**
	 * The hash is cached lazily, and 0 means "not computed". It is transient, so after
	 * deserialization it is computed again.
	 */
	private transient int hashCode;

	/**
	 * Constructs a new PreferencePOKey instance.
	 */
	public PreferencePOKey()
	{
		// Leaves both fields null; they must be set through the setters before equals is used,
		// because equals dereferences them.
		super();
	}

	/**
	 * Constructs a new PreferencePOKey instance for a PreferencePO with the specified attributes.
	 * @param domainID The domainID of the PreferencePO that the key is created for.
	 * @param preferenceName The preferenceName of the PreferencePO that the key is created for.
	 */
	public PreferencePOKey(String domainID, String preferenceName)
	{
		super();
		if (domainID == null)
		{
			throw new NullPointerException("Argument domainID is null.");
		}

		this.domainID = domainID;
		if (preferenceName == null)
		{
			throw new NullPointerException("Argument preferenceName is null.");
		}

		this.preferenceName = preferenceName;
	}

	/**
	 * @return The domainID of the PreferencePO that the key is created for (described by the domainID attribute); null if not set.
	 */
	public String getDomainID()
	{
		return this.domainID;
	}

	/**
	 * Sets the domainID of the PreferencePO that the key is created for (described by the domainID attribute); may not be null.
	 * @param domainID The domainID of the PreferencePO that the key is created for (described by the domainID attribute).
	 */
	public void setDomainID(String domainID)
	{
		if (domainID == null)
		{
			throw new NullPointerException("Argument domainID is null.");
		}

		this.domainID = domainID;
		// Clears the cached hash so it is recomputed with the new domain ID. A key that is changed
		// while stored in a hash map cannot be found there again.
		this.hashCode = 0;
	}

	/**
	 * @return The preferenceName of the PreferencePO that the key is created for (described by the preferenceName attribute); null if not set.
	 */
	public String getPreferenceName()
	{
		return this.preferenceName;
	}

	/**
	 * Sets the preferenceName of the PreferencePO that the key is created for (described by the preferenceName attribute); may not be null.
	 * @param preferenceName The preferenceName of the PreferencePO that the key is created for (described by the preferenceName attribute).
	 */
	public void setPreferenceName(String preferenceName)
	{
		if (preferenceName == null)
		{
			throw new NullPointerException("Argument preferenceName is null.");
		}

		this.preferenceName = preferenceName;
		this.hashCode = 0;
	}

	/**
	 * Computes a hash code for this key.
	 * @return The hash code for this key.
	 */
	@Override
	public int hashCode()
	{
		// A key whose real hash is 0 is simply recomputed on every call; the result stays correct.
		if (this.hashCode == 0)
		{
			// For example, with a domainID hash of 1 and a preferenceName hash of 2, the result is
			// 29*1 + 17*2 = 63.
			this.hashCode = (this.domainID == null ? 0 : 29 * this.domainID.hashCode())
				+ (this.preferenceName == null ? 0 : 17 * this.preferenceName.hashCode());
		}

		return this.hashCode;
	}

	/**
	 * Indicates whether the specified object is another key instance that has the same attribute values as this key.
	 * @param anObject The object to compare this key with.
	 * @return true if the specified object is another key instance that has the same attribute values as this key; false otherwise.
	 */
	@Override
	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}

		if (anObject instanceof PreferencePOKey)
		{
			// Different hashes prove the keys differ, so the string comparisons can be skipped.
			if (this.hashCode() != anObject.hashCode())
			{
				return false;
			}

			PreferencePOKey that = (PreferencePOKey)anObject;
			return this.domainID.equals(that.domainID)
				&& this.preferenceName.equals(that.preferenceName);
		}

		return false;
	}

	/**
	 * Returns a textual representation of the key including the attributes this key is comprised of.
	 * Note that the generated string representation is very simple and therefore it should not rely upon the concrete format.
	 */
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");
		buf.append(this.domainID);
		buf.append(", ");
		buf.append(this.preferenceName);
		buf.append("]");

		return buf.toString();
	}

}
