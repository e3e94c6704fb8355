/*
 * Maps a replication task to the database through the ORM and exposes it as a ReplicationTask.
 * Static accessors describe its columns (a process ID and two pipe-delimited string lists) and its
 * relations (assignments of staging group/domain pairs, and a process found through processID);
 * the instance getters and setters delegate to those accessors with this object. Assignment
 * methods go through the assignment factory, keyed by task, staging group and domain UUIDs. List
 * setters join values with "|" and list getters split them back, while getReplicationGroupNames
 * turns the stored group ids into display names.
 */
package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.domain.PersistentObjectPO;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.replication.ReplicationGroup;
import com.dralelor.beehive.core.capi.replication.ReplicationGroupConfiguration;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * ReplicationTaskPO implements the persistent object.
 *
 */
@ORMClass(
factoryClass = ReplicationTaskPOFactory.class
)
@SuppressWarnings("deprecation")
public class ReplicationTaskPO extends PersistentObjectPO implements ReplicationTask
{
    /** 
     * replication group delimiter in the DB 
     */
    private static final String delimiter = "|";

    /**
     * Holds the ID of the locking process; processPO below resolves its ProcessPO through this
     * column.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> processID;

    /**
     * Page cache site names, each followed by the delimiter, e.g. "a|b|"; the whole list must fit
     * the 4000-character column.
     */
    @ORMAttribute(columnType = "VARCHAR(4000)")
    public static AttributeAccessor<String> cacheRefreshSites;

    /**
     * Replication group ids in the same delimited form as cacheRefreshSites, e.g. "SITE|CATALOG|".
     */
    @ORMAttribute(columnType = "VARCHAR(4000)")
    public static AttributeAccessor<String> configuredReplicationGroups;

    /**
     * Assignment rows whose replicationTaskID matches this task's UUID.
     */
    @ORMRelation(
    inverse = "replicationTaskPO",
    foreignKey = @ORMForeignKey(source = "UUID", target = "replicationTaskID")
    )
    public static ToManyRelationAccessor<ReplicationTaskAssignmentPO> assignments;

    /**
     * Resolves the ProcessPO whose key equals the processID attribute.
     */
    @ORMLookup(
    foreignKeyName = "processID"
    )
    public static ToOneLookupAccessor<ProcessPO> processPO;

    /**
     * The factory is fetched from NamingMgr on every call, not cached in a field.
     */
    private ReplicationTaskAssignmentPOFactory getReplicationTaskAssignmentHome()
    {
        ReplicationTaskAssignmentPOFactory rta =
            (ReplicationTaskAssignmentPOFactory)NamingMgr.getInstance().lookupFactory(ReplicationTaskAssignmentPO.class);

        return rta;
    }

    /**
     * Links this task to one staging group in one domain; both arguments are required before any
     * lookup happens.
     */
    public void addAssignment(Domain d, StagingGroup sg)
    {
        if (d == null)
        {
            throw new IllegalArgumentException("Mandatory input parameter 'domain' is not available.");
        }
        if (sg == null)
        {
            throw new IllegalArgumentException("Mandatory input parameter 'stagingGroup' is not available.");
        }

        ReplicationTaskAssignmentPOFactory assignmentHome = getReplicationTaskAssignmentHome();
        // Key order is task UUID, staging group UUID, domain UUID, while create below takes
        // staging group, domain and this task.
        ReplicationTaskAssignmentPOKey pk = new ReplicationTaskAssignmentPOKey(this.getUUID(), sg.getUUID(), d.getUUID());

        ReplicationTaskAssignmentPO rta =
            assignmentHome.getObjectByPrimaryKey(pk);

        // Makes the call idempotent: an existing assignment is only logged, so no duplicate row is
        // created.
        if (rta != null)
        {
            Logger.logDebug("core", this, "Assignment " + sg.getName() + "/" + d.getDomainName() + " already exists for task " + this.getUUID());
        }
        else
        {
            Logger.logDebug("core", this, "Create assignment " + sg.getName() + "/" + d.getDomainName() + " for task " + this.getUUID());
            assignmentHome.create(sg.getUUID(), d.getUUID(), this);
        }
    }

