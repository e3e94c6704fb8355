package com.dralelor.kernel.quota;

import com.dralelor.kernel.ActivityExecutors;
import com.dralelor.kernel.logging.KernelLogger;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Gathers the quota statistics of all server instances of a cluster. Each instance sends the
 * statistics of its quotas over a {@link SyncChannel} at a fixed period and keeps the latest
 * statistics it received from each instance (its own included), so that every instance can tell
 * how often each quota was exceeded in the cluster.
 */
public class QuotaReportAggregator
{
    /**
     * The statistics of the quotas of one instance.
     */
    public static class QuotaSyncMsg implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final String instanceId;
        private final long time;
        private final HashMap<String, long[]> statistics;

        /**
         * @param instanceId the ID of the instance
         * @param time the time the statistics were taken
         * @param statistics by quota ID: checks, warnings, exceeded checks, highest value
         */
        public QuotaSyncMsg(String instanceId, long time, Map<String, long[]> statistics)
        {
            this.instanceId = instanceId;
            this.time = time;
            // Copied so later changes to the caller's map do not change the message; the long
            // arrays inside are not copied. The field is declared as HashMap so the message stays
            // serializable.
            this.statistics = new HashMap<String, long[]>(statistics);
        }

        /**
         * @return the ID of the instance
         */
        public String getInstanceId()
        {
            return this.instanceId;
        }

        /**
         * @return the time the statistics were taken
         */
        public long getTime()
        {
            return this.time;
        }

        /**
         * @return by quota ID: checks, warnings, exceeded checks, highest value
         */
        public Map<String, long[]> getStatistics()
        {
            return Collections.unmodifiableMap(this.statistics);
        }
    }

    /**
     * Receives the messages of the channel.
     */
    public interface ReceiveCallback
    {
        /**
         * @param msg a message some instance sent
         */
        void received(QuotaSyncMsg msg);
    }

    /**
     * Carries the messages between the instances.
     */
    public interface SyncChannel
    {
        /**
         * Starts passing the messages of the channel, own ones included, to the receiver.
         *
         * @param receiver the receiver
         */
        void listen(ReceiveCallback receiver);

        /**
         * @param msg the message to send to all instances
         */
        void send(QuotaSyncMsg msg);

        /**
         * Stops listening.
         */
        void stop();
    }

    private static final Logger LOG = KernelLogger.getKernelLogger(QuotaReportAggregator.class);

    private final long periodSeconds;
    /**
     * Written by the channel callback and read by getClusterExceededCounts on other threads. Holds
     * one message per instance ID; entries are never removed, so an instance that stops reporting
     * keeps counting with its last statistics.
     */
    private final Map<String, QuotaSyncMsg> latest = new ConcurrentHashMap<String, QuotaSyncMsg>();
    private ScheduledExecutorService executor;
    private SyncChannel channel;
    private String instanceId;

    /**
     * @param periodSeconds the seconds between two reports of this instance
     */
    public QuotaReportAggregator(long periodSeconds)
    {
        // scheduleAtFixedRate rejects a period that is not positive, so it is checked here
        // already.
        if (periodSeconds <= 0)
        {
            throw new IllegalArgumentException("periodSeconds must be positive: " + periodSeconds);
        }
        this.periodSeconds = periodSeconds;
    }

    /**
     * Starts listening on the channel and sending this instance's statistics every period, the
     * first at once.
     *
     * @param appInstanceId the ID of this instance
     * @param syncChannel the channel
     * @throws IllegalStateException if the aggregator runs already
     */
    public synchronized void start(String appInstanceId, SyncChannel syncChannel)
    {
        if (this.executor != null)
        {
            throw new IllegalStateException("The quota report aggregator runs already");
        }
        this.instanceId = appInstanceId;
        this.channel = syncChannel;
        // Listening starts before the first report is scheduled, so this instance's own first
        // message can be received.
        syncChannel.listen(new ReceiveCallback()
        {
            @Override
            public void received(QuotaSyncMsg msg)
            {
                QuotaSyncMsg known = QuotaReportAggregator.this.latest.get(msg.getInstanceId());
                // A message older than the known one is dropped, so late delivery cannot replace
                // newer statistics; an equal time replaces it. Times are compared only between
                // messages of one instance.
                if (known == null || known.getTime() <= msg.getTime())
                {
                    QuotaReportAggregator.this.latest.put(msg.getInstanceId(), msg);
                }
            }
        });
        this.executor = ActivityExecutors.newSingleThreadScheduledExecutor("QuotaReport");
        this.executor.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                sendReport();
            }
        }, 0, this.periodSeconds, TimeUnit.SECONDS);
    }

    /**
     * Sends the statistics of this instance now.
     */
    void sendReport()
    {
        Map<String, long[]> statistics = new HashMap<String, long[]>();
        for (Map.Entry<String, Quota> entry : Quota.getAll().entrySet())
        {
            statistics.put(entry.getKey(), entry.getValue().getStatistics());
        }
        // A task of scheduleAtFixedRate that throws is not run again, so a failed send is logged
        // here and the next period still reports.
        try
        {
            this.channel.send(new QuotaSyncMsg(this.instanceId, System.currentTimeMillis(), statistics));
        }
        catch (RuntimeException e)
        {
            LOG.warn("Cannot send the quota report of instance " + this.instanceId, e);
        }
    }

    /**
     * @return by quota ID, the number of exceeded checks summed over the instances that reported
     */
    public Map<String, Long> getClusterExceededCounts()
    {
        // Sorted by quota ID for the reports.
        Map<String, Long> result = new TreeMap<String, Long>();
        for (QuotaSyncMsg msg : this.latest.values())
        {
            for (Map.Entry<String, long[]> entry : msg.getStatistics().entrySet())
            {
                Long sum = result.get(entry.getKey());
                // Index 2 is the count of exceeded checks, in the order of Quota.getStatistics. A
                // quota missing from a message simply adds nothing.
                result.put(entry.getKey(), (sum == null ? 0L : sum) + entry.getValue()[2]);
            }
        }
        return result;
    }

    /**
     * Stops sending and listening.
     */
    public synchronized void stop()
    {
        if (this.executor != null)
        {
            // shutdownNow may interrupt a report being sent. executor is set to null so start can
            // be called again.
            this.executor.shutdownNow();
            this.executor = null;
            this.channel.stop();
            this.channel = null;
        }
    }
}
