/*
 * Carries out the database side of an atomic schema migration over one JDBC connection given
 * through setConnection. That call must come before any database method, because con and jdbc stay
 * null until then. Marker, lock, backup-tracking, rollback and monitor data live in four
 * MIGRATION* tables, which are created on demand before the marker and lock operations use them.
 * Migration scripts run against a single lazily built ScriptExecCtx. It reads the schema model
 * once and pairs a JdbcDDLExecutor on the connection with an InMemExecutor. Warnings from scripts
 * and from failed recompiles collect in warnLog.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.pagecache.PageCacheMgr;
import com.dralelor.beehive.core.capi.staging.StagingConfigMgr;
import com.dralelor.beehive.core.capi.staging.XMLStagingConfig;
import com.dralelor.beehive.core.capi.staging.process.TypeDefinitionUpdateProcessor;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.environment.InstallationRegistryHelper;
import com.dralelor.beehive.core.internal.migration.DatabaseDumpHelper;
import com.dralelor.beehive.core.internal.migration.UpdateDatabaseSourcesHelper;
import com.dralelor.beehive.core.internal.pagecache.PageCacheMgrImpl;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.common.AtomicMigrationException;
import com.dralelor.migration.common.DbErrorException;
import com.dralelor.migration.common.ResourceUtils;
import com.dralelor.migration.common.Utils;
import com.dralelor.migration.ddl.PlatformEx;
import com.dralelor.migration.rollback.RollbackMgr;
import com.dralelor.migration.rollback.TableBackupMgr;
import com.dralelor.migration.script.ConditionResult;
import com.dralelor.migration.script.DDLDriver;
import com.dralelor.migration.script.DDLDriverImpl;
import com.dralelor.migration.script.DDLExecCtx;
import com.dralelor.migration.script.DDLExecutor;
import com.dralelor.migration.script.InMemExecutor;
import com.dralelor.migration.script.JdbcDDLExecutor;
import com.dralelor.migration.script.MigrationScript;
import com.dralelor.migration.script.MigrationScriptFactory;
import com.dralelor.migration.script.SchemaMetadata;
import com.dralelor.migration.script.ScriptResourceLocator;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ddlutils.DatabaseOperationException;
import org.apache.ddlutils.Platform;
import org.apache.ddlutils.model.Database;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.springframework.core.io.Resource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * Implementation of {@link MigrationTarget}.
 */
public class MigrationTargetImpl implements MigrationTarget {

   private final Logger                log = KernelLogger.getMigrationLog(getClass());

  /**
   * Shared by ScriptExecCtx.warn and execDDL; getWarnings hands out this same list, so callers
   * also see warnings added after the call.
   */
  private final ArrayList<String> warnLog = new ArrayList<String>();
   private final Resource              migrationPackage;
   private final ScriptResourceLocator scriptResourceLocator;
   private final MigrationScriptFactory scriptFactory;
   private final SchemaMetadata         schemaMetadata;

   /**
    * Null until setConnection; every method that uses jdbc or con relies on that call having been
    * made first.
    */
   private JdbcTemplate                jdbc;
   private Connection                  con;
   /**
    * Built on first use by getScriptExecCtx and then reused, so DDL, DML and post scripts share
    * one model and one DDL driver.
    */
   private DDLExecCtx                  scriptExecCtx;

   public MigrationTargetImpl(ScriptResourceLocator scriptLocator,
                              MigrationScriptFactory scriptFactory,
                              Resource migrationPackage,
                              SchemaMetadata schemaMetadata) {
      this.migrationPackage = migrationPackage;
      this.scriptResourceLocator = scriptLocator;
      this.scriptFactory = scriptFactory;
      this.schemaMetadata = schemaMetadata;
   }

   /** Sets the db connection used for all migration operations. */
   public void setConnection(Connection con) {
      this.con = con;
      // Wrapping the one connection means every JdbcTemplate statement runs on con and inside its
      // open transaction, so commit and rollback below cover them.
      jdbc = new JdbcTemplate(new SingleConnectionDataSource(con, false));
   }

