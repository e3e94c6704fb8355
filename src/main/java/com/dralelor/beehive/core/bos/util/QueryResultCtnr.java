package com.dralelor.beehive.core.bos.util;

import java.io.Serializable;

/**
 * This class is a container for the holding the results of a query
 * 
 */
public class QueryResultCtnr implements Serializable
{
	private Object[] entityCtnrs;
	private boolean lastPage = false;
	/**
	 * Total number of matches for the query, which can be more than the entities held in this
	 * page.
	 */
	private int matches;
	/**
	 * ID of the stored query, used to fetch further pages of the same result.
	 */
	private String queryID;
	
	/**
	 * Fixed serial number so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1946412097L;

	/** return parameter value
	 
	 */
	public java.lang.Object[] getEntityCtnrs() {
		return entityCtnrs;
	}

	/** return parameter value
	 
	 */
	public int getMatches() {
		return matches;
	}

	/** return parameter value
	 
	 */
	public boolean isLastPage() {
		return lastPage;
	}

	public String getQueryID(){
		return queryID;
	}


	/** set parameter value
	 
	 */
	public void setEntityCtnrs(Object[] ctnrs) {
		entityCtnrs = ctnrs;
	}

	/** set parameter value
	 
	 */
	public void setLastPage(boolean aFlag) {
		lastPage = aFlag;
	}

	/** set parameter value
	 
	 */
	public void setMatches(int aNumber) {
		matches = aNumber;
	}

	public void setQueryID(String aQueryID){
		queryID = aQueryID;
	}

}
