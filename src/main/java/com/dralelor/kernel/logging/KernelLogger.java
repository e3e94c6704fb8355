package com.dralelor.kernel.logging;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.core.activity.Activity;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerFactory;

/**
 * The log4j logger of the server's own logs. Each kind of log has its own branch of the log4j
 * logger hierarchy, so that the log4j configuration and {@link com.dralelor.kernel.logging.logger.EcomLoggerLevels}
 * give it its own level and appenders:
 * <ul>
 * <li>"system" (and "system.&lt;category or class&gt;"): the system log,</li>
 * <li>"kernel.&lt;class&gt;": the kernel's classes,</li>
 * <li>"job.&lt;class&gt;", "migration.&lt;class&gt;", "batch.&lt;job&gt;": jobs, migration, one log per job run,</li>
 * <li>"api", "deprecation", "performance", "staging", "security", "sysevent", "syslog", "analytics".</li>
 * </ul>
 * While the current thread's {@link Activity} has a log level of its own, that level applies to all
 * kernel loggers instead of the configured ones.
 * <p>
 * Kernel loggers are made by {@link Factory}; the log4j configuration names it as its category
 * factory so that loggers it declares are kernel loggers too.
 */
public class KernelLogger extends Logger
{
    /** Makes kernel loggers for log4j. */
    public static class Factory implements LoggerFactory
    {
        /**
         * @param name the logger name
         * @return a new kernel logger
         */
        @Override
        public Logger makeNewLoggerInstance(String name)
        {
            // Used for every name new to log4j that is looked up with FACTORY.
            return new KernelLogger(name);
        }
    }

    /** The factory all kernel loggers are made with. */
    public static final LoggerFactory FACTORY = new Factory();

    /**
     * @param name the log4j name of the logger
     */
    protected KernelLogger(String name)
    {
        super(name);
    }

    /**
     * Answers the log4j logger of a name as a kernel logger, making it if it does not exist yet.
     *
     * @param name the log4j name
     * @return the logger
     * @throws IllegalStateException if a plain log4j logger of that name was made before
     */
    public static KernelLogger getKernelLoggerByName(String name)
    {
        // log4j makes a logger with the factory only when the name is new. A logger first made by
        // a plain getLogger keeps its class and is refused below.
        Logger logger = LogManager.getLogger(name, FACTORY);
        if (!(logger instanceof KernelLogger))
        {
            throw new IllegalStateException("The log4j logger '" + name + "' exists and is not a kernel logger");
        }
        return (KernelLogger) logger;
    }

    private static String child(String parent, String category)
    {
        // Null or empty gives the parent itself. For example, ("system", "") gives "system" and
        // ("system", "cart") gives "system.cart".
        return category == null || category.isEmpty() ? parent : parent + "." + category;
    }

    /**
     * @param category the category, "" for the system log itself
     * @return the system logger of the category
     */
    public static KernelLogger getSystemLogger(String category)
    {
        return getKernelLoggerByName(child("system", category));
    }

    /**
     * @param type the class that logs
     * @return the system logger of the class
     */
    public static KernelLogger getSystemLogger(Class<?> type)
    {
        // The dots of the class name add hierarchy levels. "system.com.dralelor.kernel.X" inherits
        // the level and appenders of "system.com.dralelor" and of "system".
        return getSystemLogger(type.getName());
    }

    /**
     * @param type the kernel class that logs
     * @return the kernel logger of the class
     */
    public static KernelLogger getKernelLogger(Class<?> type)
    {
        return getKernelLoggerByName(child("kernel", type.getName()));
    }

    /**
     * @param type the job class that logs
     * @return the job logger of the class
     */
    public static KernelLogger getJobLog(Class<?> type)
    {
        return getKernelLoggerByName(child("job", type.getName()));
    }

    /**
     * @return the migration log
     */
    public static KernelLogger getMigrationLog()
    {
        return getKernelLoggerByName("migration");
    }

    /**
     * @param type the migration class that logs
     * @return the migration logger of the class
     */
    public static KernelLogger getMigrationLog(Class<?> type)
    {
        return getKernelLoggerByName(child("migration", type.getName()));
    }

    /**
     * Answers the logger of one job run. It does not pass its events on to its parents: only the
     * appenders added to it write them.
     *
     * @param jobId the ID of the job run
     * @return the logger of the job run
     */
    public static KernelLogger getBatchLog(String jobId)
    {
        KernelLogger logger = getKernelLoggerByName(child("batch", jobId));
        // Set on every call. Setting it again changes nothing.
        logger.setAdditivity(false);
        return logger;
    }

