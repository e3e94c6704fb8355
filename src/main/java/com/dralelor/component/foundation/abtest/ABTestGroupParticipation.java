package com.dralelor.component.foundation.abtest;

import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Holds the A/B Test Group Identifier that is used in the cookie as well as the
 * expiration date/time of A/B Test Group Session cookie.
 * 
 */
public class ABTestGroupParticipation
{
    
    /**
     * A/B Test Group ID that uniquely identifies the persisted A/B Test Group persistent object.
     */
    public String groupUUID;
    
    /**
     * Expiration date/time of the persisted cookie.
     */
    public Date expiration;
    
    public ABTestGroupParticipation(String groupUUID, Date expiration)
    {
        this.groupUUID = groupUUID;
        this.expiration = expiration;
    }
    
    /**
     * Compares objects for equality based on the group UUID and cookie expiration date/time.
     * 
     * @param other
     *            Any Object.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof ABTestGroupParticipation))
        {
            return false;
        }
        final ABTestGroupParticipation p = (ABTestGroupParticipation) other;
        // The expiration counts toward equality, so the same group UUID with a different expiry is
        // a different participation.
        return ObjectUtils.equals(groupUUID, p.groupUUID) && ObjectUtils.equals(expiration, p.expiration);
    }
    
    /**
     * Create a hash code based on group UUID and cookie expiration date/time.
     */
    @Override
    public int hashCode()
    {
        // Same rotate-and-add scheme as ABTestGroupIdentifier, seeded per class, so the result is
        // not stable across JVM runs.
        int hashCode = ABTestGroupParticipation.class.hashCode();
        final int c = 5;
        hashCode = (hashCode >>> 32 - c | hashCode << c) + (groupUUID == null ? 0 : groupUUID.hashCode());
        hashCode = (hashCode >>> 32 - c | hashCode << c) + (expiration == null ? 0 : expiration.hashCode());
        return hashCode;
    }
    
    @Override
    public String toString()
    {
        ToStringBuilder builder = new ToStringBuilder(this, ABTestDebugHelper.NO_FIELD_NAMES_STYLE);
        builder.append("groupUUID", groupUUID);
        builder.append("expiration", expiration);
        return builder.toString();
    }
    
}
