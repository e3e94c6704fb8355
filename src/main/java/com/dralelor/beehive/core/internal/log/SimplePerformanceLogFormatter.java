/*
 * Renders a performance log event as one pipe-separated row holding the event ID, the first three
 * message parameters and the formatted message.
 */
package com.dralelor.beehive.core.internal.log;

public class SimplePerformanceLogFormatter
	{
	    /**
	     * The first three message parameter will be logged.<p>
	     * 
	     * @param logEvent
	     * @return String - stats-event in a single row, separated by '|'
	     */
	    public static String formatLogEvent(LogEventImpl logEvent)
	        {
	            StringBuilder result = new StringBuilder(200);
	            result.append("|");
	            result.append(logEvent.getEventID());
	            result.append("|");

	            Object[] messageData = logEvent.getMessageData();

	            // Three parameter slots are always written, and a missing or null parameter leaves
	            // its slot empty, e.g. ID "E1", data {5, null} and message "m" give "|E1|5|||m".
	            for (int i = 0; i < 3; i++)
	                {
	                    if (messageData.length > i)
	                        {
	                            Object messageParameter = messageData[i];
	                            if (messageParameter != null)
	                                {
	                                    result.append(messageParameter.toString());
	                                }
	                        }
	                    result.append("|");
	                }

	            result.append(logEvent.getEventMessage());

	            return result.toString();

	        }

	}