    /**
     * Deletes the assignment for the same composite key that addAssignment builds.
     */
    public void removeAssignment(Domain d, StagingGroup sg)
    {
        if (d == null)
        {
            throw new IllegalArgumentException("Mandatory input parameter 'domain' is not available.");
        }
        if (sg == null)
        {
            throw new IllegalArgumentException("Mandatory input parameter 'stagingGroup' is not available.");
        }

        ReplicationTaskAssignmentPOFactory assignmentHome = getReplicationTaskAssignmentHome();
        ReplicationTaskAssignmentPOKey pk = new ReplicationTaskAssignmentPOKey(this.getUUID(), sg.getUUID(), d.getUUID());

        assignmentHome.remove(pk);
    }


    /**
     * Each assignment deletes itself through its own remove(), not through the factory.
     */
    public void removeAllAssignments()
    {
        for (ReplicationTaskAssignmentPO r: this.getAssignments())
        {
            r.remove();
        }
    }

    public ReplicationProcess getReplicationProcess()
    {
        // Builds a new wrapper on every call around whatever ProcessPO the lookup returns.
        return new ReplicationProcessImpl(this.getProcessPO());
    }

    public void setReplicationProcess(ReplicationProcess process)
    {
        // Null clears the process link; any other process must wrap a ProcessPO or the cast throws
        // ClassCastException.
        if (process != null)
        {
            this.setProcessPO((ProcessPO)process.getProcess());
        }
        else
        {
            this.setProcessPO(null);
        }
    }

    public com.dralelor.beehive.core.capi.locking.Process getProcess()
    {
        return this.getProcessPO();
    }

