package com.dralelor.beehive.core.pipelet.operations;

import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.log.SystemLogSettingsHelper;

import org.apache.log4j.Level;

/**
 * This Pipelet is used to apply the log settings. It takes three inputs,
 * each one referencing a log scope which eventually will have a level
 * assigned depending of the input.
 *
 */
public class ApplyLoggingSettings extends Pipelet
{
    
    /**
     * Log scope to apply debug messages.
     */
    public static final String DN_DEBUG = "debug";
    
    /**
     * Log scope to apply performance messages.
     */
    public static final String DN_PERFORMANCE = "performance";
    
    /**
     * Log scope to apply SQL messages.
     */
    public static final String DN_SQL = "sql";
    
    /** 
     * Aux var to hold the settings helper.
     */
    public SystemLogSettingsHelper settingsHelper = new SystemLogSettingsHelper();

    
    /** 
     * {@inheritDoc}
     */
    @Override
    public int execute(PipelineDictionary pdict) throws PipeletExecutionException
    {
        // The casts throw ClassCastException if a caller stores a non-Boolean under these keys.
        Boolean debugEnabled = (Boolean) pdict.get(DN_DEBUG);
        Boolean performanceEnabled = (Boolean) pdict.get(DN_PERFORMANCE);
        String sqlLevel = (String) pdict.get(DN_SQL);
        
        // An absent or unrecognized SQL level string maps to Level.OFF rather than failing; the
        // two Boolean flags are passed as read, so either may be null.
        settingsHelper.updateSystemLogSettings(debugEnabled, performanceEnabled, Level.toLevel(sqlLevel, Level.OFF));

        return PIPELET_NEXT;
    }
    
}
