/*
 * Base for business objects that carry a domain reference, exposed both as a public field and
 * through accessors.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

public abstract class DBusinessObject extends DObject implements Serializable 
{
	public void setDomainRef(DDomainRef aDomainRef)
	{
		domainRef = aDomainRef;
	}

	public DDomainRef getDomainRef()
	{
		return(domainRef);
	}

	public DDomainRef domainRef;
}
