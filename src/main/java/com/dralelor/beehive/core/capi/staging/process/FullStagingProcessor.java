package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A database staging processor which implements a full staging process.
 * On replication the shadow tables are emptied and completely refilled with
 * the content of the editing tables. On publication the synonyms of the
 * affected staging groups are switched, so that the shadow tables become the
 * live tables.
 */
public class FullStagingProcessor extends DatabaseStagingProcessor
{
    private static final long serialVersionUID = -8694995931908868763L;

    /**
     * Placeholder {0} is the shadow table name.
     */
    protected static final String STMT_DELETE_TABLE = "DELETE FROM {0}";

    /**
     * Placeholders are the shadow table, its column list and the editing source; SELECT * relies
     * on the source columns matching the listed order.
     */
    protected static final String STMT_REPLICATE_TABLE = "INSERT INTO {0} ({1}) SELECT * FROM {2}";

    protected String deleteTableStmt = null;

    protected String replicateTableStmt = null;

    /**
     * The SQL statement to transfer page cache IDs between active and shadow tables.
     */
    private static final String STMT_TRANSFER_CACHEIDS =
        "UPDATE {0} shadow SET shadow.PAGECACHEID=(SELECT active.PAGECACHEID FROM {1} active WHERE shadow.UUID=active.UUID), "
            + "shadow.STATICCONTENTCACHEID=(SELECT active.STATICCONTENTCACHEID FROM {1} active WHERE shadow.UUID=active.UUID) "
            + "WHERE EXISTS (SELECT * FROM {1} active WHERE shadow.UUID=active.UUID) AND shadow.UUID=?";

    /**
     * Creates a new {@link FullStagingProcessor} instance.
     */
    public FullStagingProcessor()
    {
        // Subclasses may replace these statements after construction to change how tables are
        // emptied or filled.
        deleteTableStmt = STMT_DELETE_TABLE;
        replicateTableStmt = STMT_REPLICATE_TABLE;
    }

    @Override
    public Collection<String> getSupportedStagingProcessModes()
    {
        Collection<String> modes = new ArrayList<String>();
        modes.add("Replication");
        modes.add("Publication");
        modes.add("ReplicationPublication");
        modes.add("Undo");
        return modes;
    }

    @Override
    public void onPreReplicationHook(StagingContext ctx, List<StagingProcessComponent> components)
        throws ReplicationException
    {
        try
        {
            openConnection();
        } 
        catch (Exception ex)
        {
            throw new ReplicationException("ISH-CORE-2110", ex);
        }
    }

    @Override
    public void onReplicationHook(StagingContext ctx, StagingProcessComponent component) throws ReplicationException
    {
        try
        {
            for (StagingTable table : component.getStagingGroup().getStagingTables())
            {
                deleteShadowTable(table);
                replicateContentFromEditing2Live(ctx, table);
            }
        } 
        catch (Exception ex)
        {
            throw new ReplicationException("ISH-CORE-2111", ex);
        }
    }

    @Override
    public void onPostReplicationHook(StagingContext ctx, List<StagingProcessComponent> components)
    {
        closeConnection();
    }