   ///////// ---------------- DDL SCRIPT EXECUTION CONTEXT  ---------------- ////////
   private DDLExecCtx getScriptExecCtx() {
      // Lazy creation; a single context per target instance keeps the cached model and driver
      // across script phases.
      if (null == scriptExecCtx) {
         scriptExecCtx = new ScriptExecCtx();
      }
      return scriptExecCtx;
   }

   /**
    * Inner (non-static) class, so dbConn, jdbc, schemaMetadata and warn read the outer fields at
    * call time rather than copies.
    */
   class ScriptExecCtx implements DDLExecCtx {

      /**
       * One platform instance serves both reading the schema model and evaluating SQL batches.
       */
      final Platform            platform              = new PlatformEx();

      DDLDriver                 ddlDriver;
      Database                  model;

      RollbackMgr               rollbackMgr;
      TableBackupMgr            tableBackupMgr;

      @Override
      public DDLDriver ddlDriver() {
         // Built on first use. Building it calls model(), so the first ddlDriver() call also
         // triggers the schema read if nothing has done so yet.
         if (null == ddlDriver) {
            DDLExecutor rollup = new JdbcDDLExecutor(con);
            InMemExecutor rollback = new InMemExecutor(true);
            ddlDriver = new DDLDriverImpl(model(), rollup, rollback);
         }
         return ddlDriver;
      }

      @Override
      public Database model() {
         // The database is read only on the first call; later calls return the cached model and do
         // not re-read.
         if (null == model) {
            log.info("Read current schema model from the database");
            model = platform.readModelFromDatabase(dbConn(), "active");
         }
         return model;
      }

      @Override
      public RollbackMgr rollbackMgr() {
         // Created once per context on the current connection and reused by every later script
         // call.
         if (null == rollbackMgr) {
            rollbackMgr = new RollbackMgr(dbConn());
         }
         return rollbackMgr;
      }

      @Override
      public TableBackupMgr tableBackupMgr() {
         if (null == tableBackupMgr) {
            tableBackupMgr = new TableBackupMgr(dbConn());
         }
         return tableBackupMgr;
      }

      @Override
      public Connection dbConn() {
         return con;
      }

      @Override
      public JdbcTemplate jdbc() {
         return jdbc;
      }

      /**
       * Ddlutils' DatabaseOperationException is converted to DbErrorException, so script code sees
       * the migration's own exception type.
       */
      @Override
      public void jdbcBatch(String sql, boolean continueOnError) {
         // The continueOnError argument is passed on to the batch evaluation.
         try {
            platform.evaluateBatch(con, sql, continueOnError);
         }
         catch (DatabaseOperationException e) {
            throw new DbErrorException(e);
         }
      }

      @Override
      public SchemaMetadata schemaMetadata() {
         return schemaMetadata;
      }

    @Override
    public void warn(String msg) {
      // Goes into the outer warnLog, which makes script warnings visible through getWarnings.
      warnLog.add(msg);
    }
   }

   ///////// ---------------- MIGRATION TARGET API ---------------- ////////

   /** {@inheritDoc}. */
   @Override
   public void acquireLock() {
      log.info("Acquiring migration lock ...");
      ensureMigrationTablesInPlace();
      // NOWAIT makes a second concurrent migration fail at once with a database error instead of
      // blocking. The table lock lasts until this connection commits or rolls back, and holds even
      // when the table has no rows. The tables are ensured first so the very first run can lock at all.
      jdbc.execute("LOCK TABLE MIGRATIONSTATE IN EXCLUSIVE MODE NOWAIT");
      // Also takes row locks on any existing marker rows; the result is discarded, only the
      // locking matters.
      jdbc.queryForList("SELECT * FROM MIGRATIONSTATE FOR UPDATE NOWAIT");
   }

