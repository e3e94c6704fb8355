/*
 * Lays out log4j events with the enhanced pattern. When the message is a LogEvent with a prefix,
 * the prefix is written on its own line before the formatted output.
 */
package com.dralelor.beehive.core.internal.log;

import com.dralelor.kernel.logging.LogEvent;

import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class PrefixAwareLayout extends EnhancedPatternLayout
{
        @Override
        public String format(LoggingEvent event)
        {

                String formatted = super.format(event);

                Object logMessage = event.getMessage();

                if (logMessage instanceof LogEvent)
                {
                        LogEvent coreLogEvent = (LogEvent) logMessage;
                        // A null prefix, like any message that is not a LogEvent, leaves the
                        // pattern output unchanged.
                        String prefix = coreLogEvent.getPrefix();
                        if (prefix != null)
                        {
                                return prefix + Layout.LINE_SEP + formatted;
                        }
                }

                return formatted;
        }
}
