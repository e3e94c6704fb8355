package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObjectRef;

import java.io.Serializable;

/**
 * Reference to a domain by name; the name is fixed at construction and has no setter.
 */
public class DDomainRef extends DObjectRef implements Serializable
{

	public DDomainRef(String domainName)
	{
		super();
		this.domainName = domainName;
	}
	
	/**
	 * Getter method to return the domainName.
	 * @return String domainName
	 */
	public String getDomainName()
	{
		return domainName;
	}
	
	private String domainName;

}
