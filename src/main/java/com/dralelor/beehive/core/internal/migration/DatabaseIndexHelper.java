package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to convert data model XML index definitions to DDL and read DB
 * indexes using JDBC.
 */
public class DatabaseIndexHelper extends MigrationHelper {

	/** primary indexes are not created */
	public static final String PRIMARY_KEY = "PK";

	/** foreign indexes can be rebuilt */
	public static final String FOREIGN_KEY = "FK";

	/** alternate key indexes can be rebuilt */
	public static final String ALTERNATE_KEY = "AK";

	/** inverse indexes can be rebuilt */
	public static final String INVERSION_KEY = "IE";

	/** functional based indexes can be rebuilt */
	public static final String FUNCTION_KEY = "FB";

	public static final String NULL = "NULL";

	public static final String ENABLED = "ENABLED";

	/** name of tablespace that holds indexes */
	public static String INDEX_TABLESPACE = null;

	/** executes SQL statements against the database */
	protected final JDBCHelper jdbcHelper;

	/** reads index definitions from the XML */
	protected final XMLDBIndexFileHelper xmlHelper;

	/** logs changes to the database */
	protected final MigrationMonitorHelper logHelper;

	/** statistics about dropped indexes */
	private int dropCounter = 0;

	/** statistics about rebuilt indexes */
	private int rebuildCounter = 0;

	/** statistics about created indexes */
	protected int createCounter = 0;

	/** statistics about renamed indexes */
	private int renameCounter = 0;

	/** statistics about errors */
	protected int errorCounter = 0;

	/** statistics about matched indexes */
	private int goodCounter = 0;

	/** statistics about skipped unusable indexes */
	int skipCounter = 0;

	/** statistics about skipped embedded tables */
	private int embeddedTables = 0;

	final ORMEngine orm = ORMEngine.getInstance();

	/** stops migration if above this threshold */
	private static final int MAX_ERROR_NO = 5;

	/** reads all index columns and expressions of the connected schema */
	private static final String GET_ALL_INDEXES = "SELECT i.table_name, c.index_name, c.column_position AS index_position, "
			+ "CASE substr(c.column_name,1,4) WHEN 'SYS_' THEN NULL ELSE c.column_name END AS index_column, "
			+ "CASE substr(c.column_name,1,4) WHEN 'SYS_' THEN e.column_expression ELSE NULL END AS index_expression, "
			+ "i.compression, i.tablespace_name "
			+ "FROM user_indexes i, user_ind_columns c, user_ind_expressions e "
			+ "WHERE c.index_name = e.index_name (+) "
			+ "AND i.index_name = c.index_name "
			+ "AND c.column_position = e.column_position (+) "
			+ "ORDER BY i.table_name, c.index_name, c.column_position";

	/**
	 * Creates an instance of this class. Input data must comply with Dralelor
	 * data model XSD.
	 */
	public DatabaseIndexHelper() throws MigrationException {
		// The tablespace name is held in a static field, so building any instance overwrites it
		// for every other instance, and the value may be null if the property is unset.
		DatabaseIndexHelper.INDEX_TABLESPACE = ServerEnvironment.getInstance().getProperty(
				"dralelor.jdbc.tablespaces.index");
		this.xmlHelper = new XMLDBIndexFileHelper();
		this.jdbcHelper = new JDBCHelper();
		this.logHelper = new MigrationMonitorHelper();
	}

