package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database staging process decorator to generate table statistics
 * during the preparation and replication processes.
 * <p>
 * Table statistics need to be re-generated in the editing system
 * whenever the active tables are swapped and in the live system
 * whenever the shadow tables are populated with new data.
 *
 */
@SuppressWarnings("unchecked")
public class AnalyzeTablesDecorator extends DatabaseStagingProcessorDecorator {
    /**
     * Default uid.
     */
    private static final long serialVersionUID = 6134131630487390954L;

    /**
     * Creates the decorator.
     * @param processor The wrapped processor.
     */
    public AnalyzeTablesDecorator(BasicStagingProcessor processor) {
        super(processor);
    }

    /*-------------------------------------------------------------------------
     * Preparation Hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre-preparation hook implementation.
     */
    @Override
    public void onPrePreparationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws InitializationException {
        // The "AnalyzedTables" list is shared by every hook of one run, so each group is analyzed
        // at most once; an existing list is kept rather than replaced.
        if (!ctx.containsKey("AnalyzedTables")) {
            ctx.put("AnalyzedTables", new ArrayList<String>());
        }

        // The connection is opened before any table is analyzed, because analyzeActiveTables and
        // analyzeInactiveTables use _dbProcessor.con.
        try {
            _dbProcessor.openConnection();
        } catch (Exception ex) {
            throw new InitializationException("ISH-CORE-2053", ex);
        } finally {
            // The wrapped processor's hook runs in finally, so it is called even when opening the
            // connection fails and InitializationException is thrown.
            super.onPrePreparationHook(ctx, components);
        }
    }

    /**
     * Preparation hook implementation.
     */
    @Override
    public void onPreparationHook(StagingContext ctx, StagingProcessComponent component) throws InitializationException {
        // Analysis in preparation only runs when the staging manager enables editing analysis;
        // otherwise the wrapped hook is not called either.
        if (getStagingMgr().getAnalyzeEditing()) {
            try {
                List<String> analyzed = (List<String>) ctx.get("AnalyzedTables");

                // Deduplication uses the parent group's UUID, so components from sibling groups
                // under one parent trigger a single analysis of the parent's tables.
                StagingGroup group = component.getStagingGroup().getParentStagingGroup();
                // The UUID is added before analysis runs, so a group whose analysis throws is not
                // retried for later components of the same run.
                if (!analyzed.contains(group.getUUID())) {
                    analyzed.add(group.getUUID());
                    analyzeActiveTables(group);
                }
            } catch (Exception ex) {
                throw new InitializationException("ISH-CORE-2054", ex);
            } finally {
                super.onPreparationHook(ctx, component);
            }
        }
    }

    /**
     * Post-preparation hook implementation.
     */
    @Override
    public void onPostPreparationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws InitializationException {
        // The wrapped hook runs first; the shared list and connection are released only after it
        // returns, and are not released if it throws.
        super.onPostPreparationHook(ctx, components);
        ctx.remove("AnalyzedTables");
        _dbProcessor.closeConnection();
    }

    /**
     * Preparation error hook implementation.
     */
    @Override
    public void onErrorPreparationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws InitializationException {
        // Cleanup mirrors the post-preparation hook so the list and connection do not outlive a
        // failed preparation.
        super.onErrorPreparationHook(ctx, components);
        ctx.remove("AnalyzedTables");
        _dbProcessor.closeConnection();
    }


    /*-------------------------------------------------------------------------
     * Replication Hooks
     *-----------------------------------------------------------------------*/

    /**
     * Pre-replication hook implementation.
     */
    @Override
    public void onPreReplicationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws ReplicationException {
        try {
            // The connection is opened before the list is created, so a failed open leaves no
            // "AnalyzedTables" entry in the context.
            _dbProcessor.openConnection();

            if (!ctx.containsKey("AnalyzedTables")) {
                ctx.put("AnalyzedTables", new ArrayList<String>());
            }
        } catch (Exception ex) {
            throw new ReplicationException("ISH-CORE-2055", ex);
        } finally {
            super.onPreReplicationHook(ctx, components);
        }
    }

    /**
     * Post-replication hook implementation.
     */
    @Override
    public void onPostReplicationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws ReplicationException {
        try {
            // This relies on onPreReplicationHook having put the list; if it is absent the loop
            // throws and is rethrown as ReplicationException.
            List<String> analyzed = (List<String>) ctx.get("AnalyzedTables");

            // Unlike preparation, deduplication here uses the component's own staging group ID,
            // not its parent's.
            for (StagingProcessComponent component : components) {
                if (!analyzed.contains(component.getStagingGroupID())) {
                    analyzed.add(component.getStagingGroupID());
                    analyzeInactiveTables(component.getStagingGroup());
                }
            }
        } catch (Exception ex) {
            throw new ReplicationException("ISH-CORE-2056", ex);
        } finally {
            // Cleanup is in finally so the list is removed and the connection closed whether or
            // not analysis failed.
            super.onPostReplicationHook(ctx, components);
            ctx.remove("AnalyzedTables");
            _dbProcessor.closeConnection();
        }
    }

    /**
     * Replication error hook implementation.
     */
    @Override
    public void onErrorReplicationHook(StagingContext ctx, List<StagingProcessComponent> components)
            throws ReplicationException {
        super.onErrorReplicationHook(ctx, components);
        ctx.remove("AnalyzedTables");
        _dbProcessor.closeConnection();
    }


    /*-------------------------------------------------------------------------
     * Internals
     *-----------------------------------------------------------------------*/

    /**
     * Perform table analysis on active (editing system) tables of the given group.
     *
     * @param group The group.
     * @exception SystemException if table analysis fails.
     * @exception SQLException  if table analysis fails.
     */
    private void analyzeActiveTables(StagingGroup group) throws SystemException, SQLException {
        // Only tables reported as source-modified are analyzed, so unchanged live tables keep
        // their existing statistics.
        for (StagingTable table : group.getStagingTables()) {
            // The live table name combines the base name with the live suffix; a null suffix goes
            // through LegacyUtils.safeGet before use.
            String liveTableName = StagingNamingUtil.getTableName(table.getTableName(),
                    LegacyUtils.safeGet(table.getLiveTableNameSuffix()));
            if (getStagingMgr().isSourceModified(liveTableName)) {
                getStagingMgr().analyzeTable(_dbProcessor.con, liveTableName);
            }
        }
    }

    /**
     * Perform table analysis on inactive (live system) tables of the given group.
     *
     * @param group The group.
     * @exception SystemException if table analysis fails.
     * @exception SQLException  if table analysis fails.
     */
    private void analyzeInactiveTables(StagingGroup group) throws SystemException, SQLException {
        // Every table of the group is analyzed, with no modification check, since the shadow
        // tables were just filled.
        for (StagingTable table : group.getStagingTables()) {
            String shadowTableName = StagingNamingUtil.getTableName(table.getTableName(), table.getDestinationTableNameSuffix());
            getStagingMgr().analyzeTable(_dbProcessor.con, shadowTableName);
        }
    }

}
