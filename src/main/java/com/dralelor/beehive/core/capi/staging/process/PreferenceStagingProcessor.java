package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * This processor handles the Preference staging domain.
 */
public class PreferenceStagingProcessor extends FullFasterDomainSpecificStagingProcessor
{
    /**
     * Pseudo constant to allow for recursive serialization of the object.
     */
    private static final long serialVersionUID = 2509130843805167266L;

    /** The statement for replicating the data from the logical to the physical table. */
    private static final String STMT_REPLICATE_DATA = "INSERT /*+ APPEND */ INTO {0} dest ({1}) SELECT {2} FROM {3} src WHERE {4}";

    /**
     * Maps each staging group ID seen on a component to the group whose tables are actually
     * processed; all three preference groups share the "Preference" tables.
     */
    private static final Map<String, String> stagingGroupTableMap = new HashMap<String, String>();

    /**
     * Preference names each sub-group owns; an empty collection means the group takes every
     * preference of its domain.
     */
    private static final Map<String, Collection<String>> stagingGroupTypeMap;

    static
    {
        stagingGroupTableMap.put("Preference", "Preference");
        stagingGroupTableMap.put("Preference_Tax", "Preference");
        stagingGroupTableMap.put("Preference_Payment", "Preference");
        stagingGroupTypeMap = new HashMap<String, Collection<String>>();
        stagingGroupTypeMap.put("Preference", new ArrayList<String>());
        stagingGroupTypeMap.put("Preference_Tax", Arrays.asList(
                new String[] { "TaxationPolicy", "TaxJurisdictionMapAttribute1", "TaxJurisdictionMapAttribute2", "TaxJurisdictionMapTo", "NewTaxBasisCalculationEnabled" }));

        stagingGroupTypeMap.put("Preference_Payment", Arrays.asList(new String[] { "CYBERSOURCE_BML.MerchantID", "CYBERSOURCE_BML.Processor",
                    "CYBERSOURCE_BML.TCVersion", "CYBERSOURCE_BML.Financing", "CYBERSOURCE_BML.DeliveryType", "CYBERSOURCE_BML.ItemCategory",
                    "CYBERSOURCE_BML.PromotionCode", "CYBERSOURCE_BML.SendToProduction", "CYBERSOURCE_BML.EnableLog", "CYBERSOURCE_BML.onDAVSNO",
                    "CYBERSOURCE_BML.onDCALL", "VERISIGN_CREDIT.Vendor", "VERISIGN_CREDIT.Partner", "VERISIGN_CREDIT.User", "VERISIGN_CREDIT.Password",
                    "VERISIGN_CREDIT.SendToProduction", "VERISIGN_CREDIT.EnableLog", "VERISIGN_CREDIT.onREFERRAL", "PAYPAL_CREDIT.APIUserName",
                    "PAYPAL_CREDIT.APIPassword", "PAYPAL_CREDIT.PrivateKeyPassword", "PAYPAL_CREDIT.SendToProduction", "PAYPAL_CREDIT.onAVS",
                    "PAYPAL_CREDIT.onCVV", "PAYPAL_EXPRESS.APIUserName", "PAYPAL_EXPRESS.APIPassword", "PAYPAL_EXPRESS.PrivateKeyPassword",
                    "PAYPAL_EXPRESS.SendToProduction" }));
    }