	/**
	 * Migrates all INDEX definitions from the XML data model of the keyspace
	 * into the connected database.
	 *
	 */
	public boolean migrateAllDBIndexes() throws MigrationException {
		debug("--------------------------------------------------");
		long start = System.currentTimeMillis();

		// Both maps are keyed by table name and then by index name; entries matched below are
		// removed from them, so neither map can be reused after this run.
		Map<String, Map<String, IndexDefinition>> databaseIndexes = getDatabaseIndexes();
		Map<String, Map<String, IndexDefinition>> indexDefinitions = this.xmlHelper
				.getIndexDefinitions(this);
		Map<String, ClassDescription> rowBasedCdsByTable = new HashMap<String, ClassDescription>();

		for (ClassDescription cd : this.orm.getDescriptionManager()
				.getClassDescriptions()) {
			// Only concrete classes with a table name count as row based; XML indexes on any other
			// table are skipped as embedded.
			if (!cd.isAbstract()
					&& !StringUtils.isEmpty(cd.getTableName())) {
				rowBasedCdsByTable.put(cd.getTableName(), cd);
			}
		}

		debug("Start index synchronisation ...");

		for (String tableName : indexDefinitions.keySet()) {
			// The check runs before each table, so processing stops only after the sixth error and
			// the table that caused it is already finished.
			if (this.errorCounter > MAX_ERROR_NO) {
				error("Too many errors encountered - Exiting");
				return false;
			}

			debug("Processing table " + tableName);
			if (!rowBasedCdsByTable.containsKey(tableName)) {
				debug("Will not create indexes on embedded table.");
				this.embeddedTables++;
				continue;
			}

			Map<String, IndexDefinition> goodIndexes = new TreeMap<String, IndexDefinition>();
			// A table with no indexes in the database gets an empty map, so every XML index for it
			// is created.
			Map<String, IndexDefinition> db = databaseIndexes.get(tableName);

			if (db == null) {
				db = new TreeMap<String, IndexDefinition>();
			}

			Map<String, IndexDefinition> xml = indexDefinitions.get(tableName);

			for (String indexName : xml.keySet()) {
				IndexDefinition xmlIndex = xml.get(indexName);
				IndexDefinition dbIndex = db.get(indexName);
				if (dbIndex != null) {
					// An index counts as up to date only when its full description matches,
					// ignoring case; any other difference is left for synchronizeIndexes.
					if (xmlIndex.describe().equalsIgnoreCase(dbIndex.describe()))
						goodIndexes.put(indexName, xmlIndex);
				}
			}

			// Matches are removed after the scan, not during it, so the loop over xml.keySet() is
			// not changed while it is being iterated.
			for (String indexName : goodIndexes.keySet()) {
				db.remove(indexName);
				xml.remove(indexName);
				this.goodCounter++;
			}

			// The tableName parameter is not read by synchronizeIndexes; the call runs against the
			// default storage group.
			synchronizeIndexes(xml, db, tableName);
		}

		debug("--------------------------------------------------");
		debug("Index synchronisation finished in "
				+ (System.currentTimeMillis() - start) + " ms");
		debug(this.skipCounter + " unusable indexes were not deployed.");
		debug(this.goodCounter + " indexes were up-to-date.");
		debug(this.embeddedTables
				+ " tables are embedded and indexes defined there are were ignored.");
		debug(this.createCounter + " indexes created.");
		debug(this.rebuildCounter + " indexes rebuilt in database.");
		debug(this.renameCounter + " indexes renamed in database.");
		debug(this.dropCounter + " indexes removed from database.");
		debug(this.errorCounter + " errors occurred.");
		debug("--------------------------------------------------");

		return true;
	}

	/**
	 * Get a list of all indexes (with column definition) on all tables in the
	 * connected database. Useful for various scripts. The results are all
	 * uppercase.
	 *
	 * @return Map containing all indexes; maps table name to a map of index
	 *         name to IndexDefinition
	 */
	public Map<String, Map<String, IndexDefinition>> getDatabaseIndexes() {
		return getDatabaseIndexes("default");
	}

	/**
	 * Get a list of all indexes (with column definition) on all tables in the
	 * connected database. Useful for various scripts. The results are all
	 * uppercase.
	 *
	 * @return Map containing all indexes; maps table name to a map of index
	 *         name to IndexDefinition
	 */
	public Map<String, Map<String, IndexDefinition>> getDatabaseIndexes(String storageGroup) {
		Map<String, Map<String, IndexDefinition>> tableMap = new TreeMap<String, Map<String, IndexDefinition>>();

		// Rows come ordered by table, index and column position, so columns are appended to each
		// index in the order the database reports.
		List<Object[]> records = this.jdbcHelper.executeSQLSelect(GET_ALL_INDEXES, null,
				storageGroup);

		for (Object[] record : records) {
			String tableName = (String) record[0];
			String indexName = (String) record[1];

			Object columnName = record[3];
			// An empty or literal NULL value becomes an empty string, so each row adds only its
			// column name or only its expression, never both.
			if (columnName == null || columnName.toString().equalsIgnoreCase(NULL)) {
				columnName = "";
			}

			Object columnExpr = record[4];
			if (columnExpr == null || columnExpr.toString().equalsIgnoreCase(NULL)) {
				columnExpr = "";
			}

			String column = formatColumn(columnName.toString(), columnExpr.toString());

			boolean compressed = false;
			// This throws a NullPointerException if the compression column comes back null.
			if (((String) record[5]).equalsIgnoreCase(ENABLED)) {
				compressed = true;
			}
			String tableSpace = (String) record[6];

			Map<String, IndexDefinition> indexMap = tableMap.get(tableName);

			if (indexMap == null) {
				indexMap = new TreeMap<String, IndexDefinition>();
				tableMap.put(tableName, indexMap);
			}

			IndexDefinition index = indexMap.get(indexName);

			if (index == null) {
				index = new IndexDefinition();
				indexMap.put(indexName, index);
			}

			// Name, compression and tablespace are written again for every column row of the same
			// index, so the last row's values remain.
			index.tableName = tableName;
			index.indexName = indexName;
			index.columns.add(column);
			index.compressed = compressed;
			index.tableSpace = tableSpace;

			// determine type of index: 1 primary, 2 alternate, 3 foreign, 4 inversion, 5 function based
			if (indexName.startsWith("SYS_")) {
				index.type = 1;
				index.unique = true;
			} else if (indexName.indexOf("_AK") > 0) {
				index.type = 2;
				index.unique = true;
			} else if (indexName.indexOf("_FK") > 0) {
				index.type = 3;
			} else if (indexName.indexOf("_IE") > 0 || indexName.indexOf("_CI") > 0) {
				index.type = 4;
			} else if (indexName.indexOf("_FB") > 0) {
				index.type = 5;
			}
		}

		return tableMap;
	}

