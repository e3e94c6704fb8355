/*
 * Manages staging groups and the staging directories and tables that belong to them, using ORM
 * factories that the naming manager looks up by persistent class on every call. A group is created
 * under the system domain with content type "FILE SYSTEM" or "DATABASE" and domain type "SITE" or
 * "UNIT". Directories can only be created in a "FILE SYSTEM" group and tables only in a "DATABASE"
 * group, each also under the system domain. Removing a group first unlinks its directories and
 * tables and then removes the group itself. Persistence failures in the create and remove methods
 * are logged and end in a null return or a silent return, while bad arguments raise
 * IllegalArgumentException.
 */
package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingDirectory;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.internal.cartridge.ForeignKey;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.core.internal.resource.Resources;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The implementation of StagingEntityMgr for specifying the content to reference/access inside of staging tables
 * identified by {@link StagingTable}, {@link StagingDirectory} and groups identified by {@link StagingGroup}.
 */
public class StagingEntityMgrImpl
    extends ManagerImpl
    implements StagingEntityMgr
{


    /**
     * For the singleton pattern
     *
     * @return The instance of this class
     */
    public static synchronized StagingEntityMgr getInstance()
    {
        // Lazy creation inside a static synchronized method, so two threads cannot both see null
        // and build two instances.
        if (instance == null)
        {
            instance = new StagingEntityMgrImpl();
        }

        return instance;
    }

    /** The instance of this class */
    private static StagingEntityMgrImpl instance = null;

    /**
     * Singleton pattern
     */
    private StagingEntityMgrImpl()
    { /* intentionally empty */ }


    /**
     * {@inheritDoc}
     */
    @Override
    public StagingGroup getStagingGroupByName( final String aName )
    {
        // A null or empty name returns null without asking the group factory.
        if ((aName == null) || (aName.length() == 0))
        {
            return null;
        }

        // The name query yields a result set; only its first element is returned, cast to the capi
        // interface.
        return (StagingGroup)getGroupHome().getObjectsByName(aName).first();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public StagingTable getStagingTableByTableName( final String aTableName )
    {
        if ((aTableName == null) || (aTableName.length() == 0))
        {
            return null;
        }

        // The table name is upper-cased before the lookup, so a caller passing "stg_x" searches
        // for "STG_X".
        return (StagingTable)getTableHome().getObjectsByTableName(aTableName.toUpperCase()).first();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<? extends StagingTable> createStagingTablesIterator()
    {
        // The iterator comes from the full collection that getStagingTables reads from the table
        // factory on this call.
        return (Iterator<? extends StagingTable>)(getStagingTables().iterator());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends StagingTable> getStagingTables()
    {
        // Every call reads all staging tables through the factory; the unchecked cast only widens
        // the element type.
        return (Collection<? extends StagingTable>)getTableHome().getAllObjects();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public StagingGroup getStagingGroupByUUID( final String aUUID )
        throws SystemException
    {
        // A null or empty UUID returns null instead of querying by primary key.
        if ((aUUID == null) || (aUUID.length() == 0))
        {
            return null;
        }

        // The UUID is used as the group's primary key.
        return getGroupHome().getObjectByPrimaryKey(aUUID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<? extends StagingGroup> createStagingGroupIterator()
    {
        // Like the table iterator, this walks a fresh collection of all groups read through the
        // group factory.
        return (Iterator<? extends StagingGroup>)(getStagingGroups().iterator());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<? extends StagingGroup> getStagingGroups()
    {
        return (Collection<? extends StagingGroup>)(getGroupHome().getAllObjects());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public StagingGroup createFileSystemStagingGroup( final String aGroupName, final String aDomainType )
    {
        // An empty or null name does not return null; it ends in the IllegalArgumentException of
        // the final else branch.
        if ((aGroupName != null) && (aGroupName.length() != 0))
        {
            // The match is exact and case-sensitive, so "site" or "Unit" is rejected with an
            // exception naming the value.
            if ((aDomainType != null)
                && (aDomainType.equals("SITE") || aDomainType.equals("UNIT")))
            {

                StagingGroup group = null;

                try
                {
                    // aGroupName fills both the first and the third argument, the system domain's
                    // UUID places the group in the system domain, and "FILE SYSTEM" is the content
                    // type that createStagingDirectory later demands.
                    group = (StagingGroup)getGroupHome().create(
                        aGroupName,
                        getDomainMgr().getSystemDomain().getUUID(),
                        aGroupName,
                        "FILE SYSTEM",
                        aDomainType
                    );

                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2326", aGroupName);
                    return group;
                }
                catch( CreateException ex )
                {
                    // Create and system failures are not rethrown; they are logged with the
                    // exception and group name, and control falls through to the null return.
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2311", ex, ex, aGroupName);
                }
                catch( SystemException ex )
                {
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2312", ex, ex, aGroupName);
                }

                // Reached only after one of the caught exceptions, so null here means creation
                // failed rather than bad input.
                return null;
            }
            else
            {
                // Unlike the database variant, this message includes the rejected domain type.
                throw new IllegalArgumentException("<StagingEntityMgr> Invalid domain type: " + aDomainType);
            }
        }
        else
        {
            throw new IllegalArgumentException("<StagingEntityMgr> Invalid group name.");
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public StagingGroup createDatabaseStagingGroup( final String aGroupName, final String aDomainType )
    {
        // Same argument rules as the file system variant; only the content type and log message
        // keys differ.
        if ((aGroupName != null) && (aGroupName.length() != 0))
        {
            if ((aDomainType != null)
                && (aDomainType.equals("SITE") || aDomainType.equals("UNIT")))
            {

                StagingGroup group = null;

                try
                {
                    // "DATABASE" is the content type that createStagingTable later requires of its
                    // group.
                    group = (StagingGroup)getGroupHome().create(
                        aGroupName,
                        getDomainMgr().getSystemDomain().getUUID(),
                        aGroupName,
                        "DATABASE",
                        aDomainType
                    );

                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2327", aGroupName);
                    return group;
                }
                catch( CreateException ex )
                {
                    // As in the file system variant, failures are logged and turn into a null
                    // return.
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2313", ex, ex, aGroupName);
                }
                catch( SystemException ex )
                {
                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2314", ex, ex, aGroupName);
                }

                return null;
            }
            else
            {
                throw new IllegalArgumentException("<StagingEntityMgr> Invalid domain type.");
            }
        }
        else
        {
            throw new IllegalArgumentException("<StagingEntityMgr> Invalid group name.");
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void assignResourceToStagingGroup( final String aResourceName, final StagingGroup aStagingGroup )
        throws SystemException, CreateException
    {
        // Both arguments are mandatory; a null resource name or group raises
        // IllegalArgumentException before any lookup.
        if (aResourceName == null)
        {
            throw new IllegalArgumentException("Mandatory input parameter 'resource' is not available.");
        }

        if (aStagingGroup == null)
        {
            throw new IllegalArgumentException("Mandatory input parameter 'group' is not available.");
        }

        // The name is mapped to a Resources constant; a null result means an unknown name and
        // leads to the exception in the else branch.
        final Resources resourceType = Resource.getResourceType(aResourceName);
        if (resourceType != null)
        {
            // The constant's name() is stored, not the raw input. The cast requires a
            // StagingGroupPO, and CreateException and SystemException from the factory reach the
            // caller, unlike in the group creation methods.
            getResourceAssignmentHome().create(resourceType.name(), (StagingGroupPO)aStagingGroup);
        }
        else
        {
            throw new IllegalArgumentException("Illegal resource assigned: " + aResourceName);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStagingGroup( final StagingGroup aStagingGroup )
    {
        // A null group is a silent no-op.
        if (aStagingGroup == null)
        {
            return;
        }

        try
        {
            // A StagingGroup that is not a StagingGroupPO raises ClassCastException, which neither
            // catch block handles.
            final StagingGroupPO group = (StagingGroupPO)aStagingGroup;
            // The name is read before remove() so it can still be logged afterwards.
            final String groupName = group.getName();

            // first detach referencing staging directories by setting their staging group to null.
            for( final StagingDirectoryPO anEntity : group.getStagingDirectories() )
            {
                // Directories and then tables are unlinked before group.remove(), so none of them
                // is left pointing at the removed group; the entities themselves are kept.
                anEntity.setStagingGroup(null);
            }
            // now do the same with staging tables
            for( final StagingTablePO anEntity : group.getStagingTables() )
            {
                anEntity.setStagingGroup(null);
            }

            // Success is logged only after remove() returns.
            group.remove();
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2328", groupName);
        }
        catch( RemoveException ex )
        {
            // Remove and system failures are logged and swallowed, so the caller gets no sign that
            // the group still exists.
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2315", ex);
        }
        catch( SystemException ex )
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2316", ex);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public StagingDirectory createStagingDirectory( final String aPath, final StagingGroup aStagingGroup )
    {

        StagingDirectoryPO dir = null;
        // An empty or null path ends in the IllegalArgumentException of the outer else branch; a
        // null group is checked only once the path is valid.
        if ((aPath != null) && (aPath.length() != 0))
        {
            if (aStagingGroup == null)
            {
                throw new IllegalArgumentException("<StagingEntityMgr> Staging group is null!");
            }

            try
            {
                // The group must be a StagingGroupPO with content type "FILE SYSTEM"; a "DATABASE"
                // group raises IllegalArgumentException, which the catch blocks below do not
                // intercept.
                if ((aStagingGroup instanceof StagingGroupPO)
                    && aStagingGroup.getContentType().equals("FILE SYSTEM"))
                {

                    // the directory's unique ID is the staging group name
                    final String uuid = aStagingGroup.getName();

                    // The factory creates the object with the given key, sets domain ID and path,
                    // and runs postCreate; the group link is set only in the next step.
                    dir = getDirHome().create(uuid, getDomainMgr().getSystemDomain().getUUID(), aPath);
                    // The group is linked through the stagingGroup relation accessor after
                    // creation, since the factory's create takes no group.
                    dir.setStagingGroup((StagingGroupPO)aStagingGroup);

                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2329", aPath);
                    return dir;
                }
                else
                {
                    throw new IllegalArgumentException("<StagingEntityMgr> invalid group for entity " + aPath);
                }
            }
            catch( CreateException ex )
            {
                // Create and system failures are logged with the path and lead to the null return
                // below.
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2317", ex, ex, aPath);
            }
            catch( SystemException ex )
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2318", ex, ex, aPath);
            }

            // Reached only after a caught exception, never on success.
            return null;
        }
        else
        {
            throw new IllegalArgumentException("<StagingEntityMgr> Invalid directory path and name.");
        }

    }


    /**
     *
     * {@inheritDoc}
     */
    @Override
    public StagingTable createStagingTable( final String aTableName, final StagingGroup aStagingGroup )
    {

        StagingTablePO table = null;
        // Same ordering as createStagingDirectory: table name checked first, then the group, then
        // the group's type.
        if ((aTableName != null) && (aTableName.length() != 0))
        {
            if (aStagingGroup == null)
            {
                throw new IllegalArgumentException("<StagingEntityMgr> Staging group is null!");
            }

            try
            {
                // Only a StagingGroupPO whose content type is "DATABASE" is accepted; anything
                // else throws before the factory is called.
                if ((aStagingGroup instanceof StagingGroupPO)
                    && aStagingGroup.getContentType().equals("DATABASE"))
                {

                    // the id is the table name truncated to its first 28 characters;
                    // the full table name is passed on separately
                    final String uuid = (aTableName.length() > 28) ? aTableName.substring(0, 28) : aTableName;

                    // For a 35-character table name the key is its first 28 characters while the
                    // full name is passed as the third argument; two names sharing those 28
                    // characters produce the same key.
                    table = getTableHome().create(uuid, getDomainMgr().getSystemDomain().getUUID(), aTableName);
                    // As with directories, the group relation is set after the factory has created
                    // the table.
                    table.setStagingGroup((StagingGroupPO)aStagingGroup);

                    Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2330", aTableName);
                    return table;
                }
                else
                {
                    throw new IllegalArgumentException("<StagingEntityMgr> invalid group for entity " + aTableName);
                }
            }
            catch( CreateException ex )
            {
                // Failures are logged with the table name and the method returns null.
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2319", ex, ex, aTableName);
            }
            catch( SystemException ex )
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2320", ex, ex, aTableName);
            }

            return null;
        }
        else
        {
            throw new IllegalArgumentException("<StagingEntityMgr> Invalid table name.");
        }
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public ForeignKey getForeignKey( final StagingTable aStagingTable )
    {
        // Delegates to the table; a null argument raises NullPointerException.
        return aStagingTable.getForeignKey();
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public String createViewStatement( final String aViewName, final String aTableName )
    {
        // No checks here; StagingViewUtils builds the statement.
        return StagingViewUtils.createViewStatement(aViewName, aTableName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String createViewStatement( final String aViewName, final String aTableName,
        final List<String> aSelectedColumnNameList )
    {
        // Passes the selected column list through unchanged to StagingViewUtils.
        return StagingViewUtils.createViewStatement(aViewName, aTableName, aSelectedColumnNameList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String createViewStatement( final String aViewName, final String aTableName,
        final List<String> aSelectedColumnNameList, final ForeignKey aForeignKey, final String aColumnNameOfDomainID )
    {
        // All five arguments, including the foreign key and the domain ID column name, are
        // forwarded unchanged to StagingViewUtils.
        return StagingViewUtils.createViewStatement(
            aViewName,
            aTableName,
            aSelectedColumnNameList,
            aForeignKey,
            aColumnNameOfDomainID
        );
    }


    /**
     * Returns A reference to staging group home.
     *
     * @return A reference to staging group home.
     */
    private StagingGroupPOFactory getGroupHome()
    {
        // The factory is looked up on every call, and the cast requires that the naming manager
        // registered a StagingGroupPOFactory for StagingGroupPO.
        return (StagingGroupPOFactory)NamingMgr.getInstance().lookupFactory(StagingGroupPO.class);
    }


    /**
     * Returns A reference to staging directory home.
     *
     * @return A reference to staging directory home.
     */
    private StagingDirectoryPOFactory getDirHome()
    {
        // Same per-call lookup, keyed by StagingDirectoryPO.
        return (StagingDirectoryPOFactory)NamingMgr.getInstance().lookupFactory(StagingDirectoryPO.class);
    }


    /**
     * Returns a reference to the StagingGroupResourceAssignment home.
     *
     * @return A reference to the StagingGroupResourceAssignment home.
     */
    private StagingGroupResourceAssignmentPOFactory getResourceAssignmentHome()
    {
        // Same per-call lookup, used only by assignResourceToStagingGroup.
        return (StagingGroupResourceAssignmentPOFactory)NamingMgr.getInstance().lookupFactory(
            StagingGroupResourceAssignmentPO.class
        );
    }

    /**
     * Returns the home to the StagingTable.
     *
     * @return The home to the StagingTable.
     */
    private StagingTablePOFactory getTableHome()
    {
        // Same per-call lookup, shared by the table queries and createStagingTable.
        return (StagingTablePOFactory)NamingMgr.getInstance().lookupFactory(StagingTablePO.class);
    }

    /**
     * Returns the domain manager.
     *
     * @return The domain manager.
     */
    private DomainMgr getDomainMgr()
    {
        // The domain manager is looked up by the name "DomainMgr" and supplies the system domain
        // UUID used for every new group, directory and table.
        return (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
    }

}
