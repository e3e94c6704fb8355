/*
 * Supplies per-table index definitions for merging into migration tables, plus schema names and
 * staging settings.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.capi.staging.XMLStagingConfig;
import com.dralelor.beehive.core.internal.migration.IndexDefinition;

import java.util.List;

public interface SchemaMetadata {
	IndexDefinition[] getIndexes(String tableName);

	boolean isStaging();

	String getStgSchema();

	String getDevSchema();

	String getPrdSchema();

	List<String> getStagingSynonyms();

	void setStagingSynonyms(List<String> synonyms);

	XMLStagingConfig getStagingConfig();
}
