package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.orm.capi.annotation.DatabaseName;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class to convert data model XML index definitions to DDL and read DB
 * indexes using JDBC.
 */
public class H2DatabaseIndexHelper extends DatabaseIndexHelper {

	/**
	 * This field hides the inherited orm field; both come from the same ORMEngine.getInstance()
	 * call.
	 */
	final ORMEngine orm = ORMEngine.getInstance();

	/** reads all index columns of the connected schema, with the number of constraints that use each index */
	private static final String GET_ALL_INDEXES = "SELECT c.TABLE_NAME, c.INDEX_NAME, c.COLUMN_NAME, i.INDEX_TYPE_NAME, "
			+ "(SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS t "
			+ "WHERE t.INDEX_SCHEMA = c.INDEX_SCHEMA AND t.INDEX_NAME = c.INDEX_NAME) "
			+ "FROM INFORMATION_SCHEMA.INDEX_COLUMNS c, INFORMATION_SCHEMA.INDEXES i "
			+ "WHERE i.INDEX_SCHEMA = c.INDEX_SCHEMA AND i.INDEX_NAME = c.INDEX_NAME AND c.TABLE_SCHEMA = SCHEMA() "
			+ "ORDER BY c.TABLE_NAME, c.INDEX_NAME, c.ORDINAL_POSITION";

	public H2DatabaseIndexHelper() throws MigrationException {
		super();
	}

	/**
	 * Creates all INDEX definitions from the XML data model of the keyspace
	 * for the H2 tables in the connected database.
	 *
	 */
	@Override
	public boolean migrateAllDBIndexes() throws MigrationException {
		debug("--------------------------------------------------");
		long start = System.currentTimeMillis();

		Map<String, Map<String, IndexDefinition>> indexDefinitions = this.xmlHelper
				.getIndexDefinitions(this);
		Map<String, ClassDescription> cdsByTable = new HashMap<String, ClassDescription>();
		Map<String, Map<String, Map<String, IndexDefinition>>> databaseIndexes = new HashMap<String, Map<String, Map<String, IndexDefinition>>>();

		for (ClassDescription cd : this.orm.getDescriptionManager()
				.getClassDescriptions()) {
			if (!cd.isAbstract() && cd.getDatabaseName() == DatabaseName.H2
					&& !StringUtils.isEmpty(cd.getTableName())) {
				cdsByTable.put(cd.getTableName(), cd);
			}
		}

		debug("Start index synchronisation ...");

		// There is no error limit here, unlike in the base class; every H2 table is processed.
		for (String tableName : indexDefinitions.keySet()) {
			if (!cdsByTable.containsKey(tableName)) {
				continue;
			}

			debug("Processing table " + tableName);

			Map<String, IndexDefinition> goodIndexes = new TreeMap<String, IndexDefinition>();
			// The indexes are read once per storage group; a table with no indexes in the database
			// gets an empty map, so every XML index for it is created.
			Map<String, IndexDefinition> db = databaseIndexes.computeIfAbsent(
					cdsByTable.get(tableName).getStorageGroup(), this::getDatabaseIndexes).get(tableName);

			if (db == null) {
				db = new TreeMap<String, IndexDefinition>();
			}

			Map<String, IndexDefinition> xml = indexDefinitions.get(tableName);

			for (String indexName : xml.keySet()) {
				IndexDefinition xmlIndex = xml.get(indexName);
				IndexDefinition dbIndex = db.get(indexName);
				if (dbIndex != null) {
					// H2 has no tablespace or index compression, so only columns and uniqueness are
					// compared.
					if (xmlIndex.columns().equalsIgnoreCase(dbIndex.columns()) && xmlIndex.unique == dbIndex.unique)
						goodIndexes.put(indexName, xmlIndex);
				}
			}

			for (String indexName : goodIndexes.keySet()) {
				db.remove(indexName);
				xml.remove(indexName);
			}

			// The storage group comes from the table's class description, so the DDL runs against
			// that group's database.
			synchronizeIndexes(xml, db, tableName, cdsByTable.get(tableName)
					.getStorageGroup());
		}

		debug("--------------------------------------------------");
		debug("Index synchronisation finished in "
				+ (System.currentTimeMillis() - start) + " ms");
		debug(this.skipCounter + " unusable indexes were not deployed.");
		debug("--------------------------------------------------");

		return true;
	}

	/**
	 * Get all indexes (with column definition) on all tables in the connected
	 * H2 schema. Indexes that a constraint uses get type 1, so they are never
	 * dropped; H2 has no tablespaces, so the tablespace is null and not compared.
	 *
	 * @return Map containing all indexes; maps table name to a map of index
	 *         name to IndexDefinition
	 */
	@Override
	public Map<String, Map<String, IndexDefinition>> getDatabaseIndexes(String storageGroup) {
		Map<String, Map<String, IndexDefinition>> tableMap = new TreeMap<String, Map<String, IndexDefinition>>();

		for (Object[] record : this.jdbcHelper.executeSQLSelect(GET_ALL_INDEXES, null, storageGroup)) {
			String tableName = (String) record[0];
			String indexName = (String) record[1];

			Map<String, IndexDefinition> indexMap = tableMap.get(tableName);
			if (indexMap == null) {
				indexMap = new TreeMap<String, IndexDefinition>();
				tableMap.put(tableName, indexMap);
			}

			IndexDefinition index = indexMap.get(indexName);
			if (index == null) {
				index = new IndexDefinition();
				index.tableName = tableName;
				index.indexName = indexName;
				index.unique = "PRIMARY KEY".equals(record[3]) || "UNIQUE INDEX".equals(record[3]);
				index.type = ((Number) record[4]).intValue() > 0 ? 1 : 0;
				index.tableSpace = null;
				indexMap.put(indexName, index);
			}
			index.columns.add((String) record[2]);
		}

		return tableMap;
	}

	/**
	 * Create an INDEX on the database without tablespace or compression
	 * settings.
	 *
	 * @param index IndexDefinition to create
	 * @param db map of index names to index definitions in the database (not used)
	 *
	 * @return true if successful and false otherwise
	 */
	@Override
	public boolean createIndex(IndexDefinition index,
			Map<String, IndexDefinition> db, String storageGroup) {
		// convert to SQL
		try {
			// This prints to standard output on every create, in addition to the debug log.
			System.out.println("Creating .... " + index);
			StringBuilder ddl = new StringBuilder("CREATE");
			ddl.append(index.unique ? " UNIQUE " : " ");
			ddl.append("INDEX ");
			ddl.append(index.indexName);
			ddl.append(" ON " + index.tableName + " (");

			int i = 0;
			for (String columnName : index.columns) {
				if (i > 0) {
					ddl.append(',');
				}

				ddl.append(columnName);
				i++;
			}

			// H2 takes no tablespace or compression clause, so those fields of the definition are
			// ignored; db is not used, so name clashes are not moved aside.
			ddl.append(") ");

			long elapsed = this.jdbcHelper.executeDDLStatementTimed(ddl
					.toString(), storageGroup);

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
}
