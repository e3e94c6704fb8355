package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.staging.StagingConstants;

import java.util.Date;

/**
 * This pipelet updates a replication process. Only the optional values present in the dictionary are applied.
 */
public class UpdateReplicationProcess extends Pipelet
{
    /**
     * Dictionary name for replication process.
     */
    public static final String DN_REPLICATION_PROCESS = "ReplicationProcess";

    /**
     * Dictionary name for the process id.
     */
    public static final String DN_PROCESS_ID = "ProcessID";

    /**
     * Dictionary name for the system id.
     */
    public static final String DN_TARGET_SYSTEM = "TargetSystem";

    /**
     * Dictionary name for the processes description.
     */
    public static final String DN_DESCRIPTION = "Description";

    /**
     * Dictionary name for schedule time.
     */
    public static final String DN_SCHEDULE_TIME = "ScheduleTime";

    /**
     * Dictionary name for the locale, which is used for the description.
     */
    public static final String DN_LOCALE = "Locale";

    /**
     * State of a replication process.
     */
    public static final String DN_STATE = "State";

    /**
     * Replication process type.
     */
    public static final String DN_TYPE = "Type";

    /**
     * Start time of the replication process.
     */
    public static final String DN_START_TIME = "StartTime";

    /**
     * The interval between recurring executions.
     */
    public static final String DN_RECUR_INTERVAL = "RecurInterval";

    /**
     * End date of the schedule.
     */
    public static final String DN_END_TIME = "EndTime";

    /**
     * Defines the type of notification.
     */
    public static final String DN_NOTIFICATION_TYPE = "NotificationType";

    /**
     * The e-mail address to send notifications to.
     */
    public static final String DN_NOTIFICATION_EMAIL = "NotificationEmail";


    /**
     * Executes this pipelet and returns the execution status.
     * 
     * @param dict Dictionary
     * @return Pipelet execution status.
     * @throws SystemException Thrown by the method of a class called by the pipelet.
     * @throws PipeletExecutionException If something goes wrong during processing.
     */
    @Override
    public int execute(PipelineDictionary dict) throws SystemException, PipeletExecutionException
    {
        // Get mandatory replication process from dictionary.
        ReplicationProcess replicationProcess = (ReplicationProcess) dict.get(DN_REPLICATION_PROCESS);
        // Only the process is mandatory; every other value is optional and applied only when
        // present.
        if (null == replicationProcess)
        {
            throw new PipeletExecutionException("Mandatory input parameter '" + DN_REPLICATION_PROCESS
                            + "' not available in pipeline dictionary.");
        }

        // A missing value leaves the current field unchanged; null never clears a field on the
        // process.
        Date endTime = (Date) dict.get(DN_END_TIME);
        Integer recurInterval = (Integer) dict.get(DN_RECUR_INTERVAL);
        Date startTime = (Date) dict.get(DN_START_TIME);
        String type = (String) dict.get(DN_TYPE);
        String state = (String) dict.get(DN_STATE);
        LocaleInformation localeInformation = (LocaleInformation) dict.get(DN_LOCALE);
        Date scheduledTime = (Date) dict.get(DN_SCHEDULE_TIME);
        String description = (String) dict.get(DN_DESCRIPTION);
        String targetSystem = (String) dict.get(DN_TARGET_SYSTEM);
        String processID = (String) dict.get(DN_PROCESS_ID);
        String notificationEmail = (String) dict.get(DN_NOTIFICATION_EMAIL);
        String notificationType = (String) dict.get(DN_NOTIFICATION_TYPE);

        // Values are applied in this order; none depends on another except description, which
        // needs a locale, and notification settings, which need an email.
        if (processID != null)
        {
            replicationProcess.setReplicationProcessID(processID);
        }

        if (targetSystem != null)
        {
            replicationProcess.setTargetSystem(targetSystem);
        }

        // The description is localized, so it is written only when a locale is also given; a
        // description without a locale is dropped silently.
        if (description != null && localeInformation != null)
        {
            replicationProcess.setDescription(description, localeInformation);
        }

        if (scheduledTime != null)
        {
            replicationProcess.setScheduledAt(scheduledTime);
        }

        if (state != null)
        {
            replicationProcess.setState(state);
        }

        if (type != null)
        {
            replicationProcess.setType(type);
        }

        // Start and end dates are set independently, and nothing here checks that the end comes
        // after the start.
        if (startTime != null)
        {
            replicationProcess.setStartDate(startTime);
        }

        if (endTime != null)
        {
            replicationProcess.setEndDate(endTime);
        }

        // Stored as a generic integer attribute under a fixed key, not through a dedicated setter.
        if (recurInterval != null)
        {
            replicationProcess.putInteger("RecurInterval", recurInterval);
        }

        // An unrecognized type string changes nothing.
        if (notificationType != null)
        {
            // Type mapping: NONE to 1, END to 2, ERROR to 3, PERIODICALLY to 4. Only NONE needs no
            // email, and it leaves any stored email in place.
            if (notificationType.equals("NOTIFICATION_TYPE_NONE"))
            {
                replicationProcess.setNotificationType(StagingConstants.NOTIFICATION_TYPE_NONE);
            }
            else if (notificationType.equals("NOTIFICATION_TYPE_END"))
            {
                // Without an email the END type is ignored entirely, so the previous notification
                // type stays in effect.
                if (notificationEmail != null)
                {
                    replicationProcess.setNotificationType(StagingConstants.NOTIFICATION_TYPE_ALL);
                    replicationProcess.setNotificationEmail(notificationEmail);
                }
            }
            else if (notificationType.equals("NOTIFICATION_TYPE_ERROR"))
            {
                if (notificationEmail != null)
                {
                    replicationProcess.setNotificationType(StagingConstants.NOTIFICATION_TYPE_ERROR);
                    replicationProcess.setNotificationEmail(notificationEmail);
                }
            }
            else if (notificationType.equals("NOTIFICATION_TYPE_PERIODICALLY"))
            {
                if (notificationEmail != null)
                {
                    replicationProcess.setNotificationType(StagingConstants.NOTIFICATION_TYPE_PERIODICALLY);
                    replicationProcess.setNotificationEmail(notificationEmail);
                }
            }
        }

        // Returned even when some optional values were ignored, such as a description without a
        // locale or a notification type without an email.
        return PIPELET_NEXT;
    }
}
