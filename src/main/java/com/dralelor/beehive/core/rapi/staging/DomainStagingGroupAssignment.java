package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

/**
 * Plain pair of names linking one domain to one staging group; neither setter checks for null, so
 * only StagingContent.addAssignment guarantees both are set.
 */
public class DomainStagingGroupAssignment extends DObject implements Serializable
{

	/**
	 * Fixed so that serialized assignments stay readable as long as the field layout is unchanged.
	 */
	private static final long serialVersionUID = -4654851474702571762L;

	private String               domainName;
	private String               stagingGroupName;
	
	public DomainStagingGroupAssignment()
	{
		super();
	}


	/**
	* Updates the "domainName" value for this assignment.
	*/
	public void setDomainName(String _domainName)
	{
		domainName = _domainName;
	}

	/**
	* Retrieves the "domainName" value of this assignment.
	*/
	public String getDomainName()
	{
		return domainName;
	}	
	
	/**
	* Updates the "stagingGroupName" value for this assignment.
	*/
	public void setStagingGroupName(String _stagingGroupName)
	{
		stagingGroupName = _stagingGroupName;
	}

	/**
	* Retrieves the "stagingGroupName" value of this assignment.
	*/
	public String getStagingGroupName()
	{
		return stagingGroupName;
	}	
	
}
