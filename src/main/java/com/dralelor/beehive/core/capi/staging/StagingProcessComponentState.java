/*
 * Holds a staging process component in memory, tied to a StagingProcessState, rather than reading
 * it from persistence. It is built either by copying the group ID, domain ID and state of another
 * component or from explicit IDs with the state set to START. Only the state can change
 * afterwards. The group and domain objects are looked up by ID through registry managers on each
 * call. equals and hashCode compare the process, both IDs and the state, and equals also accepts
 * other StagingProcessComponent implementations.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;

import java.io.Serializable;

/**
 * This business object represents the process component for a staging process system,
 * by a non-persistent implementation.
 */
public class StagingProcessComponentState implements Serializable, StagingProcessComponent
{

    private static final long serialVersionUID = -3057572820164060160L;

    /**
     * Owning process; getStagingProcessID and getStagingProcess both read from it, so the process
     * ID is whatever its UUID is at call time.
     */
    private final StagingProcessState stagingProcess;

    private final String stagingGroupID;

    private final String stagingDomainID;

    /**
     * The only mutable field; it takes part in hashCode, so changing it through setState changes
     * the hash of an instance already stored in a hash-based collection.
     */
    private String state;

    public StagingProcessComponentState(StagingProcessComponent comp, StagingProcessState process)
    {
        if (comp == null)
        {
            throw new IllegalArgumentException("The corresponding component does not be null.");
        }
        if (process == null)
        {
            throw new IllegalArgumentException("The staging processs state could not be null.");
        }

        // IDs are copied as given and not checked for null, unlike in the other constructor; a
        // null ID later makes equals throw inside its try block, which logs and returns false.
        this.stagingGroupID = comp.getStagingGroupID();
        this.stagingDomainID = comp.getStagingDomainID();
        this.state = LegacyUtils.safeGet(comp.getState());
        this.stagingProcess = process;
    }

    public StagingProcessComponentState(StagingProcessState process, String groupID, String domainID)
    {
        if (process == null)
        {
            throw new IllegalArgumentException("The staging processs state could not be null.");
        }
        if (groupID == null)
        {
            throw new IllegalArgumentException("The groupID is not available.");
        }
        if (domainID == null)
        {
            throw new IllegalArgumentException("The domainID is not available.");
        }

        this.stagingGroupID = groupID;
        this.stagingDomainID = domainID;
        // A newly built component always starts in the START state, stored as its string form.
        this.state = StagingState.START.toString();
        this.stagingProcess = process;
    }


    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#getStagingProcessID()
     */
    public String getStagingProcessID()
    {
        return stagingProcess.getUUID();
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#getStagingGroupID()
     */
    public String getStagingGroupID()
    {
        return stagingGroupID;
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#getStagingDomainID()
     */
    public String getStagingDomainID()
    {
        return stagingDomainID;
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#getState()
     */
    public String getState()
    {
        return state;
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#setState(String)
     */
    public void setState(String aState)
    {
        this.state = aState;
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#getStagingProcess()
     */
    public StagingProcess getStagingProcess()
    {
        return stagingProcess;
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#getStagingGroup()
     */
    public StagingGroup getStagingGroup()
    {
        // Resolved through the entity manager on every call rather than cached, so repeated calls
        // repeat the lookup.
        return getStagingEntityMgr().getStagingGroupByUUID(stagingGroupID);
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.StagingProcessComponent#getStagingDomain()
     */
    public Domain getStagingDomain()
    {
        return this.getDomainMgr().getDomainByUUID(stagingDomainID);
    }

    /** Nothing to reload for this non-persistent state; this is a no-op. */
    public void reload() 
    {
        
    }
    
    /**
     * Test for equality.
     *
     * @param obj
     *            the other object.
     * @return <code>true</code> if the other object is identical.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null || !(obj instanceof StagingProcessComponent))
        {
            return false;
        }

        StagingProcessComponent that = (StagingProcessComponent) obj;
        try
        {
            // The process states are compared with their own equals before the IDs, so components
            // of processes that method deems different are never equal.
            if (!stagingProcess.equals(that.getStagingProcess()))
            {
                return false;
            }

            if (!stagingGroupID.equals(that.getStagingGroupID()))
            {
                return false;
            }

            if (!stagingDomainID.equals(that.getStagingDomainID()))
            {
                return false;
            }

            // A null state matches only another null state after LegacyUtils.safeGet is applied to
            // the other side, the same call the copying constructor uses.
            if (state != null)
            {
                if (!state.equals(LegacyUtils.safeGet(that.getState())))
                {
                    return false;
                }
            }
            else
            {
                if (LegacyUtils.safeGet(that.getState()) != null)
                {
                    return false;
                }
            }

            return true;
        }
        catch (Exception ex)
        {
            // Any exception from the other component's getters is logged under this message key,
            // and the objects are then treated as unequal.
            Logger.log(StagingConstants.LOG_SCOPE, "core", this, "ISH-CORE-2294", ex);
            return false;
        }
    }

    /**
     * Get hash code.
     *
     * @return The hash code of this process component.
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // XORs the hash codes of the non-null fields, with a null field adding nothing. Because
        // XOR ignores order, group "A" with domain "B" hashes the same as group "B" with domain
        // "A"; equals still tells them apart.
        int hash = 0;

        if (stagingProcess != null)
        {
            hash ^= stagingProcess.hashCode();
        }

        if (stagingGroupID != null)
        {
            hash ^= stagingGroupID.hashCode();
        }

        if (stagingDomainID != null)
        {
            hash ^= stagingDomainID.hashCode();
        }

        if (state != null)
        {
            hash ^= state.hashCode();
        }

        return hash;
    }

    private StagingEntityMgr getStagingEntityMgr()
    {
        return (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
    }

    private DomainMgr getDomainMgr()
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }



}
