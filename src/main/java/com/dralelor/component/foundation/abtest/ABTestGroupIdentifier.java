package com.dralelor.component.foundation.abtest;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Value object containing A/B Test and Group IDs that uniquely identifies A/B Test Group.
 */
public class ABTestGroupIdentifier
{
    /**
     * A/B Test ID.
     */
    public String testID;
    
    /**
     * A/B Test Group ID.
     */
    public String groupID;
    
    public ABTestGroupIdentifier()
    {
        // do nothing
    }
    
    /**
     * Constructor
     */
    public ABTestGroupIdentifier(String testID, String groupID)
    {
        this();
        this.testID = testID;
        this.groupID = groupID;
    }
    
    /**
     * Compares objects for equality based on A/B Test and Group IDs.
     * @param other Any Object.
     */
    @Override
    public boolean equals(Object other)
    {
        if (! (other instanceof ABTestGroupIdentifier))
        {
            return false;
        }
        ABTestGroupIdentifier id = (ABTestGroupIdentifier) other;
        // Null fields compare equal to null, so two empty identifiers are equal.
        return ObjectUtils.equals(testID, id.testID) && ObjectUtils.equals(groupID, id.groupID);
    }
    
    /**
     * Create a hash code based on A/B Test and Group IDs.
     */
    @Override
    public int hashCode()
    {
        // Seeds with the class hash and rotates left by 5 bits before each field is added, so
        // swapping testID and groupID usually gives a different hash. The class hash is not stable
        // between JVM runs, so this value must never be persisted.
        int hashCode = ABTestGroupIdentifier.class.hashCode();
        final int c = 5;
        hashCode = (hashCode >>> 32 - c | hashCode << c) + (testID == null ? 0 : testID.hashCode());
        hashCode = (hashCode >>> 32 - c | hashCode << c) + (groupID == null ? 0 : groupID.hashCode());
        return hashCode;
    }
    
    @Override
    public String toString()
    {
        // The field names passed here are not printed with this style; only their order matters.
        ToStringBuilder builder = new ToStringBuilder(this, ABTestDebugHelper.NO_FIELD_NAMES_STYLE);
        builder.append("testID", testID);
        builder.append("groupID", groupID);
        return builder.toString();
    }
    
}