    /**
     * Instantiates a new preference staging processor.
     */
    public PreferenceStagingProcessor()
    {
        // no delete rows as we use truncate
        deleteTableStmt = "TRUNCATE TABLE {0} REUSE STORAGE";
        // The replicate statement fills {0} with the shadow table, {1} and {2} with the same
        // column list, {3} with the source view and {4} with the clause from convert2SQLList.
        replicateTableStmt = STMT_REPLICATE_DATA;
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor#onPreSynchronizationHook(com.dralelor.beehive.core.capi.staging.process.StagingContext, java.util.List)
     */
    @Override
    public void onPreSynchronizationHook(StagingContext ctx, List<StagingProcessComponent> components)
        throws SynchronizationException
    {
        try
        {
            openConnection();
            // Components are merged per table group and domain, so a domain listed by several
            // sub-groups yields one combined filter.
            Map<String, Map<String, Collection<String>>> groupMap = createStagingGroupTypeMap(components);
            for (String groupID : groupMap.keySet())
            {
                StagingGroup group = this.getStagingEntityMgr().getStagingGroupByUUID(groupID);
                Map<String, Collection<String>> domainTypeMap = groupMap.get(groupID);
                // Per table the shadow is truncated, indexes made unusable, then loaded; they are
                // rebuilt only after the replication hook has loaded the rest.
                for (StagingTable table : group.getStagingTables())
                {
                    // 1.) delete
                    this.deleteShadowTable(table);
                    // 2.) set unusable
                    this.setIndexesUnusable(table);
                    // 3.) copy data
                    this.replicateData(ctx, table, domainTypeMap, true);
                }
            }
        }
        catch (Exception ex)
        {
            // any error within the synchronization hook needs to flow out
            ex.printStackTrace();
            // Any failure, including a lookup of a group that isn't found, is rethrown so the
            // synchronization aborts.
            throw new SynchronizationException("ISH-CORE-2104", ex);
        }
    }

    /**
     * @see com.dralelor.beehive.core.capi.staging.process.BasicStagingProcessor#onPreReplicationHook(com.dralelor.beehive.core.capi.staging.process.StagingContext, java.util.List)
     */
    @Override
    public void onPreReplicationHook(StagingContext ctx, List<StagingProcessComponent> components)
        throws ReplicationException
    {
        try
        {
            openConnection();
            Map<String, Map<String, Collection<String>>> groupMap = createStagingGroupTypeMap(components);
            for (String groupID : groupMap.keySet())
            {
                StagingGroup group = this.getStagingEntityMgr().getStagingGroupByUUID(groupID);
                Map<String, Collection<String>> domainTypeMap = groupMap.get(groupID);
                // This load runs after the synchronization hook and adds the staged rows; indexes
                // are rebuilt only once both loads are done.
                for (StagingTable table : group.getStagingTables())
                {
                    // 1.) copy data
                    this.replicateData(ctx, table, domainTypeMap, false);
                    // 2.) rebuild indexes
                    this.rebuildUnusableIndexes(table);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure here aborts the replication.
            throw new ReplicationException("ISH-CORE-2106", ex);
        }
    }

    /**
     * Replicates the selected data from the logical into the shadow table.
     * 
     * @param ctx current staging context
     * @param table the staging table the operation should be performed.
     * @param domainTypeMap the domain type map
     * @param sync should be done for synchronize
     * @throws StagingProcessException if operation fails.
     */
    protected void replicateData(StagingContext ctx, StagingTable table, Map<String, Collection<String>> domainTypeMap, boolean sync)
        throws SQLException, StagingProcessException
    {
        String name = table.getTableName();
        String destSuffix = table.getDestinationTableNameSuffix();
        String columnNameList = this.getViewColumnNameList(table);
        String shadowTableName = StagingNamingUtil.getTableName(name, destSuffix);
        // Synchronize reads the plain view and keeps rows not being staged; replication reads the
        // editing view and adds only the staged rows.
        String[] msgEntries = new String[] { shadowTableName, columnNameList, columnNameList,
                    sync ? StagingNamingUtil.getViewName(name) : StagingNamingUtil.toEditingDBObject(StagingNamingUtil.getViewName(name)),
                    convert2SQLList(table, domainTypeMap, sync) };
        // execute insert stmt
        int affectedRows = executeSQL(this.replicateTableStmt, msgEntries);

        // The inserted row count is recorded per shadow table for the staging context.
        trackTableRowCounts(ctx, shadowTableName, affectedRows);
    }

    /**
     * Builds table group to domain to preference names. An empty set means the whole domain; e.g.
     * Preference_Tax then Preference for domain D gives D to an empty set, and the tax list is
     * dropped.
     */
    protected Map<String, Map<String, Collection<String>>> createStagingGroupTypeMap(List<StagingProcessComponent> components)
    {
        Map<String, Map<String, Collection<String>>> groupMap = new HashMap<String, Map<String, Collection<String>>>();

        for (StagingProcessComponent component : components)
        {
            String typeStagingGroupID = component.getStagingGroupID();
            // A group ID missing from the table map yields null, and the entry is then stored
            // under a null key.
            String tableStagingGroupID = stagingGroupTableMap.get(typeStagingGroupID);
            String domainID = component.getStagingDomainID();
            Map<String, Collection<String>> domainTypeMap = groupMap.get(tableStagingGroupID);
            if (domainTypeMap == null)
            {
                domainTypeMap = new HashMap<String, Collection<String>>();
                groupMap.put(tableStagingGroupID, domainTypeMap);
            }
            Collection<String> types = domainTypeMap.get(domainID);
            // An unknown group ID gives null here and the isEmpty call throws.
            Collection<String> subs = stagingGroupTypeMap.get(typeStagingGroupID);
            // special preference processing logic
            if (subs.isEmpty())
            {
                // preference removes all sub-types
                types = new TreeSet<String>();
                domainTypeMap.put(domainID, types);
            }
            else if (types == null) // add sub-types only if types didn't exist
            {
                // The shared static list is stored directly; the merge branch below copies into a
                // new TreeSet and never changes it.
                domainTypeMap.put(domainID, subs);
            }
            else if (types.isEmpty())
            { // all sub-types are removed, so we don't do anything
                // we just ignore this entry as the type takes all sub-types anyway.
            }
            else
            // add sub-types to the existing list of types
            {
                // The merge builds a sorted set, so names listed by more than one group appear
                // once.
                Collection<String> concat = new TreeSet<String>();
                concat.addAll(types);
                concat.addAll(subs);
                domainTypeMap.put(domainID, concat);
            }
        }

        return groupMap;
    }

    /**
     * Clause is the construct like (domain1, type1 OR type2 OR type3) OR (domain2, type4 OR type5 OR type6) OR (rest, no types)
     * 
     * @param table the table for wich we are creating the clause.
     * @param domainTypeMap the current domain to types relationship list to be used.
     * @return the clause.
     */
    protected String convert2SQLList(StagingTable table, Map<String, Collection<String>> domainTypeMap, boolean sync)
    {
        // Domain IDs and preference names are concatenated into the SQL text unescaped.
        StringBuilder buf = new StringBuilder(512);
        for (String domainid : domainTypeMap.keySet())
        {
            Collection<String> names = domainTypeMap.get(domainid);
            // rest section is added once if there are any domains left not matching in the commerce group
            // thus we skip the section if we don't have any type filter
            if (sync && (names == null || names.size() == 0)) continue;
            if (buf.length() > 0) buf.append(" OR ");
            buf.append('(');
            buf.append(this.getColumnNameOfDomainID(table));
            buf.append("='").append(domainid).append('\'');
            if (names != null && names.size() > 0)
            {
                buf.append(" AND preferencename ");
                // Synchronize keeps every preference except the staged ones; replication copies
                // only the staged ones.
                buf.append(sync ? "NOT IN(" : "IN(");
                for (String name : names)
                {
                    buf.append('\'').append(name).append('\'').append(',');
                }
                // Drops the trailing comma after the last name.
                buf = new StringBuilder(buf.substring(0, buf.length() - 1));
                buf.append(")");
            }
            buf.append(")");
        }
        // check if we should add the additional rest section
        if (sync) // this section is not used for replication => replication just replicates all domains left because they were replaced.
        {
            // On synchronize the domains not staged at all are kept unchanged; e.g. map {D1:[a]}
            // gives (dom='D1' AND preferencename NOT IN('a')) OR (dom NOT IN ('D1')).
            if (buf.length() > 0) buf.append(" OR ");
            buf.append('(');
            buf.append(this.getColumnNameOfDomainID(table));
            buf.append(" NOT IN (");
            for (String domainid : domainTypeMap.keySet())
            {
                buf.append('\'').append(domainid).append('\'');
                buf.append(',');
            }
            // Drops the trailing comma; with an empty map this removes the opening parenthesis
            // instead and the clause is malformed.
            buf = new StringBuilder(buf.substring(0, buf.length() - 1));
            buf.append("))");
        }
        return buf.toString();
    }
}
