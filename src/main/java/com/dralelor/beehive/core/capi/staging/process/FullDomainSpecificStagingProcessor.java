package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends from the FullStagingProcessor.  In particular it uses SQL INSERT statements 
 * to do synchronization and replication only for particular domains.  Additional hooks
 * are defined aside from the default publication hooks.
 * 
 * <pre>
 * Hooks:
 * - onPreSynchronizationHook (refer to onPreSynchronizationHook for function explanation.)
 * - onPostSynchronizationHook (refer to onPreSynchronizationHook for function explanation.)
 * - onPreReplicationHook (refer to onPreSynchronizationHook for function explanation.)
 * - onPostReplicationHook (refer to onPreSynchronizationHook for function explanation.)
 * 
 * It also provides the following functions:
 * - replicateDomainsFromLive2ShadowTable
 * - replicateDomainFromEditing2LiveTable
 * - getColumnNameOfDomainID
 * </pre>
 * 
 */
public class FullDomainSpecificStagingProcessor extends FullStagingProcessor {
	
	/** Serial Version UID */
	private static final long serialVersionUID = -810168688024349114L;
	
	/** Synchronizes the given StagingTable from the live environment using the INSERT statement */
	private static final String STMT_SYNCHRONIZE_DOMAINS = "INSERT INTO {0} ({1}) SELECT {2} FROM {3} WHERE {4} NOT IN ({5})";
	
	/** Replicates the given StagingTable to the live environment using the INSERT statement */	
	private static final String STMT_REPLICATE_DOMAIN = "INSERT INTO {0} ({1}) SELECT {2} FROM {3} WHERE {4} IN ({5})";		
	
	/** Constructor */
	public FullDomainSpecificStagingProcessor() {
		super();
		// Subclasses replace these statements in their own constructors after this one has run, so
		// the fields hold the most derived SQL.
		this.synchronizeDomainsStmt = STMT_SYNCHRONIZE_DOMAINS;
		this.replicateDomainStmt = STMT_REPLICATE_DOMAIN;
	}	
	
	/**
	 * Template Method which implements a hook that gets executed once at the beginning of a Staging process with the staging mode "Init".
	 * The list provided to this method holds the set of StagingProcessComponents that will be processed
	 * by this StagingProcessors within the scope of this staging process. 
	 * <p>
	 * This StagingProcessor clears the shadow tables and fills them with the live content of all other domains.
	 * 
	 * @param components	the list of StagingProcessComponents that will be processed.
	 * @throws SynchronizationException	Thrown when the Synchronization was not successful.
	 */
	@Override
	public void onPreSynchronizationHook(StagingContext ctx, List<StagingProcessComponent> components) throws SynchronizationException {		
		try {
			// The connection stays open across the hooks; onPostSynchronizationHook or
			// onErrorSynchronizationHook closes it.
			openConnection();
			Map<String,List<String>> groupMap = createStagingGroupMap(components);
			
			Iterator<String> groupIDs = groupMap.keySet().iterator();
	
			while (groupIDs.hasNext()) {
				String groupID = groupIDs.next();
				StagingGroup group = getStagingEntityMgr().getStagingGroupByUUID(groupID);
				List<String> domainIDs = groupMap.get(groupID);
				Iterator<? extends StagingTable> tables = group.getStagingTables().iterator();
	
				while (tables.hasNext()) {
					StagingTable table = (StagingTable)tables.next();
					// The shadow table is cleared first, and then only rows from domains outside
					// the list are copied in, so the listed domains come later from editing.
					deleteShadowTable(table);
					replicateDomainsFromLive2ShadowTable(ctx, table, domainIDs);
				}
			}
		} catch (Exception ex) {
			// Any failure is wrapped, and the connection is then left for the error hook to close.
			throw new SynchronizationException("ISH-CORE-2104", ex);
		}		
	}
	
