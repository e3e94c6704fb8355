/*
 * Composite primary key for SessionInformationPO, made of a session ID and a domain ID. The
 * two-argument constructor and both setters reject null. Equality, hashing and the string form all
 * use both IDs.
 */
package com.dralelor.beehive.core.internal.request;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

public class SessionInformationPOKey
    extends ORMObjectKey
{
    private static final long serialVersionUID = 440536964L;

    private String sessionID;
    private String domainID;


    /**
     * Leaves both IDs null, so set them before calling hashCode or equals, which dereference both
     * fields.
     */
    public SessionInformationPOKey()
    {
    }

    public SessionInformationPOKey(String sessionID, String domainID)
    {
        if (sessionID == null)
        {
            throw new NullPointerException("Argument sessionID is null.");
        }
        this.sessionID = sessionID;
        if (domainID == null)
        {
            throw new NullPointerException("Argument domainID is null.");
        }
        this.domainID = domainID;
    }

    public String getSessionID()
    {
        return this.sessionID;
    }

    public void setSessionID(String sessionID)
    {
        if (sessionID == null)
        {
            throw new NullPointerException("Argument sessionID is null.");
        }
        this.sessionID = sessionID;
    }

    public String getDomainID()
    {
        return this.domainID;
    }

    public void setDomainID(String domainID)
    {
        if (domainID == null)
        {
            throw new NullPointerException("Argument domainID is null.");
        }
        this.domainID = domainID;
    }


    @Override
    public int hashCode()
    {
        // XOR of the two string hashes; because XOR is symmetric, the keys ("a", "b") and ("b",
        // "a") get the same hash, though equals still tells them apart.
        int hash = 0;
        hash ^= this.sessionID.hashCode();
        hash ^= this.domainID.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (anObject == null)
        {
            return false;
        }
        // Requires the exact same runtime class, so a subclass instance with the same IDs is not
        // equal.
        if (!this.getClass().equals(anObject.getClass()))
        {
            return false;
        }
        SessionInformationPOKey that = (SessionInformationPOKey)anObject;
        if (!this.sessionID.equals(that.sessionID))
        {
            return false;
        }
        if (!this.domainID.equals(that.domainID))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // For session "s1" and domain "d1", the result is the class name followed by "[s1, d1]".
        StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");

        buf.append(this.sessionID);
        buf.append(", ");
        buf.append(this.domainID);
        buf.append("]");

        return buf.toString();
    }
}
