/*
 * Holds a detached, serializable snapshot of a staging process: the constructor copies the source
 * process's scalar fields and wraps each of its components in a StagingProcessComponentState that
 * points back to this object. Getters and setters then work only on the copied fields. Lookups
 * that need live data (staging state, content, groups, domains, required resources and the locking
 * process) are resolved on each call through managers fetched by name from NamingMgr. Equality
 * compares the copied scalar fields through the StagingProcess getters, so a snapshot can match
 * another StagingProcess implementation.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.rapi.staging.StagingContent;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Default implementation StagingProcess interface.
 *  
 */
public class StagingProcessState implements StagingProcess, Serializable
{	
	/**
	 * Fixed version id, so serialized snapshots stay readable across builds as long as the field
	 * set stays compatible.
	 */
	private static final long serialVersionUID = 5255517757235372127L;

	/**
	 * Staging process object uuid. 
	 */
	private final String uuid;
	
	/**
	 * Start date
	 */
	private Date startDate;
	/**
	 * The end date of the staging process.
	 */
	private Date endDate;
    /**
     * The mode of the staging process.
     */
    private String mode;

	/**
	 * Staging system type.
	 */
	private final String stagingSystemType;
	
	/**
	 * The name of the target system.
	 */
	private final String targetSystemName;
	
	/**
	 * The staging process state.
	 */
	private String state;

    /**
     * Code version ID
     */
    private String codeVersionID;

    /**
	 * The ordered list with components (instances of 
	 * {@link com.dralelor.beehive.core.capi.staging.StagingProcessComponent}, 
	 * which contains the staging process.
	 */
	private final List<StagingProcessComponent> components;
	
	/**
	 * Init StagingProcessState.
	 * 
	 * @param process - an instance of StagingProcess to be described through StagingProcessState.
	 */
	public StagingProcessState(StagingProcess process)
	{
		// Rejected up front because every field below is read from the source process.
		if (process == null)
			throw new IllegalArgumentException("Staging process can not be null.");
		
		this.uuid = process.getUUID();
		this.startDate = process.getStartDate();
		this.endDate = process.getEndDate();	
	    // State and type go through LegacyUtils.safeGet here, and equals applies the same call to
	    // the other process's values, so both sides are compared in the same form.
	    this.state = LegacyUtils.safeGet(process.getState());
		this.mode = LegacyUtils.safeGet(process.getType());			
		this.targetSystemName = process.getTargetSystemName();
		this.stagingSystemType = process.getStagingSystemType();
        this.codeVersionID = process.getCodeVersionID();
        
		// Built last, after the scalar fields are set, since each wrapped component receives this
		// snapshot as its owner.
		this.components = createComponentStatesCollection(process);		
	}
	
	@Override
	public String getUUID()
	{
		return this.uuid;
	}

	@Override
	public Date getStartDate()
	{
		return this.startDate;
	}

	@Override
	public void setStartDate(Date aStartDate)
	{
		this.startDate = aStartDate;
	}

	@Override
	public Date getEndDate()
	{
		return this.endDate;
	}

	@Override
	public void setEndDate(Date aEndDate) 
	{
		this.endDate = aEndDate;
	}

	@Override
	public int getDuration() 
	{
		return 0;
	}

	@Override
	public String getType()
	{
		return this.mode;
	}

    @Override
    public void setType(String aValue)
    {
        this.mode = aValue;
    }

    @Override
    public String getStagingSystemType()
    {
        return this.stagingSystemType;
    }
    
    @Override
    public String getTargetSystemName()
    {
        return this.targetSystemName;
    }
    
    @Override
    public String getState()
    {
    	return this.state;
    }
    
    @Override
    public void setState(String aValue)
    {
    	this.state = aValue;
    }
    
    @Override
    public StagingState getStagingState()
    {
    	// Resolves the stored state name back to a StagingState through the StagingStateMgr.
    	// setStagingState stores state.toString(), which is the state's name, so a state such as
    	// START is stored by its name and found again by that name.
    	return getStagingStateMgr().getStagingStateByName(getState());
    }
    
    @Override
    public void setStagingState(StagingState state)
    {
    	// A null state throws NullPointerException here.
    	this.setState(state.toString());
    }

    @Override
    public String getCodeVersionID()
    {
        return this.codeVersionID;
    }

