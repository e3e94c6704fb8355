/*
 * Base for references to business objects, identified by a UUID string fixed at construction, with
 * no setter.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObjectRef;

import java.io.Serializable;

public abstract class DBusinessObjectRef extends DObjectRef implements Serializable 
{
	public DBusinessObjectRef(String aUUID)
	{
		UUID = aUUID;
	}

	public String getUUID()
	{
		return(UUID);
	}

	private String UUID;
}
