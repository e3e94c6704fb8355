package com.dralelor.beehive.core.rapi.staging;

/**
 * Plain data holder pairing a domain name with a staging group name; neither field is validated
 * here.
 */
public class DomainStagingGroupAssignment extends com.dralelor.beehive.core.common.DObject implements java.io.Serializable
{

  private String domainName;
  private String stagingGroupName;

  // Public accessor methods for field: domainName

  public void setDomainName( String value )
  {
    this.domainName = value;
  }

  public String getDomainName()
  {
    return domainName;
  }
  // Public accessor methods for field: stagingGroupName

  public void setStagingGroupName( String value )
  {
    this.stagingGroupName = value;
  }

  public String getStagingGroupName()
  {
    return stagingGroupName;
  }
}