	/**
	 * Synchronize the index definitions on a specific table in the database
	 * with that from the XML data model of the keyspace. Any index definitions
	 * in the database but not in the XML (independent of named) are dropped; if
	 * the named index in the database has different columns or property then
	 * the index is first renamed and then the new index is created. This may
	 * drop indexes unnecessarily, e.g., if there are two definitions for the
	 * same index on the same column list (with different names) or because the
	 * order of columns changed. Primary key indexes and indexes whose name
	 * starts with DW_OPS_ are never dropped.
	 *
	 * @param tableName name of table to synchronize
	 * @param xml Mapping of named index definitions in the XML
	 * @param db Mapping of named index definitions in the database
	 */
	protected void synchronizeIndexes(Map<String, IndexDefinition> xml, Map<String, IndexDefinition> db,
			String tableName, String storageGroup) {
		String pkColumns = null;
		Map<String, IndexDefinition> dbColumns = new HashMap<String, IndexDefinition>();

		for (IndexDefinition dbIndex : db.values()) {
			// Indexes are keyed by column list, so when two database indexes share the same
			// columns only the last one is kept for matching.
			dbColumns.put(dbIndex.columns().toUpperCase(), dbIndex);
			if (dbIndex.type == 1) {
				pkColumns = dbIndex.columns();
			}
		}

		for (IndexDefinition xmlIndex : xml.values()) {
			String columns = xmlIndex.columns().toUpperCase();

			// A prefix test: an XML index whose columns begin the primary key column list, for
			// example "ID" against "ID,DOMAINID", is skipped as unusable.
			if (pkColumns != null && pkColumns.startsWith(columns)) {
				debug("\t- " + xmlIndex.definition() + " is unusable.");
				this.skipCounter++;

				continue;
			}

			IndexDefinition dbIndex = dbColumns.get(columns);

			if (dbIndex != null) {
				// index found with the same columns

				boolean indexAdjusted = false;

				// A change in uniqueness cannot be made by rename or rebuild, so the index is
				// dropped and created again.
				if (dbIndex.unique != xmlIndex.unique) {
					// index is unique in one case and not in the other -> drop & recreate
					dropIndex(dbIndex, storageGroup);
					createIndex(xmlIndex, db, storageGroup);
					indexAdjusted = true;
				} else {
					if (!dbIndex.indexName.equalsIgnoreCase(xmlIndex.indexName)) {
						// rename index in database
						renameIndex(dbIndex, xmlIndex.indexName, db, storageGroup);
						indexAdjusted = true;
					}
					// The rebuild uses the XML name, so it must come after the rename above; a
					// null database tablespace is not compared.
					if ((dbIndex.tableSpace != null && !dbIndex.tableSpace.equalsIgnoreCase(xmlIndex.tableSpace))
							|| dbIndex.compressed != xmlIndex.compressed) {
						// rebuild index in database
						rebuildIndex(xmlIndex, storageGroup);
						indexAdjusted = true;
					}
				}

				if (indexAdjusted) {
					// remove processed index definition to prevent dropping it later
					db.remove(dbIndex.indexName);
					continue;
				}

			}

			// no index found or the found index needed no adjustment, so we
			// create a new one
			createIndex(xmlIndex, db, storageGroup);
		}

		// drop all indexes in the database that were not matched by the XML
		for (IndexDefinition dbIndex : db.values()) {
			// Type 1 marks names starting with SYS_, treated as primary key indexes and never
			// dropped.
			if (dbIndex.type == 1) {
				continue;
			}

			if (dbIndex.indexName.toUpperCase().startsWith("DW_OPS_")) {
				// This is an index defined by operations; therefore we do
				// not want to drop it.

				logHelper
						.logWarning("Preserve custom index: " + dbIndex.describe());
				continue;
			}

			dropIndex(dbIndex, storageGroup);
		}
	}

