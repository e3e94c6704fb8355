/*
 * Pipelet that opens one JDBC connection, runs the database cleanup handlers and then the
 * filesystem handler, and lets each group write its findings into its own message buffer. Once
 * opened, the connection is closed on every exit. When either buffer has text, both are joined
 * into a report with the elapsed time, which is written to the job log and, on primary instance
 * types only, mailed. Any exception from a handler ends the run with PIPELET_ERROR.
 */
package com.dralelor.beehive.core.pipelet.database;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.internal.database.CleanupHandler;
import com.dralelor.beehive.core.internal.database.DefaultCleanupHandler;
import com.dralelor.beehive.core.internal.domain.meta.ActiveDataCleanupHandler;
import com.dralelor.beehive.core.internal.domain.meta.AttributeDefinitionCleanupHandler;
import com.dralelor.beehive.core.internal.domain.meta.CustomTypeDefinitionCleanupHandler;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.file.FilesystemCleanupHandler;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.kernel.logging.KernelLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.apache.log4j.Logger;

/**
 * This Pipelet is used for cleaning up obsolete data in the database and the filesystem
 *
 */
@SuppressWarnings("nls")
public class TriggerDatabaseCleanup extends Pipelet
{
	private static final org.apache.log4j.Logger jobLogger	= KernelLogger.getJobLog(TriggerDatabaseCleanup.class);
	
	/**
	 * Parameter Map for job steps
	 */
	public static final String DN_JOB_PARAMETER_MAP = "JobParameterMap";
	
