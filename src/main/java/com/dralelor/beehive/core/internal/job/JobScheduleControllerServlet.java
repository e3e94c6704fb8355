/*
 * Accepts HTTP GET requests that steer the job manager's scheduling: the action parameter selects
 * suspending or starting scheduling, or a query of the enabled state, the suspension state or the
 * running jobs. The chosen result, or "OK" for start and suspend, is written back as plain text.
 * The job manager is looked up by name from the naming manager in init, and looked up again on any
 * request that finds it unset. While a request runs, the thread's name is replaced, and the
 * finally block restores it.
 */
package com.dralelor.beehive.core.internal.job;

import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.util.ThreadName;
import com.dralelor.core.logging.Format;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet class for Job Manager Service http request scheduling control.
 *
 */
public class JobScheduleControllerServlet extends HttpServlet
{
	/**
	 * Action values for the action parameter; all of them except queryJobs are matched ignoring
	 * case.
	 */
	private static final String START_VALUE = "start";
	private static final String SUSPEND_VALUE = "suspend";
	private static final String QUERY_JOBS_VALUE = "queryJobs";
	private static final String QUERY_SUSPENDED_STATUS_VALUE = "querySuspend";
	private static final String QUERY_ENABLED_STATUS_VALUE = "queryEnabled";

	/**
	 * Read only for the suspend action.
	 */
	private static final String HUNG_JOBS_PARAM_NAME = "hungJobs";
	private static final String ACTION_PARAM_NAME = "action";
	
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null if the lookup in init found nothing; doGet retries the lookup before each use.
	 */
	JobMgr	jobMgr;

	@Override
	public void init ( ServletConfig config )
	{
		assignJobManager ();
	}

	private void assignJobManager ()
	{
		jobMgr = ( JobMgr ) NamingMgr.getInstance ().lookupManager ( "JobMgr" );
	}

	@Override
	public void doGet ( HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		// The lookup is retried here so that a failed lookup at init does not leave the servlet
		// unusable for good.
		if ( jobMgr == null )
		{
			assignJobManager ();
		}

		Logger.log ( LogScope.DEBUG, "core", this, request.getQueryString () );

		// The thread is renamed with the current thread's hash code; the finally block below
		// restores the name even if a job manager call throws.
		ThreadName threadName = ThreadName.replace ( "JobScheduleControllerServlet", Thread.currentThread ().hashCode () );
		try
		{
			// Start and suspend do not set their own result, so they report this default.
			String statusStr = "OK";

			String actionParam = request.getParameter ( ACTION_PARAM_NAME );
			String hungJobSuspensionParam = request.getParameter ( HUNG_JOBS_PARAM_NAME );

			if ( SUSPEND_VALUE.equalsIgnoreCase ( actionParam ) )
			{
				// Boolean.parseBoolean gives true only for "true" in any case: hungJobs=TRUE gives
				// true, while hungJobs=yes or a missing parameter gives false.
				boolean hungJobSuspension = Boolean.parseBoolean ( hungJobSuspensionParam );
				jobMgr.stopScheduling ( hungJobSuspension );
			}
			else if ( START_VALUE.equalsIgnoreCase ( actionParam ) )
			{
				jobMgr.startScheduling ();
			}
			else if ( QUERY_ENABLED_STATUS_VALUE.equalsIgnoreCase ( actionParam ) )
			{
				boolean enabled = jobMgr.isEnabled ();
				statusStr = Format.format ( "enabled: {}", enabled ).toString ();
			}
			else if ( QUERY_SUSPENDED_STATUS_VALUE.equalsIgnoreCase ( actionParam ) )
			{
				boolean scheduling = jobMgr.isScheduling ();
				boolean schedulingHungJobDetection = jobMgr.isSchedulingHungJobDetection ();
				// Produces two lines, for example "scheduling jobs: false" then "scheduling hung
				// job detection: true".
				statusStr = Format.format ( "scheduling jobs: {}\nscheduling hung job detection: {}", scheduling, schedulingHungJobDetection ).toString ();
			}
			else if ( QUERY_JOBS_VALUE.equals ( actionParam ) )
			{
				// Uses equals, so "QUERYJOBS" falls through to UNKNOWN_ACTION.
				statusStr = jobMgr.getRunningJobsSnapshot ();
			}
			else
			{
				// A request without an action parameter has a null actionParam, matches no branch
				// and ends here.
				statusStr = "UNKNOWN_ACTION";
			}

			printResult ( response, statusStr );
		}
		finally
		{
			threadName.restore ();
		}
	}

	/**
	 * println appends a line terminator, and flush pushes the text to the client before the
	 * request returns.
	 */
	private void printResult ( HttpServletResponse response, String statusStr )
		throws IOException
	{
		response.setContentType ( "text/plain" );

		PrintWriter out = response.getWriter ();
		out.println ( statusStr );
		out.flush ();
	}
}
