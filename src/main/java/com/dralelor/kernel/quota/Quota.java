package com.dralelor.kernel.quota;

import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.kernel.quota.config.QuotaExceedAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * A limit on a value the server's work may reach, such as the length of a string attribute or the
 * run time of a pipeline. Code that produces such a value checks it against the quota of the
 * value's ID: a value above the hard limit exceeds the quota, which then takes its action (throws
 * a {@link QuotaExceededException} or logs a warning); a value above the warn limit is logged.
 * An action configured through {@link CustomQuotaEnabler} replaces the quota's own.
 * <p>
 * The quotas are defined in the classpath resource {@value #DEFINITIONS}, three keys per quota ID:
 * "&lt;id&gt;.limit" (the hard limit, required), "&lt;id&gt;.warn" (the warn limit, optional) and
 * "&lt;id&gt;.action" (WARN or EXCEPTION, default EXCEPTION). Each quota counts its checks, warnings and
 * exceeded checks, and keeps the highest value checked, for the quota reports.
 */
public final class Quota
{
    /** Classpath resource with the quota definitions. */
    public static final String DEFINITIONS = "com/dralelor/kernel/quota/quotas.properties";

    private static final Logger LOG = KernelLogger.getKernelLogger(Quota.class);

    /**
     * Null until the first getAll call; if load throws, it stays null and the next call tries to
     * load again.
     */
    private static Map<String, Quota> quotas;

    private final String id;
    private final long hardLimit;
    /**
     * Zero means no warn limit: record only warns when this is positive.
     */
    private final long warnLimit;
    private final QuotaExceedAction action;

    private final AtomicLong checks = new AtomicLong();
    private final AtomicLong warnings = new AtomicLong();
    private final AtomicLong exceeded = new AtomicLong();
    /**
     * Starts at 0, so the reported highest value is never below 0, even if only negative values
     * are checked.
     */
    private final AtomicLong maxValue = new AtomicLong();

    Quota(String id, long hardLimit, long warnLimit, QuotaExceedAction action)
    {
        this.id = id;
        this.hardLimit = hardLimit;
        this.warnLimit = warnLimit;
        this.action = action;
    }

    /**
     * @param id the ID of the quota, for example "api.query.maxResultSize"
     * @return the quota
     * @throws IllegalArgumentException if no quota of that ID is defined
     */
    public static Quota get(String id)
    {
        Quota quota = getAll().get(id);
        if (quota == null)
        {
            throw new IllegalArgumentException("No quota '" + id + "' is defined in " + DEFINITIONS);
        }
        return quota;
    }

    /**
     * @return all defined quotas by ID
     */
    static synchronized Map<String, Quota> getAll()
    {
        if (quotas == null)
        {
            // Callers cannot add or remove quotas through the map, but the Quota objects and their
            // counters are shared.
            quotas = Collections.unmodifiableMap(load());
        }
        return quotas;
    }

    private static Map<String, Quota> load()
    {
        Properties definitions = new Properties();
        InputStream in = Quota.class.getClassLoader().getResourceAsStream(DEFINITIONS);
        if (in == null)
        {
            throw new IllegalStateException("Classpath resource " + DEFINITIONS + " not found");
        }
        try
        {
            definitions.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read " + DEFINITIONS, e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                // nothing left to do
            }
        }
        Map<String, Quota> result = new HashMap<String, Quota>();
        for (String key : definitions.stringPropertyNames())
        {
            // Only a ".limit" key defines a quota; a ".warn" or ".action" key without its ".limit"
            // is ignored.
            if (!key.endsWith(".limit"))
            {
                continue;
            }
            // For example "api.query.maxResultSize.limit" gives the ID "api.query.maxResultSize".
            String quotaId = key.substring(0, key.length() - ".limit".length());
            // A value that is not a number throws NumberFormatException, which fails the whole
            // load.
            long limit = Long.parseLong(definitions.getProperty(key).trim());
            String warn = definitions.getProperty(quotaId + ".warn");
            String action = definitions.getProperty(quotaId + ".action", QuotaExceedAction.EXCEPTION.name());
            // valueOf is case-sensitive: "warn" instead of "WARN" throws IllegalArgumentException
            // and fails the load.
            result.put(quotaId, new Quota(quotaId, limit, warn == null ? 0L : Long.parseLong(warn.trim()),
                            QuotaExceedAction.valueOf(action.trim())));
        }
        return result;
    }

    /**
     * @return the ID of the quota
     */
    public String getId()
    {
        return this.id;
    }

    /**
     * @return the highest value that does not exceed the quota
     */
    public long getHardLimit()
    {
        return this.hardLimit;
    }

    /**
     * @return the action the quota takes when exceeded, after the custom actions
     */
    public QuotaExceedAction getAction()
    {
        QuotaExceedAction custom = CustomQuotaEnabler.getInstance().getCustomAction(this.id);
        return custom != null ? custom : this.action;
    }

    /**
     * Checks a value; if it exceeds the quota, the quota takes its action.
     *
     * @param value the value
     * @throws QuotaExceededException if the value exceeds the quota and the action is EXCEPTION
     */
    public void check(long value)
    {
        // record counts the check first. The action is looked up on each check, so a custom action
        // takes effect without reloading the definitions.
        if (!record(value) && getAction() == QuotaExceedAction.EXCEPTION)
        {
            throw new QuotaExceededException(this.id, this.hardLimit, value);
        }
    }

    /**
     * Checks a value without throwing: the caller decides what to do when it exceeds the quota.
     *
     * @param value the value
     * @return true if the value is within the quota
     */
    public boolean checkWithoutException(long value)
    {
        return record(value);
    }

    /**
     * Counts the check and logs a value over the warn or the hard limit.
     *
     * @return true if the value is within the hard limit
     */
    private boolean record(long value)
    {
        this.checks.incrementAndGet();
        // Keeps the highest value across threads without a lock.
        this.maxValue.accumulateAndGet(value, Math::max);
        // The limit itself is within the quota: with a limit of 100, 100 passes and 101 exceeds.
        if (value > this.hardLimit)
        {
            // An exceeded value is counted only here, not also as a warning.
            this.exceeded.incrementAndGet();
            LOG.warn("Quota " + this.id + " exceeded: " + value + " > " + this.hardLimit + " (" + getAction() + ")");
            return false;
        }
        if (this.warnLimit > 0 && value > this.warnLimit)
        {
            this.warnings.incrementAndGet();
            LOG.warn("Quota " + this.id + " near its limit: " + value + " > " + this.warnLimit + " (limit " + this.hardLimit + ")");
        }
        return true;
    }

    /**
     * @return the counters of the quota: checks, warnings, exceeded checks, highest value
     */
    long[] getStatistics()
    {
        // The index order is checks, warnings, exceeded, highest value; QuotaReportAggregator
        // reads index 2. Each counter is read on its own, so concurrent checks can leave them
        // slightly out of step.
        return new long[] {this.checks.get(), this.warnings.get(), this.exceeded.get(), this.maxValue.get()};
    }

    @Override
    public String toString()
    {
        return "Quota[" + this.id + ", limit " + this.hardLimit + ", " + this.action + "]";
    }
}
