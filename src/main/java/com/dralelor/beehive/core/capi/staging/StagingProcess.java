package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.staging.process.StagingContentProvider;
import com.dralelor.beehive.core.internal.resource.Resource;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Interface for staging process persistence objects.
 */
public interface StagingProcess extends StagingContentProvider
{

    /**
     * Groups, domains, resources and components can each be read as an iterator or as a
     * collection.
     */
    public Iterator<?> createStagingGroupsIterator();
    
    public Collection<StagingGroup> getStagingGroups();
    
    public Iterator<?> createStagingDomainsIterator();
    
    public Collection<Domain> getStagingDomains();
    
    public Iterator<?> getRequiredResourcesIterator();

    public Collection<Resource> getRequiredResources();

    /**
     * Adds a component for a group and domain pair, and may fail with CreateException.
     */
    public void addToComponents(String stagingGroupID, String stagingDomainID) throws CreateException;
    
    /**
     * Returns the unique identifier of the staging process.
     *
     * @return The unique idensifcation of the staging process.
     */
    public String getUUID();

    /**
     * Returns the start date of the staging process.
     *
     * @return The date and time when the staging process creation was started.
     */
    public Date getStartDate();
    
    /**
     * Method setStartDate.
     *
     * @param startDate
     */
    public void setStartDate(Date startDate);

    /**
     * Returns the end date of the staging process — the date when the staging process was finished.
     *
     * @return The exact date and time when the staging process was finished.
     */
    public Date getEndDate();

    /**
     * Method setEndDate.
     *
     * @param endDate
     */
    public void setEndDate(Date endDate);

    /**
     * Return the duration in seconds for this staging process.
     *
     * @return The duration in seconds.
     */
    public int getDuration();
    
    /**
     * The process type is a free-form String.
     */
    public String getType();
    
    public void setType(String type);

    /**
     * Method getStagingSystemType.
     *
     * @return The staging type of the system that initialized this staging processes.
     */
    public String getStagingSystemType();

    /**
     * Returns the name of the live site name this process is running or was run on.
     *
     * @return The site name of the targeted live system.
     */
    public String getTargetSystemName();

    /**
     * Method getState.
     *
     * @return The current state of this staging process as defined in StagingState.
     */
    public String getState();
    
    /**
     * Sets the staging process state as defined in {@link com.dralelor.beehive.core.capi.staging.StagingState}.
     *
     * @param state
     */
    public void setState(String state);

    /**
     * Typed view of the state, next to the String getState and setState.
     */
    public StagingState getStagingState();
    
    public void setStagingState(StagingState state);

    /**
     * Method isInComponents.
     *
     * @param aStagingProcessComponent
     * @return boolean
     */
    public boolean isInComponents(StagingProcessComponent aStagingProcessComponent);

    /**
     * Method getComponentsCount.
     *
     * @return int
     */
    public int getComponentsCount();
    
    public Iterator<?> createComponentsIterator();

    /**
     * Components are returned as a List, so they have an order, unlike the groups and domains.
     */
    public List<StagingProcessComponent> getComponents();
    
    /**
     * Gets the process instance for which this staging process was started.
     *
     * @return The process instance.
     */
    public com.dralelor.beehive.core.capi.locking.Process getProcess();

}
