package com.dralelor.beehive.core.internal.environment;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides environment informations from the installation registry.
 * The server and schema versions are cached.
 */
public class InstallationRegistryHelper {

	private static ExtendedVersionInformation serverVersion = null;
	private static ExtendedVersionInformation schemaVersion = null;
	private static Object monitor = new Object();

	/**
	 * Returns the server version, based on the version definition in the cartridges version properties file.
	 *
	 * @return version representing the current server version
	 */
	public static ExtendedVersionInformation getServerVersion() {

		// Unsynchronized fast path on a non-volatile field; concurrent first callers may each
		// parse the file again inside the lock.
		if (serverVersion != null) {
			return serverVersion;
		}

		synchronized (monitor) {

			// read properties
			File versionFile = FileUtils.getFileFromSystemAsFile("CARTRIDGESVERSION_PROP_FILE_ENTITY");
			Properties versionProperties = new Properties();
			if (versionFile.exists() && versionFile.canRead()) {
				try (FileInputStream versionStream = new FileInputStream(versionFile)) {
					versionProperties.load(versionStream);
				} catch (FileNotFoundException ex) {
					// should never ever happen
				} catch (IOException ex) {
					// not much, we can do here
				}
			}

			// parsing the properties into a version info
			serverVersion = ExtendedVersionInformation.parse(versionProperties.getProperty("install.product.version",
					"0.0.0")
					+ "."
					+ versionProperties.getProperty("install.product.build", "0"));
		}

		// return cached value
		return serverVersion;
	}

	/**
	 * Returns the server version from the database schema corresponding to the active datasource.
	 *
	 * @return version representing the version of the schema
	 */
	public static ExtendedVersionInformation getSchemaVersion() {

		// A null result from readVersion is cached as null, so every call retries the database
		// until it succeeds.
		if (schemaVersion != null) {
			return schemaVersion;
		}

		synchronized (monitor) {
			schemaVersion = readVersion(null);
		}

		return schemaVersion;

	}

	/**
	 * Fetches the version from the version table of the database from within the schema
	 * provided in the parameter. If schemaName is null,
	 * the default schema will be used.
	 *
	 * @param schemaName the schema to read from, or null for the default schema
	 * @return the version, or null if the database can't be accessed
	 */
	private static ExtendedVersionInformation readVersion(String schemaName) {
		DataSource ds = ORMEngine.getInstance().getJDBCManager().getDataSource();
		Connection con = null;
		try {
			con = ds.getConnection();
			VersionAccessorJDBC accessor = new VersionAccessorJDBC(con, "schema", schemaName);
			return accessor.read();
		} catch (SQLException e) {
			// can't access the database
			return null;
		} finally {
			try { if (con != null) {con.close();} } catch (SQLException e) {}
		}
	}

	/**
	 *
	 * @return The deployed version in the staging schema of the staging
	 * environment. Returns the schema version if the instance is not a
	 * staging target, or null if no staging schema name is configured.
	 */
	public static ExtendedVersionInformation getStagingSchemaVersion() {
		InstanceType iType = ServerEnvironment.getInstance().getInstanceType();

		// Only staging targets have a separate staging schema; other instances report the default
		// schema version, cached.
		if (!iType.isStagingTarget()) {
			return getSchemaVersion();
		}

		String stgSchemaName = getStagingSchemaName();
		if (StringUtils.isEmpty(stgSchemaName)) {
			// no staging schema name configured
			return null;
		}

		// Not cached, unlike getSchemaVersion, so each call opens a connection.
		return readVersion(stgSchemaName);
	}

	/**
	 * Clears local version cache
	 */
	public static void clear() {
		// Holding the monitor keeps a reset from interleaving with a refill in progress inside the
		// getters.
		synchronized (monitor) {
			serverVersion = null;
			schemaVersion = null;
		}
	}

	/**
	 * Returns the configured name of the staging schema for this site. If the name
	 * is not configured for this site, null is returned.
	 *
	 * @return the name of the staging schema database.
	 */
	private static String getStagingSchemaName() {
		String schemaName = PropertyMgr.getInstance().getProperty("staging.editing.schema.name");
		if (!StringUtils.isEmpty(schemaName)) {
			// Normalized to upper case, so a configured "stg_schema " becomes "STG_SCHEMA".
			return schemaName.trim().toUpperCase();
		}
		return null;
	}

}
