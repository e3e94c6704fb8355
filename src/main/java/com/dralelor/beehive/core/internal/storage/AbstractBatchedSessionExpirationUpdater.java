/*
 * Collects session expiration updates in memory and hands them in batches to a writer that the
 * subclass provides. Each active call computes the session's new database expiry and records it
 * under the session and domain key. It triggers a flush once the configured interval has passed or
 * the batch limit is reached. flush swaps the pending map for an empty one under the object lock,
 * then writes the detached map either on the caller's thread or on a single daemon worker thread.
 */
package com.dralelor.beehive.core.internal.storage;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.request.SessionImpl;
import com.dralelor.core.activity.ActivityRunnable;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractBatchedSessionExpirationUpdater
{
    /**
     * Keyed by session and domain, so repeated activity of one session between flushes keeps only
     * its latest expiry and removal time; each flush replaces the map rather than clearing it.
     */
    private TreeMap<SessionInfo.Key, SessExpInfo> sessionActivities = new TreeMap<SessionInfo.Key, SessExpInfo>();

    private final int updateSessionExpirationFrequencySec;

    private final int updateSessionExpirationBatchSizeLimit;

    /**
     * Starts at zero, so the first active call with a non-negative frequency flushes at once.
     */
    private long lastSessionExpirationUpdate;

    /**
     * A single worker thread writes asynchronous batches one after another in submission order,
     * and daemon threads do not keep the JVM alive.
     */
    private final ExecutorService ex = Executors
                    .newSingleThreadExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat(
                                    "BatchedSessionExpirationUpdater #(%s)").build());

    public AbstractBatchedSessionExpirationUpdater(int updateFreq, int batchSize)
    {
        updateSessionExpirationFrequencySec = updateFreq;
        updateSessionExpirationBatchSizeLimit = batchSize;
    }

    public final synchronized void active(SessionImpl sess)
    {
        long now = System.currentTimeMillis();

        // The margin is 3000 plus the flush interval in milliseconds: with frequency 30 and an
        // inactive interval of 1800000, the DB expiry is now + 1833000, so the stored value
        // outlasts the wait for the next batch; with frequency -1 it is now + interval + 2000.
        sess.setDBExpires(now + sess.getMaxInactiveInterval() + 3000L
                        + (updateSessionExpirationFrequencySec * 1000));

        // With a frequency of -1 only the session object is updated and nothing is queued for the
        // database.
        if ((-1 == updateSessionExpirationFrequencySec))
        {
            return;
        }

        sessionActivities.put(SessionInfo.Utils.keyFor(sess), new SessExpInfo(sess.getDBExpires(), sess
                        .getDBRemovalTime()));

        // Either condition forces a flush: with frequency 30 and limit 500, the 500th queued
        // session or any activity 30 seconds after the last flush writes the batch.
        if (now - lastSessionExpirationUpdate < (updateSessionExpirationFrequencySec * 1000)
                        && sessionActivities.size() < updateSessionExpirationBatchSizeLimit)
        {
            return;
        }

        // Asynchronous, so the caller is not held during the database write; the nested
        // synchronized block in flush is fine because Java monitors are reentrant.
        flush(true);
    }

    // gets current active sessions and reinits the storage
    public final void flush(boolean asynch)
    {
        final Map<SessionInfo.Key, SessExpInfo> toFlush;

        // Doing the swap under the lock means each concurrent active call lands either in the
        // detached batch or in the new map, and none is lost in between; the write itself runs
        // outside the lock.
        synchronized (this)
        {
            toFlush = sessionActivities;
            sessionActivities = new TreeMap<SessionInfo.Key, SessExpInfo>();
            lastSessionExpirationUpdate = System.currentTimeMillis();
        }

        // In synchronous mode write failures propagate to the caller; in asynchronous mode they
        // are only logged.
        if (asynch)
        {
            ex.submit(ActivityRunnable.decorate(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        flush(toFlush);
                    }
                    catch (Exception e)
                    {
                        Logger.log(LogScope.ERROR, "Error flushing session expiration data to the database", e, e
                                        .getMessage());
                    }
                }
            }));
        }
        else
        {
            flush(toFlush);
        }
    }

    // writes the given session expirations to the storage
    protected abstract void flush(Map<SessionInfo.Key, SessExpInfo> activities);

    /**
     * Batches already submitted still run; asynchronous flushes requested afterwards are rejected
     * by the executor.
     */
    public void destroy()
    {
        ex.shutdown();
    }
}
