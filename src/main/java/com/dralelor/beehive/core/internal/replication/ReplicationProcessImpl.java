/*
 * Adapts a generic locking Process named "ReplicationProcess" to the replication process API,
 * storing each scalar property as a named process attribute and finding related objects through
 * NamingMgr. Tasks are not held here: they are loaded by this process's UUID from the
 * ReplicationTaskPO factory and returned in a fixed order, and adding or removing a task only sets
 * or clears the task's back-reference. Staging content, the paired staging process and comments
 * are all worked out from those tasks or from the UUID on each call, so nothing is cached between
 * calls.
 */
package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.locking.ProcessWrapper;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.staging.StagingEntityMgr;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.internal.locking.ProcessPO;
import com.dralelor.beehive.core.internal.locking.ProcessPOFactory;
import com.dralelor.beehive.core.internal.staging.StagingProcessImpl;
import com.dralelor.beehive.core.rapi.staging.StagingContent;
import com.dralelor.component.foundation.capi.comment.Comment;
import com.dralelor.component.foundation.capi.comment.CommentMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Process wrapper for replication processes, storing its values as process attributes.
 */
public class ReplicationProcessImpl extends ProcessWrapper implements ReplicationProcess {

    /** Wraps the given process, which must be named "ReplicationProcess".
     */
    public ReplicationProcessImpl(com.dralelor.beehive.core.capi.locking.Process process) {
        super(process);
        // Checked after super, which Java requires to come first; any other process name is
        // rejected.
        if (!process.getName().equals("ReplicationProcess")) {
            throw new IllegalArgumentException("Mandatory input parameter 'p' contains invalid process type: " + process.getName());
        }
    }

    /**
     * This method is called to get the ReplicationProcessID attribute value
     */
    @Override
    public String getReplicationProcessID() {
        // The attribute key is "ProcessID"; tasks and the staging process link to getUUID instead.
        return getProcess().getString("ProcessID");
    }

    /**
     * This method is called to get the TargetSystem attribute value
     */
    @Override
    public String getTargetSystem() {
        return getProcess().getString("TargetSystem");
    }

    /**
     * This method is called to get the ScheduledAt attribute value
     */
    @Override
    public Date getScheduledAt() {
        Double ms = getProcess().getDouble("ScheduledAt");
        // Stored as a Double of epoch milliseconds; a missing attribute gives null and any
        // fraction is dropped.
        return ms == null ? null : new Date(ms.longValue());
    }

    /**
     * This method is called in order to add a ReplicationTask.
     */
    @Override
    public void addToReplicationTasks(ReplicationTask task) {
        // The link lives on the task; getReplicationTasks finds tasks by this process's UUID
        // rather than from a list held here.
        task.setReplicationProcess(this);
    }

    /**
     * This method is called in order to returns an Iterator over the ReplicationTask in the one-to-many relation.
     */
    @Override
    public Iterator<ReplicationTask> createReplicationTasksIterator() {
        return getReplicationTasks().iterator();
    }

    @Override
    public Collection<ReplicationTask> getReplicationTasks() {
        // Order is site-domain tasks in load order, then SITE-group tasks, then other domains by
        // name, then CATALOG tasks by domain name, then tasks without a domain; e.g. A (site), B
        // ("Zeta", CATALOG), C ("Alpha", CATALOG), D ("Beta", no group), E (no domain) give A, D,
        // C, B, E.
        ReplicationTaskPOFactory replicationTaskHome = (ReplicationTaskPOFactory)NamingMgr.getInstance().lookupFactory(ReplicationTaskPO.class);
        List<ReplicationTask> siteDomainTasks = new ArrayList<ReplicationTask>();
        List<ReplicationTask> siteGroupTasks = new ArrayList<ReplicationTask>();
        Map<String, ReplicationTask> catalogTasks = new TreeMap<String, ReplicationTask>();
        List<ReplicationTask> orphanTasks = new ArrayList<ReplicationTask>();
        Map<String, ReplicationTask> otherDomainTasks = new TreeMap<String, ReplicationTask>();
        for (Iterator<? extends ReplicationTask> iter = replicationTaskHome.getObjectsByProcessID(getUUID()).iterator(); iter.hasNext();) {
            ReplicationTask r = iter.next();
            Domain d = r.getDomain();
            Iterator<String> groups = r.getReplicationGroups();
            String group = null;
            // Only the first replication group of a task decides its bucket.
            if (groups.hasNext()) {
                group = groups.next();
            }
            // A task without a domain goes last whatever its group, and a site domain goes first
            // whatever its group.
            if (d == null) {
                orphanTasks.add(r);
            } else if (d.isSite()) {
                siteDomainTasks.add(r);
            } else {
                if (group != null && group.equals("SITE")) {
                    siteGroupTasks.add(r);
                } else if (group != null && group.equals("CATALOG")) {
                    catalogTasks.put(d.getDomainName(), r);
                } else {
                    otherDomainTasks.put(d.getDomainName(), r);
                }
            }
        }
        siteDomainTasks.addAll(siteGroupTasks);
        siteDomainTasks.addAll(otherDomainTasks.values());
        siteDomainTasks.addAll(catalogTasks.values());
        siteDomainTasks.addAll(orphanTasks);
        return siteDomainTasks;
    }

