package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

/**
 * Primary key implementation class for AttributeValuePO.
 * AttributeValuePOKey is a composite key containing the members
 * 'ownerID', 'name', 'contextID', 'idx'.
 */
public class AttributeValuePOKey extends ORMObjectKey
{
    /**
     * Serial version UID
     */
	private static final long serialVersionUID = 966063468L;

    /** Backend member ownerID */
    private String ownerID;

    /** Backend member name */
    private String name;

    /** Backend member contextID */
    private String contextID;

    /** Backend member idx */
    private int idx;

    /** 
     * Std constructor.
     */
	public AttributeValuePOKey()
    {
       	// implementation empty
    }


	/**
	 * Constructor.
	 */
    public AttributeValuePOKey(
        String ownerID,
        String name,
        String contextID,
        int idx)
    {
        // The three string members must not be null; equals relies on this and compares them with
        // no null check.
        if (ownerID == null) throw new NullPointerException("Argument ownerID is null.");
        this.ownerID = ownerID;

        if (name == null) throw new NullPointerException("Argument name is null.");
        this.name = name;

        if (contextID == null) throw new NullPointerException("Argument contextID is null.");
        this.contextID = contextID;

        this.idx = idx;
    }


    /**
     * Provides member ownerID.
     */
    public String getOwnerID()
    {
        return ownerID;
    }


	/**
	 * Sets member ownerID.
	 */
    public void setOwnerID(String ownerID)
    {
        if (ownerID == null) throw new NullPointerException("Argument ownerID is null.");
        this.ownerID = ownerID;
        // A setter resets the cached hash so that it is worked out again from the new members.
        hashCode = 0;
    }


    /**
     * Provides member name.
     */
    public String getName()
    {
        return name;
    }


	/**
	 * Sets member name.
	 */
    public void setName(String name)
    {
        if (name == null) throw new NullPointerException("Argument name is null.");
        this.name = name;
        hashCode = 0;
    }


    /**
     * Provides member contextID.
     */
    public String getContextID()
    {
        return contextID;
    }


	/**
	 * Sets member contextID.
	 */
    public void setContextID(String contextID)
    {
        if (contextID == null) throw new NullPointerException("Argument contextID is null.");
        this.contextID = contextID;
        hashCode = 0;
    }


    /**
     * Provides member idx.
     */
    public int getIdx()
    {
        return idx;
    }


	/**
	 * Sets member idx.
	 */
    public void setIdx(int idx)
    {
        this.idx = idx;
        hashCode = 0;
    }

    /**
     * 
     * Internal hash code cache.
     */
    private transient int hashCode;

    /**
     * Returns the hashCode of a composite primary key as a weighted sum of
     * its member's hash codes.
     */
    @Override
    public int hashCode()
    {
        // 0 marks the cache as empty; a key whose weighted sum really is 0 is worked out again on
        // every call, with the same result. Example: with every string null and idx 2 the hash is
        // 14.
        if (hashCode == 0)
            hashCode = (((ownerID == null) ? 0 : 17 * ownerID.hashCode()) + 
                ((name == null) ? 0 : 13 * name.hashCode()) + 
                ((contextID == null) ? 0 : 11 * contextID.hashCode()) + 
                7 * idx);
        return hashCode;
    }

    /**
     * Checks a composite primary key on equality with its own members.
     */
    @Override
    public boolean equals(Object anObject)
    {
		if (this == anObject) return true;

		if (anObject instanceof AttributeValuePOKey)
		{
			// Keys with different hashes cannot be equal, so most mismatches end here before any
			// string is compared.
			if (hashCode() != anObject.hashCode())
				return false;

			AttributeValuePOKey that = (AttributeValuePOKey) anObject;

            return (ownerID.equals(that.ownerID) &&
                name.equals(that.name) &&
                contextID.equals(that.contextID) &&
                idx == that.idx);
		}

		return false;
    }

    /**
     * Returns the key representation.
     */
    @Override
    public String toString()
    {
    	StringBuilder buf = new StringBuilder(getClass().getName() + "[");
        buf.append(ownerID);
        buf.append(", ");
        buf.append(name);
        buf.append(", ");
        buf.append(contextID);
        buf.append(", ");
        buf.append(idx);
        buf.append("]");
        return buf.toString();
    }
}
