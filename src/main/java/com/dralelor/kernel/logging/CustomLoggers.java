package com.dralelor.kernel.logging;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The loggers of custom code (scripts). They form the "custom" branch of the log4j hierarchy, so
 * that the custom log settings ({@link com.dralelor.kernel.logging.logger.EcomLoggerLevels} custom
 * overrides, {@link com.dralelor.kernel.logging.filter.LogFileEnabledStatus}) apply to them. New
 * custom loggers are kernel loggers; a custom logger that other code made as a plain log4j logger
 * is answered as it is.
 */
public final class CustomLoggers
{
    /** Name of the root of the custom loggers. */
    public static final String CUSTOM = "custom";

    /**
     * Static methods only.
     */
    private CustomLoggers()
    {
    }

    /**
     * @return the root of the custom loggers
     */
    public static Logger getCustomRootLogger()
    {
        // The factory is used only when the name is new. An existing logger of this name is
        // answered as it is, whatever its class.
        return LogManager.getLogger(CUSTOM, KernelLogger.FACTORY);
    }

    /**
     * @param category the category; null or "" for the root
     * @return the custom logger of the category
     */
    public static Logger getLogger(String category)
    {
        if (category == null || category.isEmpty())
        {
            return getCustomRootLogger();
        }
        // The "." puts the category below "custom" in the hierarchy, so it inherits the custom
        // root's settings.
        return LogManager.getLogger(CUSTOM + "." + category, KernelLogger.FACTORY);
    }

    /**
     * Answers a custom logger that writes to a log file of its own, "custom-&lt;prefix&gt;.log" in
     * the log directory, and not to the logs of the other custom loggers.
     *
     * @param fileNamePrefix the name of the log file; letters, digits, "-" and "_" only
     * @param category the category; null or "" for the file's root logger
     * @return the logger
     * @throws IllegalArgumentException if the prefix is empty or has other characters
     */
    public static Logger getLogger(String fileNamePrefix, String category)
    {
        // The pattern limits the prefix to one plain file name in the log directory: no path
        // separators, no dots and no empty name.
        if (fileNamePrefix == null || !fileNamePrefix.matches("[A-Za-z0-9_\\-]+"))
        {
            throw new IllegalArgumentException("Invalid log file name prefix '" + fileNamePrefix + "'");
        }
        // "-" is not a hierarchy separator, so this logger is not a child of "custom" and inherits
        // nothing from it.
        String fileLoggerName = CUSTOM + "-" + fileNamePrefix;
        Logger fileLogger = LogManager.getLogger(fileLoggerName, KernelLogger.FACTORY);
        // Locking the logger lets only one of two threads asking for the same prefix add the
        // appender. The appender's name marks that the file is already set up.
        synchronized (fileLogger)
        {
            if (fileLogger.getAppender(fileLoggerName) == null)
            {
                File file = new File(Log4jConfiguration.getLogDirectory(), fileLoggerName + ".log");
                try
                {
                    DailyRollingFileAppender appender = new DailyRollingFileAppender(
                                    new PatternLayout("[%d{yyyy-MM-dd HH:mm:ss.SSS z}] %-5p [%c] %m%n"),
                                    file.getPath(), "'.'yyyy-MM-dd");
                    appender.setName(fileLoggerName);
                    fileLogger.addAppender(appender);
                    // Events stay in this file and do not also reach the appenders of the root or
                    // the other custom loggers.
                    fileLogger.setAdditivity(false);
                }
                catch (IOException e)
                {
                    // No appender was added, so the next call tries to open the file again.
                    throw new IllegalStateException("Cannot open custom log file " + file, e);
                }
            }
        }
        if (category == null || category.isEmpty())
        {
            return fileLogger;
        }
        // A child of the file logger, so it writes to the same file through the inherited
        // appender.
        return LogManager.getLogger(fileLoggerName + "." + category, KernelLogger.FACTORY);
    }
}
