/*
 * Manages staging processes as records in the process tables. It builds and checks a new process
 * against its target system, copies a finished editing-side process into the live tables, and
 * finds processes by target system, group, state or code type. It also maps a process's components
 * onto staging processors for a run, and at startup marks processes on this server that are no
 * longer running as killed. One lazily created instance is shared. That instance caches ORM column
 * lists per table and builds its copy statements once. Collaborating managers and factories are
 * fetched from NamingMgr on every use. createStagingProcess stores the components that
 * initializeStagingContext later reads to choose processors.
 */
package com.dralelor.beehive.core.internal.staging.process;

import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.cartridge.CodeVersion;
import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.event.EventHandler;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCMetaDataMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponentState;
import com.dralelor.beehive.core.capi.staging.StagingProcessState;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.CodeStagingProcessor;
import com.dralelor.beehive.core.capi.staging.process.InitializationException;
import com.dralelor.beehive.core.capi.staging.process.PropertyStagingProcessorFactory;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessException;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessorFactory;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingStateThread;
import com.dralelor.beehive.core.capi.staging.process.TypeDefinitionUpdateProcessor;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.core.internal.locking.ProcessPOFactory;
import com.dralelor.beehive.core.internal.lockmanager.LockMgrImpl;
import com.dralelor.beehive.core.internal.migration.JDBCHelper;
import com.dralelor.beehive.core.internal.staging.StagingProcessComponentPO;
import com.dralelor.beehive.core.internal.staging.StagingProcessComponentPOFactory;
import com.dralelor.beehive.core.internal.staging.StagingProcessImpl;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceClient;
import com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment;
import com.dralelor.beehive.core.rapi.staging.StagingContent;
import com.dralelor.beehive.core.rapi.staging.TargetSystemMgr;
import com.dralelor.beehive.core.rapi.staging.TargetSystemPO;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.beehive.orm.capi.description.ColumnDescription;
import com.dralelor.beehive.orm.capi.description.TableDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation of {@link StagingProcessMgr}.
 * 
 */
public class StagingProcessMgrImpl extends ManagerImpl implements StagingProcessMgr, EventHandler {

  /**
   * Private so that instances come only from getInstance.
   */
  private StagingProcessMgrImpl() {
  }

  /**
   * Created on the first getInstance call and kept for the life of the class, so the column cache
   * and copy statements below are shared by all callers.
   */
  private static StagingProcessMgrImpl instance = null;

  /**
   * Create the singleton.
   * 
   * @return the manager implementation
   */
  public static synchronized StagingProcessMgr getInstance() {
    // getInstance is synchronized, so two threads making the first call at the same time still get
    // the same single instance.
    if (instance == null) {
      instance = new StagingProcessMgrImpl();
    }
    return instance;
  }

