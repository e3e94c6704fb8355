/*
 * Contract shared by object retrievers: a domain ID array can be set and read back, and
 * retrieveObjects returns the results as a PageableIterator.
 */
package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.capi.paging.PageableIterator;

/**
 * Interface for all object retrievers.
 */

public interface IObjectRetriever {

	public abstract PageableIterator retrieveObjects() throws Exception;
	
	public void setDomainIDArray(String[] aDomainIDArray);
	public String[] getDomainIDArray();

}