    @Override
    public void onErrorReplicationHook(StagingContext ctx, List<StagingProcessComponent> components)
    {
        closeConnection();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPrePublicationHook(StagingContext ctx, List<StagingProcessComponent> components)
        throws PublicationException
    {
        // The switched-table list is created before the connection is opened so later publication
        // hooks always find it in the context.
        ctx.put("SwitchedTables", new ArrayList<String>());
        try
        {
            openConnection();
        } 
        catch (Exception ex)
        {
            throw new PublicationException("ISH-CORE-2114", ex);
        }
        try
        {
            openTransaction();
        } 
        catch (Exception ex)
        {
            throw new PublicationException("ISH-CORE-2158", ex);
        }
        try
        {
            Set<String> groups = getStagingGroupIDs(components);
            
            // Cache IDs are carried over only when site content is published without a page cache
            // refresh, so the new live tables keep the old cache IDs.
            if (ctx.containsSiteContent() && !ctx.isRefreshPageCache())
            {
                // The set of already handled sites lives in the context, so a site is transferred
                // at most once per staging process even across repeated hook calls.
                if (!ctx.containsKey("CacheIDsTransfer"))
                {
                    ctx.put("CacheIDsTransfer", new HashSet<String>());
                }
                Set<String> transferredSites = (Set<String>) ctx.get("CacheIDsTransfer");
                Collection<Domain> replicatedSites = getReplicatedSites(components);
                
                for (Domain site : replicatedSites)
                {
                    String siteName = site.getDomainName();
                    if (transferredSites.contains(siteName))
                    {
                        continue;
                    }
                    Logger.log(StagingConstants.LOG_SCOPE, "core", this,
                        "ISH-CORE-2934", siteName);
                    // A failed transfer is only logged inside the call, so it never aborts
                    // publication.
                    transferPageCacheID(site);
                    transferredSites.add(siteName);
                }
            }
            
            for (String groupID : groups)
            {
                // Synonyms are switched per parent group; a false result aborts publication and
                // leads to the error hook, which restores synonyms.
                if (!switchSynonyms(groupID))
                {
                    throw new PublicationException("core.StdInfo1",
                        "Error switching synonyms of staging group " + groupID);
                }
            }
            
            // Suffixes are read after all switches so publication hooks can compare them with the
            // in-memory suffixes.
            ctx.put("ActiveTableSuffixes", getActiveTableNameSuffixes());
        } 
        catch (PublicationException ex)
        {
            // Rethrown as is, so the specific message code is not wrapped by the generic one
            // below.
            throw ex;
        } 
        catch (Exception ex)
        {
            throw new PublicationException("ISH-CORE-2115", ex);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onPublicationHook(StagingContext ctx, StagingProcessComponent component)
        throws PublicationException
    {
        List<String> switchedTables = (List<String>) ctx.get("SwitchedTables");
        Map<String, String> suffixes =
            (Map<String, String>) ctx.get("ActiveTableSuffixes");
        try
        {
            for (StagingTable table : component.getStagingGroup().getStagingTables())
            {
                String suffix = LegacyUtils.safeGet(table.getLiveTableNameSuffix());
                // A table shared by several components is switched in memory only once.
                if (switchedTables.contains(table.getTableName()))
                {
                    continue;
                }
                
                // check for consistency of in-memory and database suffixes
                String dbSuffix = suffixes.get(table.getTableName());
                // After a successful switch the database suffix must differ from the in-memory
                // one; equality means the synonym switch did not take effect for this table.
                if (suffix.equals(dbSuffix))
                {
                    throw new PublicationException("ISH-CORE-2117", table.getTableName());
                }
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2116", table.getTableName(), suffix, dbSuffix);
                // A table missing from the synonym map yields a null suffix here.
                table.setLiveTableNameSuffix(dbSuffix);
                switchedTables.add(table.getTableName());
            }
        } 
        catch (PublicationException ex)
        {
            throw ex;
        } 
        catch (Exception ex)
        {
            throw new PublicationException("ISH-CORE-2118", ex);
        }
    }

    @Override
    public void onPostPublicationHook(StagingContext ctx, List<StagingProcessComponent> components)
        throws PublicationException
    {
        // The connection is closed before the commit; the commit's handling of the transaction
        // must not depend on this connection staying open.
        closeConnection();
        try
        {
            commitTransaction();
        } 
        catch (Exception ex)
        {
            throw new PublicationException("ISH-CORE-2159", ex);
        }
    }

    @Override
    public void onErrorPublicationHook(StagingContext ctx, List<StagingProcessComponent> components)
        throws PublicationException
    {
        // The inner try turns any failure into a publication exception, while finally always
        // closes the connection and rolls back, even after a restore failure.
        try
        {
            try
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                    "ISH-CORE-2298");
                
                Set<String> groups = getStagingGroupIDs(components);
                for (String groupID : groups)
                {
                    if (!restoreSynonyms(groupID))
                    {
                        throw new PublicationException("core.StdInfo1",
                            "Error restoring synonyms of staging group " + groupID);
                    }
                }
            } 
            catch (PublicationException ex)
            {
                throw ex;
            } 
            catch (Exception ex)
            {
                throw new PublicationException("ISH-CORE-2120", ex);
            }
        } 
        finally
        {
            closeConnection();
            try
            {
                rollbackTransaction();
            } 
            catch (Exception ex)
            {
                // An exception thrown here replaces any exception raised while restoring synonyms.
                throw new PublicationException("ISH-CORE-2160", ex);
            }
        }
    }

    /**
     * Returns the name suffix of every table currently active (based on the
     * synonyms in the schema).
     * 
     * @return the name suffix of every table currently active (based on the
     *         synonyms in the schema)
     * @throws SQLException
     *             if the suffix query could not be executed
     */
    protected Map<String, String> getActiveTableNameSuffixes()
        throws SQLException
    {
        // Maps each synonym name to the last two characters of its target table name, for example
        // table DOMAIN$2 gives suffix "$2".
        PreparedStatement stmt = null;
        Map<String, String> suffixes = new HashMap<String, String>();
        try
        {
            // Reads the synonyms of the current schema user, so only tables reached by synonyms in
            // this schema are included.
            stmt = con.prepareStatement("SELECT synonym_name, table_name FROM user_synonyms");
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                String synonym = rs.getString(1);
                String table = rs.getString(2);
                suffixes.put(synonym, table.substring(table.length() - 2));
            }
            rs.close();
        } 
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                } 
                catch (Exception ex)
                {
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this,
                        "ISH-CORE-2119", ex);
                }
            }
        }
        return suffixes;
    }

    /**
     * Deletes the content of the shadow table.
     * 
     * @param table
     *            the table
     * @throws SQLException
     *             if the deletion could not be executed
     */
    protected void deleteShadowTable(StagingTable table)
        throws SQLException
    {
        // The shadow table is the table name combined with the destination suffix, not the live
        // suffix.
        String shadowTableName =
            StagingNamingUtil.getTableName(table.getTableName(), table.getDestinationTableNameSuffix());
        executeSQL(deleteTableStmt, new String[]{shadowTableName});
    }

    /**
     * Replicates the table contents from the editing database to the shadow
     * database.
     * 
     * @param ctx
     *            the runtime staging process context
     * @param table
     *            the staging table to process
     * @throws SQLException
     *             if the replication could not be executed
     * @throws StagingProcessException 
     */
    protected void replicateContentFromEditing2Live(StagingContext ctx, StagingTable table)
        throws SQLException, StagingProcessException
    {
        String name = table.getTableName();
        String destSuffix = table.getDestinationTableNameSuffix();
        String shadowTableName = StagingNamingUtil.getTableName(name, destSuffix);
        String[] msgEntries =
            { shadowTableName, getViewColumnNameList(table),
                StagingNamingUtil.toEditingDBObject(name) };
        // The inserted row count is recorded per shadow table in the context.
        int affectedRows = executeSQL(replicateTableStmt, msgEntries);
        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Returns the IDs of the parent staging groups of the given components.
     */
    private Set<String> getStagingGroupIDs(List<StagingProcessComponent> components)
    {
        Set<String> result = new HashSet<String>();
        for (StagingProcessComponent component : components)
        {
            // Groups are resolved through the parent staging group, and the set removes duplicates
            // so each parent group is switched once.
            result.add(component.getStagingGroup().getParentStagingGroup().getUUID());
        }
        return result;
    }

    /**
     * Executes the staging.switch_synonyms procedure for the
     * given staging group.
     * 
     * @param groupID
     *            the ID of the staging group
     * @return true is the procedure has been executed successfully, otherwise
     *         false
     */
    private boolean switchSynonyms(String groupID)
    {
        StoredProcedureCallResult result =
            JDBCUtils.executeStoredProcedureWithDbmsOutput(con, "staging.switch_synonyms(?)",
                new Object[]{groupID});
        result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2300");
        return result.isSuccess();
    }

    /**
     * Executes the staging.restore_synonyms procedure for the
     * given staging group.
     * 
     * @param groupID
     *            the ID of the staging group
     * @return true is the procedure has been executed successfully, otherwise
     *         false
     */
    private boolean restoreSynonyms(String groupID)
    {
        StoredProcedureCallResult result =
            JDBCUtils.executeStoredProcedureWithDbmsOutput(con, "staging.restore_synonyms(?)",
                new Object[]{groupID});
        result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2299");
        return result.isSuccess();
    }

    /**
     * Returns the replicated custom sites.
     * 
     * @param components
     *            the replication components
     * @return the replicated custom sites
     */
    private Collection<Domain> getReplicatedSites(List<StagingProcessComponent> components)
    {
        Set<Domain> sites = new HashSet<Domain>();
        for (StagingProcessComponent spc : components)
        {
            Domain stagingDomain = spc.getStagingDomain();
            // Components without a staging domain or whose domain is not a custom site are
            // skipped.
            if (stagingDomain != null && stagingDomain.isCustomSite())
            {
                sites.add(stagingDomain);
            }
        }
        return sites;
    }

    /**
     * Transfers the page cache ID of the given site from the active table to
     * the shadow table. Failing this transfer, logs a message and continues.
     * 
     * @param site
     *            the site domain
     */
    private void transferPageCacheID(Domain site)
    {
        try
        {
            // Cache IDs live in the DOMAIN staging table.
            StagingTable table = getStagingEntityMgr().getStagingTableByTableName("DOMAIN");
            String activeTable = getTableName(table, true);
            String shadowTable = getTableName(table, false);
            String select =
                MessageFormat.format(STMT_TRANSFER_CACHEIDS, new Object[]{shadowTable, activeTable});
            Object[] args = new Object[]{site.getUUID()};
            executeSQL(select, args);
        } 
        catch (SQLException ex)
        {
            // The SQL error itself is not logged, only the site name.
            Logger.log(StagingConstants.LOG_SCOPE, "core", this,
                "ISH-CORE-2935", site.getDomainName());
        }
    }

    /**
     * Returns the name of the table corresponding to the staging table in the
     * live or shadow database.
     * 
     * @param table
     *            the table
     * @param live
     *            if the name of the live table is requested
     * @return the name of the table corresponding to the staging table in the
     *         live or shadow database
     */
    private String getTableName(StagingTable table, boolean live)
    {
        // With no live suffix the plain table name is returned for both live and shadow.
        String tableName = table.getTableName();
        String suffix = table.getLiveTableNameSuffix();
        if (suffix != null && suffix.length() > 0)
        {
            // Live suffix "$1" maps live to $1 and shadow to $2; any other non-empty suffix is
            // treated as "$2" and maps the other way.
            if (suffix.equals("$1"))
            {
                tableName += (live ? "$1" : "$2");
            }
            else
            {
                tableName += (live ? "$2" : "$1");
            }
        }
        return tableName;
    }
}
