/*
 * Rebuilds the object type definition metadata tables of one organization domain by filling
 * destination (shadow) copies of each listed table and then pointing the tables' synonyms at those
 * copies. Construction resolves the staging process and, from its components, the organization
 * domain. getInvolvedTypeDefinitions turns the entity bean names of the process's database tables
 * into the object classes of that domain's type definitions. Synchronization truncates each shadow
 * table, disables its indexes and copies in every row outside the selected domain and classes from
 * the tables under their plain names; replication appends the selected rows from the
 * editing-system objects and rebuilds the indexes. Publication switches synonyms and stored live
 * suffixes inside a transaction, and the error hook restores synonyms and rolls back; each
 * pre-hook opens the inherited con connection and a matching post or error hook closes it.
 */
package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.meta.MetaDataMgr;
import com.dralelor.beehive.core.capi.domain.meta.ObjectTypeDefinition;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The TypeDefinitionUpdateProcessor rebuilds the object type definition
 * metadata tables of the target system for the type definitions involved in
 * a staging process.
 */
public class TypeDefinitionUpdateProcessor extends DatabaseStagingProcessor {

    public static String name = "TypeDefinitionUpdateProcessor";
    /**
     * Cache for getInvolvedTypeDefinitions. It stays null while the staging process cannot be
     * found or a component fails, so the lookup is retried on the next call. Once set, the same
     * list instance is handed to every caller.
     */
    private List<String> involvedTypes;

    /**
     * Only the process UUID is kept; the process itself is fetched again through the staging
     * process manager each time getStagingProcess is called.
     */
    private final String stagingProcessID;
    /**
     * UUID of the organization domain chosen by setOrganizationDomain. Null means it could not be
     * determined: isRequired then returns false and getOrganizationDomain runs initialize again.
     */
    private String organizationDomainID;

    private static final long serialVersionUID = 6134156154887390954L;

    /**
     * {0} is the OBJECTTYPEDEF source and {1} a run of placeholders. The first bound value is the
     * domain ID and the rest are object classes, so two classes give DOMAINID=? AND OBJECTCLASS IN
     * (?,?) bound with three values.
     */
    private static final String POSITIVE_SELECTION =
            "SELECT UUID FROM {0} WHERE (DOMAINID=? AND OBJECTCLASS IN ({1}))";

    /**
     * Complement of POSITIVE_SELECTION. Synchronization uses it to carry over every type
     * definition row that is not being replaced, including rows of other domains.
     */
    private static final String NEGATIVE_SELECTION =
            "SELECT UUID FROM {0} WHERE NOT (DOMAINID=? AND OBJECTCLASS IN ({1}))";

    /**
     * This template and the ones below take the column list first, then the source table names,
     * and last one of the two selection subqueries that yields type definition UUIDs.
     */
    private static final String OBJECT_TYPE_DEF =
            "SELECT {0} FROM {1} WHERE UUID IN ({2})";

    private static final String OBJECT_TYPE_DEF_AV =
            "SELECT {0} FROM {1} WHERE OWNERID IN ({2})";

    private static final String OBJECT_ATTRIBUTE_DEF =
            "SELECT {0} FROM {1} WHERE TYPEDEFINITIONID IN ({2})";

    /**
     * Owner rows here are attribute definitions, so {2} is the attribute definition table and the
     * subquery first maps the selected type definition UUIDs to attribute definition UUIDs.
     */
    private static final String OBJECT_ATTRIBUTE_DEF_AV =
            "SELECT {0} FROM {1} WHERE OWNERID IN (SELECT UUID FROM {2} WHERE TYPEDEFINITIONID IN ({3}))";

    private static final String OBJECT_ATTRIBUTE_VALUE_DEF =
            "SELECT {0} FROM {1} WHERE ATTRIBUTEDEFINITIONID IN (SELECT UUID FROM {2} WHERE TYPEDEFINITIONID IN ({3}))";

    /**
     * Three levels: rows of {1} owned by rows of {2} whose attribute definition is a row of {3}
     * belonging to the selected type definitions in {4}.
     */
    private static final String OBJECT_ATTRIBUTE_VALUE_AV =
            "SELECT {0} FROM {1} WHERE OWNERID IN (SELECT UUID FROM {2} WHERE ATTRIBUTEDEFINITIONID IN (SELECT UUID FROM {3} WHERE TYPEDEFINITIONID IN ({4})))";

    private static final String SCOPE_ATTRIBUTE_ASSIGNMENT =
            "SELECT {0} FROM {1} WHERE ATTRIBUTEDEFINITIONID IN (SELECT UUID FROM {2} WHERE TYPEDEFINITIONID IN ({3}))";

    /**
     * Empties a shadow table before synchronization refills it. REUSE STORAGE keeps the space
     * already allocated to the table.
     */
    private static final String STMT_TRUNCATE_TABLE =
            "TRUNCATE TABLE {0} REUSE STORAGE";

    /**
     * Insert-from-select into shadow table {0} with column list {1} taken from query {2}. The
     * APPEND hint requests a direct-path insert; the indexes are set unusable before the
     * synchronization insert and rebuilt after the replication insert.
     */
    private static final String STMT_REPLICATE_TABLE =
            "INSERT /*+ APPEND */ INTO {0} ({1}) {2}";