  /**
   * Registers for the "staging" channel. handleEvent is empty, so events arriving there are
   * accepted but have no effect. On every instance type except SANDBOX, it then looks at each
   * "StagingProcess" that is still recorded as running on this application server. Those left over
   * from an earlier run get an error state and have their locks released.
   */
  public void onReadyHook() {
    getEventMgr().registerEventHandler(this, "staging");
    // Sandbox instances skip the cleanup entirely, so their leftover processes keep their recorded
    // state.
    if (ServerEnvironment.getInstance().getInstanceType() != InstanceType.SANDBOX) {
      // if there is a running staging process kill it now
      StagingState state = null;
      // One try covers the whole loop, so an exception for any process logs ISH-CORE-2429 and
      // leaves the remaining processes untouched.
      try {
        java.util.Collection<? extends com.dralelor.beehive.core.capi.locking.Process> c = getProcessMgr()
            .createRunningProcessesIteratorOfThisAppServer("StagingProcess");
        for (com.dralelor.beehive.core.capi.locking.Process p : c) {
          StagingProcess process = new StagingProcessImpl(p);
          Thread thread = null;

          // wait for the StagingStateThread with join()
          if ("LIVE".equals(process.getStagingSystemType())) {
            state = getStagingStateMgr().getStagingStateByName("ErrorLiveStagingProcessKilled");
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2765", process
                .getStartDate(), state.toString());
            // The state change runs on its own StagingStateThread. join(60000) waits at most 60
            // seconds for it, so startup continues even if the thread hangs.
            thread = new Thread(new StagingStateThread(process, process.getComponents(), state));
            thread.setName("StagingStateThread|" + thread.hashCode());
            thread.start();
            thread.join(60000);
            // Locks are released by the process's alternative UID only after the wait, so the
            // state thread can finish while the locks are still held.
            LockMgrImpl.getInstance().unlockByOwner(process.getProcess().getAlternativeUID());
          } else {
            StagingContext ctx = new StagingContext();
            ctx.setTargetSystemName(process.getTargetSystemName());
            StagingServiceClient client = new StagingServiceClient(ctx);
            // Asks the target system over StagingServiceClient, using a fresh permission ID,
            // whether the process with this UUID is still active there.
            if (!client.isStagingRunning(p.getUUID(), getStagingMgr().createPermissionID())) {
              state = getStagingStateMgr().getStagingStateByName("ErrorEditingStagingProcessKilled");
              Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2766", process
                  .getStartDate(), state.toString());
              thread = new Thread(new StagingStateThread(process, process.getComponents(), state));
              thread.setName("StagingStateThread|" + thread.hashCode());
              thread.start();
              thread.join(60000);
              LockMgrImpl.getInstance().unlockByOwner(process.getProcess().getAlternativeUID());
            } else {
              // The process is still running remotely, so it is only logged and both its state and
              // its locks are left as they are.
              Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2767", process
                  .getStartDate());
            }
          }
        }
      } catch (Exception ex) {
        Logger.log(LogScope.ERROR, "staging", this, "ISH-CORE-2429", ex);
      }
    }
  }

  /**
   * Returns true only on a STAGING instance when the named target system reports that the domain
   * exists. Null arguments, other instance types and any communication error all give false; an
   * error is also logged as ISH-CORE-2768.
   */
  @Override
  public boolean isDomainReplicated(String targetSystemName, String domainID) {
    if (targetSystemName == null || domainID == null) {
      return false;
    }
    if (!ServerEnvironment.getInstance().getInstanceType().equals(InstanceType.STAGING)) {
      return false;
    }
    try {
      StagingContext ctx = new StagingContext();
      ctx.setTargetSystemName(targetSystemName);
      StagingServiceClient client = new StagingServiceClient(ctx);
      return client.doesDomainExist(getStagingMgr().createPermissionID(), domainID);
    } catch (Exception e) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2768", targetSystemName, e
          .getMessage());
    }
    return false;
  }

  /**
   * Checks that the target system holds a view for each table of the group. A missing local view
   * description logs ISH-CORE-2770 and returns false at once. An identity mismatch reported by the
   * target is logged as ISH-CORE-2771. Any communication error returns false.
   */
  private boolean compareViews(String targetSystemName, StagingGroup group) {
    if (targetSystemName == null || group == null) {
      return false;
    }
    try {
      StagingContext ctx = new StagingContext();
      ctx.setTargetSystemName(targetSystemName);
      StagingServiceClient client = new StagingServiceClient(ctx);
      for (StagingTable table : group.getStagingTables()) {
        // The view name is derived from each table name through StagingNamingUtil, and the local
        // text is fetched in the same normalized form that the public compareViews uses.
        String viewName = StagingNamingUtil.getViewName(table.getTableName());
        String viewDescription = getViewDescription(viewName);
        if (viewDescription == null) {
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2770", table
              .getTableName());
          return false;
        }
        if (!client.isViewIdentical(getStagingMgr().createPermissionID(), viewName, viewDescription)) {
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2771", table
              .getTableName());
        }
      }
    } catch (Exception e) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2769", targetSystemName, e
          .getMessage());
      return false;
    }
    return true;
  }

  /**
   * Called with a description sent by the other side. It compares that text, ignoring case, with
   * the local normalized view text. A view missing locally returns false. A mismatch logs both
   * texts (ISH-CORE-2773 and ISH-CORE-2774) so they can be compared in the log.
   */
  @Override
  public boolean compareViews(String viewName, String remoteViewDescription) {
    String localViewDescription = getViewDescription(viewName);
    if (localViewDescription == null) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2772", viewName);
      return false;
    }
    if (remoteViewDescription.equalsIgnoreCase(localViewDescription)) {
      return true;
    }
    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2773", viewName,
      localViewDescription);
    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2774", viewName,
      remoteViewDescription);
    return false;
  }

  /**
   * Reads the stored query text of a view from the current schema's USER_VIEWS dictionary view,
   * which is Oracle-specific.
   */
  private static final String SELECT_VIEW_DESCRIPTION = "SELECT TEXT FROM USER_VIEWS WHERE VIEW_NAME=?";

  /**
   * Returns null unless exactly one row matches, so both a missing view and an ambiguous match
   * count as "no description".
   */
  private String getViewDescription(String viewName) {
    JDBCHelper jdbcHelper = new JDBCHelper();
    List<Object[]> records = jdbcHelper.executeSQLSelect(SELECT_VIEW_DESCRIPTION, new String[] { viewName });
    if (records.size() != 1) {
      return null;
    }
    String viewDescription = (String) records.get(0)[0];
    // normalize: drop quotes, upper case and strip enclosing parentheses
    viewDescription = viewDescription.replace("\"", "").toUpperCase();
    if (viewDescription.startsWith("(") && viewDescription.endsWith(")")) {
      viewDescription = viewDescription.substring(1, viewDescription.length() - 1);
    }
    return viewDescription;
  }

  /**
   * Returns the ORM-mapped columns of the table as a comma-joined string, e.g. UUID,NAME,STATE.
   * The order is the ORM order, not the database order. The database columns are read only so that
   * differences can be logged.
   */
  @Override
  public String getColumnNames(Connection con, String tableName) throws SQLException {
    // capture DB layer schema violations and provide this information in the log
    List<String> dbColumnNames = getJDBCMetaDataMgr().getColumnNames(con, tableName);
    List<String> ormColumnNames = getORMColumnNames(tableName);
    logSchemaViolations(tableName, dbColumnNames, ormColumnNames);
    StringBuilder buf = new StringBuilder();
    for (String col : ormColumnNames) {
      buf.append(',').append(col);
    }
    // The loop puts a comma before every column, and substring(1) removes the one in front of the
    // first column.
    return buf.toString().substring(1);
  }

  /**
   * Logs column differences only when the two lists have different sizes; equal sizes with a
   * different order or different names log nothing. Example: with database columns A,B,C and ORM
   * columns A,B, the database-only remainder [C] is logged as ISH-CORE-2916. With database columns
   * A,B and ORM columns A,B,C that remainder is empty, so the ORM-only [C] is logged as
   * ISH-CORE-2917.
   */
  private void logSchemaViolations(String table, List<String> dbColumnNames, List<String> ormColumnNames) {
    // check for difference of DB columns to mapping description
    if (!dbColumnNames.equals(ormColumnNames)) {// java list equals override compares with order
      if (dbColumnNames.size() != ormColumnNames.size()) {// log differences only if the column counts differ
        List<String> diff = new LinkedList<String>();
        diff.addAll(dbColumnNames);
        diff.removeAll(ormColumnNames);
        if (diff.size() > 0) {
          Logger
              .log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2916", table, diff);
        } else {
          diff = new LinkedList<String>();
          diff.addAll(ormColumnNames);
          diff.removeAll(dbColumnNames);
          Logger
              .log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2917", table, diff);
        }
      }
    }
  }

  /**
   * Cache of ORM column lists keyed by upper-case table name. It is filled by getORMColumnNames
   * and never cleared while the singleton lives.
   */
  private final Map<String, List<String>> tableNameToColumnNames = new HashMap<String, List<String>>();

  private List<String> getORMColumnNames(String name) {
    // The name is upper-cased before the cache lookup and the mapping lookup, so "process" and
    // "PROCESS" share one entry.
    name = name.toUpperCase();
    if (tableNameToColumnNames.containsKey(name)) {
      return tableNameToColumnNames.get(name);
    }
    List<String> columnNames = new LinkedList<String>();
    ClassMapping mapping = ORMEngine.getInstance().getMappingManager().getClassMappingForTable(name);
    if (mapping == null) {
      // A table without a class mapping or table description throws an unchecked exception.
      // Callers such as copyStagingProcess therefore fail with it rather than with an
      // SQLException.
      throw new RuntimeException("No class mapping found for table " + name);
    }
    TableDescription desc = mapping.getTableDescription();
    if (desc == null) {
      throw new RuntimeException("No class description found for table " + name);
    }
    for (ColumnDescription cod : desc.getColumnDescriptions()) {
      // Column names are upper-cased so that they match the upper-case names used in the generated
      // copy statements and in the database comparison.
      columnNames.add(cod.getColumnName().toUpperCase());
    }
    tableNameToColumnNames.put(name, columnNames);
    return columnNames;
  }

  /**
   * Looks up a domain's name by its ID in the editing schema's domaininformation table. Returns
   * null when no row matches. The connection is always closed in the finally block, even when the
   * query throws.
   */
  @Override
  public String getDomainNameFromEditingSystem(String uuid) throws SQLException {
    // toEditingDBObject maps the plain table name onto its editing-side database object, so this
    // query reads editing data rather than live data.
    String STMT_GET_DOMAIN_NAME = "SELECT domainname FROM " + StagingNamingUtil.toEditingDBObject("domaininformation")
        + " WHERE domainid=?";
    String result = null;
    Connection con = null;
    try {
      con = JDBCUtils.getConnection();
      PreparedStatement stmt = con.prepareStatement(STMT_GET_DOMAIN_NAME);
      stmt.setString(1, uuid);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
      rs.close();
      stmt.close();
    } finally {
      if (con != null) {
        con.close();
      }
    }
    return result;
  }

  @Override
  public String getSiteNameFromEditingSystem(String uuid) throws SQLException {
    String STMT_GET_SITE_NAME = "SELECT di.domainname FROM "
        + StagingNamingUtil.toEditingDBObject("domaininformation")
        + " di, "
        + StagingNamingUtil.toEditingDBObject("domain")
        + " d WHERE d.siteid=di.domainid AND d.uuid=?";
    String result = null;
    Connection con = null;
    try {
      con = JDBCUtils.getConnection();
      PreparedStatement stmt = con.prepareStatement(STMT_GET_SITE_NAME);
      stmt.setString(1, uuid);
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        result = rs.getString(1);
      }
      rs.close();
      stmt.close();
    } finally {
      if (con != null) {
        con.close();
      }
    }
    return result;
  }

  /**
   * Builds a new staging process in this order: check the target system, probe its web server,
   * create and fill the process record, then add one component per distinct group and domain pair.
   * Data modes get a type-definition check; code modes get a code version ID. Any failed check
   * throws CreateException.
   */
  @Override
  public StagingProcess createStagingProcess(String stagingProcessID, StagingContent content, String targetSystemName,
      String systemType) throws CreateException {
    List<String> createdAssignments = new ArrayList<String>();
    StagingProcessImpl process = null;

    TargetSystemPO targetSystem = getTargetSystemMgr().getTargetSystemByName(targetSystemName);
    if (targetSystem == null) {
      throw new CreateException("Error finding target system with name: " + targetSystemName);
    }
    if (!targetSystem.isActive()) {
      throw new CreateException("Specified target system " + targetSystemName + " not active.");
    }

    // Opening a connection to the target's web server URL checks that it can be reached before
    // anything is created. A malformed URL and an unreachable host produce different messages.
    try {
      URL url = new URL(targetSystem.getWebServerUrl());
      URLConnection urlcon = url.openConnection();
      urlcon.connect();
      // For HTTP connections, this returns the content type
      urlcon.getContentType();
    } catch (MalformedURLException e) {
      throw new CreateException("Invalid URL for target system: " + targetSystem.getWebServerUrl());
    } catch (IOException e) {
      throw new CreateException("Could not contact target system on: " + targetSystem.getWebServerUrl());
    }

    // The record is created in the system domain under the name "StagingProcess"; every lookup
    // query in this class filters on that name.
    process = createStagingProcess((ProcessPO) getProcessMgr()
        .createProcess(getDomainMgr().getSystemDomain(), stagingProcessID, "StagingProcess"));
    process.setStartDate(new Date());
    process.setState(StagingState.START.toString());
    process.setType(content.getStagingMode());
    process.setStagingSystemType(systemType);

    process.setTargetSystemName(targetSystemName);
    process.setTargetSystemID(targetSystem.getUUID());

    if (process.getType().startsWith("Code")) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2775");
    }
    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2776", process.getType());
    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2777", process.getStartDate());

    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2778", targetSystemName,
      targetSystem.getWebServerUrl());

    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2779", process.getUUID());

    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");

    // Only code staging may run without assignments. Any other mode with an empty assignment list
    // is rejected.
    if (!process.getType().startsWith("Code") && content.getAssignments().isEmpty()) {
      throw new CreateException("No staging components configured!");
    }

    List<String> verifiedGroups = new LinkedList<String>();
    for (DomainStagingGroupAssignment assignment : content.getAssignments()) {

      StagingGroup group = getStagingEntityMgr().getStagingGroupByName(assignment.getStagingGroupName());
      if (group == null) {
        throw new CreateException("Error finding staging group with name: " + assignment.getStagingGroupName());
      }
      Domain domain = getDomainMgr().getDomainByName(assignment.getDomainName());
      if (domain == null) {
        throw new CreateException("Error finding domain with name: " + assignment.getDomainName());
      }

      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2782", group.getName(), domain
          .getDomainName());

      // The key is group UUID plus domain UUID, so the same pair listed twice in the content adds
      // only one component.
      if (createdAssignments.contains(group.getUUID() + domain.getUUID())) {
        continue;
      }

      // verify the target system
      long start = System.currentTimeMillis();

      // Only DATABASE groups are verified, each group name at most once per call. The check runs
      // against the group's parent, so a group without a parent makes the private compareViews
      // return false and the creation fails.
      if (group.getContentType().equals("DATABASE")
          && !verifiedGroups.contains(group.getName())) {
        if (!compareViews(targetSystemName, group.getParentStagingGroup())) {
          throw new CreateException("Verification of staging group " + group.getName() + " failed.");
        }
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2781",
          group.getName(), new Long(System.currentTimeMillis() - start));
        verifiedGroups.add(group.getName());
      }
      // Stored only after verification passes, so a failed verification throws before this pair
      // becomes a component.
      process.addToComponents(domain.getUUID(), group.getUUID());
      createdAssignments.add(group.getUUID() + domain.getUUID());
    }
    if (!process.getType().startsWith("Code")) {
      // init the typedefinition update process to check whether an update of the
      // type extensions has to be written to the process.

      if (!process.getType().equals("Init")) {
        // For non-Init data staging, this only logs which type definitions would be updated. A
        // failure here is logged as ISH-CORE-2785 and does not stop the creation.
        try {
          TypeDefinitionUpdateProcessor p = new TypeDefinitionUpdateProcessor(process);
          if (p.isRequired()) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
            Logger
                .log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2783");
            Iterator<String> i = p.getInvolvedTypeDefinitions().iterator();
            while (i.hasNext()) {
              Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2784", i
                  .next(), p.getOrganizationDomain().getDomainName());
            }
          }
        } catch (Exception e) {
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2785", e
              .getMessage());
        }
      }
    } else {
      // How the code version is chosen by mode. CodeReplication and CodeReplicationPublication
      // take the currently active code version. CodePublication takes the version of the latest
      // successfully finished code process for this target, but only if that process was a
      // CodeReplication. CodeUndo takes it only if that process was a CodePublication or
      // CodeReplicationPublication.
      String versionID = null;
      if (process.getType().equals("CodeReplicationPublication")
          || process.getType().equals("CodeReplication")) {
        CodeVersion version = getCartridgeMgr().getActiveCodeVersion();
        if (version != null) {
          versionID = version.getID();
          if (process.getType().equals("CodeReplicationPublication")) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2786",
              versionID);
          } else {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2787",
              versionID);
          }
        }
      } else if (process.getType().equals("CodePublication")) {
        StagingProcess lastProcess = getPreviousCodeStagingProcess(targetSystem);
        if (lastProcess != null
            && (lastProcess.getType().equals("CodeReplication"))) {
          versionID = lastProcess.getCodeVersionID();
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2788",
            versionID);
        }
      } else if (process.getType().equals("CodeUndo")) {
        StagingProcess lastProcess = getPreviousCodeStagingProcess(targetSystem);
        if (lastProcess != null
            && (lastProcess.getType().equals("CodePublication") || lastProcess.getType()
                .equals("CodeReplicationPublication"))) {
          versionID = lastProcess.getCodeVersionID();
          Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2789",
            versionID);
        }
      }
      // This also catches any other mode starting with "Code", and a missing active version,
      // because neither sets versionID.
      if (versionID == null) {
        throw new CreateException("Unable to start code staging without active version information.");
      }
      process.setCodeVersionID(versionID);
    }
    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2780");
    return process;
  }

  /**
   * Copy statements built by initializeCopyStatements on the first copyStagingProcess call. Their
   * column lists are taken from the ORM mapping at that time and kept for the life of the
   * singleton.
   */
  private String STMT_COPY_PROCESS = null;
  private String STMT_COPY_PROCESS_AV = null;
  private String STMT_COPY_STAGING_PROCESS_COMPONENTS = null;

  /**
   * A where-fragment that matches the processes of a given name whose start date equals the latest
   * start date for that name.
   */
  private static final String STMT_CURRENT_PROCESS = "startDate=(SELECT max(startDate) FROM process WHERE name=?)";
  private static final String STMT_UPDATE_PROCESS = "UPDATE PROCESS SET HOSTNAME=?, SERVERNAME=? WHERE UUID=?";
  /**
   * Updates one named attribute of one process in PROCESS_AV. The parameters are the new value,
   * the owning process UUID and the attribute name.
   */
  private static final String STMT_UPDATE_PROCESS_AV_STRINGVALUE = "UPDATE PROCESS_AV SET STRINGVALUE=? WHERE OWNERID=? AND NAME=?";

  /**
   * Copies one process from the editing schema into the live tables as a single transaction: the
   * process row, its attributes and its components. The copy is then marked as running on this
   * host and server, with StagingSystemType set to LIVE. A null ID only logs ISH-CORE-2790.
   */
  @Override
  public void copyStagingProcess(String stagingProcessID) throws SQLException {
    if (stagingProcessID == null) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2790");
      return;
    }
    Connection con = null;
    try {
      con = JDBCUtils.getConnection();
      // With auto-commit off, the five statements below become visible together at the commit, or
      // not at all.
      con.setAutoCommit(false);
      if (STMT_COPY_PROCESS == null || STMT_COPY_PROCESS_AV == null || STMT_COPY_STAGING_PROCESS_COMPONENTS == null) {
        initializeCopyStatements(con);
      }

      long time = System.currentTimeMillis();
      int result = JDBCUtils.execute(con, STMT_COPY_PROCESS, new Object[] { stagingProcessID });
      time = System.currentTimeMillis() - time;
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2070", new Long(time),
        new Integer(result), STMT_COPY_PROCESS + " ['" + stagingProcessID + "']");
      // If the process row is not found in the editing schema, zero rows are copied, ISH-CORE-2791
      // is logged and nothing is committed, so the attributes and components are not copied
      // either.
      if (result > 0) {
        ServerEnvironment se = ServerEnvironment.getInstance();
        time = System.currentTimeMillis();
        // The copied row still holds the editing side's host and server names; these are replaced
        // with this server's, so that onReadyHook later finds the process among those running
        // here.
        result = JDBCUtils.execute(con, STMT_UPDATE_PROCESS, new Object[] {
            se.getHostName(), se.getServerName(), stagingProcessID });
        time = System.currentTimeMillis() - time;
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2070", new Long(time),
          new Integer(result), STMT_UPDATE_PROCESS + " ['" + se.getHostName() + "', '"
              + se.getServerName() + "', '" + stagingProcessID + "']");
        time = System.currentTimeMillis();
        result = JDBCUtils.execute(con, STMT_COPY_PROCESS_AV, new Object[] { stagingProcessID });
        time = System.currentTimeMillis() - time;
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2070", new Long(time),
          new Integer(result), STMT_COPY_PROCESS_AV + " ['" + stagingProcessID + "']");
        time = System.currentTimeMillis();
        result = JDBCUtils.execute(con, STMT_COPY_STAGING_PROCESS_COMPONENTS, new Object[] { stagingProcessID });
        time = System.currentTimeMillis() - time;
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2070", new Long(time),
          new Integer(result), STMT_COPY_STAGING_PROCESS_COMPONENTS + " ['" + stagingProcessID + "']");
        // Update StagingSystemType to LIVE
        time = System.currentTimeMillis();
        // The attribute copy keeps the editing-side value of StagingSystemType, so it is
        // overwritten with LIVE. onReadyHook then treats the process as a LIVE-side one.
        result = JDBCUtils.execute(con, STMT_UPDATE_PROCESS_AV_STRINGVALUE, new Object[] {
            "LIVE", stagingProcessID, "StagingSystemType" });
        time = System.currentTimeMillis() - time;
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2070", new Long(time),
          new Integer(result), STMT_UPDATE_PROCESS_AV_STRINGVALUE + " ['LIVE', '" + stagingProcessID
              + "', 'StagingSystemType']");
        con.commit();
      } else {
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2791", stagingProcessID);
      }
    } catch (SQLException ex) {
      if (con != null) {
        con.rollback();
      }
      throw ex;
    } finally {
      if (con != null) {
        con.close();
      }
    }
  }

  /**
   * Initialize the copy SQL statements.
   * 
   * @param con
   *          connection used to read the column metadata
   * @throws SQLException
   *           if the column metadata can not be read
   */
  private void initializeCopyStatements(Connection con) throws SQLException {
    // The same column list is used for both the INSERT and the SELECT, so the columns line up by
    // position. For example, a list UUID,NAME gives INSERT INTO PROCESS (UUID,NAME) SELECT
    // UUID,NAME FROM the editing-side Process table WHERE UUID=?. Columns the ORM does not map are
    // left out of the copy.
    String columnNameList = getColumnNames(con, "PROCESS");
    STMT_COPY_PROCESS = "INSERT INTO PROCESS (" + columnNameList + ") SELECT "
        + columnNameList + " FROM " + StagingNamingUtil.toEditingDBObject("Process")
        + " WHERE UUID=?";

    columnNameList = getColumnNames(con, "PROCESS_AV");
    STMT_COPY_PROCESS_AV = "INSERT INTO PROCESS_AV (" + columnNameList + ") SELECT "
        + columnNameList + " FROM " + StagingNamingUtil.toEditingDBObject("Process_AV")
        + " WHERE OWNERID=?";

    // Components are selected by their process ID, just as attributes are selected by OWNERID, so
    // one parameter (the process UUID) drives all three copies.
    columnNameList = getColumnNames(con, "STAGINGPROCESSCOMPONENT");
    STMT_COPY_STAGING_PROCESS_COMPONENTS = "INSERT INTO STAGINGPROCESSCOMPONENT ("
        + columnNameList + ") SELECT " + columnNameList + " FROM "
        + StagingNamingUtil.toEditingDBObject("StagingProcessComponent")
        + " WHERE STAGINGPROCESSID=?";
  }

  /**
   * Returns false on any instance type other than STAGING. Otherwise it returns true when the
   * target system already holds this system domain and no reset is pending. A null target name, an
   * unknown target, or a target that cannot be reached throws an Error rather than returning a
   * value.
   */
  @Override
  public boolean isStagingInitialized(String targetSystemName) {
    if (!ServerEnvironment.getInstance().getInstanceType().equals(InstanceType.STAGING)) {
      return false;
    }

    if (targetSystemName == null) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1", "No target system given.");
      throw new Error("No target system given.");
    }

    TargetSystemPO targetSystem = getTargetSystemMgr().getTargetSystemByName(targetSystemName);
    if (targetSystem == null) {
      Logger
          .log(StagingConstants.LOG_SCOPE, "staging", this, "core.StdInfo1",
            "Target system " + targetSystemName + " does not exist.");
      throw new Error("Target system " + targetSystemName + " does not exist.");
    }

    Domain systemDomain = getDomainMgr().getSystemDomain();
    boolean domainExist;
    try {

      StagingContext ctx = new StagingContext();
      ctx.setTargetSystemName(targetSystemName);
      StagingServiceClient client = new StagingServiceClient(ctx);
      // The remote check runs before the reset attribute is read, so an unreachable target throws
      // even when a reset is pending.
      domainExist = client.doesDomainExist(getStagingMgr().createPermissionID(), systemDomain.getUUID());
    } catch (Exception e) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2768", targetSystemName, e
          .getMessage());
      throw new Error("Target system " + targetSystemName + " could not be contacted.");
    }

    // A pending reset is marked by an attribute on the system domain. For target "Live1" the
    // attribute is ResetTargetSystem_Live1. While it is present, the result is false whatever the
    // remote answer was.
    String attributeName = "ResetTargetSystem_" + targetSystemName;
    if (systemDomain.containsAttribute(attributeName)) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-3403",
        targetSystemName);
      return false;
    }
    return domainExist;

  }

  /**
   * Returns null for an unknown target name; otherwise it delegates to the target-scoped query.
   */
  @Override
  public StagingProcess getCurrentCodeStagingProcess(String targetSystemName) {
    TargetSystemPO targetSystem = getTargetSystemMgr().getTargetSystemByName(targetSystemName);
    return (targetSystem == null ? null : getCurrentCodeStagingProcess(targetSystem));
  }

  @Override
  public StagingProcess getPreviousCodeStagingProcess(String targetSystemName) {
    TargetSystemPO targetSystem = getTargetSystemMgr().getTargetSystemByName(targetSystemName);
    return (targetSystem == null ? null : getPreviousCodeStagingProcess(targetSystem));
  }

  /**
   * Walks every "StagingProcess" newest first. Only the first code-type process counts: it is
   * returned if it has no end date. If it has already ended, null is returned even when an older
   * code process is still open.
   */
  @Override
  public StagingProcess getCurrentCodeStagingProcess() {
    Object[] args = new Object[] { "StagingProcess" };
    ORMQueryCollection<ProcessPO> c = getProcessHome().getObjectsBySQLWhere("NAME=? ORDER BY startdate DESC",
      args);
    StagingProcess result = null;
    for (ProcessPO p : c) {
      // Each row is refreshed so that the end date and type reflect the current database state
      // rather than a cached object.
      p.refresh();
      StagingProcess process = new StagingProcessImpl(p);
      if (LegacyUtils.safeGet(process.getType()).startsWith("Code")) {
        if (process.getEndDate() == null) {
          result = process;
        }
        break;
      }
    }
    c.close();
    return result;
  }

  /**
   * Returns the newest data (non-code) staging process that has ended in a state that is not an
   * error state. Returns null if there is none. The query collection is closed after the loop.
   */
  @Override
  public StagingProcess getPreviousStagingProcess() {
    Object[] args = new Object[] { "StagingProcess" };
    ORMQueryCollection<ProcessPO> c = getProcessHome().getObjectsBySQLWhere("NAME=? ORDER BY startdate DESC",
      args);
    StagingProcess result = null;
    for (ProcessPO p : c) {
      p.refresh();
      StagingProcess process = new StagingProcessImpl(p);
      if (!LegacyUtils.safeGet(process.getType()).startsWith("Code")) {
        if (process.getEndDate() != null && !process.getStagingState().isErrorState()) {
          result = process;
          break;
        }
      }
    }
    c.close();
    return result;
  }

  /**
   * Same walk as getPreviousStagingProcess, but only code-type processes qualify. Processes of all
   * target systems are considered.
   */
  @Override
  public StagingProcess getPreviousCodeStagingProcess() {
    Object[] args = new Object[] { "StagingProcess" };
    ORMQueryCollection<ProcessPO> c = getProcessHome().getObjectsBySQLWhere("NAME=? ORDER BY startdate DESC",
      args);
    StagingProcess result = null;
    for (ProcessPO p : c) {
      p.refresh();
      StagingProcess process = new StagingProcessImpl(p);
      if (LegacyUtils.safeGet(process.getType()).startsWith("Code")) {
        if (process.getEndDate() != null && !process.getStagingState().isErrorState()) {
          result = process;
          break;
        }
      }
    }
    c.close();
    return result;
  }

  /**
   * Matches processes for one domain (first parameter) and one target system name (second
   * parameter). A match is either COMPLETED with a component of one of the given groups, or an
   * INITIALIZED Init process with any component for that domain. Results are newest first. The
   * single "in(?)" placeholder is widened in getLastStagingProcess to one ? per group.
   */
  private static final String LAST_PROCESS_STAGINGGROUP_CONDITION = "uuid IN (SELECT p.uuid FROM "
      + "Process p, StagingProcessComponent c, Process_AV av, TargetSystem t"
      + " WHERE p.uuid = c.stagingprocessid AND c.stagingdomainid = ? AND t.name = ? "
      + "  AND ((p.state = '"
      + StagingState.COMPLETED.toString()
      + "' AND c.staginggroupid in(?)) "
      + "        OR (p.state = '"
      + StagingState.INITIALIZED.toString()
      + "' AND p.type = '"
      + "Init"
      + "')) "
      + "  AND p.uuid = av.ownerid AND av.name = '"
      + "TargetSystemID"
      + "' AND av.stringvalue = t.uuid"
      + ") "
      + "ORDER BY startDate DESC";

  /**
   * Selects the processes that have a component of one group. The text ends with "ORDER BY
   * startDate ", so the caller must append ASC or DESC to complete it.
   */
  private static final String PROCESS_STAGINGGROUP_CONDITION = "uuid IN (SELECT uuid FROM "
      + "Process p, StagingProcessComponent"
      + " c WHERE " + "p.uuid = c.stagingprocessid AND c.staginggroupid=?) ORDER BY startDate ";

  private static final String EDITING_CODE_PROCESS_TABLES = "Process_AV av";

  /**
   * Joins each process (this) to its TargetSystemID attribute, keeps those whose value equals the
   * given target UUID, and orders them newest first.
   */
  private static final String EDITING_CODE_PROCESS_JOIN = "av.ownerid=this.UUID AND av.name='"
      + "TargetSystemID" + "' AND av.stringvalue=? ORDER BY this.startdate DESC";

  /**
   * Returns the newest process matching LAST_PROCESS_STAGINGGROUP_CONDITION, or null if there is
   * none. Example: with three groups the condition gets in(?,?,?) and the parameter array holds
   * the domain UUID, the target name and the three group UUIDs, five values in all.
   */
  @Override
  public StagingProcess getLastStagingProcess(Domain domain, String targetSystem, StagingGroup... stagingGroups) {
    if (domain == null) {
      throw new IllegalArgumentException("Mandatory input parameter 'domain' is null.");
    }
    if (stagingGroups == null || stagingGroups.length == 0) {
      throw new IllegalArgumentException("Mandatory input parameter 'group' is null.");
    }

    if (StringUtils.isBlank(targetSystem)) {
      throw new IllegalArgumentException("Mandatory input parameter 'targetSystem' is null.");
    }

    // The replace has to match the literal text in the constant exactly. If the constant's spacing
    // changes, the placeholder is not widened and the parameter count no longer fits.
    String whereCondition = LAST_PROCESS_STAGINGGROUP_CONDITION.replace("c.staginggroupid in(?)", "c.staginggroupid in("
        + StringUtils.repeat("?", ",", stagingGroups.length) + ")");
    String[] parameter = new String[2 + stagingGroups.length];

    parameter[0] = domain.getUUID();
    parameter[1] = targetSystem;

    for (int i = 0; i < stagingGroups.length; i++) {
      parameter[2 + i] = stagingGroups[i].getUUID();
    }
    Collection<?> processes = getProcessHome().getObjectsBySQLWhere(whereCondition, parameter);

    if (!processes.isEmpty()) {
      return createStagingProcess((ProcessPO) processes.iterator().next());
    }
    return null;
  }

  /**
   * Returns the processes in the given state whose TargetSystemID attribute matches the named
   * target. An unknown target gives an empty collection. Unlike createStagingProcess, the rows are
   * wrapped without being refreshed.
   */
  @Override
  public Collection<? extends StagingProcess> getStagingProcesses(String targetSystemName, StagingState state) {
    Collection<StagingProcess> stagingProcesses = new ArrayList<StagingProcess>();
    TargetSystemPO targetSystem = getTargetSystemMgr().getTargetSystemByName(targetSystemName);
    if (targetSystem == null) {
      return stagingProcesses;
    }
    final String STMT_GET_STAGINGPROCESSES_BY_STATE = "state=? AND uuid IN (SELECT ownerid FROM Process_AV ";
    Collection<?> processes = getProcessHome().getObjectsBySQLWhere(
      STMT_GET_STAGINGPROCESSES_BY_STATE + "where name='TargetSystemID' AND stringvalue=?)",
      new String[] { state.toString(), targetSystem.getUUID() });
    for (Object o : processes) {
      stagingProcesses.add(new StagingProcessImpl((com.dralelor.beehive.core.capi.locking.Process) o));
    }
    return stagingProcesses;
  }

  /**
   * Returns all components staged for the domain, newest modification first.
   */
  @Override
  public Collection<? extends StagingProcessComponent> getStagingProcessComponents(Domain domain) {
    return getProcessComponentHome().getObjectsBySQLWhere("stagingDomainID=? ORDER BY lastmodified DESC",
      new String[] { domain.getUUID() }, true);
  }

  /**
   * Returns null when the domain or group name is unknown or when no component matches. If several
   * match, the first one returned by the query is used.
   */
  @Override
  public StagingProcessComponent getStagingProcessComponent(StagingProcess process, String domainName,
      String groupName) {
    Domain domain = getDomainMgr().getDomainByName(domainName);
    StagingGroup group = getStagingEntityMgr().getStagingGroupByName(groupName);
    if (domain == null || group == null) {
      return null;
    }
    ORMQueryCollection<StagingProcessComponentPO> result = getProcessComponentHome().getObjectsBySQLWhere(
      "stagingProcessID=? AND stagingGroupID=? AND stagingDomainID=?",
      new String[] { process.getUUID(), group.getUUID(), domain.getUUID() });
    return result.isEmpty() ? null : (StagingProcessComponentPO) result.first();
  }

  @Override
  public Collection<? extends StagingProcess> createStagingProcessCollection(StagingGroup group, boolean ascending) {
    // The sort keyword is appended directly to PROCESS_STAGINGGROUP_CONDITION, which ends with
    // ORDER BY startDate.
    final String SORT = ascending ? "ASC" : "DESC";
    if (group == null) {
      throw new IllegalArgumentException("Mandatory input parameter 'group' is null.");
    }
    Collection<?> processes = getProcessHome().getObjectsBySQLWhere(PROCESS_STAGINGGROUP_CONDITION + SORT,
      new String[] { group.getUUID() });
    Collection<StagingProcess> stagingProcesses = new ArrayList<StagingProcess>();
    for (Object o : processes) {
      stagingProcesses.add(createStagingProcess((ProcessPO) o));
    }
    return stagingProcesses;
  }

  @Override
  public StagingProcess getStagingProcessByUUID(String uuid) {
    // Returns null when no process has this UUID, because createStagingProcess returns null for
    // null input.
    return createStagingProcess((ProcessPO) getProcessMgr().getProcess(uuid));
  }

  @Override
  public StagingProcess getCurrentStagingProcess() {
    // Picks the process with the latest start date. If several share that date, the first row of
    // the query result is returned.
    ORMQueryCollection<ProcessPO> result = getProcessHome().getObjectsBySQLWhere(STMT_CURRENT_PROCESS,
      new String[] { "StagingProcess" });
    if (result.isEmpty()) {
      Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
        "ISH-CORE-1026", "No current staging process found.");
      return null;
    }
    return createStagingProcess(result.first());
  }

  @Override
  public void removeStagingProcess(StagingProcess process) throws RemoveException {
    if (process instanceof StagingProcessImpl) {
      Iterator<?> components = process.createComponentsIterator();
      while (components.hasNext()) {
        ((StagingProcessComponentPO) components.next()).remove();
      }
      getProcessMgr().removeProcess(process.getProcess());
    }
  }

  @Override
  public void handleEvent(Serializable event, String channel) throws IOException {
  }

  /**
   * Wraps a process record and refreshes it along with each of its components, so callers see
   * current database values. A new record is not refreshed because it has not been stored yet. A
   * null argument gives null. Each component is expected to be a StagingProcessComponentPO.
   */
  private StagingProcessImpl createStagingProcess(ProcessPO process) {
    StagingProcessImpl result = null;
    if (process != null) {
      if (!process.isNew()) {
        process.refresh();
      }
      result = new StagingProcessImpl(process);
      List<StagingProcessComponent> components = result.getComponents();
      for (StagingProcessComponent spc : components) {
        ((StagingProcessComponentPO) spc).refresh();
      }
    }
    return result;
  }

  /**
   * Fills ctx with a map from each staging processor to the components it must handle. Code mode
   * gets one CodeStagingProcessor with an empty list. Data mode gets one processor per distinct
   * processor name, plus a TypeDefinitionUpdateProcessor when it is required. Any failure,
   * including the InitializationExceptions raised inside, is rethrown wrapped as
   * InitializationException with "core.Exception".
   */
  @Override
  public void initializeStagingContext(StagingProcess process, StagingContext ctx) throws StagingProcessException {
    Map<BasicStagingProcessor, List<StagingProcessComponent>> map = new HashMap<BasicStagingProcessor, List<StagingProcessComponent>>();
    try {
      // The mode is taken from the context, while the Init check below is taken from the process
      // type, so both must be set consistently before the call.
      if (ctx.getStagingProcessMode().startsWith("Code")) {
        try {
          CodeStagingProcessor p = new CodeStagingProcessor();
          p.setName(CodeStagingProcessor.name);

          map.put(p, new ArrayList<StagingProcessComponent>());
          ctx.setCodeVersionID(process.getCodeVersionID());
        } catch (Exception e) {
          throw new InitializationException("Unable to initialize CodeStagingProcessor");
        }
      } else {
        StagingProcessorFactory factory = new PropertyStagingProcessorFactory();
        // A single process state is shared by all component states created below, so they all
        // report into the same process.
        StagingProcessState processState = new StagingProcessState(process);
        Iterator<?> components = process.createComponentsIterator();
        while (components.hasNext()) {
          StagingProcessComponent component = (StagingProcessComponent) components.next();
          StagingGroup group = component.getStagingGroup();
          String processorName = group.getStagingProcessor();
          if (processorName == null) {
            throw new InitializationException("No staging processor configured for staging group " + group.getName());
          }

          // Processors are reused by name. Components whose groups name the same processor end up
          // in one list under one processor instance, and the factory is asked only once per name.
          BasicStagingProcessor processor = findStagingProcessor(map.keySet(), processorName);
          if (processor == null) {
            processor = factory.createStagingProcessor(processorName);
            if (processor == null) {
              throw new InitializationException("Can not find a staging processor with name " + processorName);
            }
            map.put(processor, new ArrayList<StagingProcessComponent>());
          }
          map.get(processor).add(new StagingProcessComponentState(component, processState));
        }
        // Only non-Init processes may need a type-definition update. If one is required, it is
        // added with an empty component list and flagged in the context. Errors here are logged as
        // ISH-CORE-2792 and do not stop initialization.
        if (!process.getType().equals("Init")) {
          // init the typedefinition update process to check whether an update of the
          // type extensions has to be written to the process.
          try {
            TypeDefinitionUpdateProcessor p = new TypeDefinitionUpdateProcessor(process);
            if (p.isRequired()) {
              p.setName(TypeDefinitionUpdateProcessor.name);
              map.put(p, new ArrayList<StagingProcessComponent>());
              ctx.setTypeDefinitionUpdateRequired(true);
            }
          } catch (Exception e) {
            e.printStackTrace();
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2792", e
                .getMessage());
          }
        }
      }
      ctx.setStagingProcessors(map);
    } catch (Exception ex) {
      throw new InitializationException("core.Exception", ex);
    }

  }

  /**
   * Linear search by exact, case-sensitive name; returns null when no processor in the set has
   * that name.
   */
  private BasicStagingProcessor findStagingProcessor(Set<BasicStagingProcessor> processors, String processorName) {
    for (BasicStagingProcessor processor : processors) {
      if (processor.getName().equals(processorName)) {
        return processor;
      }
    }
    return null;
  }

  /**
   * Delegates to the JDBC metadata manager and returns its result unchanged.
   */
  @Override
  public boolean compileInvalidObjets() {
    return getJDBCMetaDataMgr().compileInvalidDBObjects();
  }

  /**
   * Target-scoped form of getCurrentCodeStagingProcess(). Only processes whose TargetSystemID
   * attribute matches this target are walked, newest first, and only the newest code process
   * decides the result.
   */
  private StagingProcess getCurrentCodeStagingProcess(TargetSystemPO targetSystem) {
    Object[] args = new Object[] { targetSystem.getUUID() };
    ORMQueryCollection<ProcessPO> c = getProcessHome().getObjectsBySQLJoin(EDITING_CODE_PROCESS_TABLES,
      EDITING_CODE_PROCESS_JOIN, args);
    StagingProcess result = null;
    for (ProcessPO p : c) {
      p.refresh();
      StagingProcess process = new StagingProcessImpl(p);
      if (LegacyUtils.safeGet(process.getType()).startsWith("Code")) {
        if (process.getEndDate() == null) {
          result = process;
        }
        break;
      }
    }
    c.close();
    return result;
  }

  /**
   * Target-scoped form of getPreviousCodeStagingProcess(). createStagingProcess uses it to pick
   * the code version ID for CodePublication and CodeUndo.
   */
  private StagingProcess getPreviousCodeStagingProcess(TargetSystemPO targetSystem) {
    Object[] args = new Object[] { targetSystem.getUUID() };
    ORMQueryCollection<ProcessPO> c = getProcessHome().getObjectsBySQLJoin(EDITING_CODE_PROCESS_TABLES,
      EDITING_CODE_PROCESS_JOIN, args);
    StagingProcess result = null;
    for (ProcessPO p : c) {
      p.refresh();
      StagingProcess process = new StagingProcessImpl(p);
      if (LegacyUtils.safeGet(process.getType()).startsWith("Code")) {
        // This is scoped per target system and, like the unscoped variant, skips finished
        // processes in an error state.
        if (process.getEndDate() != null && !process.getStagingState().isErrorState()) {
          result = process;
          break;
        }
      }
    }
    c.close();
    return result;
  }

  /**
   * Each lookup goes through NamingMgr on every call. Nothing is cached here, so each call returns
   * whatever NamingMgr currently has registered under that name.
   */
  private CartridgeMgr getCartridgeMgr() {
    return (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
  }

  private DomainMgr getDomainMgr() {
    return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
  }

  private StagingEntityMgr getStagingEntityMgr() {
    return (StagingEntityMgr) NamingMgr.getInstance().lookupManager("StagingEntityMgr");
  }

  private TargetSystemMgr getTargetSystemMgr() {
    return (TargetSystemMgr) NamingMgr.getInstance().lookupManager("TargetSystemMgr");
  }

  private ProcessMgr getProcessMgr() {
    return (ProcessMgr) NamingMgr.getInstance().lookupManager("ProcessMgr");
  }

  private StagingMgr getStagingMgr() {
    return (StagingMgr) NamingMgr.getInstance().lookupManager("StagingMgr");
  }

  private StagingStateMgr getStagingStateMgr() {
    return (StagingStateMgr) NamingMgr.getInstance().lookupManager("StagingStateMgr");
  }

  private EventMgr getEventMgr() {
    return (EventMgr) NamingMgr.getInstance().lookupManager("EventMgr");
  }

  private JDBCMetaDataMgr getJDBCMetaDataMgr() {
    return (JDBCMetaDataMgr) NamingMgr.getInstance().lookupManager("JDBCMetaDataMgr");
  }

  /**
   * Factories are looked up by their persistent class; the process and component queries in this
   * class run through them.
   */
  private StagingProcessComponentPOFactory getProcessComponentHome() {
    return (StagingProcessComponentPOFactory) NamingMgr.getInstance().lookupFactory(StagingProcessComponentPO.class);
  }

  private ProcessPOFactory getProcessHome() {
    return (ProcessPOFactory) NamingMgr.getInstance().lookupFactory(ProcessPO.class);
  }
}
