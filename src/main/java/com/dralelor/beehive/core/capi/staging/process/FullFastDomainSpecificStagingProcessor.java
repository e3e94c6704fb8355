package com.dralelor.beehive.core.capi.staging.process;

/**
 * Extends from the FullDomainSpecificStagingProcessor.
 * 
 * <pre>
 * It replaces the SQL statements used by:
 * - deleteShadowTable (TRUNCATE instead of DELETE)
 * - replicateDomainsFromLive2ShadowTable
 * - replicateDomainFromEditing2LiveTable
 * </pre>
 * 
 */
public class FullFastDomainSpecificStagingProcessor extends  FullDomainSpecificStagingProcessor {
	
	/** Serial Version UID */
	private static final long serialVersionUID = 7251295740177199939L;
	
	/** SQL statement for truncating a table using the REUSE STORAGE argument */
	protected static final String STMT_TRUNCATE_TABLE = "TRUNCATE TABLE {0} REUSE STORAGE";
	
	/** SQL statement for synchronizing a table with the live environment using 'append' hint */
	private static final String STMT_SYNCHRONIZE_DOMAINS = "INSERT /*+ APPEND */ INTO {0} dest ({1}) SELECT {2} FROM {3} src WHERE src.{4} NOT IN ({5})";
	
	/** SQL statement for replicating a table to the live environment using 'append' hint */
	private static final String STMT_REPLICATE_DOMAIN = "INSERT /*+ APPEND */ INTO {0} dest ({1}) SELECT {2} FROM {3} src WHERE src.{4} IN ({5})";
	
	/** Constructor */
	public FullFastDomainSpecificStagingProcessor() {
		super();
		// TRUNCATE with REUSE STORAGE keeps the allocated extents, so the following appended
		// inserts can reuse the space.
		this.deleteTableStmt = STMT_TRUNCATE_TABLE;
		// The APPEND hint asks Oracle for a direct-path insert; the rows are not readable in the
		// same transaction until it commits.
		this.synchronizeDomainsStmt = STMT_SYNCHRONIZE_DOMAINS;
		this.replicateDomainStmt = STMT_REPLICATE_DOMAIN;
	}
}