   /** Creates migration db artifacts (tables/indexes) if necessary. */
   private void ensureMigrationTablesInPlace() {
      // Read once for both indexed tables; when blank or unset, the primary key index gets no
      // tablespace clause. For example, a value of IDX_TS appends " USING INDEX TABLESPACE
      // IDX_TS".
      String indexTablespace = ORMEngine.getInstance().getProperty("dralelor.jdbc.tablespaces.index");
      // Each table is checked on its own, so a partly created set is completed. On Oracle, whose
      // types these statements use, each CREATE TABLE commits the open transaction implicitly.
      if (!Utils.tableExists(jdbc, "MIGRATIONSTATE")) {
         log.warn("MIGRATIONSTATE table does not exist (very first run?). It will be created.");
         jdbc.update("CREATE TABLE MIGRATIONSTATE (STATE VARCHAR2(32), VERFROM VARCHAR2(32), VERTO VARCHAR2(32))");
         log.info("MIGRATIONSTATE table created");
      }
      if (!Utils.tableExists(jdbc, "MIGRATIONBKPTRACK") ) {
         log.warn("MIGRATIONBKPTRACK table does not exist (very first run?). It will be created.");
         jdbc.update("CREATE TABLE MIGRATIONBKPTRACK (TNAME VARCHAR2(30), BKPTNAME VARCHAR2(30), "  +
                     "NEWTNAME VARCHAR2(30), STATE NUMBER(11,0), PRIMARY KEY(TNAME) " +
                     (StringUtils.isNotBlank(indexTablespace) ? " USING INDEX TABLESPACE " + indexTablespace : "") + ")");
         log.info("MIGRATIONBKPTRACK table created");
      }
      if (!Utils.tableExists(jdbc, "MIGRATIONROLLBACK")) {
         log.warn("MIGRATIONROLLBACK table does not exist (very first run?). It will be created.");
         jdbc.update("CREATE TABLE MIGRATIONROLLBACK (IDX NUMBER(11,0), SQL VARCHAR2(4000), " +
                     "PRIMARY KEY(IDX) " +
                     (StringUtils.isNotBlank(indexTablespace) ? " USING INDEX TABLESPACE " + indexTablespace : "") + ")");
         log.info("MIGRATIONROLLBACK table created");
      }
      if (!Utils.tableExists(jdbc, "MIGRATIONMONITOR")) {
         log.warn("MIGRATIONMONITOR table does not exist (very first run?). It will be created.");
         // Receives one row per trackHistory call.
         jdbc.update("CREATE TABLE MIGRATIONMONITOR (STARTDATE DATE, TYPE VARCHAR2(10), SQLEXPR VARCHAR2(4000))");
         log.info("MIGRATIONMONITOR table created");
      }
   }

   /** {@inheritDoc}. */
   @Override
   public void commit() {
      log.info("Committing db transaction ...");
      try {
         // Makes every statement run so far on con permanent; an SQLException is rethrown as
         // AtomicMigrationException with the cause kept.
         con.commit();
      }
      catch (SQLException e) {
         throw new AtomicMigrationException("Failed to commit", e);
      }
   }

   /** {@inheritDoc}. */
   @Override
   public void createMarker(Marker marker) {
      log.info("Creating migration marker ... ");
      ensureMigrationTablesInPlace();
      // Always adds a row. Since getMarker throws on more than one row, call this only when
      // MIGRATIONSTATE is empty, e.g. after removeMarker.
      jdbc.update("INSERT INTO MIGRATIONSTATE (STATE, VERFROM, VERTO) VALUES (?, ?, ?)",
                  new Object[] {
                  marker.getState(),
                  marker.getVersionFrom().getVersion(),
                  marker.getVersionTo().getVersion() });
   }

   /** {@inheritDoc}. */
   @Override
   public Marker getMarker() {
      ensureMigrationTablesInPlace();
      List<Marker> res = jdbc.query("select STATE, VERFROM, VERTO from MIGRATIONSTATE", new RowMapper<Marker>() {
         public Marker mapRow(ResultSet rs, int rowNum) throws SQLException {
            // STATE is selected, but only VERFROM and VERTO are used to build the Marker.
            return new Marker(ExtendedVersionInformation.parse(rs.getString("VERFROM")), ExtendedVersionInformation.parse(rs.getString("VERTO")));
         }
      });
      // Zero rows gives null, one row gives its marker, and two or more rows throw.
      if (res.size() > 1) throw new AtomicMigrationException("More than one active marker exists. Should never happen.");
      if (res.size() > 0) return res.get(0);
      return null;
   }

