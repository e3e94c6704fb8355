package com.dralelor.beehive.core.bos.util;

/**
 * Interface for object retrievers working on a stored query.
 */

public interface IQueryObjectsRetriever extends IObjectRetriever {

	// the ID of an in-memory query
	public void setQueryID(String aQueryID);
	/**
	 * Names the in-memory query that was stored earlier.
	 */
	public String getQueryID();

}
