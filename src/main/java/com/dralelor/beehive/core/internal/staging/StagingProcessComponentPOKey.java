/*
 * Composite primary key for component rows, made of a process ID, a group ID and a domain ID. The
 * three-argument constructor and the setters reject null, so a key built that way always has all
 * three fields set. hashCode, equals and toString dereference every field. A key made with the
 * no-argument constructor therefore needs all three setters called before it is hashed or
 * compared.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

public class StagingProcessComponentPOKey extends ORMObjectKey {

    private static final long serialVersionUID = -1241242103L;
    
    private String stagingProcessID;
    
    private String stagingGroupID;
    
    private String stagingDomainID;
    

    /**
     * Leaves all three IDs null until the setters are called.
     */
    public StagingProcessComponentPOKey() {
        super();
    } 
 
    public StagingProcessComponentPOKey(String stagingProcessID, String stagingGroupID, String stagingDomainID) {
        super();

        // Checks happen in field order, so the first null argument decides which message is
        // thrown.
        if (stagingProcessID == null) {
            throw new NullPointerException("Argument stagingProcessID is null.");
        }
        this.stagingProcessID = stagingProcessID;
        if (stagingGroupID == null) {
            throw new NullPointerException("Argument stagingGroupID is null.");
        }
        this.stagingGroupID = stagingGroupID;
        if (stagingDomainID == null) {
            throw new NullPointerException("Argument stagingDomainID is null.");
        }
        this.stagingDomainID = stagingDomainID;
    }

    public String getStagingProcessID() {
        return stagingProcessID;
    }
    
    /**
     * Each setter keeps the non-null rule that the constructor enforces.
     */
    public void setStagingProcessID(String aValue) {
        if (aValue == null) {
            throw new NullPointerException("Argument stagingProcessID is null.");
        }
        this.stagingProcessID = aValue;
    }
    
    public String getStagingGroupID() {
        return stagingGroupID;
    }
    
    public void setStagingGroupID(String aValue) {
        if (aValue == null) {
            throw new NullPointerException("Argument stagingGroupID is null.");
        }
        this.stagingGroupID = aValue;
    }
    
    public String getStagingDomainID() {
        return stagingDomainID;
    }
    
    public void setStagingDomainID(String aValue) {
        if (aValue == null) {
            throw new NullPointerException("Argument stagingDomainID is null.");
        }
        this.stagingDomainID = aValue;
    }    
    
    
    @Override
    public int hashCode() {
        // XOR of the three string hashes. Equal keys hold equal strings and so get equal hashes,
        // which keeps hashCode consistent with equals.
        int hash = 0;
        hash ^= this.stagingProcessID.hashCode();
        hash ^= this.stagingGroupID.hashCode();
        hash ^= this.stagingDomainID.hashCode();
        return hash;
    }
    
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object==null)
            return false;
        // Compares exact runtime classes, so an instance of a subclass is never equal to an
        // instance of this class.
        if (!this.getClass().equals(object.getClass()))
            return false;
        StagingProcessComponentPOKey pk = (StagingProcessComponentPOKey) object;
        
        if (!this.stagingProcessID.equals(pk.stagingProcessID)) {
            return false;
        }
        if (!this.stagingGroupID.equals(pk.stagingGroupID)) {
            return false;
        }
        if (!this.stagingDomainID.equals(pk.stagingDomainID)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Produces the class name followed by the IDs, for example
        // "...StagingProcessComponentPOKey[p1, g1, d1]" for process p1, group g1 and domain d1.
        StringBuilder buf = new StringBuilder(this.getClass().getName() + "[");
        buf.append(this.stagingProcessID);
        buf.append(", ");
        buf.append(this.stagingGroupID);
        buf.append(", ");
        buf.append(this.stagingDomainID);
        buf.append("]");
        return buf.toString();
    }
}
