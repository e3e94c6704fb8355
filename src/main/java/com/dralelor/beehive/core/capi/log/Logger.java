package com.dralelor.beehive.core.capi.log;

import com.dralelor.beehive.core.capi.audit.AuditAction;
import com.dralelor.beehive.core.capi.audit.AuditMgr;
import com.dralelor.beehive.core.capi.environment.LifecycleListenerException;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.internal.log.LoggerImpl;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.common.ORMObject;

/**
 * A simple facade for all customer logging information.
 *
 *
 */
public class Logger
{

    public final static String ROOT_CATEGORY = "Logger";

    /**
     * logger impl
     */
    public static LoggerImpl loggerImpl;

    /**
     * initialized
     */
    protected static boolean initialized = false;

    /** Instance of the AuditMgr */
    private static AuditMgr auditMgr;

    /**
     * Logger lifecycle hook implementation. Method is called upon construction.
     * Does nothing if the logger is already initialized.
     * This method is synchronized.
     *
     * @throws LifecycleListenerException
     */
    public static synchronized void onInitHook()
            throws LifecycleListenerException
    {
        // Repeat calls are ignored, so init runs once until onShutdownHook resets the flag.
        if (initialized)
        {
            return;
        }

        LoggerImpl myLoggerImpl = new LoggerImpl();
        myLoggerImpl.init();

        // Published only after init returns, so log calls never see a half-initialized impl; if
        // init throws, the logger stays uninitialized.
        loggerImpl = myLoggerImpl;

        initialized = true;
    }

    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey)
    {
    	// Before init or after shutdown, only ERROR and FATAL reach standard output and the rest
    	// are dropped.
    	LoggerImpl impl = loggerImpl;
    	if(null != impl) {
            impl.log(scope,category, reference,messageKey);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                System.out.println(messageKey);
            }
        }
    }

    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param aThrowable
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,aThrowable);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                System.out.println(messageKey);
                // In the fallback path a null throwable throws here.
                aThrowable.printStackTrace();
            }
        }
    }


    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data0 parameter to the log message ({0} token of the log message)
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Object data0)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,data0);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                // In the fallback path a null data0 throws here.
                System.out.println(messageKey + ": "+data0.toString());
            }
        }
    }

    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data0 parameter to the log message ({0} token of the log message)
     * @param aThrowable
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object data0)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,aThrowable,data0);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                System.out.println(messageKey + ": "+data0.toString());
                aThrowable.printStackTrace();
            }
        }
    }


    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data0 parameter to the log message ({0} token of the log message)
     * @param data1 parameter to the log message ({1} token of the log message)
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Object data0, Object data1)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,data0,data1);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                // The fallback prints only data0; data1 is not shown.
                System.out.println(messageKey + ": "+data0.toString());
            }
        }
    }


    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data0 parameter to the log message ({0} token of the log message)
     * @param data1 parameter to the log message ({1} token of the log message)
     * @param aThrowable
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object data0, Object data1)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,aThrowable,data0,data1);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                System.out.println(messageKey + ": "+data0.toString());
                aThrowable.printStackTrace();
            }
        }
    }



    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data0 parameter to the log message ({0} token of the log message)
     * @param data1 parameter to the log message ({1} token of the log message)
     * @param data2 parameter to the log message ({2} token of the log message)
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Object data0, Object data1, Object data2)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,data0,data1,data2);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                // The fallback prints only data0; data1 and data2 are not shown.
                System.out.println(messageKey + ": "+data0.toString());
            }
        }
    }

    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data0 parameter to the log message ({0} token of the log message)
     * @param data1 parameter to the log message ({1} token of the log message)
     * @param data2 parameter to the log message ({2} token of the log message)
     * @param aThrowable
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object data0, Object data1, Object data2)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,aThrowable,data0,data1,data2);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                System.out.println(messageKey + ": "+data0.toString());
                aThrowable.printStackTrace();
            }
        }
    }


    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data parameters to the log message
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Object[] data)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category, reference,messageKey,data);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                // In the fallback path an empty or null array throws here.
                System.out.println(messageKey + ": "+data[0].toString());
            }
        }
    }


    /**
     * Logs this message at the specified scope if logging is enabled for this scope.
     *
     * @param scope one of the log scopes
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param aThrowable
     * @param data parameters to the log message
     */
    public static void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object[] data)
    {
        LoggerImpl impl = loggerImpl;
        if(null != impl) {
            impl.log(scope,category,reference ,messageKey,aThrowable,data);
        }
        else {
            if(scope == LogScope.ERROR || scope == LogScope.FATAL) {
                System.out.println(messageKey + ": "+data[0].toString());
                aThrowable.printStackTrace();
            }
        }
    }


    /**
     * logDebug. Logs this throwable at the DEBUG LEVEL
     *
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param aThrowable the throwable to log
     */
    public static void logDebug(String category, Object reference, Throwable aThrowable)
    {
        // The throwable is logged under a fixed message key with no message data.
        log(LogScope.DEBUG,category, reference,"core.StdInfo1",aThrowable);
    }

    /**
     * logDebug. Logs this data at the DEBUG LEVEL
     *
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param data0
     */
    public static void logDebug(String category, Object reference, Object data0)
    {
        log(LogScope.DEBUG,category, reference,"core.StdInfo1",data0);
    }

    /**
     * logDebug. Logs this message at the DEBUG LEVEL
     *
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     */
    public static void logDebug(String category, Object reference, String messageKey)
    {
        log(LogScope.DEBUG,category,reference,messageKey);
    }

    /**
     * logDebug. Logs this message at the DEBUG LEVEL
     *
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data0
     */
    public static void logDebug(String category, Object reference, String messageKey, Object data0)
    {
        log(LogScope.DEBUG,category,reference,messageKey,data0);
    }

    /**
     * logDebug. Logs this message at the DEBUG LEVEL
     *
     * @param category categories are used to describe software components, manager, domain objects, tools, and
     * similar. Examples: Catalog...  We use "." for naming hierarchies: core.Catalog => core category, subordinated catalog category.
     * @param reference a reference (e.g. dataobject) that is related to the event
     * @param messageKey one of the Globalization keys available to the system
     * @param data
     */
    public static void logDebug(String category, Object reference, String messageKey, Object[] data)
    {
        log(LogScope.DEBUG,category,reference,messageKey,data);
    }


    /**
     * Log Error called with a message key but without exception object. The exception
     * is omitted because the error key is associated with an error message that should
     * give meaningful response to the exception.  Also, data arguments are not expected
     * in this case since the message is explicit.
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)
     */
    public static void logError(String aCategory, Object reference, String aMessageKey)
    {
        log(LogScope.ERROR, aCategory, reference,aMessageKey);
    }

    /**
     * Log Error called with a message key and a data argument.
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)
     * @param anArgument
     */
    public static void logError(String aCategory, Object reference, String aMessageKey, Object anArgument)
    {
        log(LogScope.ERROR, aCategory, reference,aMessageKey,anArgument);
    }


    /**
     * Log Error called with a message key and data arguments.
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)
     * @param anArgument data objects that will be used by the log.
     *
     */
    public static void logError(String aCategory, Object reference, String aMessageKey, Object[] anArgument)
    {

        log(LogScope.ERROR, aCategory, reference,aMessageKey,anArgument);
    }

    /**
     *
     * @param aCategory
     * @param reference
     * @param aMessageKey
     * @param anException
     */
    public static void logError(String aCategory, Object reference, String aMessageKey, Throwable anException)
    {
        log(LogScope.ERROR, aCategory, reference, aMessageKey, anException);
    }

    /**
     *
     * Logs Performance metrics.  The total runtime must be seconds and must be the first argument.
     * Following that any object can be sent in as arguments to be put into the message.
     *
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)  Needs to contain enough tokens to resolve the message.
     * @param runtime runtime in seconds.
     */
    public static void logPerformance(String aCategory, Object reference, String aMessageKey, long runtime)
    {
        // Runtime is boxed as the first message argument, token {0}.
        log(LogScope.PERFORMANCE, aCategory, reference, aMessageKey,new Long(runtime));

    }

    /**
     *
     * Logs Performance metrics.  The total runtime must be seconds and must be the first argument.
     * Following that any object can be sent in as arguments to be put into the message.
     *
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)  Needs to contain enough tokens to resolve the message.
     * @param runtime runtime in seconds.
     * @param data1 passed into the message ({1} of the message)
     */
    public static void logPerformance(String aCategory, Object reference, String aMessageKey, long runtime, Object data1)
    {
        log(LogScope.PERFORMANCE, aCategory, reference,aMessageKey,new Long(runtime),data1);
    }

    /**
     *
     * Logs Performance metrics.  The total runtime must be seconds and must be the first argument.
     * Following that any object can be sent in as arguments to be put into the message.
     *
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)  Needs to contain enough tokens to resolve the message.
     * @param runtime runtime in seconds.
     * @param data1 passed into the message ({1} of the message)
     * @param data2 passed into the message ({2} of the message)
     */
    public static void logPerformance(String aCategory, Object reference, String aMessageKey, long runtime, Object data1, Object data2)
    {
        log(LogScope.PERFORMANCE, aCategory, reference,aMessageKey,new Long(runtime),data1,data2);
    }


    /**
     *
     * Logs Performance metrics.  The total runtime must be seconds and must be the first argument.
     * Following that any object can be sent in as arguments to be put into the message.
     *
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)  Needs to contain enough tokens to resolve the message.
     * @param runtime runtime in seconds.
     * @param data1 passed into the message ({1} of the message)
     * @param data2 passed into the message ({2} of the message)
     * @param data3 passed into the message ({3} of the message)
     */
    public static void logPerformance(String aCategory, Object reference, String aMessageKey, long runtime, Object data1, Object data2, Object data3)
    {
        // Four values go as an array since no four-argument log overload exists.
        log(LogScope.PERFORMANCE, aCategory, reference,aMessageKey,new Object[]{new Long(runtime),data1,data2,data3});
    }

    /**
     *
     * Logs Performance metrics.  The total runtime must be seconds and must be the first argument.
     * Following that any object can be sent in as arguments to be put into the message.
     *
     *
     * @param aCategory the category for this message
     * @param reference data being logged
     * @param aMessageKey the global message key (message templates configuration)  Needs to contain enough tokens to resolve the message.
     * @param runtime runtime in seconds.
     * @param data[] passed into the message ({1} of the message)
     */

    public static void logPerformance(String aCategory, Object reference, String aMessageKey, long runtime, Object[] data)
    {

        if (null == data)
        {
            // A null array falls back to logging only the runtime.
            logPerformance(aCategory,reference,aMessageKey,runtime);
        }
        else
        {
            // Runtime goes first, shifting the data one place; for example, data {a,b} gives
            // {runtime,a,b}.
            Object [] logData = new Object [data.length + 1];
            logData[0] = new Long(runtime);

            System.arraycopy(data,0,logData,1,data.length);
            log(LogScope.PERFORMANCE, aCategory, reference,aMessageKey, logData);
        }
    }

    /**
     * Logs the audit event.
     * @param po ORMObject
     * @param auditAction AuditAction
     * @param records AuditRecords
     */
    public static void logAuditEvent(ORMObject po, AuditAction auditAction,
                                     AuditRecords records)
    {
        // The manager is looked up by name on first use; the lazy lookup is unsynchronized, so
        // concurrent first calls may each look it up.
        if (getAuditMgr().isAuditingEnabled())
            getAuditMgr().createEvent(po, auditAction, records);
    }

    /**
     * It gets the <code>AuditMgr</code> instance.
     * @return AuditMgr
     */
    private static AuditMgr getAuditMgr()
    {
        if (auditMgr == null)
        {
            auditMgr = (AuditMgr)
                                 NamingMgr.getInstance().lookupManager("AuditMgr");
        }
        return auditMgr;
    }

    /**
     * Checks if the specified scope is enabled or not.
     * @param scope  Log Scope of the action
     * @return true if the scope is enabled else false
     */
    public static boolean isLogScopeEnabled(LogScope scope)
    {
        // Check if the log scope is enabled
        LoggerImpl impl = loggerImpl;
        if (null != impl)
        {
            return impl.isLogScopeEnabled(scope);
        }

        // Reports disabled for every scope while no impl is installed.
        return false;
    }

    /**
     * Logger lifecycle hook implementation. Method is called upon shutdown.
     * This method is synchronized.
     *
     */
    public static synchronized void onShutdownHook()
    {
        if(initialized && null != loggerImpl){
            LoggerImpl mylogger = loggerImpl;
            // The field is cleared before shutdown so concurrent log calls fall back to standard
            // output rather than use a closing impl.
            loggerImpl=null;

            mylogger.shutdown();
        }

        // Reset even when nothing was initialized, so onInitHook can build a new impl afterwards.
        initialized =false;
    }


    /**
     * Sets the sessionMgr
     * @param sessionMgr SessionMgr
     */
    public static void setSessionMgr(SessionMgr sessionMgr)
    {
        if (null != loggerImpl)
        {
            // Ignored while no impl is installed; the session manager is not kept for a later
            // init.
            loggerImpl.setSessionMgr(sessionMgr);
        }
    }
}