	/**
	 * Template Method which implements a hook that gets executed at the end of a standard Synchronization, independent if it was successful or not.
	 * This StagingProcessor closes the connection.
	 * 
	 * @param components	the list of StagingProcessComponents that will be processed.
	 */
	@Override
	public void onPostSynchronizationHook(StagingContext ctx, List<StagingProcessComponent> components) {		
		closeConnection();
	}
	
	/**
	 * Template Method which implements a hook that gets executed at the end of an "Init" synchronization if there was an exception.
	 * This StagingProcessor closes the connection.
	 * 
	 * @param components	the list of StagingProcessComponents that will be processed.
	 */
	@Override
	public void onErrorSynchronizationHook(StagingContext ctx, List<StagingProcessComponent> components) {		
		closeConnection();
	}
	
	
	/**
	 * Template Method which implements a hook that gets executed once at the beginning of a Staging process with the staging mode "Replication".
	 * The list provided to this method holds the set of StagingProcessComponents that will be processed
	 * by this StagingProcessors within the scope of this staging process. 
	 * <p>
	 * This StagingProcessor opens a connection and replicates the content of the given domains
	 * for each staging table from the editing to the live system.
	 * 
	 * @param ctx	the current staging context
	 * @param components	the list of StagingProcessComponents that will be processed.
	 * @throws ReplicationException	Thrown when the Replication fails.
	 */
	@Override
	public void onPreReplicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws ReplicationException {		

		try {
			// The replicated rows are committed only in onPostPublicationHook, after the
			// connection is closed.
			openConnection();
			Map<String,List<String>> groupMap = createStagingGroupMap(components);

			Iterator<String> groupIDs = groupMap.keySet().iterator();
	
			while (groupIDs.hasNext()) {
				String groupID = groupIDs.next();
				StagingGroup group = getStagingEntityMgr().getStagingGroupByUUID(groupID);
				List<String> domainIDs = groupMap.get(groupID);
				Iterator<? extends StagingTable> tables = group.getStagingTables().iterator();

				while (tables.hasNext()) {
					StagingTable table = (StagingTable)tables.next();
					// Appends editing rows of the listed domains, which are exactly the domains
					// the synchronization step left out of the table.
					replicateDomainFromEditing2LiveTable(ctx, table, domainIDs);
				}
			}
		} catch (Exception ex) {
			throw new ReplicationException("ISH-CORE-2106", ex);
		}		
	}
	
	/**
	 * Template Method which implements a hook that gets executed once for every staging process component. 
	 * This hook is a no-op.
	 * 
	 * @param ctx	the current staging context
	 * @param component	The StagingProcessComponent that should be processed.
	 * @throws ReplicationException	Thrown when the replication fails.
	 */
	@Override
	public void onReplicationHook(StagingContext ctx, StagingProcessComponent component) throws ReplicationException {
	}
	
	/**
	 * Template Method which implements a hook that gets executed once at the end of a standard Replication, independent if it was successful or not.
	 * This StagingProcessor closes the connection.
	 * 
	 * @param ctx	the current staging context
	 * @param components	the list of StagingProcessComponents that will be processed.
	 */
	@Override
	public void onPostReplicationHook(StagingContext ctx, List<StagingProcessComponent> components) {		
		closeConnection();		
	}
	
