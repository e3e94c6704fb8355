/*
 * Serializable value object pairing a dictionary key with an alias string; both are plain fields
 * that start as null and are set independently, with no checks.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

public class DDictionaryKeyBinding extends DObject
	implements Serializable
{
	private static final long serialVersionUID = -2376532612909151461L;

	private String key;

	private String alias;

	public void setKey(String inValue)
	{
		key = inValue;
	}

	public String getKey()
	{
		return key;
	}

	public void setAlias(String inValue)
	{
		alias = inValue;
	}

	public String getAlias()
	{
		return alias;
	}
}