    @Override
    public void setCodeVersionID(String versionID)
    {
        this.codeVersionID = versionID;
    }

    @Override
	public boolean isInComponents(StagingProcessComponent anElement)
	{
		return this.components.contains(anElement);
	}

	@Override
	public int getComponentsCount()
	{
		return this.components.size();
	}

	@Override
	public Iterator<StagingProcessComponent> createComponentsIterator()
	{
		return this.components.iterator();
	}

	@Override
	public List<StagingProcessComponent> getComponents()
	{
		// Returns the internal list itself, so additions or removals by the caller change this
		// snapshot's components.
		return this.components;
	}

	@Override
	public void addToComponents(String domainID, String groupID) throws CreateException 
	{
		// Appends a new component state owned by this snapshot; the list is not searched for an
		// entry with the same domain and group first, so repeated calls add repeated entries.
		this.components.add(new StagingProcessComponentState(this, groupID, domainID));
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		// Any StagingProcess implementation can be equal, not only this class, because the other
		// side's values are read through its getters.
		if (obj == null ||  (obj instanceof StagingProcess == false))
			return false;
		
		StagingProcess that = (StagingProcess)obj;
		try
		{
			// Compares uuid first, then dates, type, state, code version, system type and target
			// name; the components list is not part of the comparison.
			if ((this.uuid.equals(that.getUUID()) == false))
				return false;
			
			if ((this.startDate != null ? this.startDate.equals(that.getStartDate()) : that.getStartDate() == null) == false) 
				return false;
			
			if ((this.endDate != null ? this.endDate.equals(that.getEndDate()) : that.getEndDate() == null) == false) 
				return false;
			
			if ((this.mode != null ? this.mode.equals(LegacyUtils.safeGet(that.getType())) : LegacyUtils.safeGet(that.getType()) == null) == false)
				return false;
			
			if ((this.state != null ? this.state.equals(LegacyUtils.safeGet(that.getState())) : LegacyUtils.safeGet(that.getState()) == null) == false)
				return false;
			
			if ((this.codeVersionID != null ? this.codeVersionID.equals(that.getCodeVersionID()) : that.getCodeVersionID() == null) == false)
				return false;
			
			if ((this.stagingSystemType != null ? this.stagingSystemType.equals(that.getStagingSystemType()) : that.getStagingSystemType() == null) == false)
				return false;

			if ((this.targetSystemName != null ? this.targetSystemName.equals(that.getTargetSystemName()) : that.getTargetSystemName() == null) == false)
				return false;

			return true;
		}
		catch(Exception ex)
		{
			// Any exception raised while reading the other process is logged, and the objects are
			// treated as unequal.
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2295", ex);
		}
		
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// XOR of the non-null uuid, date, mode and state hashes; null fields add nothing, so with
		// only uuid set the hash is uuid.hashCode(). Each of these fields is also compared in
		// equals, so equal objects hash alike. The dates, mode and state have setters, so changing
		// them changes the hash of an instance already stored in a hash-based collection.
		int hash = 0;
		
		if (this.uuid != null)
			hash ^= this.uuid.hashCode();
		
		if (this.startDate != null)
			hash ^= this.startDate.hashCode();
		
		if (this.endDate != null)
			hash ^= this.endDate.hashCode();
		
		if (this.mode != null)
			hash ^= this.mode.hashCode();
		
		if (this.state != null)
			hash ^= this.state.hashCode();
		
		return hash;
	}
	
	@Override
	public StagingContent getStagingContent() throws SystemException
	{
		// Builds a fresh content object on each call. The mode comes from the type, and each
		// component, in list order, adds one assignment of its domain (fetched by id from
		// DomainMgr) to its group (fetched by id from StagingEntityMgr).
		StagingContent content = new StagingContent();
		content.setStagingMode(LegacyUtils.safeGet(getType()));
		for (StagingProcessComponent component : this.components)		
		{			
			content.addAssignment(getDomainMgr().getDomainByUUID(component.getStagingDomainID()), 
									getEntityMgr().getStagingGroupByUUID(component.getStagingGroupID()));
		}
		
		return content;
	}
	
	@Override
	public Iterator<StagingGroup> createStagingGroupsIterator()	throws SystemException
	{
		return getStagingGroups().iterator();
	}

