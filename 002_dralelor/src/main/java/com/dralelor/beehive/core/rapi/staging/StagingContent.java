/*
 * Holds a staging mode string and an ordered Vector of domain-to-staging-group assignments. The
 * two addAssignment overloads check their inputs, build a DomainStagingGroupAssignment and append
 * it through addToAssignments. The Domain/StagingGroup overload reduces to the string one by
 * reading the two names.
 */
package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class StagingContent extends DObject implements Serializable
{
  
  private static final long serialVersionUID = 4486655321896259987L;
  
  private String stagingMode;
  /**
   * Public and mutable, so callers can change the list directly. Vector allows duplicates and
   * nulls, and addAssignment appends a new entry even when an identical pair is already present.
   */
  public Vector assignments = new Vector();

  // Public accessor methods for field: stagingMode

  public void setStagingMode( String value )
  {
    this.stagingMode = value;
  }

  public String getStagingMode()
  {
    return stagingMode;
  }
  // Public accessor methods for field: assignments

  public void addToAssignments( DomainStagingGroupAssignment value )
  {
    assignments.addElement(value);
  }

  public void removeFromAssignments( DomainStagingGroupAssignment value )
  {
    // Removes only the first element equal to value under its equals method, and does nothing if
    // there is none.
    assignments.removeElement(value);
  }

  public Enumeration getAssignments()
  {
    return assignments.elements();
  }


  public int getAssignmentsCount()
  {
    return assignments.size();
  }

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
		
		this.addToAssignments(assignment);
	}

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
		
		// If getDomainName or getName returns null, the string overload throws
		// IllegalArgumentException naming domainName or stagingGroupName rather than domain or
		// stagingGroup.
		this.addAssignment(domain.getDomainName(), stagingGroup.getName());
	}

}
