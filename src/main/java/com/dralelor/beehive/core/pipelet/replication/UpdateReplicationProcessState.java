package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationTask;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.internal.locking.ProcessPO;

import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;

/**
 * 
 * Updates the state of the replication process from the related staging process.
 * 
 * Input:
 * <ul>
 * <li>ReplicationProcess ... replication process instance</li>
 * <li>StagingProcess ......... staging process with status and optional error details</li>
 * </ul>
 * 
 */
public class UpdateReplicationProcessState extends Pipelet
{
	/** Dictionary name 'StagingProcess' */
	public final static String DN_STAGING_PROCESS = "StagingProcess";
	/** Dictionary name 'ReplicationProcess' */
	public final static String DN_REPLICATION_PROCESS = "ReplicationProcess";

	/** 
	 * Entry point of pipelet. 
	 */
	@Override
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
	{
		// check for replication process and refresh state
		ReplicationProcess replicationProcess = (ReplicationProcess) dict.get( DN_REPLICATION_PROCESS );
		if( null == replicationProcess )
		{
			throw new PipeletExecutionException( "Mandatory input parameter '" + DN_REPLICATION_PROCESS + "' not available in pipeline dictionary." );
		}
		else
		{
		    // refresh the process object to get last state of ProcessPO
		    if( !( (ProcessPO) replicationProcess.getProcess() ).isNew() )
		    {
		        ( (ProcessPO) replicationProcess.getProcess() ).refresh();
		    }
		}

		// update replication process, use end date of staging process as end time
		StagingProcess stagingProcess = (StagingProcess) dict.get( DN_STAGING_PROCESS );
		// Without a staging process there is no end date to copy, so the current time stands in as
		// the end of the replication.
		Date endDate = stagingProcess != null ? stagingProcess.getEndDate() : new Date( System.currentTimeMillis() );
		replicationProcess.setEndDate( endDate );
		
		// update replication process state
		if( stagingProcess == null ||  stagingProcess.getStagingState().isErrorState() )
		{
			// A missing staging process counts as a failure, the same as a staging process in an
			// error state.
			replicationProcess.setState( "FAILED" );
			
			// send notification if requested
			if( replicationProcess.getNotificationType() > 1 )
			{
				// Notification types above 1 ask for a failure mail; the staging state text
				// becomes the error details.
				sendNotificationMail( replicationProcess, true, ( stagingProcess == null ? "Could not create staging process." : stagingProcess.getState() ) );
			}
		}
		else
		{
			// A staging process that is neither in error nor final leaves the replication marked
			// as still running.
			if( stagingProcess.getStagingState().isFinalState() )
			{
				replicationProcess.setState( "COMPLETED" );
				
				// remove the target system reset attribute from the system domain
				if( stagingProcess.getType().equals( "Init" ) )
                {
                    // An "Init" staging run finishing is what clears the reset flag for its target
                    // system, so the flag is removed only after success.
                    Domain system = getDomainMgr().getSystemDomain();
                    // The flag is kept per target system, e.g. target "Staging" gives
                    // "ResetTargetSystem_Staging".
                    String attributeName = "ResetTargetSystem_" + replicationProcess.getTargetSystem();
                    if( system.containsAttribute( attributeName ) )
                    {
                        system.removeAttribute( attributeName );
                        Logger.log( StagingConstants.LOG_SCOPE, "replication", this, "ISH-CORE-3402", replicationProcess.getTargetSystem() );
                    }
                }
				
				// send notification if requested for successful processes
				if( replicationProcess.getNotificationType() == StagingConstants.NOTIFICATION_TYPE_ALL || replicationProcess.getNotificationType() == StagingConstants.NOTIFICATION_TYPE_PERIODICALLY )
				{
					sendNotificationMail( replicationProcess, false, null );
				}
			}
			else
			{
				replicationProcess.setState( "RUNNING" );
			}
		}
		// Exit 1 in every branch; failure is carried in the process state, not in the exit code.
		return PIPELET_NEXT;
	}

