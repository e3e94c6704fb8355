package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.foundation.util.FilterCondition;

/**
 * Filter condition for filtering replication groups by business unit type.<br>
 */
public class ReplicationGroupBusinessTypeFilterCondition extends FilterCondition {

    /** Serialization key. */
    private static final long serialVersionUID = -1823107277716715020L;

    /**
     * The business unit type.
     */
    private BusinessUnitType but = null;

    /**
     * @param but The business unit type to filter by.
     */
    public ReplicationGroupBusinessTypeFilterCondition(BusinessUnitType but) {
        super();
        this.but = but;
    }

    /**
     * @see com.dralelor.beehive.foundation.util.FilterCondition#isValid(java.lang.Object)
     */
    public boolean isValid(Object obj) {
        // Anything that is not a ReplicationGroup, including null, is filtered out.
        if(obj instanceof ReplicationGroup == false) return false;
        ReplicationGroup rg = (ReplicationGroup) obj;
        // Matching is by type id, so the probe built in ReplicationGroupConfiguration needs only
        // its id set.
        return rg.isAssignedToBusinessUnitType(but);
    }
}