    /**
     * Every loop in this class walks these names in this order, and replicateContent compares
     * against them by index, so reordering or inserting entries changes which replicate method
     * handles a table. Entry 0 is also the source table of the selection subquery, and entries 2,
     * 4 and 6 serve as owner tables in the nested filters.
     */
    public static final String[] Tablenames = { "OBJECTTYPEDEF",
            "OBJECTTYPEDEF_AV", "OBJECTATTRIBUTEDEF", "OBJECTATTRIBUTEDEF_AV",
            "OBJECTATTRIBUTESCOPEDEF", "OBJECTATTRIBUTESCOPE_AV",
            "OBJECTATTRIBUTEVALUEDEF", "OBJECTATTRIBUTEVALUE_AV",
            "SCOPEATTRIBUTEASSIGNMENT", "TYPEDEFVERSION", "ATTRIBUTEDEFVERSION" };

    /**
     * Group whose tables are analyzed after preparation and replication and whose synonyms are
     * switched or restored. A process component of this group in the organization domain makes
     * isRequired return false.
     */
    private static final String STAGING_GROUP_NAME = "ObjectTypeDefinition";

    /**
     * Keeps only the process UUID and then calls initialize. Failures there are logged rather than
     * thrown, so construction succeeds even when no organization domain can be found.
     */
    public TypeDefinitionUpdateProcessor(StagingProcess aProcess) {
        stagingProcessID = aProcess.getUUID();
        initialize();
    }

    /**
     * Resolves the organization domain from the components of the staging process. A missing
     * process ID or an unknown process is logged, not thrown, and leaves organizationDomainID
     * untouched. getOrganizationDomain and getPO2DefinitionMapping can call this again later, and
     * each run that reaches setOrganizationDomain first resets the ID to null.
     */
    private void initialize() {
        StagingProcess process = null;

        if (stagingProcessID != null) {
            process = getStagingProcess();

            if (process != null) {
                setOrganizationDomain(process.createComponentsIterator());
            } else {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2890");
            }
        } else {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2891");
        }
    }

    /**
     * The processor is required only when three checks pass in order: an organization domain is
     * known, the process does not itself stage the ObjectTypeDefinition group for that domain, and
     * at least one type definition is involved. Each failed check after the first is logged before
     * returning false.
     */
    public boolean isRequired() {
        // Check organization domain first.
        if (organizationDomainID == null) {
            return false;
        }

        // Do we process staging definitions?
        if (containsObjectTypeDefinition()) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2892");
            return false;
        }

