package com.dralelor.kernel.logging.filter;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Whether debug and info messages of the custom loggers ("custom" and "custom.*") go to the log
 * files. The status is one for the whole server ({@link #getStatus()}); as a log4j filter on a
 * file appender, any instance denies the custom debug and info events the status turns off.
 */
public class LogFileEnabledStatus extends Filter
{
    private static final LogFileEnabledStatus STATUS = new LogFileEnabledStatus();

    /**
     * The flags are static, so every filter instance created from the configuration shares the
     * status. Both start false: custom debug and info events are denied until enabled.
     */
    private static volatile boolean customDebugEnabled;
    private static volatile boolean customInfoEnabled;

    /**
     * @return the status of the server
     */
    public static LogFileEnabledStatus getStatus()
    {
        return STATUS;
    }

    /**
     * @param enabled true to write debug messages of the custom loggers to the files
     */
    public void setCustomDebugEnabled(boolean enabled)
    {
        customDebugEnabled = enabled;
    }

    /**
     * @return true if debug messages of the custom loggers are written to the files
     */
    public boolean isCustomDebugEnabled()
    {
        return customDebugEnabled;
    }

    /**
     * @param enabled true to write info messages of the custom loggers to the files
     */
    public void setCustomInfoEnabled(boolean enabled)
    {
        customInfoEnabled = enabled;
    }

    /**
     * @return true if info messages of the custom loggers are written to the files
     */
    public boolean isCustomInfoEnabled()
    {
        return customInfoEnabled;
    }

    /**
     * Denies debug and info events of the custom loggers that are turned off; leaves all other
     * events to the next filter.
     */
    @Override
    public int decide(LoggingEvent event)
    {
        String name = event.getLoggerName();
        // This matches "custom", "custom.*" and "custom-*". A name like "customer" is not matched.
        if (name == null || !(name.equals("custom") || name.startsWith("custom.") || name.startsWith("custom-")))
        {
            return NEUTRAL;
        }
        int level = event.getLevel().toInt();
        // Any level up to DEBUG also matches TRACE, so trace events follow the debug flag.
        if (level <= Level.DEBUG_INT)
        {
            return customDebugEnabled ? NEUTRAL : DENY;
        }
        if (level == Level.INFO_INT)
        {
            return customInfoEnabled ? NEUTRAL : DENY;
        }
        // WARN and higher are never denied here.
        return NEUTRAL;
    }
}
