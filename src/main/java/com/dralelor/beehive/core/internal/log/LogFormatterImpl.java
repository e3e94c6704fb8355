package com.dralelor.beehive.core.internal.log;

import org.apache.log4j.or.ObjectRenderer;

public class LogFormatterImpl implements ObjectRenderer {

    /**
     * Renders the log event as a single line of space separated fields
     * (event id, site, category, request type, session id, request id,
     * activity id and optional prefix) followed by the quoted message, any
     * error information and an optional stack trace reference.
     * 
     * @param logEvent
     *            the log event to format
     * @return the formatted log event
     */
    private String formatLogEvent(LogEventImpl logEvent) {

        // A capacity of 200 is only a starting size. The builder grows as needed.
        StringBuilder result = new StringBuilder(200);

        result.append(logEvent.getEventID());
        result.append(" ");
        result.append(logEvent.getSiteName());
        result.append(" ");
        result.append(logEvent.getCategory());
        result.append(" ");
        result.append(logEvent.getRequestType());
        result.append(" ");
        result.append(logEvent.getSessionID());
        result.append(" ");
        result.append(logEvent.getRequestID());
        result.append(" ");
        result.append(logEvent.getActivityID());
        if(logEvent.getPrefix() != null)
        {
            result.append(" ");
            result.append(logEvent.getPrefix());
        }
        
        // The message is wrapped in double quotes, and any error information goes on a new line
        // inside those quotes. The quotes inside the message are not escaped.
        result.append(" \"");
        result.append(logEvent.getEventMessage());
        
        String errorInformation = logEvent.getErrorInformation();
        if(errorInformation != null && !errorInformation.isEmpty())
        {
            result.append("\n");
            result.append(errorInformation);
        }
        result.append("\" ");
        
        
        String stackTraceReference = logEvent.getStackTraceReference();
        if(stackTraceReference != null) {
            result.append("\n");
            result.append("Stack trace <");
            // A stack trace written before is marked "ref:", as in "Stack trace <ref:id>". A new
            // one has no marker, as in "Stack trace <id>".
            if(!logEvent.isStackTraceReferenceNew()) {
                result.append("ref:");
            }            
            result.append(stackTraceReference);
            result.append(">");
        }
        

        return result.toString();
    }

    /**
     * @see org.apache.log4j.or.ObjectRenderer#doRender(java.lang.Object)
     */
    public String doRender(Object o) {
        // Any other object, null included, returns a marker string instead of throwing, so the
        // logging call does not fail.
        if (o instanceof LogEventImpl) {
            return formatLogEvent((LogEventImpl) o);
        } else {
            return "*** Unexpected rendering request for object " + o; //$NON-NLS-1$
        }
    }
    
}
