package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.domain.PersistentObject;
import com.dralelor.beehive.core.internal.resource.Resources;

import java.util.Collection;
import java.util.Iterator;

/**
 * Interface for staging group persistence objects.
 */
public interface StagingGroup extends StagingGroupConstants, PersistentObject{
	
	/**
	 * Resources can be reached lazily through this iterator or counted with getResourcesCount.
	 */
	public Iterator<Resources> createResourcesIterator();
	
	public int getResourcesCount();
	
	/**
	 * Staging entities are returned as a collection.
	 */
	public Collection<StagingEntity> getStagingEntities();
			

    /** 
     * Business method:
     * Returns the name of the staging group.
     *                                               
     * @return the name of the staging group
     */
	public String getName();

    /** 
     * Sets the name of the staging group.           
     *                                               
     * @param aName the new value for the name of the staging group
     */                                 
	public void setName(String aName);
	
    /** 
     * Returns the content type of the staging group. 
     *                                               
     * @return the content type of the staging group
     */
	public String getContentType();

    /** 
     * Sets the content type of the staging group.   
     *                                               
     * @param aContentType the new value for the content type of the staging group
     */                                 
	public void setContentType(String aContentType);			
	
    /** 
     * Returns the domain type of the staging group. 
     *                                               
     * @return the domain type of the staging group
     */
	public String getDomainType();
    /** 
     * Sets the domain type of the staging group.   
     *                                               
     * @param domainType the new value for the domain type of the staging group
     */  
	public void setDomainType(String domainType);
	
	/**
	 * The staging processor is kept as a String, not as a typed reference.
	 */
	public String getStagingProcessor();
	
    /** 
     * Sets the StagingProcessor value for the staging group.   
     *                                               
     * @param sProcessor the new value for the staging processor of the staging group
     */   
	public void setStagingProcessor(String sProcessor);
	
	
	/**
	 * The assigned domain is set by its domain ID, so the getter returns an ID and not a Domain
	 * object.
	 */
	public String getAssignedDomain();
	public void setAssignedDomain(String domainID);
	
	/**
	 * Tables and directories are returned as wildcard collections, so callers can read them but
	 * cannot add to them.
	 */
	public Collection<? extends StagingTable> getStagingTables();
	
	public Collection<? extends StagingDirectory> getStagingDirectories();
	
	/**
	 * Staging groups can nest; this returns the parent group.
	 */
	public StagingGroup getParentStagingGroup();
}
