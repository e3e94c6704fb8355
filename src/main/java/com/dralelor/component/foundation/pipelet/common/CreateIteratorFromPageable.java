package com.dralelor.component.foundation.pipelet.common;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Returns a sequence iterator which can be used to creating a temporary pageable from an existing pageable so paging lookups won't go stale.
 * <p>
 * Input:
 * <ul>
 * <li>PageableIterator: pageable resulting from query statement.</li>
 * </ul>
 * </p>
 * <p>
 * Output:
 * <ul>
 * <li>ResettableIterator: A sequence iterator which will be needed to create a pageable</li>
 * </ul>
 * </p>
 * 
 */

public class CreateIteratorFromPageable extends Pipelet{
	/** Input: (PageableIterator) pageable object */
	public static final String IO_PAGEABLEITERATOR_NAME = "PageableIterator";
	/** Output: (Sequence Iterator) sequence iterator object */
	public static final String IO_RESETTABLEITERATOR_NAME = "ResettableIterator";
	
	private PagingMgr pagingMgr = null;
	   
	/**
	 * The paging manager is looked up once and shared by every call to execute.
	 */
	public void init() throws PipelineInitializationException, SystemException {
		// retrieve the PagingManager to register a paging resource
		pagingMgr  = (PagingMgr) NamingMgr.getInstance().lookupManager("PagingMgr");
	  }

	/**
	 * Called on each request to execute the pipelet.
	 * 
	 * @param dict	the PipelineDictionary of the executing pipeline
	 * @return	PIPELET_NEXT initiates transition to the next pipeline element
	 * @exception	PipeletExecutionException thrown if some exceptional error occurs.
	 */
	public int execute(PipelineDictionary dict) throws PipeletExecutionException, SystemException {
		PageableIterator pageableIterator = (PageableIterator)dict.get(IO_PAGEABLEITERATOR_NAME);
		if (pageableIterator == null) {
			throw new PipeletExecutionException("Mandatory input parameter '" + IO_PAGEABLEITERATOR_NAME + "' not available in pipeline dictionary.");
		 }

		 // register pageable with paging manager
		 // records the read access to the pageable's pages
	    pagingMgr.registerPageable(pageableIterator.getID(), null);
	 
	    // Store sequenceIterator in pipeline dictionary
	    dict.put(IO_RESETTABLEITERATOR_NAME, pageableIterator.toSequence());  
		
		return PIPELET_NEXT;
	}
}