   /** {@inheritDoc}. */
   @Override
   public void removeMarker() {
      log.info("Removing migration marker ...");
      ensureMigrationTablesInPlace();
      // Removes every row, leaving no marker, so a later getMarker returns null.
      jdbc.update("DELETE FROM MIGRATIONSTATE");
   }

   /** {@inheritDoc}. */
   @Override
   public void rollback() {
      log.info("Rollback db transaction ...");
      try {
         con.rollback();
      }
      catch (SQLException e) {
         throw new AtomicMigrationException("Failed to rollback", e);
      }
   }

   /** {@inheritDoc}. */
   @Override
   public void updateMarker(Marker marker) {
      log.info("Updating migration marker ... " + marker);
      // No WHERE clause, so every row gets the new state. It also skips
      // ensureMigrationTablesInPlace and expects a marker created earlier.
      jdbc.update("UPDATE MIGRATIONSTATE SET STATE=?", new Object[] {marker.getState()});
   }


   /** {@inheritDoc}. */
   @Override
   public ExtendedVersionInformation getSchemaVersion() {
      try {
         return ExtendedVersionInformation.parse( jdbc.queryForObject(
            " select minor||'.'||patch||'.'||hotfix||'.'||build as version " +
            " from version " +
            " where scope='schema'",
            String.class));
      }
      catch (DataAccessException e) {
         return null;
      }
   }

   /** {@inheritDoc}. */
   @Override
   public void setSchemaVersion(ExtendedVersionInformation version) {
      log.info("Updating schema version. Set version = " + version);
      // Deleting first leaves exactly one schema row after the insert. Year goes to minor, release
      // to patch, then hotfix and build.
      jdbc.update("DELETE FROM version WHERE scope='schema'");
      jdbc.update(" INSERT INTO version (scope, minor, patch, hotfix, build) " +
                  " VALUES ('schema', ?, ?, ?, ?)",
                  new Object[] { version.getYear(), version.getRelease(), version.getHotfix(), version.getBuild() });

   }

   /** {@inheritDoc}. */
   @Override
   public ExtendedVersionInformation getCodeVersion() {
    // Taken from the installation registry, not the database, so it can differ from
    // getSchemaVersion.
    return InstallationRegistryHelper.getServerVersion();
   }

   /** {@inheritDoc}. */
   @Override
   public void deployMigrationPackage() {
      log.info("Deploying migration sp package from " + migrationPackage);
      try {
         // The package source is null when the file is absent (no PL/SQL package without Oracle: a pkg_*.sql in
         // db_sources is deployed by the database init through sqlplus).
         String source = ResourceUtils.toString(migrationPackage);
         // A null source returns without error, so a missing package file does not fail the
         // migration.
         if (null == source) {
            log.warn("No migration sp package " + migrationPackage + ": nothing to deploy.");
            return;
         }
         // Runs the whole package source as one batch on con; an IOException while reading the
         // resource becomes AtomicMigrationException.
         new PlatformEx().evaluateBatch(con, source, false, true);
      }
      catch (IOException e) {
         throw new AtomicMigrationException("Failed to deploy migration package", e);
      }
   }

   /** {@inheritDoc}. */
   @Override
   public void backupStagingConfiguration() {
      // The synonym groups are captured before the tables are copied; deployStagingConfiguration
      // later reapplies them through restoreStagingSynonyms.
      storeStagingSynonyms();
      log.info("Backup current staging configuration");
      NDC.push("   :"); // for better formatting
      // The same four tables that dropStagingConfig later empties, in the same order.
      new TableBackupMgr(con).backupTable(new String[] {"staginggroupresourceassignment", "stagingtable", "stagingdirectory", "staginggroup"});
      NDC.pop();
   }

