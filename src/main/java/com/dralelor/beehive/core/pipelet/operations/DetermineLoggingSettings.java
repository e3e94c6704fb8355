package com.dralelor.beehive.core.pipelet.operations;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels;

import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * DetermineLoggingSettings provides each server in a cluster
 * with knowledge of other servers' logging settings
 */
public class DetermineLoggingSettings extends Pipelet
{

    /**
     * Name under which the expiration is returned.
     */
    public static final String DN_LOG_TO_FILE_EXPIRATION = "LogToFileExpiration";

    /**
     * Name under which the log scope settings are returned.
     */
    public static final String DN_LOG_SCOPE_SETTINGS = "LogScopeSettings";

    /**
     * Define log scopes for logging information messages.
     */
    @Override
    public int execute(PipelineDictionary dict)
    {
        // Only enabled scopes are added, so an absent key means the scope is off.
        Hashtable<String, Boolean> logScopeTable = new Hashtable<String, Boolean>();
        // base time to know how much time is left for the configurations
        long now = System.currentTimeMillis();
        // define the variables for log to file expiration.
        long validUntil = -1;
        
        // A null override means no debug override exists for the root logger.
        EcomLoggerLevels.LevelOverride debugSettings = EcomLoggerLevels.getRootLoggerOverride();
        if (debugSettings != null)
        {
            if (!debugSettings.isExpired(now))
            {
                logScopeTable.put(LogScope.DEBUG.getName().toLowerCase(), true);

                // Expiration of the debug override becomes the initial bound for the file logging
                // window.
                validUntil = debugSettings.getExpiration();
            }
        }
        Level debugLevel = Level.OFF;
        Map overrides = EcomLoggerLevels.getSystemOverrides();
        if (overrides != null)
        {
            EcomLoggerLevels.LevelOverride sqlSettings = (EcomLoggerLevels.LevelOverride) overrides.get("jdbc.sqltiming");
            if (sqlSettings != null)
            {
                if (!sqlSettings.isExpired(now))
                {
                    debugLevel = sqlSettings.getLevel();

                    // The later of the two expirations wins; for example debug at now+600000 and
                    // SQL at now+1200000 gives now+1200000.
                    validUntil = Math.max(validUntil, sqlSettings.getExpiration());
                }
            }
        }
        // Always written, even with no override, as "sql_OFF", so consumers can always find one
        // SQL key.
        logScopeTable.put("sql_" + debugLevel.toString(), true);
        KernelLogger performanceLog = KernelLogger.getPerformanceLog("");
        if (performanceLog.isEnabledFor(Level.ALL))
        {

            logScopeTable.put(LogScope.PERFORMANCE.getName().toLowerCase(), true);
        }
        // Stays -1 when neither override is active, in which case no expiration is published.
        if (validUntil > 0)
        {
            // Published as remaining milliseconds, not an absolute time; e.g. validUntil now+90000
            // yields 90000.
            dict.put(DN_LOG_TO_FILE_EXPIRATION, new Long(validUntil - now));
        }
        dict.put(DN_LOG_SCOPE_SETTINGS, logScopeTable);
        return PIPELET_NEXT;
    }
}
