package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.jdbc.JDBCDataSourceMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * <p>
 * Helper class to gather database statistics.
 * <p>
 * Statistics will be gathered using the DBMS_STATS.GATHER_SCHEMA_STATS
 * stored procedure in the database.
 */
public class DatabaseStatisticsHelper extends MigrationHelper {

	/* properties maps directly to parameters used in procedure call */
	private Integer percentage;

	private Boolean block_sample;

	private String method_opt;

	private Integer degree;

	private String granularity;

	private Boolean cascade;

	private String options;

	private Boolean clean;

	/** holds template for generating DDL statements for Oracle stored procedure */
	private static final String GATHER_SCHEMA_SQL = "BEGIN DBMS_STATS.GATHER_SCHEMA_STATS ("
			+ "ownname => UPPER(''{0}''), "
			+ "estimate_percent => {1}, "
			+ "block_sample => {2}, "
			+ "method_opt => ''{3}'', "
			+ "degree => {4}, "
			+ "granularity => ''{5}'', "
			+ "cascade => {6}, "
			+ "options => ''{7}'');"
			+ "END;";

	/**
	 * Gathers schema statistics in the database. Input of this method is taken
	 * from the connected schema.
	 */
	public boolean gatherDatabaseStatistics() {

		// set properties
		if (!configureStatisticsProperties()) {
			return false;
		}
		setDefaultStatisticsProperties();

		// retrieve schema name
		JDBCDataSourceMgr JDBCMgr = (JDBCDataSourceMgr) NamingMgr.getInstance()
				.lookupManager("JDBCDataSourceMgr");
		String user = JDBCMgr.getDataSourceInfo().getUser();

		// retrieve database name
		String dbName = JDBCMgr.getDataSourceInfo().getDatabaseName();

		PreparedStatement stmt = null;
		try {
			Connection con = ORMEngine.getInstance().getJDBCManager()
					.getCurrentConnection();

			// delete old statistics
			if (clean) {
				String cleanstmt = "begin DBMS_STATS.DELETE_SCHEMA_STATS"
						+ " (ownname => UPPER('" + user + "')); end;";
				stmt = con.prepareStatement(cleanstmt);
				stmt.execute();
			}

			// execute stored procedure for database statistics
			long time = System.currentTimeMillis();

			// Integers go through toString so MessageFormat does not insert digit grouping such as
			// "1,000".
			Object[] bindings = { user, percentage.toString(), block_sample.booleanValue(),
					method_opt, degree.toString(), granularity, cascade.booleanValue(),
					options, };

			// Doubled quotes in the template become single quotes in the output; values are pasted
			// into the SQL as plain text, not bound as parameters.
			String procedure = MessageFormat.format(GATHER_SCHEMA_SQL, bindings);

			stmt = con.prepareStatement(procedure.toString());
			stmt.execute();
			time = System.currentTimeMillis() - time;
			Logger.log(LogScope.DEBUG, "core", this, "core.Debug",
					"Calculated new database statistics for " + user + "@"
							+ dbName + " in " + time + " ms.");

		} catch (SQLException e) {
			Logger
					.log(LogScope.WARN, "core", this, "core.Warning",
							"Couldn't execute stored procedure.");
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					// ignore this exception
				}
			}
		}
		return true;
	}

	/**
	 * Sets the properties for database statistics to fixed values.
	 *
	 * @return true if the properties were configured
	 */
	protected boolean configureStatisticsProperties() {
		this.block_sample = false;
		this.cascade = true;
		this.clean = false;
		this.granularity = "default";
		this.method_opt = "FOR ALL INDEXED COLUMNS SIZE 75";
		this.options = "GATHER AUTO";
		this.percentage = 35;
		this.degree = 4;

		return true;
	}

	/**
	 * Sets default values to statistics properties
	 */
	private void setDefaultStatisticsProperties() {
		// The defaults apply only to fields that configureStatisticsProperties left null.
		if (this.percentage == null) {
			this.percentage = new Integer(5);
		}
		if (this.block_sample == null) {
			block_sample = Boolean.FALSE;
		}
		if (this.method_opt == null) {
			this.method_opt = "FOR ALL COLUMNS SIZE 1";
		}
		if (this.granularity == null) {
			this.granularity = "DEFAULT";
		}
		if (this.cascade == null) {
			this.cascade = Boolean.FALSE;
		}
		if (this.options == null) {
			this.options = "GATHER";
		}
		if (this.clean == null) {
			this.clean = Boolean.TRUE;
		}
	}

}