	/**
	 * Template Method which implements a hook that gets executed at the end of a Replication if there was an exception.
	 * This StagingProcessor closes the connection.
	 * 
	 * @param ctx	the current staging context
	 * @param components	the list of StagingProcessComponents that will be processed.
	 */
	@Override
	public void onErrorReplicationHook(StagingContext ctx, List<StagingProcessComponent> components) {		
		closeConnection();
	}
	
	
	/**
	 * Template Method which implements a hook that gets executed at the end of the Content Deployment Process, only in case it was successful.
	 * This StagingProcessor closes the connection and commits the transaction.
	 * 
	 * @param ctx	the current staging context
	 * @param components	the list of StagingProcessComponents that will be processed.
	 * @throws PublicationException	Thrown when the commit fails.
	 */
	@Override
	public void onPostPublicationHook(StagingContext ctx, List<StagingProcessComponent> components) throws PublicationException {		
		// The connection is closed before the commit; if the commit fails, the failure is reported
		// as ISH-CORE-2159.
		closeConnection();
		try {
			commitTransaction();
		} catch (Exception ex) {
			throw new PublicationException("ISH-CORE-2159", ex);
		}
	}	
	
	
	/**
	 * Replicates data of all domains not in the given list from the live table to the shadow table. 
	 * 
	 * @param ctx	the current staging context
	 * @param table	the StagingTable holding live data.
	 * @throws SQLException	Thrown when the replication fails.
	 * @throws StagingProcessException	Thrown when the replication fails.
	 */
	protected void replicateDomainsFromLive2ShadowTable(StagingContext ctx, StagingTable table, List<String> domainIDs) throws SQLException, StagingProcessException {
		String name = table.getTableName();
		String suffix = table.getDestinationTableNameSuffix();
		String columnNameList = getViewColumnNameList(table);
		String shadowTableName = StagingNamingUtil.getTableName(name, suffix);
		// The placeholders are filled in order: {0} shadow table, {1} and {2} column list, {3}
		// live view, {4} domain column, {5} domain ID list.
		String[] msgEntries = new String[] {shadowTableName, columnNameList, columnNameList,
												StagingNamingUtil.getViewName(name),
												getColumnNameOfDomainID(table), convert2SQLList(domainIDs)};
		int affectedRows = executeSQL(synchronizeDomainsStmt, msgEntries);
		trackTableRowCounts(ctx, shadowTableName, affectedRows);
	}
	
	
	/**
	 * Replicates data of the given domains from the editing view to the destination table. 
	 * 
	 * @param ctx	the current staging context
	 * @param table	the StagingTable holding live data.
	 * @throws SQLException	Thrown when the replication fails.
	 * @throws StagingProcessException	Thrown when the replication fails.
	 */
	protected void replicateDomainFromEditing2LiveTable(StagingContext ctx, StagingTable table, List<String> domainIDs) throws SQLException, StagingProcessException {
		String name = table.getTableName();
		String destSuffix = table.getDestinationTableNameSuffix();
		String columnNameList = getViewColumnNameList(table);
		String shadowTableName = StagingNamingUtil.getTableName(name, destSuffix);
		String[] msgEntries = new String[] {shadowTableName, columnNameList, columnNameList,
						StagingNamingUtil.toEditingDBObject(StagingNamingUtil.getViewName(name)),
						getColumnNameOfDomainID(table), convert2SQLList(domainIDs)};
		int affectedRows = executeSQL(replicateDomainStmt, msgEntries);
		trackTableRowCounts(ctx, shadowTableName, affectedRows);
	}
	
	
	/**
	 * Returns the name of the column for a domain id. 
	 * 
	 * @param	table the StagingTable for which the name of the column holding the domain id should be returned.
	 * @return	Returns the name of the column holding the domain id.
	 */
	protected String getColumnNameOfDomainID(StagingTable table) {
		ForeignKey fk = table.getForeignKey();
		
		// A domain specific table with a foreign key gets its domain column from the target table
		// of that key.
		if (table.isDomainSpecific() && fk!=null) {
			StagingTable targetTable =
				getStagingEntityMgr().getStagingTableByTableName(fk.getTargetTableName());
			if(targetTable==null){
				// A foreign key that points to an unknown staging table is a configuration error,
				// and it is thrown unchecked.
				throw
					new RuntimeException("Error finding the target table with name "+fk.getTargetTableName());
			}
			return LegacyUtils.safeGet(targetTable.getColumnNameOfDomainID());
		}
		return LegacyUtils.safeGet(table.getColumnNameOfDomainID());
	}
	
	/** SQL statement for syncing domain specific table contents */
	protected String synchronizeDomainsStmt;
	
	/** SQL statement for replicating domain specific table contents */
	protected String replicateDomainStmt;
	
}