    @Override
    public int getReplicationTasksCount() {
        // Each call reloads and sorts all tasks, as do isInReplicationTasks and getStagingContent.
        return getReplicationTasks().size();
    }

    @Override
    public boolean isInReplicationTasks(ReplicationTask anElement) {
        for (ReplicationTask task: getReplicationTasks()) {
            if(task.equals(anElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method is called in order to removes a ReplicationTask.
     */
    @Override
    public void removeFromReplicationTasks(ReplicationTask task) {

        if(task != null) {
            // A null task is ignored; otherwise the task's back-reference is cleared.
            task.setReplicationProcess(null);
        }
    }

    /**
     * This method is called to set the ReplicationProcessID attribute value.
     */
    @Override
    public void setReplicationProcessID(String id) {
        getProcess().putString("ProcessID", id);
    }

    /**
     * This method is called to set the TargetSystem attribute value.
     */
    @Override
    public void setTargetSystem(String targetSystem) {
        getProcess().putString("TargetSystem", targetSystem);
    }

    /**
     * This method is called to set the ScheduledAt attribute value.
     */
    @Override
    public void setScheduledAt(Date scheduledDate) {
        // Null removes the attribute, so getScheduledAt returns null again.
        if (scheduledDate != null) {
            getProcess().putDouble("ScheduledAt", new Double(scheduledDate.getTime()));
        } else {
            getProcess().removeAttribute("ScheduledAt");
        }
    }

    @Override
    public void setCatalogContent(int aFlag) {
        getProcess().putInteger("CatalogContent", new Integer(aFlag));
    }

    @Override
    public int getCatalogContent() {
        Integer flag = getProcess().getInteger("CatalogContent");
        // An unset flag reads as 0, and the same holds for the customer list and site flags below.
        return flag != null ? flag.intValue() : 0;
    }

    @Override
    public void setCustomerListContent(int aFlag) {
        getProcess().putInteger("CustomerlistContent", new Integer(aFlag));
    }

    @Override
    public int getCustomerListContent() {
        Integer flag = getProcess().getInteger("CustomerlistContent");
        return flag != null ? flag.intValue() : 0;
    }

    @Override
    public void setSiteContent(int aFlag) {
        getProcess().putInteger("SiteContent", new Integer(aFlag));
    }

    @Override
    public int getSiteContent() {
        Integer flag = getProcess().getInteger("SiteContent");
        return flag != null ? flag.intValue() : 0;
    }

    @Override
    public StagingContent getStagingContent() {
        StagingContent content = new StagingContent();
        for (Iterator taskIterator = getReplicationTasks().iterator(); taskIterator.hasNext();) {
            ReplicationTask task = (ReplicationTask) taskIterator.next();
            // Explicit assignments add their stored domain and staging group pair as is.
            for (Iterator iter = task.getAssignments().iterator(); iter.hasNext();) {
                ReplicationTaskAssignmentPO assignment = (ReplicationTaskAssignmentPO) iter.next();
                content.addAssignment(assignment.getDomainPO(), assignment.getStagingGroupPO());
            }
            // a replication group's ID is the name of the staging group it replicates: a SITE group in the site of the
            // task's domain (a unit's site), another in the task's domain; other IDs (cartridge groups) stage nothing
            for (Iterator<String> groups = task.getReplicationGroups(); groups.hasNext();) {
                StagingGroup group = ((StagingEntityMgr)NamingMgr.getInstance().lookupManager(StagingEntityMgr.REGISTRY_NAME)).getStagingGroupByName(groups.next());
                // A task without a domain adds nothing for its groups either.
                if (group != null && task.getDomain() != null) {
                    content.addAssignment("SITE".equals(group.getDomainType()) ? task.getDomain().getSite() : task.getDomain(), group);
                }
            }
        }
        return content;
    }

    @Override
    public boolean isRefreshPageCache() {
        Integer flag = getProcess().getInteger("RefreshPageCache");
        //refresh page cache default is true
        return flag == null ? true : (flag.intValue() != 0);
    }
    /**
     * Bean-style alias for isRefreshPageCache.
     */
    public boolean getRefreshPageCache() {
        return isRefreshPageCache();
    }

    @Override
    public void setRefreshPageCache(boolean aFlag) {
        // Stored as 1 or 0; isRefreshPageCache reads any nonzero value, and an unset one, as true.
        getProcess().putInteger("RefreshPageCache", new Integer(aFlag ? 1 : 0));
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof ReplicationProcessImpl) {
            ReplicationProcessImpl p = (ReplicationProcessImpl)object;
            // Two wrappers are equal when their processes' UUIDs are equal; an object of any other
            // class never equals this.
            return p.getUUID().equals(this.getUUID());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getProcess().hashCode();
    }

    @Override
    public void setCodeVersionID(String versionID) {
    	getProcess().putString("CodeVersionID", versionID);
    }


    @Override
    public String getCodeVersionID() {
    	return getProcess().getString("CodeVersionID");
    }

	@Override
	public boolean isDataReplicationProcess() {
		// Exactly one of the two holds: anything not classified as code replication counts as data
		// replication.
		return !isCodeReplicationProcess();
	}

	@Override
	public boolean isCodeReplicationProcess() {
		// The type decides: a process is code replication when its type starts with "Code".
		return LegacyUtils.safeGet(getType()).startsWith("Code");
	}

    @Override
    public int getNotificationType() {
        Integer type = getProcess().getInteger("NotificationType");
        // An unset type reads as 1.
        return (type == null) ? 1 : type.intValue();
    }

    @Override
    public void setNotificationType(int type) {
        getProcess().putInteger("NotificationType", Integer.valueOf(type));
    }

    @Override
    public String getNotificationEmail() {
        return getProcess().getString("NotificationEmail");
    }

    @Override
    public void setNotificationEmail(String email) {
        getProcess().putString("NotificationEmail", email);
    }

    @Override
    public StagingProcess getStagingProcess() {
        ProcessPOFactory factory = (ProcessPOFactory)NamingMgr.getInstance().lookupFactory(ProcessPO.class);
        // Finds a StagingProcess whose ReplicationProcessID attribute, a process_av row owned by
        // that staging process, equals this UUID; if several match the first returned is used, and
        // none gives null.
        Collection<?> result = factory.getObjectsBySQLWhere(
        		"name=? and uuid in (" +
			        "  select ownerid from process_av " +
			        " where name=? and stringvalue=?" +
        		")",
        		new Object[] {"StagingProcess", "ReplicationProcessID", getUUID()});
        if(result != null && !result.isEmpty()) {
            return new StagingProcessImpl((com.dralelor.beehive.core.capi.locking.Process) result.iterator().next());
        }
        return null;
    }

    @Override
    public Iterator createCommentIterator() {
        return getCommentMgr().getCommentsByObject(this);
    }

    @Override
    public Iterator createCommentIterator(String authorID) {
        return getCommentMgr().getCommentsByAuthor(this, authorID);
    }

    @Override
    public Iterator createCommentIterator(int typeCode) {
        return getCommentMgr().getCommentsByTypeCode(this, typeCode);
    }

    @Override
    public Comment createComment(String authorID, String commentSubject, String commentText, int typeCode) {
        return getCommentMgr().createComment(this, authorID, typeCode, commentSubject, commentText);
    }

    @Override
    public void removeComment(Comment aComment) {
        getCommentMgr().removeComment(aComment);
    }

    @Override
    public Comment getComment(String aUUID) {
        return getCommentMgr().getComment(aUUID);
    }

    /**
     * Looked up by registry name on every call; each comment method passes this process as the
     * owning object.
     */
    private CommentMgr getCommentMgr() {
        return (CommentMgr)NamingMgr.getInstance().lookupManager("CommentMgr");
    }

}
