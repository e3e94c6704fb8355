package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper to initialize, set start and error messages during DB migration.
 * 
 */
public class MigrationMonitorHelper extends MigrationHelper {

    /** Type start. */
    private static final String START = "start";
    
    /** Type message. */
    private static final String MESSAGE = "msg";
    
    /** Type warning. */
    private static final String WARNING = "warning";
    
    /** Type error. */
    private static final String ERROR = "error";	

    /** SQL to check if monitoring table exists. */	
    private static final String TEST_MONITOR_TABLE =
    		"SELECT COUNT(1) AS TABLE_COUNT FROM USER_TABLES WHERE TABLE_NAME='MIGRATIONMONITOR'";
    
    /** SQL to find start records.*/    
    private static final String MIGRATION_HISTORY =
    		"SELECT STARTDATE, SQLEXPR FROM MIGRATIONMONITOR WHERE TYPE='start'";

    /** SQL to find last start date.*/
    private static final String LAST_MIGRATION_DATE =
    		"SELECT MAX(STARTDATE) AS LASTSTARTDATE FROM MIGRATIONMONITOR WHERE TYPE='start'";

    /**
     * Prepares the migration monitor table.
     *
     * @return     <code>true</code> if successful.
     */
    public boolean setupMonitoringTable() {
    	StoredProcedureCallResult result = getJDBCQueryMgr().executeStoredProcedure("migration.prepareMigrationMonitor");
		return result.isSuccess();
    }


    /**
     * Writes the start record with the new version to the migration monitoring table.
     * 
     * @param   toVersion	New version
     * @return  <code>true</code> if successful, otherwise <code>false</code>
     */
    public boolean writeStartRecord(ExtendedVersionInformation toVersion) {
    	return log("START " + toVersion.toString(), START);
    }

    /**
     * Writes a message to the migration monitor table.
     * 
     * @param msg	Message
     * @return		<code>true</code> if successful, otherwise <code>false</code>
     */
    public boolean logMessage(String msg) {
    	return log(msg, MESSAGE);
    }

    /**
     * Writes a warning to the migration monitor table.
     *
     * @param warning	Message
     * @return		<code>true</code> if successful, otherwise <code>false</code>
     */
    public boolean logWarning(String warning) {
    	return log(warning, WARNING);
    }	

    /**
     * Writes an error to the migration monitor table.
     * 
     * @param   error  	error message
     * @return		<code>true</code> if successful, otherwise <code>false</code>
     */
    public boolean logError(String error) {
    	return log(error, ERROR);
    }	

    /**
     * Writes the a message to the migration monitor table.
     * 
     * @param   msg      the message to write
     * @param   logType  the record type
     * @return		<code>true</code> if successful, otherwise <code>false</code>
     */
    private boolean log(String msg, String logType) {
    	StoredProcedureCallResult result = getJDBCQueryMgr().executeStoredProcedure("migration.logExpression", new String[] {msg, logType});    	
    	return result.isSuccess();    	
    }	

	/**
	 * Returns a map of <date .. comment> entries describing the upgrade history.
	 * @return map describing upgrade history.
	 */
	public Map<Date, String> getUpgradeHistory() {
    	// Newest first; entries with the same start date overwrite each other.
    	Map<Date, String> history = new TreeMap<Date, String>(Collections.reverseOrder());

    	try {
    		JDBCRow result = getJDBCQueryMgr().executeSingleRowQuery(TEST_MONITOR_TABLE);
    		// COUNT is read as BigDecimal, which assumes an Oracle-style NUMBER mapping;
    		// USER_TABLES only exists in Oracle.
    		int count = ((BigDecimal) result.getObject("TABLE_COUNT")).intValue();

    		if (count == 1) {
	    		Collection<JDBCRow> rows = getJDBCQueryMgr().executePrefetchedQuery(MIGRATION_HISTORY);

	    		for (JDBCRow row : rows) {
	    			Date startdate = (Date) row.getObject("STARTDATE");
	    			String comment = (String) row.getObject("SQLEXPR");
	    			// Asterisks become spaces and the text is trimmed.
	    			history.put(startdate, StringUtils.replaceChars(comment, '*', ' ').trim());
	    		}
    		}

    		Domain system = getDomainMgr().getDomainByName("system");
    		// The system domain creation date is added as the DBInit entry even when the monitor
    		// table is missing.
    		history.put(system.getCreationDate(), "DBInit");
    	} catch (Exception ex) {
    		// Errors are only printed, and whatever history was collected so far is returned.
    		ex.printStackTrace();
    	}

    	return history;
    }


	/**
	 * Returns the date of the last upgrade.
	 * @return date of the last upgrade.
	 */
	public Date getLastMigrationDate() {
    	try {
    		JDBCRow result = getJDBCQueryMgr().executeSingleRowQuery(TEST_MONITOR_TABLE);
    		int count = ((BigDecimal) result.getObject("TABLE_COUNT")).intValue();

    		// Without the monitor table, or after an error, the result is null.
    		if (count == 1) {
        		result = getJDBCQueryMgr().executeSingleRowQuery(LAST_MIGRATION_DATE);

        		if (result == null) {
        			return null;
        		}	
        		
        		return (Date) result.getObject("LASTSTARTDATE");
    		}

    		return null;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return null;
    	}
	}

	/** Returns a JDBC Manager.
	 * @return   					The JDBC Manager.
	 */
	private JDBCQueryMgr getJDBCQueryMgr() {
		return (JDBCQueryMgr) NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
	}
	
    private DomainMgr getDomainMgr() {
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }
	
	
}
