/*
 * Pipelet that joins the dictionary values String1 to String9 into one message and writes it,
 * prefixed by the configured ID, to stdout, stderr or a log scope. init reads the configuration
 * and fills the name-to-scope table that execute needs. execute then builds the text and picks the
 * output from the LogScope setting, preferring a Logger passed in the dictionary.
 */
package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the concatenation of the input strings String1 to String9 to the configured log scope.
 */
public class LogMessage extends Pipelet
{
    /**
     * The configuration key for the id of the message.
     */
    public static final String CN_ID = "ID";
                
    /**
     * The configuration key for the log scope
     */
    public static final String CN_LOG_SCOPE = "LogScope";
    
    /**
     * The configuration value for the id of the message.
     */
    private String cfg_iD = "";
                
    /**
     * The configuration value for the log scope
     */
    private String cfg_logScope = "";
       
    /**
     * Maps upper-case scope names to scopes. It is static, so all instances share it, and it is
     * rebuilt on each init call; execute depends on init having run.
     */
    private static Map<String, LogScope> logScopes;
    
    /**
     * The input dictionary N of a string
     */
    public static final String DN_STRING_PREFIX = "String";

    public static final String DN_STRING_1 = "String1";
        
    public static final String DN_STRING_2 = "String2";
    
    public static final String DN_STRING_3 = "String3";
    
    public static final String DN_STRING_4 = "String4";
    
    public static final String DN_STRING_5 = "String5";
    
    public static final String DN_STRING_6 = "String6";
    
    public static final String DN_STRING_7 = "String7";
    
    public static final String DN_STRING_8 = "String8";
    
    public static final String DN_STRING_9 = "String9";
    
    public static final String DN_LOGGER = "Logger";
    
    /**
     * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#init()
     */
    public void init()
    {             
        // A missing ID or LogScope becomes an empty string, so execute can compare and concatenate
        // both without null checks.
        cfg_iD = (String)getConfiguration().get(CN_ID);
        if ( cfg_iD == null )
        {
            cfg_iD = "";
        }
        
        cfg_logScope = (String)getConfiguration().get(CN_LOG_SCOPE);
        if ( cfg_logScope == null )
        {
            cfg_logScope = "";
        }
        
        logScopes = new HashMap<String, LogScope>(12);
        logScopes.put("FATAL", LogScope.FATAL);
        logScopes.put("ERROR", LogScope.ERROR);
        logScopes.put("WARN", LogScope.WARN);
        logScopes.put("SYSEVENT", LogScope.SYSEVENT);
        logScopes.put("DEBUG",LogScope.DEBUG);
        logScopes.put("PERFORMANCE", LogScope.PERFORMANCE);
        logScopes.put("SECURITY", LogScope.SECURITY);
        logScopes.put("SYSLOG", LogScope.SYSLOG);
        logScopes.put("STAGING", StagingConstants.LOG_SCOPE);
    }
        
    public int execute(PipelineDictionary dict)
    {   
        // concatenate String1 to String9
        StringBuilder msg = new StringBuilder();
        // Walks from 9 down to 1 and inserts each value at the front. Missing values after the
        // last present one are dropped, while gaps before it become "null". Example: String1="a",
        // String2 absent, String3="b" gives "b", then "nullb", then "anullb".
        for (int i = 9; i > 0; i--) {
            Object obj = dict.get(DN_STRING_PREFIX + String.valueOf(i));
            if (obj != null) {
                msg.insert(0, obj.toString());
            } else if (msg.length() > 0){
                msg.insert(0, "null");
            }
        }
        
        // stdout and stderr match case-insensitively, but the table lookup below is
        // case-sensitive, so "debug" finds no scope.
        if ("stdout".equalsIgnoreCase(cfg_logScope))
        {
            System.out.println(cfg_iD + " : " + msg);
        }
        else if ("stderr".equalsIgnoreCase(cfg_logScope))
        {
            System.err.println(cfg_iD + " : " + msg);
        }
        else
        {
            //Get the LogScope if the user has provided the input logger object use the same.        
            LogScope scope = logScopes.get(cfg_logScope);        
            // An empty, unknown or lower-case scope name falls back to DEBUG.
            if (scope == null)
            {
                scope = LogScope.DEBUG;
            }
            
            // A Logger in the dictionary wins; otherwise the static Logger is called with category
            // "core" and the configured ID.
            KernelLogger logger = (KernelLogger)dict.get(DN_LOGGER);
            if (logger != null)
            {
                logger.log(scope,msg.toString());
            }
            else
            {
                Logger.log(scope,"core",this,cfg_iD,msg.toString());
            }
        }
        return PIPELET_NEXT;
    }
}
