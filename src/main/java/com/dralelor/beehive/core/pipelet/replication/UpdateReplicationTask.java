package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;

import java.util.Iterator;

/**
 * Update the replication task with the replication groups and/or
 * custom page cache site names.
 * 
 * Input:
 * <ul>
 * <li><i>ReplicationTask</i> ... replication task instance</li>
 * <li><i>ReplicationGroups</i> ... iterator with replication group names, or null</li>
 * <li><i>PageCacheSiteNames</i> ... iterator with custom page cache site names, or null</li>
 * </ul>
 * 
 */
public class UpdateReplicationTask extends Pipelet
{
	/** Replication task dictionary name */
	public final static String DN_REPLICATION_TASK = "ReplicationTask";
    /** Optional iterator of replication custom page cache site names dictionary name */
	public final static String DN_PAGE_CACHE_SITE_NAMES_ITERATOR = "PageCacheSiteNames";
	/** Optional iterator of replication group names dictionary name */
	public final static String DN_REPLICATION_GROUPS_ITERATOR = "ReplicationGroups";

	/** 
	 * Entry point of pipelet. 
	 */
	@Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
	{
		// check for replication task, ignore missing replication groups
		ReplicationTask replicationTask =  (ReplicationTask) dict.get( DN_REPLICATION_TASK );
		if( null == replicationTask )
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + DN_REPLICATION_TASK + "' not available in pipeline dictionary." );
		}
		// Both iterators are optional; a missing one leaves that part of the task unchanged.
		Iterator<String> replicationGroupNames = (Iterator<String>) dict.get( DN_REPLICATION_GROUPS_ITERATOR );
		Iterator<String> pageCacheSiteNames = (Iterator<String>) dict.get( DN_PAGE_CACHE_SITE_NAMES_ITERATOR );

		// replication groups and page cache site names are optional
		if( replicationGroupNames != null )
		{
			// The iterator is handed over as it is; it may be used up by the task and should not
			// be read again by the pipeline.
			replicationTask.setReplicationGroups( replicationGroupNames );
		}
		if( pageCacheSiteNames != null )
		{
		    replicationTask.setPageCacheSiteNames( pageCacheSiteNames );
		}
		// Always exit 1; the only failure is a missing task, which throws.
		return PIPELET_NEXT;
	}
}
