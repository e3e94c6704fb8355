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
			// db is always empty here, so no XML index is ever matched as up to date and each one
			// reaches synchronizeIndexes.
			Map<String, IndexDefinition> db = null;

			if (db == null) {
				db = new TreeMap<String, IndexDefinition>();
			}

			Map<String, IndexDefinition> xml = indexDefinitions.get(tableName);

			for (String indexName : xml.keySet()) {
				IndexDefinition xmlIndex = xml.get(indexName);
				IndexDefinition dbIndex = db.get(indexName);
				if (dbIndex != null) {
					if (xmlIndex.describe().equalsIgnoreCase(dbIndex.describe()))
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
