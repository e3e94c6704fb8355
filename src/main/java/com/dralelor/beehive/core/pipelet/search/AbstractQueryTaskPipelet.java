package com.dralelor.beehive.core.pipelet.search;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.paging.PagingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;

/**
 * Base class for pipelets working with query tasks and their pageable results.
 **/
public abstract class AbstractQueryTaskPipelet extends Pipelet 
{
	/**
	 * Starting limit until setMaxPersistentQueryTasks is called.
	 */
	protected static final int DEFAULT_MAX_PERSISTENT_QUERYTASKS = 20;
	/**
	 * Static, so the limit is shared by every query task pipelet in the process.
	 */
	private static int maxPersistentQueryTasks;

	static {
		maxPersistentQueryTasks = DEFAULT_MAX_PERSISTENT_QUERYTASKS;
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Implementation
	///////////////////////////////////////////////////////////////////////////

	/**
	 * @throws PipelineInitializationException
	 * @throws SystemException
	 */
	public void init() throws PipelineInitializationException, SystemException 
	{
		// nothing specific.
		super.init();
	}
	

	/**
	 * Returns the max. number of persistent query tasks.
	 */
	public static int getMaxPersistentQueryTasks() 
	{
		return maxPersistentQueryTasks;
	}


	/**
	 * Sets the max. number of persistent query tasks; values below 1 are raised to 1.
	 */
	public static void setMaxPersistentQueryTasks(int aMax) 
	{
		// Zero or negative input becomes 1, so the limit never drops below one.
		if( aMax > 0 )
			maxPersistentQueryTasks = aMax;
		else
			maxPersistentQueryTasks = 1;
	}


	/**
	 * Register the given QueryResults at the paging mgr, thus they may
	 * be accessed on follow-up pipeline calls.
	 */
	protected void registerQueryResults( PageableIterator aPageable )
		throws SystemException 
	{
		// A null pageable is ignored, so callers may pass a missing result directly.
		if( aPageable == null ) 
			return;
		
		PagingMgr pagingMgr = (PagingMgr)(NamingMgr.getInstance().lookupManager( "PagingMgr" ));
		// Registered under its own ID so a later call can find it through getPageable.
		pagingMgr.registerPageable( aPageable.getID(), aPageable );
	}	
	
	
	/**
	 * Try to obtain the pageable iterator with the given id.
	 */
	protected PageableIterator getPageable( String aPageableID ) 
		throws SystemException 
	{
		// A missing ID yields null instead of a lookup.
		if( aPageableID == null ) 
			return null;

		PagingMgr pagingMgr = (PagingMgr)(NamingMgr.getInstance().lookupManager( "PagingMgr" ));
		return pagingMgr.lookupPageable( aPageableID );
	}

}
