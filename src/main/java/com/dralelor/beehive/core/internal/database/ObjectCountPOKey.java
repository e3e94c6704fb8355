/*
 * Primary key for ObjectCountPO that wraps the object name and gives value equality on that name.
 */
package com.dralelor.beehive.core.internal.database;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

public class ObjectCountPOKey extends ORMObjectKey
{

    /**
     * Unique Serial Version UID for serializable class.
     */
    private static final long serialVersionUID = 8416144890583L;
    
    private String objectName;
    
    /**
     * Leaves objectName null until setObjectName is called, as updateStoredObjectCounts does;
     * equals and hashCode handle that null.
     */
    public ObjectCountPOKey()
    {}
    
    /**
     * Instantiates a new key for the given object name.
     * 
     * @param objectName
     */
    public ObjectCountPOKey(String objectName)
    {
        // Null is rejected here and in the setter, so only the no-arg constructor yields a key
        // with a null name.
        if (objectName == null)
        {
            throw new IllegalArgumentException("Argument objectName is null.");
        }
        
        this.objectName = objectName;
    }

    /**
     * @return Returns the objectName.
     */
    public String getObjectName()
    {
        return objectName;
    }

    /**
     * @param objectName The objectName to set.
     */
    public void setObjectName(String objectName)
    {
        if (objectName == null)
        {
            throw new IllegalArgumentException("Argument objectName is null.");
        }
        
        this.objectName = objectName;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (other instanceof ObjectCountPOKey)
        {
            String otherName = ((ObjectCountPOKey) other).objectName;
            // Two keys are equal when both names are null or the names are equal; because of
            // instanceof, a subclass instance can also match.
            return objectName == null ? otherName == null : objectName.equals(otherName);
        }

        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */  
    @Override
    public int hashCode()
    {
        // Consistent with equals: equal names give equal hashes, and a null name hashes to 0.
        return objectName == null ? 0 : objectName.hashCode();
    }

}
