/*
 * Describes a replication run as a locking process that also provides staging content. It exposes
 * its staging process, target system, scheduled time, replication id and notification settings.
 * Replication tasks are reached through add, remove, membership and count methods as well as both
 * an iterator and a collection view.
 */
package com.dralelor.beehive.core.capi.replication;

import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.process.StagingContentProvider;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public interface ReplicationProcess extends com.dralelor.beehive.core.capi.locking.Process, StagingContentProvider
{
    /**
     * Returns the staging process.
     *
     * @return The process.
     */
    public StagingProcess getStagingProcess();

    public boolean isDataReplicationProcess();

    public boolean isCodeReplicationProcess();

    public String getTargetSystem();

    public void setTargetSystem(String targetSystem);

    public Date getScheduledAt();

    public void setScheduledAt(Date scheduledAt);

    public String getReplicationProcessID();

    public void setReplicationProcessID(String replicationProcessID);

    /**
     * Returns the underlying locking process.
     */
    public com.dralelor.beehive.core.capi.locking.Process getProcess();

    public boolean isInReplicationTasks(ReplicationTask obj);

    public int getReplicationTasksCount();

    /**
     * Wildcard-typed, unlike getReplicationTasks, so callers must cast each element themselves.
     */
    public Iterator<?> createReplicationTasksIterator();

    public void addToReplicationTasks(ReplicationTask obj);

    public void removeFromReplicationTasks(ReplicationTask obj);

    public Collection<ReplicationTask> getReplicationTasks();

    /**
     * @return The notification type.
     */
    public int getNotificationType();

    public void setNotificationType(int notificationType);

    /**
     * Pairs with the notification type to tell how a run reports its outcome.
     */
    public String getNotificationEmail();

    public void setNotificationEmail(String notificationEmail);
}
