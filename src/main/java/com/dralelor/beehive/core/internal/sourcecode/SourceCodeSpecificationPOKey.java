/*
 * Single-attribute primary key for specification objects, wrapping a UUID string. Equality and
 * hashing are based on that UUID, and __getValue and __setValue give generic access to the same
 * value.
 */
package com.dralelor.beehive.core.internal.sourcecode;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.common.SingleAttributePrimaryKey;

public class SourceCodeSpecificationPOKey
    extends ORMObjectKey
    implements SingleAttributePrimaryKey
{
    private static final long serialVersionUID = 822526226L;
    
    private String UUID;
    
    /**
     * Leaves UUID null; hashCode and equals dereference it, so they throw until a value is set.
     */
    public SourceCodeSpecificationPOKey()
    {
    }
    
    public SourceCodeSpecificationPOKey( String UUID)
    {
        // Both the constructor and setUUID reject null, so keys built through them always hold a
        // UUID.
        if ( UUID == null )
            throw new NullPointerException("Argument UUID is null.");
        
        this.UUID = UUID;
    }
    
    public Object __getValue()
    {
        return UUID;
    }
    
    public void __setValue(Object value)
    {
        // Unlike setUUID this has no null check, and a value that is not a String throws
        // ClassCastException.
        this.UUID = (String) value;
    }
    
    public String getUUID()
    {
        return UUID;
    }
    
    public void setUUID( String UUID)
    {
        if ( UUID == null )
            throw new NullPointerException("Argument UUID is null.");
        
        this.UUID = UUID;
    }
    
    public int hashCode()
    {
        int hash = 0;
        // Because 0 XOR h is h, the hash is just the UUID's hash code.
        hash ^= UUID.hashCode();
        return hash;
    }
    
    public boolean equals( Object anObject)
    {
        if ( this == anObject )
            return true;
        
        if ( anObject != null )
        {
            // Requires the exact same class, so an instance of a subclass never equals this key.
            if ( this.getClass().equals( anObject.getClass() ) == false )
                return false;
            
            SourceCodeSpecificationPOKey that = (SourceCodeSpecificationPOKey) anObject;
            
            if ( !(this.UUID.equals(that.UUID)) )
                return false;
            
            return true;
        }
        return false;
    }
    
    public String toString()
    {
        // Renders as the class name followed by the UUID in brackets, for example
        // ...SourceCodeSpecificationPOKey[abc].
        StringBuilder buf = new StringBuilder( this.getClass().getName()+"[");
        buf.append(UUID);
        buf.append("]");
        return buf.toString();
    }
    
}
