/*
 * Fetches collected fatal log messages every minute and mails them to the recipients stored in the
 * custom log configuration. The single instance is built during class initialization; its
 * constructor schedules run on a one-thread executor, first after 30 seconds and then every 60,
 * reads the SMTP server property and registers for shutdown, where onShutdown stops the executor.
 * Each run works inside ORMRunnable and sends nothing when there are no messages or no SMTP server
 * is configured. sendFatalErrorMail renders a mail template within a temporary job request,
 * removes that request, and only then hands the mail to the mail provider.
 */
package com.dralelor.beehive.core.internal.log4j;

import com.dralelor.beehive.core.capi.cartridge.ShutdownListener;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.mail.Mail;
import com.dralelor.beehive.core.capi.mail.MailProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.InstanceType;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.pipeline.PipelineDictionaryImpl;
import com.dralelor.beehive.core.internal.request.RequestMgrImpl;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.kernel.ActivityExecutors;
import com.dralelor.kernel.logging.FatalLogStore;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Daemon to distribute fatal error mails.
 * 
 */
public class FatalErrorMailDaemon implements ShutdownListener, Runnable
{
	private static final String WEB_SERVER_FQDN = "dralelor.WebServer.fqdn";
	/**
	 * Created when the class is initialized, so scheduling and shutdown registration happen then,
	 * not on the first getInstance call.
	 */
	private static FatalErrorMailDaemon instance = new FatalErrorMailDaemon();
	private final String mailServer;
	private final ScheduledExecutorService ses = ActivityExecutors
			.newSingleThreadScheduledExecutor("FatalMailSender");

	/**
	 * Instantiates a new FatalErrorMailDaemon.
	 */
	private FatalErrorMailDaemon()
	{
		// schedule task to run every 60 seconds
		// initial 30 seconds delay for startup time
		this.ses.scheduleAtFixedRate(this, 30, 60, TimeUnit.SECONDS);

		this.mailServer = PropertyMgr.getInstance().getProperty("dralelor.SMTPServer");
		ServerEnvironment.getInstance().registerShutdownListener(this);
	}

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static FatalErrorMailDaemon getInstance()
	{
		return FatalErrorMailDaemon.instance;
	}

	/*
	 * @see
	 * com.dralelor.beehive.core.capi.cartridge.ShutdownListener#onShutdown()
	 */
	public void onShutdown()
	{
		// shutdownNow cancels the periodic task and interrupts a run in progress; the wait gives
		// it up to 30 seconds to finish, and an interrupt ends the wait early.
		this.ses.shutdownNow();
		try
		{
			this.ses.awaitTermination(30, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			// ignore
		}
	}

	/*
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try
		{
		ORMRunnable.run(new Runnable()
		{
			public void run()
			{
				final String fatalMessages = FatalLogStore.getInstance().getFatalLogs();

				if (fatalMessages == null || FatalErrorMailDaemon.this.mailServer == null)
				{
					return;
				}

				// send mail to notification receivers
				sendFatalErrorMail(fatalMessages);
			}
		});
		}
		catch (Exception e)
		{
			// An exception escaping a fixed-rate task would cancel all later runs, so it is logged
			// here instead.
			Logger.log(LogScope.ERROR, "LogHelper", this, "core.Exception", e);
		}
	}
	
	/**
	 * Sends a mail to notify admins about an occurred fatal error.
	 * 
	 * @param fatalMessages The occurred fatal error messages.
	 */
	private void sendFatalErrorMail(String fatalMessages)
	{
		final RequestMgr requestMgr = RequestMgrImpl.getInstance();
		final String instanceName = PropertyMgr.getInstance().getProperty(WEB_SERVER_FQDN);
		Mail mail = null;
		final String from = PropertyMgr.getInstance().getProperty("dralelor.email.notification.sender",
				"noreply@notify.example");
		final LogConfigMgr logConfigMgr = (LogConfigMgr) NamingMgr.getInstance().lookupManager(
				LogConfigMgr.REGISTRY_NAME);
		final LogConfigPO config = logConfigMgr.getLogConfig(LogConfigMgr.LogTypeEnum.CUSTOM);

		// Returns before any request is created when no recipients are configured, so nothing
		// needs cleanup.
		if (config.getEMailTo() == null || config.getEMailTo().isEmpty())
		{
			return;
		}

		// try/finally to ensure requestMgr is cleared
		// even if we unexpectedly get some
		// Exception/Error
		final MailProvider provider = (MailProvider) NamingMgr.getInstance().lookupProvider("MailProvider");

		// Declared before the try so it can be used after the finally block; it is definitely
		// assigned there because the send is only reached when the try completes normally.
		final String subject;

		try
		{
			final DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
			final Domain systemDomain = domainMgr.getSystemDomain();
			final Request request = requestMgr.createJobRequest(UUIDMgr.getInstance().createUUIDString(),
					systemDomain.getDomainID());

			TemplateIdentifier mailTemplate = new TemplateIdentifier("email/FatalLogEmail");
			mailTemplate.setDomain(systemDomain);
			mailTemplate.setLanguage(Request.getCurrent().getURLLanguageID());

			PipelineDictionary pdict = request.getPipelineDictionary();
			// Only a request without a dictionary gets a new one seeded with CurrentDomain; an
			// existing dictionary just receives the entries below.
			if (pdict == null)
			{
				pdict = new PipelineDictionaryImpl();
				pdict.put("CurrentDomain", systemDomain);
				request.setPipelineDictionary(pdict);
			}

			final InstanceType instanceType = ServerEnvironment.getInstance().getInstanceType();
			pdict.put("InstanceType", instanceType.name().toLowerCase());

			if (instanceName != null)
			{
				pdict.put("InstanceName", instanceName);
			}
			pdict.put("FatalMessages", fatalMessages);

			// With InstanceName web1 on a PRODUCTION instance, this gives "web1 production: Fatal
			// log messages available!".
			subject = instanceName + " " + instanceType.name().toLowerCase() + ": Fatal log messages available!";

			mail = provider.processTemplate(mailTemplate);

		}
		finally
		{
			// Runs whether or not template processing throws; an exception still propagates to
			// run, which logs it, and the mail is not sent.
			requestMgr.removeRequest();
		}

		try
		{
			// A false result means the mail was not queued; it is only logged, and the messages
			// fetched earlier are not resent.
			final boolean delivered = provider.sendMail(mail, subject, config.getEMailTo(), from);
			if (delivered)
			{
				Logger.log(LogScope.DEBUG, "LogHelper", this, "Mail successfully sent.");
			}
			else
			{
				Logger.log(LogScope.ERROR, "LogHelper", this, "Mail could not be added to internal queue!");
			}
		}
		catch (Exception e)
		{
			Logger.log(LogScope.ERROR, "LogHelper", this, "core.Exception", e);
		}
	}
}
