package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Carries a staging mode plus a list of domain to staging group assignments; the list is an
 * ArrayList, so duplicates are kept and order follows insertion.
 */
public class StagingContent extends DObject implements Serializable
{

	private String stagingMode;
	/**
	 * Public and returned as-is by getAssignments, so callers can change the list directly,
	 * bypassing the null checks in addAssignment.
	 */
	public Collection<DomainStagingGroupAssignment> assignments = new ArrayList<DomainStagingGroupAssignment>();
	private static final long serialVersionUID = 4486655321896259987L;

	public StagingContent()
	{
		super();
	}
	

	/**
	* Updates the "stagingMode" value for this instance of Content.
	*/
	public void setStagingMode(String _stagingMode)
	{
		stagingMode = _stagingMode;
	}

	/**
	* Retrieves the "stagingMode" value of this instance of Content
	*/
	public String getStagingMode()
	{
		return stagingMode;
	}

	/**
	* Adds the specified value to the list of
	* DomainStagingGroupAssignment objects that make up this
	* instance of Content.
	*/
	public void addToAssignments(DomainStagingGroupAssignment value)
	{
		assignments.add(value);
	}

	/**
	* Removes the specified value from the list of
	* DomainStagingGroupAssignment objects that make up this
	* instance of Content.
	*/
	public void removeFromAssignments(DomainStagingGroupAssignment value)
	{
		// Removal relies on equals of the assignment; an equal-by-content object removes only if
		// DObject defines equality that way, otherwise only the same instance is removed.
		assignments.remove(value);
	}
	
	/**
	* Retrieves the "DomainStagingGroupAssignment" entries of this
	* instance of Content.
	*/
	public Collection<DomainStagingGroupAssignment> getAssignments()
	{
		return assignments;
	}		
	
	public int getAssignmentsCount()
	{
		return assignments.size();
	}
	
	/**
	 * Both names are required; a null raises IllegalArgumentException before anything is added, so
	 * the list never gets a half-filled entry from here.
	 */
	public void addAssignment(String domainName, String stagingGroupName)
	{
		if (domainName == null)
		{
			throw new IllegalArgumentException("Mandatory input parameter 'domainName' is not available.");
		}
		if (stagingGroupName == null)
		{
			throw new IllegalArgumentException("Manadatory input parameter 'stagingGroupName' is not available.");
		}
		DomainStagingGroupAssignment assignment = new DomainStagingGroupAssignment();
		assignment.setDomainName(domainName);
		assignment.setStagingGroupName(stagingGroupName);
		addToAssignments(assignment);
	}
	
	/**
	 * Same rule as the string variant, checked on the objects first because their names are read
	 * only afterwards; the getters may throw SystemException.
	 */
	public void addAssignment(Domain domain, StagingGroup stagingGroup) throws SystemException
	{

		if (domain == null)
		{
			throw new IllegalArgumentException("Mandatory input parameter 'domain' is not available.");
		}
		if (stagingGroup == null)
		{
			throw new IllegalArgumentException("Manadatory input parameter 'stagingGroup' is not available.");
		}
		addAssignment(domain.getDomainName(), stagingGroup.getName());
	}
}
