package com.dralelor.beehive.core.capi.domain;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.common.SingleAttributePrimaryKey;
import com.dralelor.beehive.orm.capi.engine.ORMInternalException;

/**
 * ORM primary key implementation for the PersistentObjectPO base class
 * implementation, for most Persistent Objects that have Alpha Numeric primary keys
 * this should be sufficient, a few special class types have Composite primary keys.
 * 
 */
public class PersistentObjectPOKey extends ORMObjectKey implements SingleAttributePrimaryKey
{
	
	private static final long serialVersionUID = -346857313L;

	/**
     * An internal system property that tells the application how to process the attempt by any aPO
     * implementation to alter its immutable UUID. Valid values: <br> - 0 : do not enforce the UUID
     * immutability <br> - 1 : allow the UUID to be changed but log
     * that the attempt has occurred. <br> - 2 : throw an exception if the UUID is changed
     */
    private static final int LEVEL_IGNORE  = 0;
    /**
     * Levels are compared with >=, so enforcing also logs the warning first.
     */
    private static final int  LEVEL_WARN    = 1;
    private static final int LEVEL_ENFORCE = 2;


    /**
     * Cached hash code, computed lazily.
     */
    private transient              int  hashCode;

    /**
     * Level of UUID immutability enforcement, read from a server property; defaults to warning.
     */
    private static final int ENFORCE_IMMUTABLE_UUID_LEVEL = ServerEnvironment.getInstance().getPropertyInt( "dralelor.persistence.enforceImmutableUUID", LEVEL_WARN );

    private String UUID;



    /**
     * No-argument form leaves UUID null so the ORM can fill it later through __setValue.
     */
    public PersistentObjectPOKey()
    {

    }

    public PersistentObjectPOKey(String UUID)
    {
        if (UUID == null)
        {
            throw new NullPointerException("Argument UUID is null.");
        }
        this.UUID = UUID;
    }


    public Object __getValue()
    {
        return UUID;
    }

    public void __setValue(Object value)
    {
        this.setUUID((String) value);
    }

    public void setUUID(String val)
    {
        if (val == null)
        {
            throw new NullPointerException("Argument UUID is null.");
        }
        
        // A second assignment is an attempt to change an immutable key; the first one always
        // passes.
        if(this.UUID != null) // this is not the first time this is set
        {
            ORMInternalException demException = new ORMInternalException(
            		"Attempt to change PK " + this.toString() + " UUID->" + val);

            // At warn level and above every reassignment is logged, even one with the same value.
            if ( ENFORCE_IMMUTABLE_UUID_LEVEL >= LEVEL_WARN )
            {
                Logger.log(LogScope.WARN, "core", this, "core.StdInfo1", demException, "Not immutable key. " + demException.getMessage() );
            }

            if ( ENFORCE_IMMUTABLE_UUID_LEVEL >= LEVEL_ENFORCE )
            {
                // Setting the same value again is allowed even at enforce level; only a real
                // change throws.
                if(!this.UUID.equals(val)) //this is not a no op
                {
                    throw demException;
                }
            }
            
        }

        this.UUID = val;

    }



    public int hashCode()
    {
        // Zero doubles as the not-yet-computed marker, so a key whose hash is really 0 is
        // recomputed each call.
        if (hashCode == 0)
        {
            // Combines UUID and persistent class, so equal UUIDs of different classes hash apart.
            // The cache is not reset by setUUID.
            hashCode = UUID == null ? 0 : 41 * UUID.hashCode()
                    + 43 * getPersistentClass().hashCode();
        }
        return hashCode;

    }

    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }

        if (anObject instanceof PersistentObjectPOKey)
        {
            // Make a quick check involving the hash code before the
            // potentially expensive field values comparing.
            if (hashCode() != anObject.hashCode())
            {
                return false;
            }
            PersistentObjectPOKey that = (PersistentObjectPOKey) anObject;
            // Throws NullPointerException if this key's UUID is still null.
            return getPersistentClass().equals(that.getPersistentClass())
                    && UUID.equals(that.UUID);
        }
        else
        {
            return false;
        }

    }

    public String toString()
    {
        // Output looks like ClassName[persistentClass][uuid].
        StringBuilder buf = new StringBuilder(this.getClass().getName());
        buf.append("[");
        buf.append(getPersistentClass());
        buf.append("][");
        buf.append(UUID);
        buf.append("]");
        return buf.toString();

    }

    public String getUUID()
    {
        return UUID;

    }


}