	/**
	 * Send notification mail to configured recipients (if configured). An 
	 * email server must be configured for mails to be sent.
	 * 
	 * This will set the <i>NotificationEmailSent</i> flag
	 * on the replication process.
	 * 
	 * @param replicationProcess replication process instance
	 * @param error <i>true</i> if an error mail should be send
	 * @param stagingState error details (only used if error is set)
	 */
	private void sendNotificationMail( ReplicationProcess replicationProcess, boolean error, String stagingState )
	{
		// Any failure while building or sending the mail is logged and swallowed, so a mail
		// problem never changes the replication state already set.
		try
		{
			PropertyMgr pm = PropertyMgr.getInstance();
			
			// check for required email configuration
			String mailServer = pm.getProperty( "dralelor.SMTPServer" );
			// With no SMTP server configured the mail is skipped without an error, and the sent
			// flag is not set.
			if( StringUtils.isBlank( mailServer ) )
			{
				return;
			}
			String from = pm.getProperty( "dralelor.email.notification.sender", "noreply@notify.example" );

			// construct mail subject
			StringBuilder subject = new StringBuilder( replicationProcess.isDataReplicationProcess() ? "Data" : "Code" );
			subject.append( " replication process to target system '" );
			subject.append( replicationProcess.getTargetSystem() );
			subject.append( error ? "' failed" : "' completed" );

			// construct mail message with type, dates, description and task details
			StringBuilder msg = new StringBuilder( subject );
			msg.append( "\nType: " ).append( getType( replicationProcess ) );
			msg.append( "\nStartDate: " ).append( replicationProcess.getStartDate() );
			msg.append( "\nEndDate: " ).append( replicationProcess.getEndDate() );
            if( replicationProcess.getDescription() != null && replicationProcess.getDescription().length() > 0 )
            {
                msg.append( "\nDescription: " ).append( replicationProcess.getDescription() );
            }
            msg.append( getTaskDetails( replicationProcess ) );

			if( error )
			{
				// Error details are appended only for failure mails, and only when there is some
				// text.
				if( stagingState != null && stagingState.length() > 0 )
				{
					msg.append( "\n\nError Details: " );
					msg.append( stagingState );
				}
			}

			// initialize the email object for sending
			SimpleEmail email = new SimpleEmail();

			// set host name, and the port of a setting "host:port" (as the mail provider reads it)
			String[] hostAndPort = StringUtils.split( mailServer, ":" );
			email.setHostName( hostAndPort[0] );
			if( hostAndPort.length > 1 )
			{
				email.setSmtpPort( Integer.parseInt( hostAndPort[1] ) );
			}

			// set mail 'to' value
			String to = replicationProcess.getNotificationEmail();
			// A blank recipient list throws, so the catch below logs it as a failed send.
			if( StringUtils.isBlank( to ) )
			{
				throw new EmailException( "No recipients configured!" );
			}
			// Recipients are comma separated; each token is passed on as it is, with no trimming.
			StringTokenizer st = new StringTokenizer( to, "," );
			while( st.hasMoreElements() )
			{
				email.addTo( st.nextToken() );
			}
			
			// set mail 'from' value
			email.setFrom( from );

			// set mail 'subject' value
			email.setSubject( subject.toString() );

			// set mail 'msg' value
			email.setMsg( msg.toString() );

			// send the email
			email.send();
			
			Logger.log( StagingConstants.LOG_SCOPE, "core", this, "core.StdInfo1", "Notification email sent to " + replicationProcess.getNotificationEmail() );
			// Set only after send() returns, so the flag means the mail really went out.
			replicationProcess.putInteger( "NotificationEmailSent", new Integer( 1 ) );
		}
		catch( Exception e )
		{
			Logger.log( LogScope.ERROR, "core", this, "core.StdInfo1", e, "Failed to send replication notification mail." );
		}
	}


	/**
	 * Returns a human readable string for the replication process type.
	 * @param replicationProcess the replication process
	 * @return type string
	 */
	private String getType( ReplicationProcess replicationProcess )
	{
		// A type that matches none of the names below is shown as "Unknown".
		String type = "Unknown";
		if( replicationProcess.getType().equals( "ReplicationPublication" ) ) 
		{
			type = "Data Transfer & Publishing";
		}
		else if( replicationProcess.getType().equals( "Init" ) ) 
		{
			type = "Initialization";
		}
		else if( replicationProcess.getType().equals( "Replication" ) ) 
		{
			type = "Data Transfer";
		}
		else if( replicationProcess.getType().equals( "Publication" ) ) 
		{
			type = "Data Publishing";
		}
		else if( replicationProcess.getType().equals( "Undo" ) ) 
		{
			type = "Undo";
		}
		else if( replicationProcess.getType().equals( "CodeReplicationPublication" ) ) 
		{
			type = "Code Transfer & Publishing";
		}
		else if( replicationProcess.getType().equals( "CodeReplication" ) ) 
		{
			type = "Code Transfer";
		}
		else if( replicationProcess.getType().equals( "CodePublication" ) ) 
		{
			type = "Code Publishing";
		}
		else if( replicationProcess.getType().equals( "CodeUndo" ) ) 
		{
			type = "Code Undo";
		}
		return type;
	}
	
	/**
	 * Returns a string with the details of all replication tasks of the current
	 * replication process like replication groups and code version (if available).
	 * @param replicationProcess the replication process
	 * @return details of all replication tasks as string
	 */
	private String getTaskDetails( ReplicationProcess replicationProcess )
    {
        StringBuilder taskDetails = new StringBuilder();
	    if( replicationProcess.isDataReplicationProcess() )
	    {
	        for( ReplicationTask task : replicationProcess.getReplicationTasks() )
	        {
	            String domainName = task.getReplicationGroupDomainName();
	            StringBuilder details = new StringBuilder();
	            if( domainName != null )
	            {
    	            // The domain name and a colon head one line per task, followed by the group
    	            // names.
    	            details.append( "\n" + domainName + ": " );
    	            for( Iterator<String> taskGroupNames = task.getReplicationGroupNames(); taskGroupNames.hasNext(); )
    	            {
    	                details.append( taskGroupNames.next() + ", " );
    	            }
    	            // Drops the trailing ", " after the last group; with no groups this drops the
    	            // ": " after the domain name instead.
    	            taskDetails.append( details.substring( 0, details.length() - 2 ) );
	            }
	        }
	        // The heading is added only when at least one task had a group domain, so data
	        // processes without groups get no section.
	        if( taskDetails.length() > 0 )
	        {
                taskDetails.insert( 0, "\n\nReplication Groups:\n-------------------------" );
	        }
	    }
	    else
	    {
	        taskDetails.append( "\n\nCode Version: " );
	        if( replicationProcess.getCodeVersionID() != null && replicationProcess.getCodeVersionID().length() > 0 )
	        {
	            taskDetails.append( replicationProcess.getCodeVersionID() );
	        }
	        else
	        {
	            // Without an explicit code version the active version is reported, with the
	            // staging process' version in brackets when one exists.
	            taskDetails.append( "Active version" );
	            StagingProcess staging = replicationProcess.getStagingProcess();
	            taskDetails.append( " (" + ( staging != null ? staging.getCodeVersionID() : "No details available" ) + ")" );
	        }
	    }
	    return taskDetails.toString();
    }
	
	private DomainMgr getDomainMgr()
    {
        return (DomainMgr) NamingMgr.getInstance().lookupManager( "DomainMgr" );
    }
}
