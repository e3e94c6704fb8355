/*
 * Map-backed SchemaMetadata whose index definitions are grouped per table name, with an inner map
 * of definitions. All settings are fixed at construction except the staging synonym list, which
 * can be replaced.
 */
package com.dralelor.migration.script;

import com.dralelor.beehive.core.capi.staging.XMLStagingConfig;
import com.dralelor.beehive.core.internal.migration.IndexDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SchemaMetadataImpl implements SchemaMetadata {
	private final Map<String, Map<String, IndexDefinition>> indexDefinitions;
	private final boolean staging;
	private final String stgSchema;
	private final String prdSchema;
	private final String devSchema;
	private List<String> stagingSynonyms;
	private final XMLStagingConfig stagingConfig;

	public boolean isStaging() {
		return staging;
	}

	public String getStgSchema() {
		return stgSchema;
	}

	public String getPrdSchema() {
		return prdSchema;
	}

	public String getDevSchema() {
		return devSchema;
	}

	public SchemaMetadataImpl(Map<String, Map<String, IndexDefinition>> indexDefinitions, boolean stg, String stgS, String prdS, String devS, XMLStagingConfig stagingConfig) {
		this.indexDefinitions = indexDefinitions;
		this.staging = stg;
		this.stgSchema = stgS;
		this.prdSchema = prdS;
		this.devSchema = devS;
		this.stagingConfig = stagingConfig;
		// Starts as an empty mutable list; setStagingSynonyms swaps the reference for whatever
		// list it is given.
		this.stagingSynonyms = new ArrayList<String>();
	}

	public SchemaMetadataImpl() {
		// No index definitions, not staging, and null schema names and config, so getIndexes
		// returns an empty array for any table.
		this(Collections.<String, Map<String, IndexDefinition>>emptyMap(), false, null, null, null, null);
	}

	@Override
	public IndexDefinition[] getIndexes(String tableName) {
		List<IndexDefinition> ret = new ArrayList<IndexDefinition>();
		// The table name is used as the key exactly as given; an unknown table gives an empty
		// array. The inner keys are dropped, and order follows the inner map's iteration.
		Map<String, IndexDefinition> idx = indexDefinitions.get(tableName);
		if (null != idx) {
			for (Map.Entry<String, IndexDefinition> e : idx.entrySet()) {
				ret.add(e.getValue());
			}
		}
		return ret.toArray(new IndexDefinition[ret.size()]);
	}

	public List<String> getStagingSynonyms()
	{
		return stagingSynonyms;
	}

	@Override
	public void setStagingSynonyms(List<String> synonyms)
	{
		this.stagingSynonyms = synonyms;
	}

	public XMLStagingConfig getStagingConfig()
	{
		return stagingConfig;
	}
}
