package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.sql.SQLException;

/**
 * Extends from the FullStagingProcessor and uses TRUNCATE and 'append' hinted
 * INSERT statements.
 * 
 * <pre>
 * It also overrides the default implementations for the following functions:
 * - replicateContentFromEditing2Live
 * </pre>
 * 
 */
public class FullFastStagingProcessor extends FullStagingProcessor {	

	/** Serial Version UID */
	private static final long serialVersionUID = -4454480240821392077L;
	
	/** Truncates the given StagingTable using the TRUNCATE statement */
	private static final String STMT_TRUNCATE_TABLE = "TRUNCATE TABLE {0} REUSE STORAGE";
	
	/** Replicates the given StagingTable to the live database using the INSERT statement */
	private static final String STMT_REPLICATE_TABLE = "INSERT /*+ APPEND */ INTO {0} ({1}) SELECT {2} FROM {3}";
	
	/** Constructor */
	public FullFastStagingProcessor() {
		super();
		deleteTableStmt = STMT_TRUNCATE_TABLE;
		replicateTableStmt = STMT_REPLICATE_TABLE;
	}
	
	/**
	 * Replicates data from the staging table directly to the live table. 
	 * 
	 * @param ctx	the current staging context
	 * @param table	the StagingTable holding the staging data.
	 * @throws SQLException	Thrown when the replication fails.
	 * @throws StagingProcessException	Thrown when the replication fails.
	 */
	@Override
	protected void replicateContentFromEditing2Live(StagingContext ctx, StagingTable table)
							throws SQLException, StagingProcessException {
		String name = table.getTableName();
		String destSuffix = table.getDestinationTableNameSuffix();
		String columnNameList = getViewColumnNameList(table);
		String shadowTableName = StagingNamingUtil.getTableName(name, destSuffix);
		// Only four placeholders are used: shadow table, the column list twice, and the editing
		// source view.
		String[] msgEntries = new String[] {shadowTableName, columnNameList, columnNameList,
											StagingNamingUtil.toEditingDBObject(StagingNamingUtil.getViewName(name))};
		int affectedRows = executeSQL(replicateTableStmt, msgEntries);
		trackTableRowCounts(ctx, shadowTableName, affectedRows);
	}
}