	/**
	 * Synchronize the index definitions on a specific table in the database
	 * with that from the XML data model of the keyspace. Any index definitions
	 * in the database but not in the XML (independent of named) are dropped; if
	 * the named index in the database has different columns or property then
	 * the index is first renamed and then the new index is created. This may
	 * drop indexes unnecessarily, e.g., if there are two definitions for the
	 * same index on the same column list (with different names) or because the
	 * order of columns changed. Primary key indexes and indexes whose name
	 * starts with DW_OPS_ are never dropped.
	 *
	 * @param tableName name of table to synchronize
	 * @param xml Mapping of named index definitions in the XML
	 * @param db Mapping of named index definitions in the database
	 */
	protected void synchronizeIndexes(Map<String, IndexDefinition> xml, Map<String, IndexDefinition> db,
			String tableName) {
		synchronizeIndexes(xml, db, tableName, "default");
	}

	/**
	 * Format columns so that we can compare with PrimaryKeyIndex.
	 *
	 * @param column String containing columns
	 * @param colExpr String containing expression
	 *
	 * @return String formatted column
	 */
	private String formatColumn(String column, String colExpr) {
		StringBuilder columns = new StringBuilder(32);

		for (int i = 0; i < column.length(); i++) {
			if (column.charAt(i) != '"') {
				columns.append(column.charAt(i));
			}
		}

		for (int i = 0; i < colExpr.length(); i++) {
			if (colExpr.charAt(i) != '"') {
				columns.append(colExpr.charAt(i));
			}
		}

		// Double quotes are removed and the result is upper-cased so database columns compare to
		// XML definitions; for example "\"Name\"" gives "NAME".
		return columns.toString().toUpperCase();
	}

	/**
	 * Create an INDEX on the database. If an index with this name already
	 * exists then the index is renamed first.
	 *
	 * @param index IndexDefinition to create
	 * @param db map of index names to index definitions in the database
	 *
	 * @return true if successful and false otherwise
	 */
	public boolean createIndex(IndexDefinition index, Map<String, IndexDefinition> db) {
		return createIndex(index, db, "default");
	}

	/**
	 * Create an INDEX on the database. If an index with this name already
	 * exists then the index is renamed first.
	 *
	 * @param index IndexDefinition to create
	 * @param db map of index names to index definitions in the database
	 *
	 * @return true if successful and false otherwise
	 */
	public boolean createIndex(IndexDefinition index, Map<String, IndexDefinition> db, String storageGroup) {
		// first if there is already an index with that name we rename it
		IndexDefinition existingIndex;
		// Renaming an index that holds the target name out of the way keeps CREATE from failing on
		// a duplicate name; db is updated to match.
		if ((existingIndex = db.get(index.indexName)) != null) {
			String tempName = getTemporaryIndexName();
			renameIndex(existingIndex, tempName, db, storageGroup);
			db.remove(index.indexName);
			existingIndex.indexName = tempName;
			db.put(tempName, existingIndex);
		}

		// convert to SQL
		try {
			StringBuilder ddl = new StringBuilder("CREATE");
			ddl.append(index.unique ? " UNIQUE " : " ");
			ddl.append("INDEX ");
			ddl.append(index.indexName);
			ddl
					.append(" ON " + index.tableName
							+ " (");

			int i = 0;
			for (String columnName : index.columns) {
				if (i > 0) {
					ddl.append(',');
				}

				ddl.append(columnName);
				i++;
			}

			// A null tablespace is written into the DDL as the word null.
			ddl.append(") TABLESPACE ");
			ddl.append(index.tableSpace);
			ddl.append(index.compressed ? " COMPRESS" : " NOCOMPRESS");

			// now, execute the ddl statement
			long elapsed = this.jdbcHelper.executeDDLStatementTimed(ddl.toString(), storageGroup);

			debug("\tA " + index.describe() + " created (" + elapsed + "ms).");
			this.createCounter++;

			return true;
		} catch (SQLException ex) {
			String error = (ex.toString() + " while creating index: " + index
					.describe());

			this.logHelper.logError(error);
			error(error);

			this.errorCounter++;

			return false;
		}
	}

	/**
	 * Drop an index. The index name must be given; only the name is relevant.
	 *
	 * @param index IndexDefinition to drop
	 *
	 * @return true if successful and false otherwise
	 */
	public boolean dropIndex(IndexDefinition index) {
		return dropIndex(index, "default");
	}

