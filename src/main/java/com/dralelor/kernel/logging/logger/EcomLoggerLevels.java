package com.dralelor.kernel.logging.logger;

import com.dralelor.kernel.logging.KernelLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The log levels of the server, set on the log4j loggers:
 * <ul>
 * <li>the instance default: the level of the root logger,</li>
 * <li>the root logger override: replaces the instance default while it lasts,</li>
 * <li>system overrides and custom overrides: levels of named loggers (the map key is the log4j
 * logger name); where both name a logger, the system override wins.</li>
 * </ul>
 * An override may expire; it is taken off the logger when it does. Setting any of these applies
 * all of them at once; {@link #apply()} applies them again, for example after a new log4j
 * configuration was installed.
 */
public final class EcomLoggerLevels
{
    /**
     * A log level for a logger, for a limited time or for good.
     */
    public static class LevelOverride
    {
        private final Level level;
        private final long expiration;

        /**
         * An override that does not expire.
         *
         * @param level the level
         */
        public LevelOverride(Level level)
        {
            this(level, 0L);
        }

        /**
         * @param level the level
         * @param expiration the time (milliseconds) the override ends, 0 for never
         */
        public LevelOverride(Level level, long expiration)
        {
            if (level == null)
            {
                throw new NullPointerException("level");
            }
            this.level = level;
            this.expiration = expiration;
        }

        /**
         * @return the level
         */
        public Level getLevel()
        {
            return this.level;
        }

        /**
         * @return the time (milliseconds) the override ends, 0 for never
         */
        public long getExpiration()
        {
            return this.expiration;
        }

        /**
         * @param now the current time in milliseconds
         * @return true if the override has ended at that time
         */
        public boolean isExpired(long now)
        {
            // An expiration of 0 never ends. Otherwise the override has ended from that exact
            // millisecond on.
            return this.expiration > 0 && now >= this.expiration;
        }

        @Override
        public String toString()
        {
            return this.level + (this.expiration > 0 ? " until " + this.expiration : "");
        }
    }

    /**
     * All of this state is guarded by the class lock. Every public method is static synchronized,
     * and the private helpers are called only from apply.
     */
    private static Level instanceDefault;
    private static LevelOverride rootOverride;
    private static Map<String, LevelOverride> systemOverrides = Collections.emptyMap();
    private static Map<String, LevelOverride> customOverrides = Collections.emptyMap();

    /** Names of the loggers that got a level from an override at the last apply. */
    private static Set<String> overridden = new HashSet<String>();

    private static Timer expiryTimer;

    private EcomLoggerLevels()
    {
    }

    /**
     * @param level the level of the root logger when no root override is in force
     */
    public static synchronized void setInstanceDefault(Level level)
    {
        instanceDefault = level;
        apply();
    }

    /**
     * @return the level of the root logger when no root override is in force, or null
     */
    public static synchronized Level getInstanceDefault()
    {
        return instanceDefault;
    }

    /**
     * @return the root logger override, or null
     */
    public static synchronized LevelOverride getRootLoggerOverride()
    {
        return rootOverride;
    }

    /**
     * @param override the root logger override, null to remove it
     */
    public static synchronized void setRootLoggerOverride(LevelOverride override)
    {
        rootOverride = override;
        apply();
    }

    /**
     * @return the system overrides by logger name (a copy)
     */
    public static synchronized Map<String, LevelOverride> getSystemOverrides()
    {
        return new HashMap<String, LevelOverride>(systemOverrides);
    }

    /**
     * Replaces all system overrides.
     *
     * @param overrides the system overrides by logger name
     */
    public static synchronized void setSystemOverrides(Map<String, LevelOverride> overrides)
    {
        // The map is copied, so later changes by the caller have no effect until set again.
        systemOverrides = overrides == null ? Collections.<String, LevelOverride>emptyMap()
                        : new HashMap<String, LevelOverride>(overrides);
        apply();
    }

    /**
     * @return the custom overrides by logger name (a copy)
     */
    public static synchronized Map<String, LevelOverride> getCustomOverrides()
    {
        return new HashMap<String, LevelOverride>(customOverrides);
    }

    /**
     * Replaces all custom overrides.
     *
     * @param overrides the custom overrides by logger name
     */
    public static synchronized void setCustomOverrides(Map<String, LevelOverride> overrides)
    {
        customOverrides = overrides == null ? Collections.<String, LevelOverride>emptyMap()
                        : new HashMap<String, LevelOverride>(overrides);
        apply();
    }

    /**
     * Sets the levels on the log4j loggers: the root level, the levels of overridden loggers, and
     * no level (inherit) on loggers whose override was removed or expired. If an override will
     * expire, a timer applies the levels again at that time.
     */
    public static synchronized void apply()
    {
        long now = System.currentTimeMillis();
        long nextExpiry = Long.MAX_VALUE;

        Map<String, Level> levels = new HashMap<String, Level>();
        // Custom overrides are put first, so a system override for the same logger replaces them.
        for (Map<String, LevelOverride> overrides : java.util.Arrays.asList(customOverrides, systemOverrides))
        {
            for (Map.Entry<String, LevelOverride> entry : overrides.entrySet())
            {
                LevelOverride override = entry.getValue();
                // Null and expired entries are skipped but stay in the maps. Only overrides still
                // in force count toward the next expiry.
                if (override != null && !override.isExpired(now))
                {
                    levels.put(entry.getKey(), override.getLevel());
                    if (override.getExpiration() > 0)
                    {
                        nextExpiry = Math.min(nextExpiry, override.getExpiration());
                    }
                }
            }
        }

        for (String name : overridden)
        {
            // A logger that had an override last time but has none now gets a null level, so it
            // inherits from its parent again.
            if (!levels.containsKey(name))
            {
                logger(name).setLevel(null);
            }
        }
        for (Map.Entry<String, Level> entry : levels.entrySet())
        {
            logger(entry.getKey()).setLevel(entry.getValue());
        }
        // This set is what the next apply uses to find the levels it must clear.
        overridden = new HashSet<String>(levels.keySet());

        Logger root = LogManager.getRootLogger();
        // An expired root override falls back to the instance default. If both are absent, the
        // root keeps whatever level the configuration gave it.
        if (rootOverride != null && !rootOverride.isExpired(now))
        {
            root.setLevel(rootOverride.getLevel());
            if (rootOverride.getExpiration() > 0)
            {
                nextExpiry = Math.min(nextExpiry, rootOverride.getExpiration());
            }
        }
        else if (instanceDefault != null)
        {
            root.setLevel(instanceDefault);
        }

        // This is called even when nothing expires, so that any earlier timer is cancelled.
        scheduleExpiry(nextExpiry);
    }

    private static Logger logger(String name)
    {
        // Loggers are made as kernel loggers so that KernelLogger can hand them out later.
        Logger existing = LogManager.exists(name);
        return existing != null ? existing : LogManager.getLogger(name, KernelLogger.FACTORY);
    }

    private static void scheduleExpiry(long time)
    {
        if (expiryTimer != null)
        {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        if (time == Long.MAX_VALUE)
        {
            return;
        }
        // Each schedule uses a new daemon timer, so a pending expiry never keeps the JVM alive.
        expiryTimer = new Timer("LogLevelExpiry", true);
        expiryTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the timer thread and takes the class lock. The cancel inside apply
                // stops only this timer's later tasks; the running task still finishes, and a new
                // timer is made for the next expiry.
                apply();
            }
        }, new java.util.Date(time));
    }
}
