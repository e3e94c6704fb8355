package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.domain.Domain;

/**
 * This interface defines the abstraction of the process component from the staging processs.
 */
public interface StagingProcessComponent
{
    /**
     * Returns the unique staging process ID that can be resolved from the staging processs component.
     *
     * @return The unique parent staging processs ID.
     */
    public String getStagingProcessID();
    /**
     * Returns the unique staging group ID that can be resolved from the staging processs component.
     *
     * @return The unique parent staging group ID.
     */
    public String getStagingGroupID();

    /**
     * Returns the unique staging domain ID that can be resolved from the staging processs component.
     *
     * @return The unique parent staging domain ID.
     */
    public String getStagingDomainID();

    /**
     * Returns the state of the process component. This state can be any contant defined in {@link com.dralelor.beehive.core.capi.staging.StagingState}.
     *
     * @return The state of the the staging process component corresponding to the staging processs initiating this component.
     */
    public String getState();

    /**
     * Sets the state of the the staging processs component. This state can be any contant defined in {@link com.dralelor.beehive.core.capi.staging.StagingState}.
     *
     * @param state The new state of this staging processs component.
     */
    public void setState(String state);
    
    /**
     * Returns the persistent staging processs object for this staging processs component.
     *
     * @return The staging processs to which this staging processs component belongs to.
     */
    public StagingProcess getStagingProcess();

    /**
     * Returns the corresponding persistent domain object for this staging processs component.
     *
     * @return The domain object of the domain for this staging processs component.
     */
    public Domain getStagingDomain();

    /**
     * Returns the corresponding persistent staging group object for this staging processs component.
     *
     * @return The staging group object for the given process component.
     */
    public StagingGroup getStagingGroup();

    /**
     * Triggers a reload of the initialisation of the current object isntance. This is only used in those cases you expect a value change.
     */
    public void reload();
}