   private void storeStagingSynonyms() {
      log.info("Storing staging synonyms before migration ...");
      // GROUP BY makes each STAGINGGROUPID appear once, even when the group has several '$2'
      // tables.
      List<String> stagingGroups = jdbc.query("SELECT STAGINGGROUPID FROM STAGINGTABLE WHERE LIVETABLENAMESUFFIX='$2' GROUP BY STAGINGGROUPID",
                                              new RowMapper<String>() {
         public String mapRow(ResultSet rs, int rowNum) throws SQLException {
            return new String(rs.getString("STAGINGGROUPID"));
         }
      });
      // Kept in schemaMetadata so the list survives until restoreStagingSynonyms runs after the
      // new configuration is deployed.
      schemaMetadata.setStagingSynonyms(stagingGroups);
   }

   private void restoreStagingSynonyms() {
      log.info("Restoring staging synonyms after migration ...");
      // Each stored group gets '$2' back on all its rows. The logged text shows the group inline,
      // but the executed statement binds it as a parameter.
      for(String group : schemaMetadata.getStagingSynonyms()) {
         log.info("UPDATE STAGINGTABLE SET LIVETABLENAMESUFFIX='$2' WHERE STAGINGGROUPID='" + group + "'");
         log.info(jdbc.update("UPDATE STAGINGTABLE SET LIVETABLENAMESUFFIX='$2' WHERE STAGINGGROUPID=?",new Object[] {group}) +
                  " rows updated");
      }
   }

   /** {@inheritDoc}. */
   @Override
   public void backupMetadata() {
      log.info("Backup current metadata definitions");
      NDC.push("   :"); // for better formatting
      // Copies whichever tables TypeDefinitionUpdateProcessor.Tablenames lists.
      new TableBackupMgr(con).backupTable(TypeDefinitionUpdateProcessor.Tablenames);
      NDC.pop();
   }

   /** {@inheritDoc}. */
   @Override
   public void clearAllResourceLocks() {
      log.info("Clear existing resource locks.");
      // TRUNCATE is DDL on Oracle, so it commits the open transaction and cannot be undone by
      // rollback().
      jdbc.update("TRUNCATE TABLE RESOURCELOCK");
   }

   /** {@inheritDoc}. */
   @Override
   public ExtendedVersionInformation[] getMigrationSteps() {
      // The available steps are whatever versions the script locator finds.
      return scriptResourceLocator.list();
   }

   /** {@inheritDoc}. */
   @Override
   public ExtendedVersionInformation installDBDump() {
    // The dump directory is named like a log directory with "dump-file" as source and no target,
    // e.g. <LOG_DIR_ENTITY>/migrate-dump-file.
    DatabaseDumpHelper dumpHelper = new DatabaseDumpHelper( getLogDirectory("dump-file", null) );
    log.info("Installing db dump for version: " + getCodeVersion());

    // A false result from the import aborts. A missing schema version afterwards also aborts,
    // since the dump is expected to set one.
    if ( !dumpHelper.importDatabaseDump(getCodeVersion()) ) throw new AtomicMigrationException("Failed to install database dump.");

    ExtendedVersionInformation schemaVersion = getSchemaVersion();
    if ( null == schemaVersion ) throw new AtomicMigrationException("DB dump installation failed - no schema version set.");

    log.info("Db dump installed. Current schema version " + schemaVersion + ".");
    return schemaVersion;
   }

  /**
   * Get migration log directory
   * @param sourceVersion
   * @param targetVersion if null no targetVersion part will be in directory name
   * @return the path of the migration log directory
   */
  public String getLogDirectory(String sourceVersion, String targetVersion)
  {
    // Example: sourceVersion "7.10" and targetVersion "7.11" give
    // <LOG_DIR_ENTITY>/migrate-7.10-7.11; with a null target the result ends at migrate-7.10.
    StringBuilder logDirName = new StringBuilder(FileUtils.getDirectoryFromShareDataAsString("LOG_DIR_ENTITY")).append(File.separator).append("migrate-" + sourceVersion);
    if (targetVersion != null) {
      logDirName.append("-" + targetVersion);
    }
    return logDirName.toString();
  }