    public void setProcess(com.dralelor.beehive.core.capi.locking.Process process)
    {
        // Null passes through the cast and clears the link, like setReplicationProcess(null).
        this.setProcessPO((ProcessPO)process);
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<String> getPageCacheSiteNames()
    {
        List<String> siteNames = new ArrayList<String>();

        // A null column gives an empty iterator rather than null.
        if (this.getCacheRefreshSites() == null)
        {
            return siteNames.iterator();
        }
        // StringTokenizer skips empty tokens, so the trailing delimiter adds no blank entry:
        // "a|b|" yields "a", "b" in stored order, duplicates kept.
        StringTokenizer allSites = new StringTokenizer(LegacyUtils.safeGet(this.getCacheRefreshSites()), delimiter);

        while (allSites.hasMoreElements())
        {
            siteNames.add((String)allSites.nextElement());
        }

        return siteNames.iterator();
    }

    /** 
     * {@inheritDoc}
     */
    public void setPageCacheSiteNames(Iterator<String> pageCacheSiteNames)
    {
        // A null iterator clears the column.
        if (pageCacheSiteNames == null)
        {
            this.setCacheRefreshSites(null);
            return;
        }

        String allSiteNames = "";

        while (pageCacheSiteNames.hasNext())
        {
            // Every name gets a trailing delimiter, so ["a", "b"] becomes "a|b|".
            allSiteNames += pageCacheSiteNames.next() + delimiter;
        }

        // An empty iterator leaves "", which is stored as null, so the column never holds an empty
        // string.
        if (allSiteNames.length() == 0)
        {
            this.setCacheRefreshSites(null);
        }
        else
        {
            this.setCacheRefreshSites(allSiteNames);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<String> getReplicationGroups()
    {
        // sorted set, so the groups come back in a stable order
        Set<String> groupNames = new TreeSet<String>();

        // A null column gives an empty iterator.
        if (this.getConfiguredReplicationGroups() == null)
        {
            return groupNames.iterator();
        }
        StringTokenizer allGroups = new StringTokenizer(LegacyUtils.safeGet(this.getConfiguredReplicationGroups()), delimiter);

        while (allGroups.hasMoreElements())
        {
            // Duplicates collapse in the set: "SITE|CATALOG|SITE|" yields "CATALOG", "SITE".
            groupNames.add((String)allGroups.nextElement());
        }

        return groupNames.iterator();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<String> getReplicationGroupNames()
    {
        // One display name per group id, in the sorted order of getReplicationGroups.
        List<String> groupNames = new ArrayList<String>();
        String name;
        ReplicationGroup group;

        // get configuration
        ReplicationGroupConfiguration config = ReplicationGroupConfiguration.getInstance();

        // iterate through replication groups
        Iterator<String> ids = this.getReplicationGroups();

        while (ids.hasNext())
        {
            String id = ids.next();
            // Stays as the result for ids that are neither configured nor in the fixed list below.
            name = "N/A";

            // get name of replication group
            group = config.getReplicationGroup(id);

            if (group != null)
            {
                // A configured group's description name takes precedence over the fixed names.
                name = group.getReplicationGroupDesc().getName();
            }
            else
            {
                // fall back to fixed display names for known group ids
                if (id.equals("SITE"))
                {
                    name = "Site";
                }
                else if (id.equals("CATALOG"))
                {
                    name = "Catalog";
                }
                else if (id.equals("SITE_URL_REDIRECT"))
                {
                    name = "URL Mappings";
                }
                else if (id.equals("SITE_URL_PIPELINE"))
                {
                    name = "Pipeline URLs";
                }
                else if (id.equals("SITE_URL_CATEGORY"))
                {
                    name = "Category URLs";
                }
                else if (id.equals("SITE_URL_FOLDER"))
                {
                    name = "Folder URLs";
                }
                else if (id.equals("SITE_PREFERENCE_SYSTEM"))
                {
                    name = "System Preferences";
                }
                else if (id.equals("SITE_PREFERENCE_CUSTOM"))
                {
                    name = "Custom Preferences";
                }
                else if (id.equals("ORGANIZATION_PREFERENCE_SYSTEM"))
                {
                    name = "System Preferences";
                }
                else if (id.equals("ORGANIZATION_PREFERENCE_CUSTOM"))
                {
                    name = "Custom Preferences";
                }
            }
            // Names may repeat: SITE_PREFERENCE_SYSTEM and ORGANIZATION_PREFERENCE_SYSTEM both map
            // to "System Preferences".
            groupNames.add(name);
        }
        return groupNames.iterator();
    }

    /**
     * {@inheritDoc}
     */
    public String getReplicationGroupDomainName()
    {
        // Returned when there is no domain or the domain has no name.
        String domainName = "N/A";

        Domain d = getDomain();
        if (d != null && d.getDomainName() != null)
        {
            domainName = d.getDomainName();

            // strip the '-Site' suffix, otherwise the first six characters
            if (domainName.endsWith("-Site"))
            {
                // Drops the five-character suffix: "Shop-Site" (9 characters) becomes "Shop".
                return domainName.substring(0, domainName.length() - 5);
            }
            else
            {
                // Keeps everything after the first six characters, so a 10-character name keeps
                // its last four; names shorter than six characters make substring throw
                // StringIndexOutOfBoundsException.
                return domainName.substring(6);
            }
        }
        else
        {
            return domainName;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setReplicationGroups(Iterator<String> replicationGroups)
    {
        // Same encoding as setPageCacheSiteNames: null clears the column and values are joined
        // with trailing delimiters.
        if (replicationGroups == null)
        {
            this.setConfiguredReplicationGroups(null);
            return;
        }

        String allReplicationGroups = "";

        while (replicationGroups.hasNext())
        {
            allReplicationGroups += replicationGroups.next() + delimiter;
        }

        // An empty iterator is stored as null, matching the null check in getReplicationGroups.
        if (allReplicationGroups.length() == 0)
        {
            this.setConfiguredReplicationGroups(null);
        }
        else
        {
            this.setConfiguredReplicationGroups(allReplicationGroups);
        }
    }
    
    //  AccessorWrapper functions for the attributes

    /**
     * DAO Bean Methods for attribute access
     */
    public String getProcessID()
    {
        // These wrappers pass this object to the shared static accessor, which reads or writes the
        // value for this instance only.
        return processID.get(this);
    }

    public void setProcessID(String value)
    {
        processID.set(this, value);
    }

    public String getCacheRefreshSites()
    {
        return cacheRefreshSites.get(this);
    }

    public void setCacheRefreshSites(String value)
    {
        cacheRefreshSites.set(this, value);
    }

    public String getConfiguredReplicationGroups()
    {
        return configuredReplicationGroups.get(this);
    }

    public void setConfiguredReplicationGroups(String value)
    {
        configuredReplicationGroups.set(this, value);
    }

    //  ToMany Relations

    public Collection<ReplicationTaskAssignmentPO> getAssignments()
    {
        // Returns the related assignment objects loaded through the assignments relation.
        return assignments.get(this);
    }

    public ProcessPO getProcessPO()
    {
        return processPO.get(this);
    }

    public void setProcessPO(ProcessPO val)
    {
        // Sets the lookup target for this task; null removes the link.
        processPO.set(this,val);
    }

}
