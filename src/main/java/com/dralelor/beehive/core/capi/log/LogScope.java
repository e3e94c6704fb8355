/*
 * Named log scopes for the Logger facade, built on the log4j Level type so they can be passed
 * where a Level is expected. Equality and hashing use only the scope name, so two separately built
 * scopes with the same name match. Logger's fallback printing compares scopes with ==, so there
 * only these shared constants count as ERROR or FATAL.
 */
package com.dralelor.beehive.core.capi.log;

import com.dralelor.beehive.core.capi.staging.StagingConstants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;

public class LogScope extends Level implements Serializable
{
    public static final LogScope FATAL = new LogScope("fatal");
    public static final LogScope ERROR = new LogScope("error");
    public static final LogScope WARN = new LogScope("warn");
    public static final LogScope DEBUG = new LogScope("debug");
    public static final LogScope INFO = new LogScope("info");
    public static final LogScope JOB = new LogScope("job");
    public static final LogScope SYSEVENT = new LogScope("sysevent");
    public static final LogScope PERFORMANCE = new LogScope("performance");
    public static final LogScope SQL = new LogScope("sql");
    public static final LogScope SECURITY = new LogScope("security");
    public static final LogScope SYSLOG = new LogScope("syslog");
    public static final LogScope ANALYTICS_ENGINE = new LogScope("analyticsengine");

    private static final long serialVersionUID = 1946412097L;

    /**
     * Holds a scope taken from StagingConstants, and leaves out JOB, SYSLOG and SQL. Arrays.asList
     * makes the list fixed-size, so add or remove throws.
     */
    public static final List<LogScope> LOGSCOPE_LIST = Arrays.asList(new LogScope[]{FATAL, ERROR, WARN,
                                                                                    DEBUG, INFO, SYSEVENT, StagingConstants.LOG_SCOPE,
                                                                                    PERFORMANCE, SECURITY, ANALYTICS_ENGINE});
    
    public static final List<LogScope> CHANGEABLE_SCOPE_LIST = Arrays.asList(new LogScope[]{DEBUG, PERFORMANCE});


    /**
     * Kept apart from the name stored by Level; equals and hashCode read this field.
     */
    protected String name;

    public LogScope(String scopeName)
    {
        // level value and syslog priority are not used; scopes are identified by name only
        super(0, scopeName, 0);
        this.name = scopeName;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof LogScope)) return false;
        // The comparison is case-sensitive: new LogScope("Debug") does not equal DEBUG.
        return this.name.equals(((LogScope)obj).name);
    }

    public int hashCode()
    {
        // Agrees with equals, so scopes with equal names land together in maps and sets.
        return this.name.hashCode();
    }
}
