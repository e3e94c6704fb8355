package com.dralelor.beehive.core.bos.util;

/**
 * Interface for object retrievers working on a list of UUIDs.
 */

public interface IEnumeratedObjectsRetriever extends IObjectRetriever {

	// the UUIDs fitting the arguments found with non-query-based ObjectFinders 
	public void setUUIDs(String[] aUUIDArray);
	/**
	 * Returns the UUIDs set by setUUIDs, the list this retriever works on.
	 */
	public String[] getUUIDs();

}