  /** {@inheritDoc}. */
   @Override
   public void dropBackupTables() {
      log.info("Deleting backup tables ...");
      NDC.push("   ");
      // Uses a fresh TableBackupMgr on con, not the one cached in the script context.
      new TableBackupMgr(con).clearAll();
      NDC.pop();
   }

   /** {@inheritDoc}. */
   @Override
   public void restoreBackupData() {
      log.info("Restoring tables from backup ...");
      NDC.push("   ");
      new TableBackupMgr(con).restore();
      NDC.pop();
   }

   /** {@inheritDoc}. */
   @Override
   public void clearRollbackLog() {
      log.info("Clearing rollback log...");
      new RollbackMgr(con).clearAll();
   }

   /** {@inheritDoc}. */
   @Override
   public void execRollback() {
      log.info("Executing rollback steps...");
      NDC.push(">   ");
      // Runs with a fresh RollbackMgr on con, so it covers the statements pushed by
      // setRollbackPoint and by earlier runs on the same connection.
      new RollbackMgr(con).executeRollback();
      NDC.pop();
   }

   /** {@inheritDoc}.*/
   @Override
   public ConditionResult[] runPrecheck(MigrationScript script) {
      log.info("Executing precheck...");
      NDC.push(">   ");
      try {
         // The precheck gets the raw connection rather than the script context.
         return script.getPreconditionCheck().exec(con);
      }
      finally {
         NDC.pop();
      }
   }

   /** {@inheritDoc}.*/
   @Override
   public void execDML(MigrationScript script) {
      log.info("Executing DML...");
      NDC.push("    ");
      // The DML run is bracketed by ORMRunnable.enter and exit; exit sits in finally, so it runs
      // even if the script throws.
      ORMRunnable.enter();
      try {
         script.getDMLScript().exec(getScriptExecCtx());
      }
      finally {
         ORMRunnable.exit();
      }
      NDC.pop();
   }

   /** {@inheritDoc}.*/
   @Override
   public void execPostScript(MigrationScript script) {
      log.info("Executing post migration script...");
      NDC.push("    ");
      // Forces the schema model to be read before the post script runs, as execDDL does before
      // DDL.
      getScriptExecCtx().model();
      script.getPostScript().exec(getScriptExecCtx());
      NDC.pop();
   }


   /** {@inheritDoc}.*/
   @Override
   public void execDDL(MigrationScript script) {
      log.info("Executing DDL...");
      NDC.push("    ");
      getScriptExecCtx().model(); // init model first
      script.getDDLScript().exec(getScriptExecCtx());
      // A failed recompile does not throw. It is only logged and added to warnLog, so the
      // migration goes on.
      if (!compileSchemaObjects()) {
         log.warn("Failed to recompile db sources! Unable to rollback gracefully. Problem has to be fixed manually!");
         warnLog.add("Failed to recompile db sources! Unable to rollback gracefully. Problem has to be fixed manually!");
      }
      NDC.pop();
   }

   /** {@inheritDoc}.*/
   @Override
   public MigrationScript getScript(ExtendedVersionInformation version) {
      // Returns null when the located resource does not exist, instead of handing a missing file
      // to the factory.
      Resource script = scriptResourceLocator.locate(version);
      if (!script.exists()) return null;
      return scriptFactory.create(script);
   }




   /** {@inheritDoc}.*/
   @Override
   public void deployStagingConfiguration(){
      log.info("Deploying staging configuration...");
      StagingConfigMgr stagingConfigMgr = StagingConfigMgr.getInstance();

      ORMRunnable.enter();
      try  {
         // Old rows are deleted through con before the ORM transaction deploys the new
         // configuration.
         dropStagingConfig();
         ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().begin();
         stagingConfigMgr.deployToDb(stagingConfigMgr.getStagingConfig());
         ORMEngine.getInstance().getTransactionManager().getCurrentTransaction().commit();

         // Runs after the commit so the UPDATE reaches the rows that deployToDb just wrote.
         restoreStagingSynonyms();
      }
      finally {
         ORMRunnable.exit();
      }
   }


