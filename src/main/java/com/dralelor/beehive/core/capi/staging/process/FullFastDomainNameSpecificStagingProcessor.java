package com.dralelor.beehive.core.capi.staging.process;

/**
 * Extends from the FullDomainSpecificStagingProcessor.  This implementation depends on
 * the DOMAININFORMATION table.
 * 
 * <pre>
 * It replaces the SQL statements used by:
 * - deleteShadowTable (TRUNCATE instead of DELETE)
 * - replicateDomainsFromLive2ShadowTable
 * - replicateDomainFromEditing2LiveTable
 * </pre>
 * 
 */
public class FullFastDomainNameSpecificStagingProcessor extends  FullDomainSpecificStagingProcessor {

	/** Serial Version UID */
	private static final long serialVersionUID = -8911866516298278881L;

	/** Truncates the given StagingTable using the TRUNCATE statement */
	private static final String STMT_TRUNCATE_TABLE = "TRUNCATE TABLE {0} REUSE STORAGE";
	
	/** Synchronizes the given StagingTable with the live database using the INSERT statement */
	private static final String STMT_SYNCHRONIZE_DOMAINS = "INSERT /*+ APPEND */ INTO {0} dest ({1}) SELECT {2} FROM {3} src WHERE src.{4} NOT IN (SELECT DOMAINNAME FROM DOMAININFORMATION WHERE DOMAINID IN ({5}))";
	
	/** Replicates the given StagingTable to the live database using the INSERT statement */
	private static final String STMT_REPLICATE_DOMAIN = "INSERT /*+ APPEND */ INTO {0} dest ({1}) SELECT {2} FROM {3} src WHERE src.{4} IN (SELECT DOMAINNAME FROM DOMAININFORMATION WHERE DOMAINID IN ({5}))";
	
	/** Constructor */
	public FullFastDomainNameSpecificStagingProcessor() {
		super();
		// TRUNCATE with REUSE STORAGE replaces DELETE when the shadow table is cleared; an Oracle
		// TRUNCATE also commits implicitly.
		this.deleteTableStmt = STMT_TRUNCATE_TABLE;
		// The domain column here holds a domain name, so the ID list is translated to names
		// through DOMAININFORMATION.
		this.synchronizeDomainsStmt = STMT_SYNCHRONIZE_DOMAINS;
		this.replicateDomainStmt = STMT_REPLICATE_DOMAIN;
	}
}
