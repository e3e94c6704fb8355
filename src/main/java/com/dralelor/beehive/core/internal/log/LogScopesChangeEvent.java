/*
 * Carries a request to change log scope settings: debug and performance logging to file, the SQL
 * log level, and a time period. The constructor accepts only the type UpdateLogScopes and throws
 * otherwise, so every instance carries that type. LOG_SCOPE_CHANNEL gives the channel name for
 * these events. Instances are Serializable and read-only after construction.
 */
package com.dralelor.beehive.core.internal.log;

import java.io.Serializable;

/**
 * LogScopesChangeEvent
 * <p>
 * 
 *
 */
public class LogScopesChangeEvent implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized events readable across builds, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -6631796533073801857L;
    public final static String UPDATE_LOGSCOPES = "UpdateLogScopes";

    private String  type;
    /**
     * The settings are boxed Booleans and nullable, and the constructor passes them through
     * unchanged, so a null can reach consumers.
     */
    private Boolean debugLogToFile = null;
    private Boolean performanceLogToFile = null;
    private String  sqlLogLevel = null;
    private long    timePeriod = 0L;

    /**
     * Logscopes channel name
     */
    public final static String LOG_SCOPE_CHANNEL = "logScopeChange";

    /**
     * Constructs a new instance of LogScopesChangeEvent
     * 
     * @param aType
     * @param debug
     * @param performance
     * @param sqlLevel
     * @param timePeriod
     */
    public LogScopesChangeEvent(final String aType,
                                final Boolean debug,
                                final Boolean performance,
                                final String sqlLevel,
                                final long timePeriod)
    {
        super();

        // The constant is the receiver of equals, so a null type throws IllegalArgumentException
        // rather than NullPointerException.
        if(LogScopesChangeEvent.UPDATE_LOGSCOPES.equals(aType))
        {
            this.type = aType;
            this.debugLogToFile = debug;
            this.performanceLogToFile = performance;
            this.sqlLogLevel = sqlLevel;
            this.timePeriod = timePeriod;
        }
        else
        {
            throw new IllegalArgumentException("Invalid type '"+aType+"' for LogScopes change event!");
        }
    }

    /**
     * @return type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @return debugLogToFile
     */
    public Boolean getDebugLogToFile()
    {
        return debugLogToFile;
    }

    /**
     * @return performanceLogToFile
     */
    public Boolean getPerformanceLogToFile()
    {
        return performanceLogToFile;
    }

    /**
     * @return sqlLogLevel
     */
    public String getSqlLogLevel()
    {
        return sqlLogLevel;
    }

    /**
     * @return timePeriod
     */
    public long getTimePeriod()
    {
        return timePeriod;
    }

}
