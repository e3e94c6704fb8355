/*
 * Package-private helpers that write debug-scope job log entries. Each method first checks that
 * DEBUG is enabled, so it skips building the thread ID or formatted text when that scope is off.
 * Both log overloads pass a message key with the thread ID, and the second overload also passes
 * the schedule id.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.environment.ThreadUtils;

import java.text.MessageFormat;

/**
 * Logs messages for Schedule related tasks
 */
class ScheduleLogger
{

    static void log(Object reference, String messageKey)
    {
        if (Logger.isLogScopeEnabled(LogScope.DEBUG))
        {
            Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, reference, messageKey, ThreadUtils
                    .createThreadID());
        }
    }

    static void log(Object reference, Schedule schedule, String messageKey)
    {
        if (Logger.isLogScopeEnabled(LogScope.DEBUG))
        {
            Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, reference, messageKey, JobUtils
                    .getScheduleId(schedule), ThreadUtils.createThreadID());
        }
    }

    // Logs a formatted message followed by the schedule id.
    static void log2(Object reference, Schedule schedule, String format, Object... args)
    {

        if (Logger.isLogScopeEnabled(LogScope.DEBUG))
        {
            // MessageFormat takes {0}-style placeholders. For example, "Run {0}" with arg "x" and
            // schedule id S becomes "Run x. Schedule [S]".
            String message = MessageFormat.format(format, args) + ". Schedule ["
                    + JobUtils.getScheduleId(schedule) + "]";
            Logger.log(LogScope.DEBUG, JobUtils.JOB_LOG_CATEGORY, reference, message);
        }
    }
}
