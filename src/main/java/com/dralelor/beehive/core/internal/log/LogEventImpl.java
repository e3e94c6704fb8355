package com.dralelor.beehive.core.internal.log;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.kernel.logging.LogEvent;

import javax.servlet.ServletException;

/**
 * A log event that carries request context for the log formatter. Fields that are not set default
 * to "-" so every formatted column has a value.
 */
public class LogEventImpl implements LogEvent
{

    private static final long serialVersionUID = -5853942035118265283L;
    /**
     * Category name
     */
    protected String categoryName = "-";

    /**
     * Site ID/Site Name
     */
    protected String siteName     = "-";

    /**
     * The event time
     */
    protected long time           = 0L;

    /**
     * The scope for this event
     */
    protected LogScope logScope   = null;

    /**
     * The event id
     */
    protected String eventID      = "-";

    /**
     * The event message
     */
    protected String eventMessage = "-";

    /**
     * The server id
     */
    protected String serverID     = "-";

    /**
     * The request type (GET/POST etc)
     */
    protected String requestType  = "-";

    /**
     * The request id
     */
    protected String requestID    = "-";

    /**
     * The session id
     */
    protected String sessionID    = "-";

    /**
     * The current thread name
     */
    protected String threadName   = "-";

    /**
     * The current exception
     */
    protected transient Throwable anException = null;

    /**
     * The class name in which the log event occurred
     */
    protected String className      = "-";
    /**
     * debugEnabled, runtime, serverID, threadName and className are never set in this class, so
     * they keep their defaults.
     */
    protected boolean debugEnabled  = false;
    protected String context        = "-";
    protected long runtime          = 0L;
    protected Object[] messageData  = null;
    protected String activityId     = "-";
    protected String errorInformation;
    protected String prefix;

    /**
     * Contains reference Id to stack trace.
     * Null if no stack trace reference exists. 
     */
    protected String stackTraceReference;
    
    /**
     * 
     * If true, stack trace contents should be written as the detail argument.
     * If false, the stack trace reference should be included as the detail argument.
     */
    protected boolean isStackTraceReferenceNew;

    /**
     * Constructs a new instance of LogEventImpl
     * 
     * @param logScope log scope
     * @param siteName site name
     * @param sessionID session id
     * @param requestType request type
     * @param requestID request id
     * @param eventID event id
     * @param message event message
     * @param categoryName category name
     * @param aThrowable a throwable - a servlet exception gets its root cause set as cause if it has none
     * @param messageData message data
     * @param activityId activity id
     * @param errorInformation error information
     */
    LogEventImpl(final LogScope logScope, final String siteName,
    		                              final String sessionID,
                                          final String requestType,
                                          final String requestID,
                                          final String eventID,
                                          final String message,
                                          final String categoryName,
                                          final Throwable aThrowable,
                                          final Object[] messageData,
                                          final String activityId,
                                          final String errorInformation)
    {
        // Except for eventID, these fields are assigned even when the argument is null, which
        // replaces the "-" default with null.
        this.categoryName   = categoryName;
        this.logScope = logScope;
        this.siteName       = siteName;
        this.sessionID      = sessionID;
        this.requestType    = requestType;
        this.requestID      = requestID;
        // A null eventID keeps the "-" default.
        if (eventID != null)    this.eventID = eventID;
        this.eventMessage   = message;
        this.messageData = messageData;
        this.errorInformation = errorInformation;
        // Replacing the throwable here means getException sees the root cause through getCause.
        this.anException     = fixCause(aThrowable);
        this.activityId      = activityId;
    }

    /**
     * Copies a ServletException's root cause into its standard cause when no cause is set yet, so
     * the standard cause chain shows it. Other throwables, and a null, are returned as they are.
     */
    private static Throwable fixCause(Throwable aThrowable)
    {
        if (aThrowable instanceof ServletException)
        {
            Throwable theRootCase = ((ServletException) aThrowable).getRootCause();
            Throwable theCause = aThrowable.getCause();
            if (theCause == null && theRootCase != null)
            {
                // initCause can be called only once and only when no cause has been set, which the
                // null check above ensures.
                aThrowable.initCause(((ServletException) aThrowable).getRootCause());
            }
        }
        return aThrowable;
    }

    /**
     * @return category name
     * @see com.dralelor.kernel.logging.LogEvent#getCategory()
     */
    public String getCategory()
    {
        return(categoryName);
    }

    /**
     * @return site name
     * @see com.dralelor.kernel.logging.LogEvent#getSiteName()
     */
    public String getSiteName()
    {
        return this.siteName;
    }

    /**
     * @return log scope
     * @see com.dralelor.kernel.logging.LogEvent#getLogScope()
     */
    public LogScope getLogScope()
    {
        return this.logScope;
    }

    /**
     * @return event id
     * @see com.dralelor.kernel.logging.LogEvent#getEventID()
     */
    public String getEventID()
    {
        return(eventID);
    }

    /**
     * @return server id
     * @see com.dralelor.kernel.logging.LogEvent#getServerID()
     */
    public String getServerID()
    {
        return(serverID);
    }

    /**
     * @return request type
     * @see com.dralelor.kernel.logging.LogEvent#getRequestType()
     */
    public String getRequestType()
    {
        return(requestType);
    }

    /**
     * @return request id
     * @see com.dralelor.kernel.logging.LogEvent#getRequestID()
     */
    public String getRequestID()
    {
        return(requestID);
    }

    /**
     * @return session id
     * @see com.dralelor.kernel.logging.LogEvent#getSessionID()
     */
    public String getSessionID()
    {
        return(this.sessionID);
    }

    /**
     * @return event message
     * @see com.dralelor.kernel.logging.LogEvent#getEventMessage()
     */
    public String getEventMessage()
    {
        return(eventMessage);
    }

    /**
     * @return a throwable
     * @see com.dralelor.kernel.logging.LogEvent#getException()
     */
    @Override
    public Throwable getException()
    {
        return(anException);
    }

    /**
     * @return class name
     * @see com.dralelor.kernel.logging.LogEvent#getClassName()
     */
    public String getClassName()
    {
        return(this.className);
    }

    /**
     * @return <tt>true</tt> if debug logging is enabled otherwise <tt>false</tt>
     * @see com.dralelor.kernel.logging.LogEvent#isDebugEnabled()
     */
    public boolean isDebugEnabled()
    {
        return(this.debugEnabled);
    }

    /**
     * @return run time
     * @see com.dralelor.kernel.logging.LogEvent#getRuntime()
     */
    public long getRuntime()
    {
        return(this.runtime);
    }

    /**
     * @return the message data.
     */
    public Object[] getMessageData()
    {
    	return(this.messageData);
    }
    
    /**
     * @return the activityId
     */
    public String getActivityID()
    {
        return activityId;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    @Override
    public String getPrefix() {
        return prefix;
    }
    
    
    public String getErrorInformation()
    {
        return errorInformation;
    }


    /**
     * isNew picks between writing the full stack trace and writing only a reference to a trace
     * that was written before.
     */
    public void setStackTraceReference(String guid, boolean isNew) {
        this.stackTraceReference = guid;
        this.isStackTraceReferenceNew = isNew;
    }

    public String getStackTraceReference() {
        return stackTraceReference;
    }

    public boolean isStackTraceReferenceNew() {
        return isStackTraceReferenceNew;
    }
}