	@Override
	public Collection<StagingGroup> getStagingGroups()
	{
		// Keeps one group per group id, taken from the first component seen with that id; for
		// components (d1,g1), (d2,g1), (d1,g2) the result holds g1 and g2. The result's order
		// follows the HashMap, not the component list.
		Map<String, StagingGroup> groups = new HashMap<String, StagingGroup>();
		for (StagingProcessComponent component : this.components)
		{
			if (groups.containsKey(component.getStagingGroupID()) == false)
				groups.put(component.getStagingGroupID(), component.getStagingGroup());
		}
		
		return groups.values();
	}

	@Override
	public Iterator<Domain> createStagingDomainsIterator() throws SystemException
	{
		return getStagingDomains().iterator();
	}

	@Override
	public Collection<Domain> getStagingDomains()
	{
		// Same de-duplication as getStagingGroups, keyed by domain id; the components in that
		// example yield domains d1 and d2.
		Map<String, Domain> domains = new HashMap<String, Domain>();
		for (StagingProcessComponent component : this.components)
		{
			if (domains.containsKey(component.getStagingDomainID()) == false)
				domains.put(component.getStagingDomainID(), component.getStagingDomain());
		}

		return domains.values();
	}
	
	@Override
	public Iterator<Resource> getRequiredResourcesIterator() throws SystemException
	{
		// Passes on a null result, rather than an empty iterator, when the process is unknown.
		Collection<Resource> resourceList = getRequiredResources();
		return resourceList == null ? null : resourceList.iterator();
	}
	
	@Override
	public Collection<Resource> getRequiredResources()
	{
		// Resources are not part of the snapshot; they come from the process the StagingProcessMgr
		// currently holds under the same uuid, or null if it holds none.
		StagingProcess stagingProcess = getStagingProcessMgr().getStagingProcessByUUID(getUUID());
		if (stagingProcess != null)
		{
			return stagingProcess.getRequiredResources();
		}
		
		return null;
	}
	
	@Override
	public com.dralelor.beehive.core.capi.locking.Process getProcess() throws SystemException
	{
		// Looks up the locking process by this snapshot's uuid on each call.
		return getProcessMgr().getProcess(this.uuid);
	}
	
	@Override
	public int getCatalogContent()
	{
		return 0;
	}

	@Override
	public void setCatalogContent(int aFlag)
	{
	}

	@Override
	public int getCustomerListContent()
	{
		return 0;
	}

	@Override
	public void setCustomerListContent(int aFlag)
	{
	}

	@Override
	public int getSiteContent()
	{
		return 0;
	}

	@Override
	public void setSiteContent(int aFlag)
	{
	}
    
    @Override
    public boolean isRefreshPageCache()
    {
        return true;
    }
    
    @Override
    public void setRefreshPageCache(boolean aFlag)
    {
    }
	
	/**
	 * Create/initialize the collection with components.
	 * 
	 * @param process - reference to a StagingProcess instance.
	 * 
	 * @throws SystemException
	 */
	private List<StagingProcessComponent> createComponentStatesCollection(StagingProcess process) throws SystemException
	{
		// The LinkedList keeps the source component order; the source collection is read only
		// once, so later changes to it are not reflected here.
		List<StagingProcessComponent> states = new LinkedList<StagingProcessComponent>();
		for (StagingProcessComponent component : process.getComponents())
			states.add(new StagingProcessComponentState(component, this));
		
		return states;
	}	
	/**
	 * The manager getters below look up by name through NamingMgr on every call and keep no
	 * reference in a field, so no manager becomes part of the serialized state.
	 */
	private ProcessMgr getProcessMgr()
    {
        return (ProcessMgr) NamingMgr.getInstance().lookupManager("ProcessMgr");
    }
	private StagingProcessMgr getStagingProcessMgr()
	{
		return (StagingProcessMgr)NamingMgr.getInstance().lookupManager("StagingProcessMgr");
	}

	private StagingStateMgr getStagingStateMgr()
	{
		return (StagingStateMgr)NamingMgr.getInstance().lookupManager("StagingStateMgr");
	}
	
	private DomainMgr getDomainMgr()
	{
		return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
	}
	
	private StagingEntityMgr getEntityMgr()
	{
		return (StagingEntityMgr)NamingMgr.getInstance().lookupManager("StagingEntityMgr");
	}
}
