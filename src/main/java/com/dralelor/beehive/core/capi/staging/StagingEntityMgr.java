/*
 * Manager contract for finding and creating staging groups, tables and directories, assigning
 * resources to groups, and building view statements. StagingConfigMgr looks it up under
 * REGISTRY_NAME and, while deploying, calls the group and entity creation methods and the resource
 * assignment method.
 */
package com.dralelor.beehive.core.capi.staging;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface StagingEntityMgr extends Manager
{
    /** Name under which the manager is looked up. */
    String REGISTRY_NAME = "StagingEntityMgr";

    /**
     * Name and UUID lookups declare the checked SystemException.
     */
    StagingGroup getStagingGroupByName(String name) throws SystemException;
    StagingGroup getStagingGroupByUUID(String uuid) throws SystemException;

    Iterator<? extends StagingGroup> createStagingGroupIterator();

    Collection<? extends StagingTable> getStagingTables();

    StagingTable getStagingTableByTableName(String name) throws SystemException;

    Iterator<? extends StagingTable> createStagingTablesIterator();

    Collection<? extends StagingGroup> getStagingGroups();

    /**
     * StagingConfigMgr treats a null return from either group factory as a failed creation.
     */
    StagingGroup createFileSystemStagingGroup(String groupId, String domainType);

    StagingGroup createDatabaseStagingGroup(String groupId, String domainType);

    /**
     * StagingConfigMgr calls this after the group's tables or directories exist, once per
     * configured resource name.
     */
    void assignResourceToStagingGroup(String resourceId, StagingGroup group) throws SystemException, CreateException;

    void removeStagingGroup(StagingGroup group);

    StagingDirectory createStagingDirectory(String path, StagingGroup group);

    /**
     * StagingConfigMgr passes table names already uppercased, together with the group returned by
     * createDatabaseStagingGroup.
     */
    StagingTable createStagingTable(String tableName, StagingGroup group);

    ForeignKey getForeignKey(StagingTable table);

    String createViewStatement(String query, String viewName);

    String createViewStatement(String query, String viewName, List<String> joinTables);

    /**
     * The widest of the three overloads; the shorter ones take only a query and view name,
     * optionally with join tables.
     */
    String createViewStatement(String select, String viewName, List<String> joinTables,
            ForeignKey foreignKey, String includeDomainJoin);
}
