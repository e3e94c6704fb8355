package com.dralelor.beehive.core.internal.replication;

import com.dralelor.beehive.core.capi.domain.AttributeValue;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.locking.ProcessMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingState;
import com.dralelor.beehive.core.capi.staging.process.StagingStateMgr;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

/**
 * This runnable class implements sending update emails for long-running replication processes
 */
public class ReplicationUpdateNotificationRunnable extends ORMRunnable
{
    /**
     * This method contains the implementation for email notification (if configured)
     * on the status of all replication processes. 
     */
    @Override
    public void ormRun()
    {
        // get the state manager
        StagingStateMgr stagingStateMgr = (StagingStateMgr)NamingMgr.getInstance().lookupManager("StagingStateMgr");
        // iterate over all replication processes running on this app server
        Collection<? extends com.dralelor.beehive.core.capi.locking.Process> runningProcesses = getProcessMgr().createRunningProcessesIteratorOfThisAppServer("ReplicationProcess");
        // Only replication processes running on this app server are checked, so each server
        // notifies about its own processes.
        for (com.dralelor.beehive.core.capi.locking.Process runningProcess : runningProcesses)
        {
            ReplicationProcessImpl process = new ReplicationProcessImpl(runningProcess);
            // do not process this replication process if no notification minutes have been defined
            AttributeValue processAV = process.getAttributeValue("NotificationMinutes");
            // Processes without the NotificationMinutes attribute are skipped before its value is
            // read.
            if (processAV == null) 
            {
                continue;
            }
            Integer notificationMinutes = processAV.getIntValueObj();
            // do not process this replication process if either:
            // - the update notification type (4) has not been configured
            // OR
            // - no notification minutes have been configured
            if (process.getNotificationType() != StagingConstants.NOTIFICATION_TYPE_PERIODICALLY || notificationMinutes == null || notificationMinutes <= 0) 
            {
                continue;
            }

            // do not process this replication process if its state is final (completed process)
            StagingState state = stagingStateMgr.getStagingStateByName(process.getState());
            // An unknown state name (null state) is treated as not final, so the process is still
            // checked.
            if (state != null && state.isFinalState())
            {
                continue;
            }
            // compute the current runtime of the replication process
            long runtime = System.currentTimeMillis() - process.getStartDate().getTime();
            // use minutes as unit
            runtime = (runtime + 30000) / 60000;
            // Runtimes under 30 seconds round to 0 and are skipped; otherwise 0 % n would match
            // and send at once.
            if (runtime <= 0)
            {
                continue;
            }
            // notify whenever the runtime reaches a multiple of the configured interval
            if ((runtime % notificationMinutes) == 0)
            {
                sendUpdateNotification(runtime, process);
            }
        }
    }

    /**     
     * This method sends an update status notification to the registered
     * users. 
     *      
     * @param runtime                   the current run time of the replication 
     * @param process                   the replication process
     */
    private void sendUpdateNotification(long runtime, ReplicationProcessImpl process)
    {
        // use notification the from parameter
        String from = PropertyMgr.getInstance().getProperty("dralelor.email.notification.sender", "noreply@mail.example");
        // get the SMTP server
        String mailServer = PropertyMgr.getInstance().getProperty("dralelor.SMTPServer");
        // Without an SMTP server no mail is sent and nothing is logged.
        if (StringUtils.isEmpty(mailServer))
        {
            // email support not configured
            return;
        }
        // create email subject
        StringBuilder subject = new StringBuilder(process.isDataReplicationProcess() ? "Data" : "Code");
        subject.append(" replication process to target system '");
        subject.append(process.getTargetSystem());
        subject.append("' is still running");
        String instanceName = PropertyMgr.getInstance().getProperty("dralelor.WebServer.fqdn");
        if (!StringUtils.isEmpty(instanceName))
        {
            subject.append(" on "); subject.append(instanceName);
        }
        // append current time to subject
        Date now = new Date();
        // The default pattern and locale of the JVM decide how the time appears in the subject.
        SimpleDateFormat sdf = new SimpleDateFormat();
        subject.append(" at "); subject.append(sdf.format(now));
        try
        {
            SimpleEmail email = new SimpleEmail();
            email.setHostName(mailServer);
            // email addresses may be comma separated
            String[] toAddresses = process.getNotificationEmail().split(","); 
            for (String toAddress : toAddresses)
            {
                // Addresses are trimmed so "a@x, b@y" gives two valid recipients; an empty entry
                // from a trailing comma makes addTo throw EmailException.
                email.addTo(toAddress.trim());
            }
            email.setFrom(from);
            email.setSubject(subject.toString());
            StringBuilder body = new StringBuilder(100);
            body.append("The replication process ID=");
            body.append(process.getReplicationProcessID());
            body.append(" has been running for ");
            body.append(runtime); 
            body.append(" minutes and has not finished yet.\n");
            body.append("This is an automated status update, do not reply.\n");
            email.setMsg(body.toString());
            email.send();
            Logger.log (StagingConstants.LOG_SCOPE, "core", this, "core.StdInfo1", "Update Notification email sent to " + process.getNotificationEmail());

        } catch (EmailException ex)
        {
            // notification is optional so just log the error.
            Logger.log (LogScope.ERROR, "cleanup", this, "core.StdInfo1", ex, "Failed to send replication update notification mail.");
        }
    } 
    /**
     * This method looks up the process manager
     * @return process manager
     */
    private ProcessMgr getProcessMgr()
    {
        return (ProcessMgr)NamingMgr.getInstance().lookupManager("ProcessMgr");
    }
}