    /**
     * @param category the category, "" for the log itself
     * @return the logger of scripting API violations
     */
    public static KernelLogger getAPILog(String category)
    {
        return getKernelLoggerByName(child("api", category));
    }

    /**
     * @return the logger of uses of deprecated features
     */
    public static KernelLogger getDeprecationLog()
    {
        return getKernelLoggerByName("deprecation");
    }

    /**
     * @param category the category, "" for the log itself
     * @return the performance logger
     */
    public static KernelLogger getPerformanceLog(String category)
    {
        return getKernelLoggerByName(child("performance", category));
    }

    /**
     * @param category the category, "" for the log itself
     * @return the staging logger
     */
    public static KernelLogger getStagingLog(String category)
    {
        return getKernelLoggerByName(child("staging", category));
    }

    /**
     * @param category the category, "" for the log itself
     * @return the security logger
     */
    public static KernelLogger getSecurityLog(String category)
    {
        return getKernelLoggerByName(child("security", category));
    }

    /**
     * @param category the category, "" for the log itself
     * @return the logger of system events
     */
    public static KernelLogger getSysEventLog(String category)
    {
        return getKernelLoggerByName(child("sysevent", category));
    }

    /**
     * @param category the category, "" for the log itself
     * @return the syslog logger
     */
    public static KernelLogger getSysLog(String category)
    {
        return getKernelLoggerByName(child("syslog", category));
    }

    /**
     * @param category the category, "" for the log itself
     * @return the analytics logger
     */
    public static KernelLogger getAnalyticsLog(String category)
    {
        return getKernelLoggerByName(child("analytics", category));
    }

    /**
     * Answers the level of the current activity if it has one, otherwise the level configured
     * for this logger or its nearest parent.
     *
     * @return the level that decides which events this logger writes
     */
    @Override
    public Level getEffectiveLevel()
    {
        // Asked on every enabled check, so an activity level can both widen and narrow what is
        // logged, whatever level is configured. Without a current activity, or when the activity
        // has no level of its own, the configured level applies.
        Activity activity = Activity.current();
        if (activity != null)
        {
            Level level = activity.getLogLevel();
            if (level != null)
            {
                return level;
            }
        }
        return super.getEffectiveLevel();
    }

    /**
     * Logs a message; a {@link LogScope} (whose level value is 0 for every scope) is logged at the log4j level its
     * name names, a scope that names none at {@link Level#ALL}.
     *
     * @param priority the level or log scope
     * @param message the message
     */
    @Override
    public void log(Priority priority, Object message)
    {
        // Converted before super.log, so that both the enabled check and the event use the named
        // level instead of the scope's value 0.
        super.log(toLevel(priority), message);
    }

    /**
     * Logs a message with a throwable; a {@link LogScope} is logged at the log4j level its name names.
     *
     * @param priority the level or log scope
     * @param message the message
     * @param t the throwable
     */
    @Override
    public void log(Priority priority, Object message, Throwable t)
    {
        super.log(toLevel(priority), message, t);
    }

    private static Priority toLevel(Priority priority)
    {
        // log4j matches the level name without regard to case. A scope named "debug" logs at
        // DEBUG. A name that is no level gives ALL, the lowest level, so such a message is written
        // only where the effective level is ALL.
        return priority instanceof LogScope ? Level.toLevel(((LogScope)priority).getName(), Level.ALL) : priority;
    }

    /**
     * Reports that a deprecated class is used, for example as a script pipelet parameter type.
     *
     * @param type the deprecated class
     */
    public void reportUseOfDeprecatedClass(Class<?> type)
    {
        // Written at WARN, so it is dropped wherever this logger's effective level is above WARN.
        warn("Use of deprecated class " + type.getName());
    }

    /**
     * Reports that a pipeline uses a decision node in a deprecated way.
     *
     * @param pipelineName the name of the pipeline
     */
    public void reportDecisionNodeDeprecation(String pipelineName)
    {
        warn("Deprecated decision node in pipeline " + pipelineName);
    }

    /**
     * Reports that a deprecated object expression is evaluated.
     *
     * @param expression the expression
     */
    public void reportObjectExprDeprecation(String expression)
    {
        warn("Deprecated object expression '" + expression + "'");
    }

    /**
     * Reports that a deprecated pipelet is used.
     *
     * @param pipeletName the name of the pipelet
     */
    public void reportPipeletDeprecation(String pipeletName)
    {
        warn("Use of deprecated pipelet " + pipeletName);
    }
}
