/*
 * Turns a log call made of a scope, category, message key and arguments into a LogEventImpl and
 * routes it to the matching KernelLogger. Every log overload packs its arguments into an Object
 * array and ends in the six-argument log. That method first asks isLogScopeEnabled, so a disabled
 * scope costs no formatting. logEvent then formats the text and event ID through the
 * MessageParser, adds session, request and MDC context, and dispatches by scope. The five level
 * scopes go through logMessage, and every other scope goes to its own log at Level.ALL. init must
 * run before an enabled scope is logged, because messageParser is null until then and again after
 * shutdown.
 */
package com.dralelor.beehive.core.internal.log;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.request.SessionMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.internal.request.JobSession;
import com.dralelor.beehive.core.internal.request.StorefrontSession;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.kernel.logging.LogEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * Internal implementation of the Logger.  
 */
public class LoggerImpl
	{	
		/**
		 * Created by init and cleared by shutdown; logEvent uses it without a null check, so it
		 * must be set whenever an enabled scope is logged.
		 */
		protected MessageParser messageParser = null;		

		/**
		 * Optional; when it is null, no session is passed on and the session ID and request type
		 * fields stay "-".
		 */
		protected SessionMgr sessionMgr = null;

		// internals
		boolean initialized = false;

		/**
		 * instance construction.
		 */
		public LoggerImpl()
			{
				super();

				// Set in the constructor rather than in init, so it is already true before
				// messageParser exists; shutdown resets it to false.
				this.initialized = true;
			}
	
		/**
		 * init method.
		 */
		public synchronized void init()
			{	
				// Each call builds a new parser, so calling init again after shutdown restores
				// logging; the new parser loads every message.properties found on the class path.
				this.messageParser = new MessageParser();
				this.messageParser.init();				
			}
	
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey)
			{
				// The single null element reaches MessageParser as data {null}. With no format for
				// the key, the message is just the key, so "core.X" stays "core.X". With a format,
				// argument {0} becomes "[null]".
				this.log(scope, category, reference, messageKey, null, new Object[] {null});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Throwable)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable)
			{
				// The throwable is passed both as the exception and as argument {0}, where
				// MessageParser renders it as its simple class name plus message, e.g.
				// "IOException disk full".
				this.log(scope, category, reference, messageKey, aThrowable, new Object[] {aThrowable});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Object)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Object data0)
			{
				this.log(scope, category, reference, messageKey, null, new Object[] {data0});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Throwable, java.lang.Object)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object data0)
			{
				this.log(scope, category, reference, messageKey, aThrowable, new Object[] {data0});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Object, java.lang.Object)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Object data0, Object data1)
			{
				// Argument positions map to {0}, {1} and {2} in the message pattern, e.g. data0=5
				// and data1="a" with pattern "got {0} of {1}" give "got 5 of a".
				this.log(scope, category, reference, messageKey, null, new Object[] {data0, data1});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Throwable, java.lang.Object,
		 *      java.lang.Object)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object data0, Object data1)
			{
				this.log(scope, category, reference, messageKey, aThrowable, new Object[] {data0, data1});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Object, java.lang.Object,
		 *      java.lang.Object)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Object data0, Object data1, Object data2)
			{
				this.log(scope, category, reference, messageKey, null, new Object[] {data0, data1, data2});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Throwable, java.lang.Object,
		 *      java.lang.Object, java.lang.Object)
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object data0, Object data1,
						Object data2)
			{
				this.log(scope, category, reference, messageKey, aThrowable, new Object[] {data0, data1, data2});
			}
		
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Object[])
		 */
		public void log(LogScope scope, String category, Object reference, String messageKey, Object data[])
			{
				// A null array is accepted: MessageParser then returns the bare key, or formats
				// the pattern with no arguments.
				this.log(scope, category, reference, messageKey, null, data);
			}
			
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#log(LogScope, String, Object, String, java.lang.Throwable, java.lang.Object[])
		 */
				public void log(LogScope scope, String category, Object reference, String messageKey, Throwable aThrowable, Object data[])
					{
						// guard it first. do the work when the logger is enabled
						// otherwise no need to do heavy work.
						if( this.isLogScopeEnabled(scope) )
							{
								// logScope must not be null, since isLogScopeEnabled calls equals
								// on it; the current session is fetched only after the scope
								// check, and only when a SessionMgr has been injected.
								this.logEvent(scope, category, reference, messageKey, aThrowable, data, null != this.sessionMgr ? this.sessionMgr.getCurrentSession() : null);
							}
					}
		
			/**
			 * Sends the log event for the given parameters.
			 * 
			 * @param logScope
			 * @param aCategory
			 * @param messageKey
			 * @param data
			 * @param currentSession
			 */
			 protected void logEvent(LogScope logScope, String aCategory, Object reference, String messageKey, Throwable aThrowable,
									Object[] data, Session currentSession)
				{
				
					// Both calls load the properties file named by the key prefix on a cache miss;
					// getEventID returns null for a key that no loaded file defines.
					String message = this.messageParser.formatMessage(messageKey, data);
					String eventID = this.messageParser.getEventID(messageKey);
					
					// Placeholders used when there is no session, request or MDC value, so every
					// field of the event carries some text.
					String sessionID = "-";
					String requestType = "-";
					
					if (null != currentSession)
						{
							sessionID = currentSession.getSessionID();

							// Only the two known session classes get a named type; any other
							// session is reported as "Unknown".
							if (currentSession instanceof StorefrontSession)
								{
									requestType = "Storefront";
								}
							else if (currentSession instanceof JobSession)
								{
									requestType = "Job";
								}
							else
								{
									requestType= "Unknown"; 
								}
						}
		
					// Get the domain name of the request
					String requestID = "-";
					String siteName = "-";
					// Stays empty unless the event is ERROR or FATAL and a current request exists,
					// so other scopes carry no request log details.
					String errorInformation = "";

					// now assemble the fields
					Request currentRequest = Request.getCurrent();
					if (null != currentRequest)
						{
							requestID = currentRequest.getRequestID();
							// The attribute is cast straight to String, so when it is present it
							// must hold a String.
							Object domainName = currentRequest.getObject("DomainName");
							if (null != domainName)
								{
									siteName = (String)domainName;
								}
							if (LogScope.ERROR == logScope
								|| LogScope.FATAL == logScope)
								{
									errorInformation = currentRequest.getRequestLogInformation();
								}
						}
		
					// check if an activity ID exists on the MDC for this request
					Object activityIDObj = MDC.get("id");
					// Copies an activity ID stored in the log4j MDC under "id" as text; without
					// one the field is "-".
					String activityID = activityIDObj == null ? "-" : String.valueOf(activityIDObj);

					// The raw data array is kept alongside the formatted message, because the
					// performance formatter reads the first three parameters from it.
					LogEventImpl logEvent = new LogEventImpl(logScope, siteName, sessionID, requestType, requestID, 
																									 eventID, message, aCategory, aThrowable, data, 
																									 activityID, errorInformation);

					// These eleven scopes are the same ones isLogScopeEnabled checks, so any other
					// scope is reported as disabled and never reaches this chain.
					if(logScope.equals(LogScope.FATAL))
						{
							// The five level scopes map one-to-one onto log4j levels and go
							// through logMessage, which can also feed a job's batch logger.
							logMessage(aCategory, Level.FATAL, logEvent, currentSession);
						}
					else if(logScope.equals(LogScope.ERROR))
						{
							logMessage(aCategory, Level.ERROR, logEvent, currentSession);
						}
					else if(logScope.equals(LogScope.WARN))
						{
							logMessage(aCategory, Level.WARN, logEvent, currentSession);
						}
					else if(logScope.equals(LogScope.INFO))
						{
							logMessage(aCategory, Level.INFO, logEvent, currentSession);
						}
					else if(logScope.equals(LogScope.DEBUG))
						{
							logMessage(aCategory, Level.DEBUG, logEvent, currentSession);
						}
					else if(logScope.equals(LogScope.SYSEVENT))
						{
							// Scopes that are not levels bypass logMessage. Each goes to its own
							// KernelLogger family at Level.ALL and receives only the event message
							// text. The throwable is dropped and nothing is copied to a batch
							// logger.
							Logger l = KernelLogger.getSysEventLog(aCategory);
							l.log(Level.ALL, logEvent.getEventMessage());
						}
					else if(logScope.equals(LogScope.PERFORMANCE))
						{
							// Unlike the other dedicated logs, a performance entry is written as a
							// pipe-separated row built from the event ID and the first three data
							// values.
							String formattedMessage = SimplePerformanceLogFormatter.formatLogEvent(logEvent);
							Logger l = KernelLogger.getPerformanceLog(aCategory);
							l.log(Level.ALL, formattedMessage);
						}
					else if(logScope.equals(StagingConstants.LOG_SCOPE))
						{
							Logger l = KernelLogger.getStagingLog(aCategory);
							l.log(Level.ALL, logEvent.getEventMessage());
						}
					else if (logScope.equals(LogScope.SECURITY))
						{
							Logger l = KernelLogger.getSecurityLog(aCategory);
							l.log(Level.ALL, logEvent.getEventMessage());
						}
					else if (logScope.equals(LogScope.SYSLOG))
						{
							Logger l = KernelLogger.getSysLog(aCategory);
							l.log(Level.ALL, logEvent.getEventMessage());
						}
					else if (logScope.equals(LogScope.ANALYTICS_ENGINE))
						{
							// use the category's analytics log if a category is given,
							// otherwise fall back to the root analytics log
							Logger l;
							// A null or empty category goes to the root ("") analytics log, the
							// same one isLogScopeEnabled checks.
							if(null != aCategory && !aCategory.isEmpty())
							  l = KernelLogger.getAnalyticsLog(aCategory);
							else 
							  l = KernelLogger.getAnalyticsLog("");
								l.log(Level.ALL, logEvent.getEventMessage());
						}
				}
		 
			 
			 /**
			  * Abstracted logging with {@link KernelLogger}. Check for the existence of a {@link JobSession}
			  * to see if there is a batch logger that should also log the message
			  * @param category
			  * @param level
			  * @param event
			  * @param currentSession
			  */
			 private void logMessage(String category, Level level, LogEvent event, Session currentSession)
			   {
			     // The throwable is read from the event itself, so overloads called without an
			     // exception log through the two-argument call.
			     Throwable th = event.getException();
			     KernelLogger l = KernelLogger.getSystemLogger(category);
			     
			     if( th != null) 
			       l.log(level, event, th);
			     else 
             l.log(level, event);
			
			     // A job session's batch logger receives the same event and level in addition to
			     // the system log; other sessions and a null session skip this.
			     if(currentSession instanceof JobSession)
			       {
	             JobSession jobSession = (JobSession)currentSession;
               KernelLogger jobLogger = jobSession.getBatchLogger();
               
               // getBatchLogger may return null, and then only the system log is written.
               if(jobLogger != null)
                 {
                   if( th != null )
                     jobLogger.log(level, event, th);
                   else
                     jobLogger.log(level, event);
                 }
			       }
			   }
			 
		/**
		 * @see com.dralelor.beehive.core.internal.log.Logger#isLogScopeEnabled(java.lang.String)
		 */
		public boolean isLogScopeEnabled(LogScope logScope)
			{
				// Every check asks the root ("") logger of the scope's family, so a level set only
				// on a specific category does not enable a scope here; a scope not listed stays
				// false.
				boolean isEnabled = false;

				if (logScope.equals(LogScope.DEBUG))
					isEnabled = KernelLogger.getSystemLogger("").isEnabledFor(Level.DEBUG);
				else if (logScope.equals(LogScope.ERROR))
					isEnabled = KernelLogger.getSystemLogger("").isEnabledFor(Level.ERROR);
				else if (logScope.equals(LogScope.WARN))
					isEnabled = KernelLogger.getSystemLogger("").isEnabledFor(Level.WARN);
				else if (logScope.equals(LogScope.INFO))
					isEnabled = KernelLogger.getSystemLogger("").isEnabledFor(Level.INFO);
				else if (logScope.equals(LogScope.PERFORMANCE))
					isEnabled = KernelLogger.getPerformanceLog("").isEnabledFor(Level.ALL);
				else if (logScope.equals(StagingConstants.LOG_SCOPE))
					isEnabled = KernelLogger.getStagingLog("").isEnabledFor(Level.ALL);
				else if (logScope.equals(LogScope.ANALYTICS_ENGINE))
					isEnabled = KernelLogger.getAnalyticsLog("").isEnabledFor(Level.ALL);
				else if (logScope.equals(LogScope.FATAL))
					isEnabled = KernelLogger.getSystemLogger("").isEnabledFor(Level.FATAL);
				else if(logScope.equals(LogScope.SYSEVENT))
					isEnabled = KernelLogger.getSysEventLog("").isEnabledFor(Level.ALL);
				else if (logScope.equals(LogScope.SECURITY))
					isEnabled = KernelLogger.getSecurityLog("").isEnabledFor(Level.ALL);
				else if (logScope.equals(LogScope.SYSLOG))
					isEnabled = KernelLogger.getSysLog("").isEnabledFor(Level.ALL);

				return isEnabled;
			}
	
		/**
		 * shut down the logger implementation.
		 */
		public synchronized void shutdown()
			{
				// tell the message parser to shutdown
				if (null != this.messageParser)
					{
						// Drops the parser's cached formatters, event IDs and loaded-file list;
						// init must run again before an enabled scope is logged.
						this.messageParser.shutdown();
						this.messageParser = null;
					}
				// After this, events carry no session until setSessionMgr injects a manager again.
				this.sessionMgr = null;
				this.initialized = false;
			}

		/**
		 * Internal injection method for the current SessionManager.
		 * 
		 * @param aSessionMgr
		 */
		public void setSessionMgr(SessionMgr aSessionMgr)
			{
				// Passing null is allowed; events then carry "-" for the session ID and request
				// type.
				this.sessionMgr = aSessionMgr;
			}

		
	}
