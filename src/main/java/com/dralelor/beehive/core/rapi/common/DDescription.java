/*
 * Plain description carrying an id and a locale id; the locale id is the key a describable object
 * matches when looking up a description.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.core.common.DObject;

import java.io.Serializable;

public class DDescription extends DObject implements Serializable 
{
	public void   setId(String aValue) { id = aValue; }
	public String getId() { return(id); }
	public void   setLocaleId(String aValue) { localeId = aValue; }
	public String getLocaleId() { return(localeId); }

	private String id;
	private String localeId;
}