   /**
    * Deletes existing staging configuration from database.
    */
   private void dropStagingConfig(){
      // A separate template on the same connection, so these deletes join con's transaction like
      // every other jdbc statement.
      JdbcTemplate jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(con, false));
      jdbcTemplate.update("delete from staginggroupresourceassignment");
      jdbcTemplate.update("delete from stagingtable");
      jdbcTemplate.update("delete from stagingdirectory");
      jdbcTemplate.update("delete from staginggroup");
   }

   /** {@inheritDoc}.*/
   @Override
   public void configureLobColumns() {
      log.info("Configure new lob columns.");
      try {
         // Calls the stored procedure staging.configure_lob_columns in an anonymous PL/SQL block;
         // an SQLException becomes AtomicMigrationException.
         con.createStatement().execute("BEGIN staging.configure_lob_columns(); END;");
      }
      catch (SQLException e) {
         throw new AtomicMigrationException("Failed to execute procedure", e);
      }
   }


   /** {@inheritDoc}.*/
   @Override
   public boolean compileSchemaObjects() {
      log.info("Compiling db schema objects...");
      // Returns the helper's result unchanged; execDDL turns false into a warning.
      return new UpdateDatabaseSourcesHelper().recompileDBSources();
   }

   /** {@inheritDoc}.*/
   @Override
   public List<String> getWarnings() {
     return warnLog;
   }


   /**
    * The rollback stores these statements as text, so values are formatted into the SQL instead of
    * bound.
    */
   @Override
   public void setRollbackPoint(Marker marker) {
      // Rollback statement restoring the previous MIGRATIONSTATE
      RollbackMgr rollback = new RollbackMgr(con);
      rollback.pushRollbackStatement(String.format(
         " INSERT INTO MIGRATIONSTATE (STATE, VERFROM, VERTO)" +
         " VALUES ('ROLLBACK', '%s', '%s')",
         marker.getVersionFrom().getVersion(),
         marker.getVersionTo().getVersion()));
      // Rollback statements restoring the previous schema version
      ExtendedVersionInformation v = marker.getVersionFrom();
      // %d needs integral values from getYear, getRelease, getHotfix and getBuild; any other type
      // makes String.format throw.
      rollback.pushRollbackStatement(String.format(
         " INSERT INTO version (scope, minor, patch, hotfix, build) " +
         " VALUES ('schema', %d, %d, %d, %d)",
         v.getYear(), v.getRelease(), v.getHotfix(), v.getBuild()));
      // Pushed last. Restoring a single schema row depends on this DELETE running before the
      // INSERT above.
      rollback.pushRollbackStatement(" DELETE FROM version WHERE scope='schema'");
   }

  @Override
  public void trackHistory(ExtendedVersionInformation version) {
    // Adds one 'start' row with the current time and "START " plus the version text.
    jdbc.update(" INSERT INTO MIGRATIONMONITOR(startdate, type, sqlExpr) " +
                " VALUES (?, 'start', ?)",
                new Object[] { new Date(), "START " + version.toString() });
  }

  /** {@inheritDoc}.*/
  @Override
  public void clearBMPageCaches() {
    try {
      PageCacheMgr pageCacheMgr = PageCacheMgrImpl.getInstance();
      // Gives the domain named "Sites-Site" a fresh page cache id and a fresh static content cache
      // id, each from its own createPageCacheID call.
      jdbc.update("UPDATE domain SET pagecacheid=?, staticcontentcacheid=? WHERE uuid IN (SELECT domainid FROM domaininformation WHERE domainname=?)",
      new Object[] { pageCacheMgr.createPageCacheID(),
                     pageCacheMgr.createPageCacheID(),
                     "Sites-Site"});
      log.info(">   Cleared BM page cache for Sites-Site");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      log.error(">   Unable to clear BM page cache - " + ex.getMessage());
    }
  }
}
