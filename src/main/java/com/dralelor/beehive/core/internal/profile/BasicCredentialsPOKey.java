/*
 * Primary key holding the single uuid string of a BasicCredentialsPO; equality and hashing rely on
 * that one value alone.
 */
package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.common.SingleAttributePrimaryKey;

public class BasicCredentialsPOKey
        extends
            ORMObjectKey
        implements
            SingleAttributePrimaryKey {

    private static final long serialVersionUID = 1393315361L;
    private String uuid; // key field - required - size 28

    /**
     * Leaves uuid null, so hashCode and equals throw NullPointerException until setUuid or
     * __setValue supplies a value.
     */
    public BasicCredentialsPOKey() {
    }

    public BasicCredentialsPOKey(String uuid) {
        if (uuid == null) {
            throw new NullPointerException("Argument uuid is null.");
        }
        this.uuid = uuid;
    }

    public Object __getValue(){
        return (uuid);
    }
    
    
    /**
     * Generic setter for the key framework; unlike setUuid it does not reject null, and a
     * non-String value fails the cast.
     */
    public void __setValue(Object value){
        uuid = (String)value;
    }
    
    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        if (uuid == null) {
            throw new NullPointerException("Argument uuid is null.");
        }
        this.uuid = uuid;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // XOR with 0 leaves the hash unchanged, so a key with uuid "a" hashes to "a".hashCode(),
        // which is 97.
        hash ^= this.uuid.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }

        if (null != anObject) {
            // Requires exactly the same class, so a subclass key never equals this one.
            if ( ! this.getClass().equals(anObject.getClass())) {
                return false;
            }

            BasicCredentialsPOKey that = (BasicCredentialsPOKey) anObject;

            if (!this.uuid.equals(that.uuid)) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Produces the full class name followed by the uuid in brackets, for example
        // ...BasicCredentialsPOKey[abc].
        StringBuilder buf =
            new StringBuilder(getClass().getName() + "[");
        buf.append(this.uuid);
        buf.append("]");
        return (buf.toString());
    }
}