	/**
	 * Drop an index. The index name must be given; only the name is relevant.
	 *
	 * @param index IndexDefinition to drop
	 *
	 * @return true if successful and false otherwise
	 */
	public boolean dropIndex(IndexDefinition index, String storageGroup) {
		try {
			long elapsed = this.jdbcHelper.executeDDLStatementTimed("DROP INDEX " + index.indexName, storageGroup);
			debug("\tD " + index.describe() + " dropped (" + elapsed + "ms).");

			this.dropCounter++;

			return true;
		} catch (SQLException ex) {
			String error = (ex.toString() + " while dropping index: " + index
					.describe());

			this.logHelper.logError(error);
			error(error);

			this.errorCounter++;

			return false;
		}
	}

	/**
	 * Rename an index.
	 *
	 * @param dbIndex IndexDefinition to rename
	 * @param indexName name to rename index to
	 * @param db map of index names to index definitions in the database
	 *
	 * @return true if successful and false otherwise
	 */
	public boolean renameIndex(IndexDefinition dbIndex, String indexName, Map<String, IndexDefinition> db) {
		return renameIndex(dbIndex, indexName, db, "default");
	}

	/**
	 * Rename an index.
	 *
	 * @param dbIndex IndexDefinition to rename
	 * @param indexName name to rename index to
	 * @param db map of index names to index definitions in the database
	 *
	 * @return true if successful and false otherwise
	 */
	public boolean renameIndex(IndexDefinition dbIndex, String indexName, Map<String, IndexDefinition> db, String storageGroup) {
		// first if there is already an index with that name we rename it
		IndexDefinition existingIndex;
		// Any index already holding the target name is moved aside first; this recurses with a
		// fresh TEMP_ name.
		if ((existingIndex = db.get(indexName)) != null) {
			String tempName = getTemporaryIndexName();
			renameIndex(existingIndex, tempName, db, storageGroup);
			db.remove(indexName);
			existingIndex.indexName = tempName;
			db.put(tempName, existingIndex);
		}

		try {
			StringBuilder ddl = new StringBuilder("ALTER INDEX ");
			ddl.append(dbIndex.indexName);
			ddl.append(" RENAME TO ");
			ddl.append(indexName);

			// execute the update ddl statement
			long elapsed = this.jdbcHelper.executeDDLStatementTimed(ddl.toString(), storageGroup);

			debug("\tU " + dbIndex.describe() + " renamed to " + indexName + " (" + elapsed + "ms).");

			this.renameCounter++;

			return true;
		} catch (SQLException ex) {
			String error = (ex.toString() + " while renaming index: " + dbIndex
					.describe() + " to " + indexName);

			this.logHelper.logError(error);
			error(error);

			this.errorCounter++;

			return false;
		}
	}

	/**
	 * Get temporary index name used in renaming.
	 *
	 * @return name as string
	 */
	protected String getTemporaryIndexName() {
		// Names come from the clock in milliseconds, so two calls in the same millisecond return
		// the same name and the second rename can fail.
		return "TEMP_" + System.currentTimeMillis();
	}

	/**
	 * Rebuild an index. The index name, tablespace and compression of the
	 * definition are used.
	 *
	 * @param index IndexDefinition to rebuild
	 *
	 * @return true if successful and false otherwise
	 */
	private boolean rebuildIndex(IndexDefinition index) {
		return rebuildIndex(index, "default");
	}

	/**
	 * Rebuild an index. The index name, tablespace and compression of the
	 * definition are used.
	 *
	 * @param index IndexDefinition to rebuild
	 *
	 * @return true if successful and false otherwise
	 */
	private boolean rebuildIndex(IndexDefinition index, String storageGroup) {
		try {
			StringBuilder ddl = new StringBuilder("ALTER INDEX ");
			ddl.append(index.indexName);
			ddl.append(" REBUILD TABLESPACE ");
			ddl.append(index.tableSpace);
			ddl.append(index.compressed ? " COMPRESS" : " NOCOMPRESS");

			// execute the update ddl statement
			long elapsed = this.jdbcHelper.executeDDLStatementTimed(ddl.toString(), storageGroup);

			debug("\tU " + index.describe() + " rebuilt (" + elapsed + "ms).");

			this.rebuildCounter++;

			return true;
		} catch (SQLException ex) {
			String error = (ex.toString() + " while rebuilding index: " + index
					.describe());

			this.logHelper.logError(error);
			error(error);

			this.errorCounter++;

			return false;
		}
	}

}
