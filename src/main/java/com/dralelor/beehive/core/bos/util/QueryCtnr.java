package com.dralelor.beehive.core.bos.util;

import java.io.Serializable;

/**
 * abstract QueryCtnr 
 */
public abstract class QueryCtnr implements Serializable
{
	private boolean matchCase;
	/**
	 * Null means no domain restriction has been set; the array is kept as passed, not copied.
	 */
	private String[]  domainIDs =null;
	/**
	 * Defaults to zero until setPageSize is called, and no range is checked.
	 */
	private int pageSize;
	/**
	 * Substring matching is off by default.
	 */
	private boolean subStringFlag;


	/** return parameter value
	 
	 */
	public String[] getDomainIDs() {
		return domainIDs;
	}

	/** return parameter value
	 
	 */
	public int getPageSize() {
		return pageSize;
	}

	/** return parameter value
	 
	 */
	public boolean isSubString() {
		return subStringFlag;
	}

	/** return parameter value
	 
	 */
	public boolean isCaseSensitive() {
		return matchCase;
	}

	/** set parameter value
	 
	 */
	public void setCaseSensitive(boolean aValue) {
		matchCase = aValue;
	}

	/** set parameter value
	 * set the domain IDs
	 */
	public void setDomainIDs(String[] values) {
		this.domainIDs = values;
	}

	/** set parameter value
	 
	 */
	public void setPageSize(int aPageSize) {
		pageSize = aPageSize;
	}

	/** set parameter value
	 
	 */
	public void setSubString(boolean aFlag) {
		subStringFlag = aFlag;
	}


}