        // Do we have type definitions to process?
        if (getInvolvedTypeDefinitions().size() == 0) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2893");
            return false;
        }

        return true;
    }

    /**
     * Runs initialize again when no domain ID is set, so a lookup that failed at construction can
     * succeed on a later call. Returns null while the ID stays unknown; otherwise it looks the
     * domain up by UUID on every call.
     */
    public Domain getOrganizationDomain() {
        if (organizationDomainID == null) {
            initialize();
        }

        return organizationDomainID == null ? null : getDomainMgr()
                .getDomainByUUID(organizationDomainID);
    }

    @Override
    public Collection<String> getSupportedStagingProcessModes() {
        // A new list is built on each call and holds four mode names.
        Collection <String> modes = new ArrayList <String> ();

        modes.add("Replication");
        modes.add("Publication");
        modes.add("ReplicationPublication");
        modes.add("Undo");

        return modes;
    }

    @Override
    public void onPreparationHook(StagingContext ctx,
            StagingProcessComponent component) throws InitializationException {
        try {
            // Analysis happens only when the staging manager's analyze-editing setting is on. The
            // connection is opened only in that case; onPostPreparationHook closes it.
            if (getStagingMgr().getAnalyzeEditing()) {
                // Retrieving database connection.
                openConnection();

                // Invoke ANALYZE TABLE statement for staging table contents.
                StagingGroup group =
                        getStagingEntityMgr().getStagingGroupByName(
                                STAGING_GROUP_NAME);
                String liveTableName;

                for (StagingTable table : group.getStagingTables()) {
                    // The live name is the base table name combined with its live suffix. Only
                    // tables whose source the staging manager reports as modified are analyzed.
                    liveTableName =
                            StagingNamingUtil.getTableName(table.getTableName(),
                                    LegacyUtils.safeGet(table
                                            .getLiveTableNameSuffix()));

                    if (getStagingMgr().isSourceModified(liveTableName)) {
                        getStagingMgr().analyzeTable(con, liveTableName);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a group that cannot be found, is wrapped into an
            // InitializationException with this code.
            throw new InitializationException("ISH-CORE-2054", ex);
        }
    }

    @Override
    public void onPostPreparationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws InitializationException {
        // Release database connection.
        closeConnection();
    }

    @Override
    public void onPreSynchronizationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws SynchronizationException {
        // The connection opened here is shared with onSynchronizeHook and closed in
        // onPostSynchronizationHook or onErrorSynchronizationHook.
        try {
            // Retrieving database connection.
            openConnection();
        } catch (Exception ex) {
            throw new SynchronizationException("ISH-CORE-2053", ex);
        } finally {
            // The base class hook runs in finally, so it is reached even when opening the
            // connection throws.
            super.onPreSynchronizationHook(ctx, components);
        }
    }

    @Override
    public void onSynchronizeHook(StagingContext ctx,
            StagingProcessComponent component) throws SynchronizationException {
        try {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2894");

            // Computing affected type definitions.
            List<String> bindings = new ArrayList<String>();
            // The list is copied because the domain ID is inserted at its front below. Adding it
            // to the cached involvedTypes list would leave that list with an extra first entry for
            // replication.
            bindings.addAll(getInvolvedTypeDefinitions());

            // An empty list is rejected here because convert2SQLBindingList would still produce
            // one placeholder, leaving the binding count out of step with the selection.
            if (bindings.size() == 0) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2895");
                throw new Exception(
                        "Could not determine list of Object Type Definitions.");
            }

            // Computing organization domain.
            Domain domain = getOrganizationDomain();

            if (domain == null) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2896");
                throw new Exception("Could not determine organization domain.");
            }

            StagingTable table =
                    getStagingEntityMgr().getStagingTableByTableName(
                            Tablenames[0]);

            // Synchronization keeps everything except the rows being replaced, read from the
            // tables under their plain names. Replication later appends the replaced rows from the
            // editing system into the same shadow tables.
            String selection = NEGATIVE_SELECTION;

            // The placeholder list is built before the domain ID is added, so it counts object
            // classes only. With classes [A, B] this gives "?,?", and after the insert below the
            // bindings are [domainID, A, B], matching DOMAINID=? followed by two class
            // placeholders.
            Object[] selectionEntries = {
                    table.getTableName(),
                    convert2SQLBindingList(bindings)
            };

            selection = MessageFormat.format(selection, selectionEntries);

            // Prefix parameterized selection with domain ID.
            bindings.add(0, domain.getDomainID());

            // Each table's shadow copy is truncated and its indexes are made unusable before its
            // insert. The indexes stay unusable until onPreReplicationHook rebuilds them after the
            // second insert.
            for (String tablename : Arrays.asList(Tablenames)) {
                table =
                        getStagingEntityMgr().getStagingTableByTableName(
                                tablename);

                // Prepare shadow table for data replication.
                deleteShadowTable(table);
                setIndexesUnusable(table);

                // sync=true makes every replicate method read its source and owner tables under
                // their plain names.
                replicateContent(ctx, table, selection, bindings.toArray(),
                        true);
            }
        } catch (Exception ex) {
            // Any failure while computing bindings or copying rows ends up wrapped under this
            // code.
            throw new SynchronizationException("ISH-CORE-2079", ex);
        } finally {
            // The base class hook runs in finally, whether or not synchronization succeeded.
            super.onSynchronizeHook(ctx, component);
        }
    }

    @Override
    public void onPostSynchronizationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws SynchronizationException {
        // Released database connection.
        closeConnection();
    }

    @Override
    public void onErrorSynchronizationHook(StagingContext ctx,
            List<StagingProcessComponent> components) {
        // Released database connection.
        closeConnection();
    }

    @Override
    public void onPreReplicationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws ReplicationException {
        // Opens the connection for this hook and onPostReplicationHook, then appends the selected
        // rows into the shadow tables that synchronization filled.
        Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2897");

        try {
            // Retrieving database connection.
            openConnection();

            // Computing affected type definitions.
            List<String> bindings = new ArrayList<String>();
            // Copied for the same reason as in onSynchronizeHook: the domain ID is inserted at
            // index 0 below and must not reach the cached list.
            bindings.addAll(getInvolvedTypeDefinitions());

            if (bindings.size() == 0) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2898");
                throw new Exception(
                        "Could not determine list of Object Type Definitions.");
            }

            // Computing organization domain.
            Domain domain = getOrganizationDomain();

            if (domain == null) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2899");
                throw new Exception("Could not determine organization domain.");
            }

            StagingTable table =
                    getStagingEntityMgr().getStagingTableByTableName(
                            Tablenames[0]);
            // Selects only the type definitions of the organization domain with the involved
            // object classes, taken from the editing-system object of OBJECTTYPEDEF rather than
            // the plain table.
            String selection = POSITIVE_SELECTION;

            Object[] selectionEntries = {
                    StagingNamingUtil.toEditingDBObject(table.getTableName()),
                    convert2SQLBindingList(bindings)
            };

            selection = MessageFormat.format(selection, selectionEntries);

            // Prefix parameterized selection with domain ID.
            bindings.add(0, domain.getDomainID());

            for (String tablename : Arrays.asList(Tablenames)) {
                table =
                        getStagingEntityMgr().getStagingTableByTableName(
                                tablename);

                // sync=false makes each replicate method read through
                // StagingNamingUtil.toEditingDBObject, so the rows come from the editing system.
                replicateContent(ctx, table, selection, bindings.toArray(),
                        false);

                // Repair indexes after the insert is complete.
                rebuildUnusableIndexes(table);
            }
        } catch (Exception ex) {
            throw new ReplicationException("ISH-CORE-2081", ex);
        } finally {
            // The base class hook runs in finally, whether or not replication succeeded.
            super.onPreReplicationHook(ctx, components);
        }
    }

    @Override
    public void onPostReplicationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws ReplicationException {
        // Collects statistics on the destination-suffixed tables filled by synchronization and
        // replication, then releases the connection opened in onPreReplicationHook.
        try {
            // ANALYZE TABLE to collect statistics for shadow tables.
            StagingGroup group =
                    getStagingEntityMgr().getStagingGroupByName(
                            STAGING_GROUP_NAME);
            String tableName;
            String shadowTableName;

            for (StagingTable table : group.getStagingTables()) {
                tableName = table.getTableName();
                shadowTableName =
                        StagingNamingUtil.getTableName(tableName,
                                table.getDestinationTableNameSuffix());

                // Defaults to analyzing. The flag is turned off only when the context holds a row
                // count for this shadow table and the staging manager judges the target not
                // modified by that count.
                boolean analyzeTable = true;

                // Tables affected by an object count quota are always
                // analyzed.
                if (getObjectCountMgr().definesObjectCountQuota(tableName)) {
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                            "ISH-CORE-3001", tableName);
                }
                // Otherwise decide by the row count information provided by
                // the SQL INSERT command.
                else {
                    // Row counts of the replication inserts, keyed by shadow table name. A missing
                    // map or a missing entry leaves analyzeTable true.
                    Map<String, Integer> rowCounts =
                            (Map<String, Integer>) ctx
                                    .get("TableRowCounts");

                    if (rowCounts != null) {
                        Integer affectedRows = rowCounts.get(shadowTableName);

                        if (affectedRows != null) {
                            analyzeTable =
                                    getStagingMgr().isTargetModified(
                                            shadowTableName, affectedRows);
                        }
                    }
                }

                if (analyzeTable) {
                    getStagingMgr().analyzeTable(con, shadowTableName);
                }
            }

            // Releasing database connection.
            closeConnection();
        } catch (Exception ex) {
            throw new ReplicationException("ISH-CORE-2056", ex);
        }
    }

    @Override
    public void onErrorReplicationHook(StagingContext ctx,
            List<StagingProcessComponent> components) {
        // Released database connection.
        closeConnection();

    }

    /**
     * Three steps with separate error codes: open the connection, start the transaction, then
     * switch the group's synonyms. onPostPublicationHook commits the transaction and
     * onErrorPublicationHook rolls it back.
     */
    @Override
    public void onPrePublicationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws PublicationException {
        try {
            // Retrieving database connection.
            openConnection();
        } catch (Exception ex) {
            throw new PublicationException("ISH-CORE-2114", ex);
        }

        try {
            openTransaction();
        } catch (Exception ex) {
            throw new PublicationException("ISH-CORE-2158", ex);
        }

        // Switching synonyms on tables.
        try {
            // False from switchSynonyms, meaning the group is missing or the procedure reported
            // failure, is turned into a PublicationException here.
            if (!switchSynonyms()) {
                throw new PublicationException(
                        "core.StdInfo1",
                        "Error switching synonyms of staging group ObjectTypeDefinition");
            }
        } catch (PublicationException ex) {
            // Rethrown as is, so the specific message is not wrapped under the generic code in the
            // next catch.
            throw ex;
        } catch (Exception ex) {
            throw new PublicationException("ISH-CORE-2115", ex);
        }

    }

    /**
     * After the synonym switch, each synonym should point at a table whose suffix differs from the
     * stored live suffix. The stored suffix is then overwritten with the suffix read from the
     * database; an unchanged suffix means the switch did not take effect for that table, and
     * publication fails.
     */
    @Override
    public void onPublicationHook(StagingContext ctx,
            StagingProcessComponent component) throws PublicationException {
        try {
            // Read once for all tables: synonym name mapped to the last two characters of the
            // table it currently points at.
            Map<String, String> suffixes = getActiveTableNameSuffixes();
            StagingTable table;
            String suffix;
            String dbSuffix;

            for (String tablename : Arrays.asList(Tablenames)) {
                table =
                        getStagingEntityMgr().getStagingTableByTableName(
                                tablename);
                suffix = LegacyUtils.safeGet(table.getLiveTableNameSuffix());
                dbSuffix = suffixes.get(table.getTableName());

                // Check whether table contains replicated content.
                if (!suffix.equals(dbSuffix)) {
                    // Update staging meta-data to be consistent with database
                    // table state.
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                            "ISH-CORE-2116", table.getTableName(), suffix,
                            dbSuffix);
                    // Brings the staging metadata in line with the synonym target read from the
                    // database.
                    table.setLiveTableNameSuffix(dbSuffix);
                } else {
                    // An unchanged table suffix means an inconsistent state.
                    throw new PublicationException("ISH-CORE-2117", tablename);

                }

            }
        } catch (PublicationException ex) {
            // Rethrown unchanged, so the inconsistency error keeps its own code instead of being
            // wrapped.
            throw ex;
        } catch (Exception ex) {
            throw new PublicationException("ISH-CORE-2118", ex);
        }
    }

    @Override
    public void onPostPublicationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws PublicationException {
        // Closes the connection, then commits the transaction begun in onPrePublicationHook. A
        // commit failure becomes a PublicationException.
        closeConnection();

        // Finally commit transaction here.
        try {
            commitTransaction();
        } catch (Exception ex) {
            throw new PublicationException("ISH-CORE-2159", ex);
        }
    }

    @Override
    public void onErrorPublicationHook(StagingContext ctx,
            List<StagingProcessComponent> components)
            throws PublicationException {
        // Restores the synonyms switched in onPrePublicationHook. The finally block closes the
        // connection and rolls back whether or not the restore worked; an exception thrown from
        // the rollback replaces any exception from the restore.
        try {
            try {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2298");

                // False from restoreSynonyms, meaning the group is missing or the procedure
                // failed, becomes a PublicationException.
                if (!restoreSynonyms()) {
                    throw new PublicationException(
                            "core.StdInfo1",
                            "Error restoring synonyms of staging group ObjectTypeDefinition");
                }
            } catch (PublicationException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new PublicationException("ISH-CORE-2120", ex);
            }
        } finally {
            closeConnection();

            // Finally roll back transaction.
            try {
                rollbackTransaction();
            } catch (Exception ex) {
                throw new PublicationException("ISH-CORE-2160", ex);
            }
        }
    }

    @Override
    public void onRefreshCacheHook(StagingContext ctx,
            StagingProcessComponent component) throws PublicationException {
        // The set is read from the context and changed in place, so the caller sees the added bean
        // names through the same context entry.
        Set<String> includedPOSet =
                (Set<String>) ctx.get("IncludedPOSet");

        try {
            StagingTable table;
            String beanName;

            // Adds the entity bean name of each listed table, skipping tables with no bean name.
            // Any exception is only logged and stops the loop at the failing table.
            for (String tablename : Arrays.asList(Tablenames)) {
                table = getStagingEntityMgr().getStagingTableByTableName(tablename);
                beanName = getStagingMgr().getEntityBeanName(table);

                if (beanName != null) {
                    includedPOSet.add(beanName);
                }
            }
        } catch (Exception ex) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2060", ex);
        }
    }

    /**
     * Calls the staging.switch_synonyms stored procedure on con with the group UUID, logs the
     * procedure's DBMS output and returns its success flag. No call is made when the group cannot
     * be found.
     */
    private boolean switchSynonyms() {
        StagingGroup group =
                getStagingEntityMgr()
                        .getStagingGroupByName(STAGING_GROUP_NAME);

        if (group == null) {
            return false;
        }

        StoredProcedureCallResult result =
                JDBCUtils.executeStoredProcedureWithDbmsOutput(
                        con,
                        "staging.switch_synonyms(?)",
                        new Object[] { group.getUUID() });

        result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2300");

        return result.isSuccess();
    }

    /**
     * Counterpart of switchSynonyms that calls staging.restore_synonyms. It is called only from
     * onErrorPublicationHook.
     */
    private boolean restoreSynonyms() {
        StagingGroup group =
                getStagingEntityMgr()
                        .getStagingGroupByName(STAGING_GROUP_NAME);

        if (group == null) {
            return false;
        }

        StoredProcedureCallResult result =
                JDBCUtils.executeStoredProcedureWithDbmsOutput(
                        con,
                        "staging.restore_synonyms(?)",
                        new Object[] { group.getUUID() });

        result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2299");

        return result.isSuccess();
    }

    /**
     * Reads from the user_synonyms view which table each listed synonym points at. Synonyms that
     * do not appear in the view are simply absent from the returned map.
     */
    private Map<String, String> getActiveTableNameSuffixes() throws SQLException {
        String select =
                "SELECT synonym_name, table_name FROM user_synonyms WHERE synonym_name IN ("
                        + convert2SQLList(Arrays.asList(Tablenames)) + ")";
        PreparedStatement stmt = null;
        Map<String, String> suffixes = new HashMap<String, String>();

        try {
            stmt = con.prepareStatement(select);

            ResultSet rs = stmt.executeQuery();

            String synonym;
            String table;

            while (rs.next()) {
                synonym = rs.getString(1);
                table = rs.getString(2);

                // Only the last two characters of the table name are kept; a table name ending in
                // "Q2" stores "Q2" under its synonym name.
                suffixes.put(synonym, table.substring(table.length() - 2));
            }

            // The result set is closed here only when the loop finishes; closing the statement in
            // finally also releases it on failure, because closing a JDBC Statement closes its
            // result sets.
            rs.close();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                            "ISH-CORE-2119", ex);
                }
            }
        }

        return suffixes;
    }

    /**
     * True when any component of the process belongs to the ObjectTypeDefinition group and its
     * staging domain has the same domain ID as the organization domain. Returns false when the
     * process or the organization domain is not found.
     */
    private boolean containsObjectTypeDefinition() {
        StagingProcess process = getStagingProcess();

        if (process == null) {
            // Attempting lazy initialization.
            initialize();
        }

        if (process != null) {
            StagingProcessComponent component;
            Iterator<?> components = process.createComponentsIterator();
            Domain domain = getOrganizationDomain();

            if (domain != null) {
                while (components.hasNext()) {
                    component = (StagingProcessComponent) components.next();

                    if (component.getStagingGroup().getName()
                            .equals(STAGING_GROUP_NAME)
                            && component.getStagingDomain().getDomainID()
                                    .equals(domain.getDomainID())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * For every component whose group has DATABASE content, takes the entity bean name of each
     * table and collects the object classes that the factory-name map lists for it. The HashSet
     * drops duplicates, so the order of the result is not fixed. Example: bean names P and Q
     * mapping to [A, B] and [B] give [A, B] in some order. A failure on any component is logged
     * and returns null without caching; a missing process also returns null.
     */
    public List<String> getInvolvedTypeDefinitions() {
        if (involvedTypes == null) {
            Set<String> typeDefs = new HashSet<String>();
            Map<String, List<String>> po2DefMap = getPO2DefinitionMapping();

            List<String> types = new ArrayList<String>();
            StagingProcessComponent component;
            StagingGroup group;
            String name;

            StagingProcess process = getStagingProcess();

            if (process == null) {
                // Attempting lazy initialization.
                initialize();
            }

            if (process != null) {
                for (Iterator<?> components = process
                        .createComponentsIterator(); components.hasNext();) {
                    component = (StagingProcessComponent) components.next();

                    try {
                        group = component.getStagingGroup();

                        // Components of groups with any other content type contribute nothing.
                        if (group.getContentType().equals("DATABASE")) {
                            for (StagingTable table : group.getStagingTables()) {
                                name =
                                        getStagingMgr()
                                                .getEntityBeanName(table);

                                // Bean names that match no object factory name of the domain's
                                // type definitions are ignored.
                                if (po2DefMap.containsKey(name)) {
                                    typeDefs.addAll(po2DefMap.get(name));
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                                "ISH-CORE-2060", ex);
                        return null;
                    }
                }

                types.addAll(typeDefs);
                // Cached only after every component was processed, so later calls return this same
                // list without looking at the process again.
                involvedTypes = types;
            }
        }

        return involvedTypes;
    }

    /**
     * System definitions first, then custom ones, both fetched with the flag true. A null domain
     * yields an empty list.
     */
    private List<ObjectTypeDefinition> getAllTypeDefinitions(Domain domain) {
        List<ObjectTypeDefinition> defs = new ArrayList<ObjectTypeDefinition>();

        if (domain == null) {
            return defs;
        }

        defs.addAll(getMetaDataMgr().getSystemObjectTypeDefinitions(domain,
                true));
        defs.addAll(getMetaDataMgr().getCustomObjectTypeDefinitions(domain,
                true));

        return defs;
    }

    /**
     * Chooses the replicate method by comparing the table's name with the Tablenames entries in
     * order. A name that matches no entry is skipped without error. Every branch passes on the
     * same selection, bindings and sync flag.
     */
    private void replicateContent(StagingContext ctx, StagingTable table,
            String selection, Object[] bindings, boolean sync)
            throws SQLException, StagingProcessException {
        if (table.getTableName().equals(Tablenames[0])) {
            // OBJECTTYPEDEF
            replicateObjectTypeDef(ctx, table, selection, bindings, sync);
        } else if (table.getTableName().equals(Tablenames[1])) {
            // OBJECTTYPEDEF_AV
            replicateObjectTypeDefAV(ctx, table, selection, bindings, sync);
        } else if (table.getTableName().equals(Tablenames[2])) {
            // OBJECTATTRIBUTEDEF
            replicateObjectAttributeDef(ctx, table, selection, bindings, sync);
        } else if (table.getTableName().equals(Tablenames[3])) {
            // OBJECTATTRIBUTEDEF_AV
            replicateObjectAttributeDefAV(ctx, table, selection, bindings, sync);
        } else if (table.getTableName().equals(Tablenames[4])) {
            // OBJECTATTRIBUTESCOPEDEF
            replicateObjectAttributeScopeDef(ctx, table, selection, bindings,
                    sync);
        } else if (table.getTableName().equals(Tablenames[5])) {
            // OBJECTATTRIBUTESCOPE_AV
            replicateObjectAttributeScopeDefAV(ctx, table, selection, bindings,
                    sync);
        } else if (table.getTableName().equals(Tablenames[6])) {
            // OBJECTATTRIBUTEVALUEDEF
            replicateObjectAttributeValueDef(ctx, table, selection, bindings,
                    sync);
        } else if (table.getTableName().equals(Tablenames[7])) {
            // OBJECTATTRIBUTEVALUE_AV
            replicateObjectAttributeValueDefAV(ctx, table, selection, bindings,
                    sync);
        } else if (table.getTableName().equals(Tablenames[8])) {
            // SCOPEATTRIBUTEASSIGNMENT
            replicateScopeAttributeAssignment(ctx, table, selection, bindings,
                    sync);
        } else if (table.getTableName().equals(Tablenames[9])) {
            // TYPEDEFVERSION
            replicateObjectDefVersion(ctx, table, selection, bindings, sync);
        } else if (table.getTableName().equals(Tablenames[10])) {
            // ATTRIBUTEDEFVERSION
            replicateAttributeDefVersion(ctx, table, selection, bindings, sync);
        }
    }

    /**
     * Builds SELECT columns FROM source WHERE UUID IN (selection) and inserts its rows into the
     * shadow table, then records the inserted row count in the context for onPostReplicationHook.
     * The source is the plain table name when sync is true and the editing-system object
     * otherwise; the target always uses the destination suffix.
     */
    private void replicateObjectTypeDef(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        String select = OBJECT_TYPE_DEF;

        String tableName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());
        // One column list serves both the SELECT and the INSERT, so the columns line up by
        // position.
        columnNameList = getViewColumnNameList(table);
        Object[] selectEntries = {
                columnNameList, tableName, selection
        };

        // With columns C1,C2, sync true and selection S, this yields SELECT C1,C2 FROM
        // OBJECTTYPEDEF WHERE UUID IN (S), which the INSERT below wraps for the shadow table.
        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        // The bindings carry the domain ID followed by the object classes for the placeholders
        // inside the selection.
        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Same steps as replicateObjectTypeDef, but rows are chosen when their OWNERID is one of the
     * selected type definition UUIDs.
     */
    private void replicateObjectTypeDefAV(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        String select = OBJECT_TYPE_DEF_AV;

        String tableName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Selects rows whose TYPEDEFINITIONID is among the selected type definition UUIDs.
     */
    private void replicateObjectAttributeDef(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        String select = OBJECT_ATTRIBUTE_DEF;

        String tableName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Two-level filter: OWNERID must be the UUID of an OBJECTATTRIBUTEDEF row belonging to a
     * selected type definition. The owner table follows the same sync rule as the source table, so
     * both sides of the filter come from the same system.
     */
    private void replicateObjectAttributeDefAV(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        StagingTable owner;
        String select = OBJECT_ATTRIBUTE_DEF_AV;

        String tableName;
        String ownerName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());

        owner =
                getStagingEntityMgr().getStagingTableByTableName(Tablenames[2]);
        ownerName =
                sync ? owner.getTableName() : StagingNamingUtil
                        .toEditingDBObject(owner.getTableName());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, ownerName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Fills the template with the scope definition table, so its rows are chosen by their
     * TYPEDEFINITIONID column like attribute definitions.
     */
    private void replicateObjectAttributeScopeDef(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        String select = OBJECT_ATTRIBUTE_DEF;

        String tableName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * OWNERID must be the UUID of an OBJECTATTRIBUTESCOPEDEF row whose TYPEDEFINITIONID is
     * selected, with the owner name resolved by the same sync rule.
     */
    private void replicateObjectAttributeScopeDefAV(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        StagingTable owner;
        String select = OBJECT_ATTRIBUTE_DEF_AV;

        String tableName;
        String ownerName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());

        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());
        owner =
                getStagingEntityMgr().getStagingTableByTableName(Tablenames[4]);
        ownerName =
                sync ? owner.getTableName() : StagingNamingUtil
                        .toEditingDBObject(owner.getTableName());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, ownerName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Value definitions are reached through attribute definitions: ATTRIBUTEDEFINITIONID must be
     * the UUID of an OBJECTATTRIBUTEDEF row of a selected type definition.
     */
    private void replicateObjectAttributeValueDef(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        StagingTable owner;
        String select = OBJECT_ATTRIBUTE_VALUE_DEF;

        String tableName;
        String ownerName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());

        owner =
                getStagingEntityMgr().getStagingTableByTableName(Tablenames[2]);
        ownerName =
                sync ? owner.getTableName() : StagingNamingUtil
                        .toEditingDBObject(owner.getTableName());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, ownerName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * owner1 is the value definition table and owner2 the attribute definition table. Their order
     * in selectEntries fills {2} and {3} of OBJECT_ATTRIBUTE_VALUE_AV, so swapping them would
     * filter on the wrong tables.
     */
    private void replicateObjectAttributeValueDefAV(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        StagingTable owner1;
        StagingTable owner2;
        String select = OBJECT_ATTRIBUTE_VALUE_AV;

        String tableName;
        String ownerName1;
        String ownerName2;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());

        owner1 =
                getStagingEntityMgr().getStagingTableByTableName(Tablenames[6]);
        ownerName1 =
                sync ? owner1.getTableName() : StagingNamingUtil
                        .toEditingDBObject(owner1.getTableName());
        owner2 =
                getStagingEntityMgr().getStagingTableByTableName(Tablenames[2]);
        ownerName2 =
                sync ? owner2.getTableName() : StagingNamingUtil
                        .toEditingDBObject(owner2.getTableName());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, ownerName1, ownerName2, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Assignments are reached through attribute definitions: ATTRIBUTEDEFINITIONID must belong to
     * an OBJECTATTRIBUTEDEF row of a selected type definition.
     */
    private void replicateScopeAttributeAssignment(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        StagingTable owner;
        String select = SCOPE_ATTRIBUTE_ASSIGNMENT;

        String tableName;
        String ownerName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());

        owner =
                getStagingEntityMgr().getStagingTableByTableName(Tablenames[2]);
        ownerName =
                sync ? owner.getTableName() : StagingNamingUtil
                        .toEditingDBObject(owner.getTableName());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, ownerName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Version rows are chosen directly by TYPEDEFINITIONID; the template is written inline rather
     * than held in a constant.
     */
    private void replicateObjectDefVersion(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        String select = "SELECT {0} FROM {1} WHERE TYPEDEFINITIONID IN ({2})";

        String tableName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Attribute definition version rows are chosen by ATTRIBUTEDEFINITIONID through the attribute
     * definition table, with the owner name resolved by the same sync rule.
     */
    private void replicateAttributeDefVersion(StagingContext ctx,
            StagingTable table, String selection, Object[] bindings,
            boolean sync) throws SQLException, StagingProcessException {
        String select =
                "SELECT {0} FROM {1} WHERE ATTRIBUTEDEFINITIONID IN (SELECT UUID FROM {2} WHERE TYPEDEFINITIONID IN ({3}))";

        StagingTable owner;
        String tableName;
        String ownerName;
        String shadowTableName;
        String columnNameList;

        tableName =
                sync ? table.getTableName() : StagingNamingUtil
                        .toEditingDBObject(table.getTableName());
        shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());

        owner =
                getStagingEntityMgr().getStagingTableByTableName(Tablenames[2]);
        ownerName =
                sync ? owner.getTableName() : StagingNamingUtil
                        .toEditingDBObject(owner.getTableName());
        columnNameList = getViewColumnNameList(table);

        Object[] selectEntries = {
                columnNameList, tableName, ownerName, selection
        };

        select = MessageFormat.format(select, selectEntries);

        String[] insertEntries = {
                shadowTableName, columnNameList, select
        };

        int affectedRows =
                executeSQL(STMT_REPLICATE_TABLE, insertEntries, bindings);

        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Truncates only the destination-suffixed copy, never the table under its plain name, so
     * synchronization starts each shadow table empty.
     */
    private void deleteShadowTable(StagingTable table) throws SQLException {
        String shadowTableName =
                StagingNamingUtil.getTableName(table.getTableName(),
                        table.getDestinationTableNameSuffix());
        executeSQL(STMT_TRUNCATE_TABLE, new String[] { shadowTableName });
    }

    /**
     * Produces one placeholder per element; three types give "?,?,?". An empty list still gives a
     * single "?", and both callers throw on an empty list before calling it.
     */
    private String convert2SQLBindingList(List<String> types) {
        StringBuilder buf = new StringBuilder("?");

        for (int i = 1; i < types.size(); i++) {
            buf.append(",?");
        }

        return buf.toString();
    }

    /**
     * Maps each object factory name to the object classes of every type definition with that
     * factory; definitions with factory F and classes A and B give F -> [A, B]. Returns null when
     * no organization domain is known, and repeated classes are kept as listed.
     */
    private Map<String, List<String>> getPO2DefinitionMapping() {
        StagingProcess process = getStagingProcess();

        if (process == null) {
            initialize();
        }

        Domain domain = getOrganizationDomain();
        if (domain == null) {
            return null;
        }

        Map<String, List<String>> po2DefMap =
                new HashMap<String, List<String>>();

        String po;
        List<String> ids;

        for (ObjectTypeDefinition otd : getAllTypeDefinitions(domain)) {
            po = LegacyUtils.safeGet(otd.getObjectFactoryName());

            if (po2DefMap.containsKey(po)) {
                ids = po2DefMap.get(po);
                ids.add(LegacyUtils.safeGet(otd.getObjectClass()));
                po2DefMap.put(po, ids);
            } else {
                ids = new ArrayList<String>();
                ids.add(LegacyUtils.safeGet(otd.getObjectClass()));
                po2DefMap.put(po, ids);
            }
        }

        return po2DefMap;
    }

    private void setOrganizationDomain(Iterator<?> components) {
        // null means undefined
        organizationDomainID = null;

        Domain organizationDomain = null;
        StagingProcessComponent spc;
        String domainID;
        String domainName;

        // A process without components leaves the ID null after logging.
        if (!components.hasNext()) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2900");
            return;
        }

        while (components.hasNext()) {
            spc = (StagingProcessComponent) components.next();

            domainID = spc.getStagingDomainID();

            // Retrieve domain name from staging system.
            if (ServerEnvironment.getInstance().getInstanceType() == InstanceType.STAGING) {
                domainName = spc.getStagingDomain().getDomainName();
            } else {
                try {
                    domainName =
                            getStagingProcessMgr()
                                    .getDomainNameFromEditingSystem(domainID);
                } catch (SQLException sqlx) {
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                            "ISH-CORE-2901", domainID, sqlx.getMessage());
                    continue;
                }
            }

            // Components whose domain name cannot be resolved are logged and skipped instead of
            // ending the search.
            if (domainName == null) {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2902", domainID);
                continue;
            }

            // The first involved domain whose name starts with "Sites"
            // selects the "Sites" domain as organization domain.
            if (domainName.startsWith("Sites")) {
                // Any match selects the domain named exactly "Sites" and stops the loop, even when
                // that lookup returns null, which leaves the ID unset.
                organizationDomain = getDomainMgr().getDomainByName("Sites");
                break;
            }
        }

        if (organizationDomain != null) {
            organizationDomainID = organizationDomain.getUUID();
        }

        // Initialization error in case of all domain lookups have failed!
        if (organizationDomainID == null) {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2903");
        }
    }

    /**
     * Returns null when no process ID was given or the manager knows no process with it. The
     * process is fetched anew on each call.
     */
    private StagingProcess getStagingProcess() {
        StagingProcess process = null;

        if (stagingProcessID != null) {
            process = getStagingProcessMgr().getStagingProcessByUUID(stagingProcessID);
        }

        return process;
    }

    /**
     * Looked up by name through NamingMgr on each call, not cached in a field.
     */
    private MetaDataMgr getMetaDataMgr() {
        return (MetaDataMgr) NamingMgr.getInstance().lookupManager("MetaDataMgr");
    }

}