	public int execute(PipelineDictionary dict)
	{
		// May be null when the dictionary lacks the entry; it is handed to every handler
		// unchanged.
		Map<String, String> jobParameterMap = (Map<String, String>) dict.get(DN_JOB_PARAMETER_MAP);

		long start = System.currentTimeMillis();

		StringBuilder dbMessages		= new StringBuilder(1024);
		StringBuilder fileMessages		= new StringBuilder(1024);
		Connection    con;
		
		try
		{
			con = getConnection();
		}		
		catch (SQLException sqlx)
		{
			// A failed connection ends the pipelet with an error before any handler runs, and
			// nothing is logged.
			return PIPELET_ERROR;
		}
		
		try
		{						
			// Handlers share the connection and dbMessages and run in the order built below. An
			// exception from one skips all later handlers, including the filesystem one.
			for (CleanupHandler handler : getDBCleanupHandlers(con, dbMessages, jobParameterMap))
			{
				handler.cleanup();
			}
			
			for (CleanupHandler handler : getFileCleanupHandlers(con, fileMessages, jobParameterMap))
			{
				handler.cleanup();
			}
			
			int dbSize      = dbMessages.length();
			int fileSize 	= fileMessages.length();
					
			// Nothing is logged or mailed when no handler wrote a message.
			if (dbSize > 0 || fileSize > 0)
			{
				StringBuilder logMessages = new StringBuilder(dbSize + fileSize + 128);
												
				if (dbSize > 0)
				{
					logMessages.append("Obsolete data was found in the database:\n--------------------------------------------------------\n");
					logMessages.append(dbMessages);
				}
				
				if (fileSize > 0)
				{
					// The separating newline is needed only when a database section comes before.
					if (dbSize > 0)
					{
						logMessages.append("\n");
					}
					
					logMessages.append("Obsolete data was found in the filesystem:\n----------------------------------------------------------\n");
					logMessages.append(fileMessages);
				}
						
				// The duration counts from before the connection was opened, so it includes
				// connection setup.
				logMessages.append("\nJob executed in " + getDuration(System.currentTimeMillis() - start));
				
                jobLogger.info(logMessages.toString());

                InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();

                // Notification mail goes out only from primary instance types; other instances
                // just log.
                if (Arrays.asList(InstanceType.getPrimaryInstanceTypes()).contains(instanceType))
				{
					sendNotificationMail(logMessages.toString());
				}
			}
	
			return PIPELET_NEXT;			
		}
		catch (Exception ex)
		{
			com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, "cleanup", this, "core.StdInfo1", ex, "Exception during job execution");
			
			return PIPELET_ERROR;
		} finally {
			// con is always assigned here, since a failed getConnection returned before this try.
			JDBCUtils.close(con);
		}
	}
	
	/**
	 * Handler order is fixed: custom type definitions, attribute definitions, active data, then
	 * the default handler.
	 */
	private Collection<CleanupHandler> getDBCleanupHandlers(Connection con, StringBuilder logMessages, Map<String, String> jobParameterMap)
	{
		Collection<CleanupHandler> handlers = new ArrayList<CleanupHandler>();
		
		handlers.add(new CustomTypeDefinitionCleanupHandler(con, logMessages, jobParameterMap));
		handlers.add(new AttributeDefinitionCleanupHandler(con, logMessages, jobParameterMap));
		handlers.add(new ActiveDataCleanupHandler(con, logMessages, jobParameterMap));
		handlers.add(new DefaultCleanupHandler(con, logMessages, jobParameterMap));		
		
		return handlers;
	}
	
	private Collection<CleanupHandler> getFileCleanupHandlers(Connection con, StringBuilder logMessages, Map<String, String> jobParameterMap)
	{
		Collection<CleanupHandler> handlers = new ArrayList<CleanupHandler>();
		
		handlers.add(new FilesystemCleanupHandler(con, logMessages, jobParameterMap));		

		return handlers;
	}
	
	private Connection getConnection() throws SQLException
	{
		Connection con = JDBCUtils.getConnection();
		
		// Tags the session with the module name Cleanup before any handler uses it.
		JDBCUtils.setModule(con, "Cleanup");
	
		return con;
	}
	
	/**
	 * Splits milliseconds into hours, minutes, seconds and millis by repeated division and
	 * remainder, then pads to hh:mm:ss:mmm. Example: 3723045 gives 1 h, rest 123045; 2 min, rest
	 * 3045; 3 s, rest 45; result "01:02:03:045". Hours are not capped, so 100 hours prints as 100.
	 */
	private String getDuration(long milliseconds)
	{
		int hours			= 0;
		int minutes			= 0;
		int seconds			= 0;
		int millis			= 0;

		hours	 	= (int) (milliseconds / (1000 * 60 * 60));
		milliseconds = milliseconds %  (1000 * 60 * 60);
		
		minutes 	= (int) (milliseconds / (1000 * 60));
		milliseconds = milliseconds %  (1000 * 60);
		
		seconds 	= (int) (milliseconds / 1000);
		milliseconds = milliseconds %  1000;
		
		millis		= (int) milliseconds;
		
		StringBuilder result = new StringBuilder();
		
		result.append((hours < 10) ? String.valueOf("0" + hours) : new Integer(hours)).append(':');
		result.append((minutes < 10) ? String.valueOf("0" + minutes) : new Integer(minutes)).append(':');
		result.append((seconds < 10) ? String.valueOf("0" + seconds) : new Integer(seconds)).append(':');
		// Millis get three digits: 5 becomes 005, 45 becomes 045.
		result.append((millis < 10) ? String.valueOf("00" + millis) : ((millis < 100) ? String.valueOf("0" + millis) : new Integer(millis)));

		return result.toString();
	}
	

	private void sendNotificationMail(String body)
	{
		// mail recipient must be given, otherwise return
		String to = PropertyMgr.getInstance().getProperty("dralelor.migration.notification.email");
		
		if (StringUtils.isEmpty(to))
		{
			return;
		}
		
		// in case the mail sender property is not set use a default no-reply sender
		String from = PropertyMgr.getInstance().getProperty("dralelor.email.notification.sender", "noreply@mailer.example");
		
		// SMTP mail server must be set otherwise return
		String mailServer = PropertyMgr.getInstance().getProperty("dralelor.SMTPServer");
		
		if (StringUtils.isEmpty(mailServer))
		{
			return;
		}
				
		// The subject reads "[cleanup] Obsolete data found", then " on " and the host name when
		// that is set, then " at " and the current time in GMT.
		StringBuilder subject = new StringBuilder("[cleanup] ");
		
		subject.append("Obsolete data found");
		
		String instanceName = PropertyMgr.getInstance().getProperty("dralelor.WebServer.fqdn");
		
		if (!StringUtils.isEmpty(instanceName))
		{
			subject.append(" on ");
			subject.append(instanceName);
		}
		
		Date now = new Date();
		
		subject.append(" at ");					
		subject.append(now.toGMTString());
				
		// Send an email
		String schema = StringUtils.lowerCase( ORMEngine.getInstance().getProperty("dralelor.jdbc.user") );
		try
		{
			SimpleEmail email = new SimpleEmail();
			email.setHostName(mailServer);
			email.addTo(to);
			// The lower-cased database user name serves as the sender's display name.
			email.setFrom(from, schema);
			email.setSubject(subject.toString());
			email.setMsg(body);
			email.send();
		}
		catch (EmailException ex)
		{	
			// Send failures are logged here and not rethrown, so execute still returns
			// PIPELET_NEXT.
			com.dralelor.beehive.core.capi.log.Logger.log(LogScope.ERROR, "cleanup", this, "core.StdInfo1", ex, "Failed to send cleanup notification mail.");
		}
	}
}
