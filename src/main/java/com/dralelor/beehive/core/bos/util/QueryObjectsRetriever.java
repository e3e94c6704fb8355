package com.dralelor.beehive.core.bos.util;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;

/**
 * class implementing the Object retriever for In-memory (come and stay) queries
 */
public class QueryObjectsRetriever extends AbstractObjectRetriever
implements IQueryObjectsRetriever {

	/**
	 * Stays null until setQueryID is called; retrieveObjects looks up the stored pageable by this
	 * ID.
	 */
	private String queryID = null;

	/**
	 * Provide an iterator which will return the objects to be listed
	 */
	@Override
	public PageableIterator retrieveObjects() throws Exception {

		PagingMgr pagingMgr = null;
		PageableIterator result = null;
 
		// The pageable was stored under the query ID by an earlier search, so repeat calls page
		// through the same result.
		pagingMgr = (PagingMgr) NamingMgr.getInstance().lookupManager("PagingMgr");
		// grab the subset of objects that was accumulated during previous search attempts
		result = pagingMgr.lookupPageable(getQueryID());
		// reset to page index to the very beginning
		result.resetPages();
		
		// The page index is reset first, so each call starts again at the first page.
		return result;
	}
	
	@Override
	public String getQueryID(){
		return queryID;
	}


	@Override
	public void setQueryID(String aQueryID){
		queryID = aQueryID;
	}

}
