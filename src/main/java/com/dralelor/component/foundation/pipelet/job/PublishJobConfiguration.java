package com.dralelor.component.foundation.pipelet.job;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.job.JobConfiguration;
import com.dralelor.beehive.core.capi.job.JobMgr;
import com.dralelor.beehive.core.capi.job.Schedule;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;

/**
 * Sets or unsets the 'Publish' flag of a job configuration depending on the configuration
 * parameter 'Visibility'.
 * 
 * <ul>
 * <li>Configuration: Visibility (String) - Determines whether the job has to be
 * 	visible (1) or invisible (0) - Default: 1</li>
 * </ul>
 * 
 * <ul>
 * <li>In: JobConfiguration (JobConfiguration) - The job configuration to publish.
 * 	If this parameter is not set, a <code>Schedule ScheduleID</code> needs to be
 * 	provided; in this case, the job configuration for the schedule is used.</li>
 * </ul>
 * @dwexports	Pipelets.PublishJobConfiguration
 */
public class PublishJobConfiguration extends Pipelet
{
	/** Configuration name for the Visibility parameter. */
	public static final String CN_VISIBILITY 		= "Visibility";
	
	/** The data value for publishing the job configuration. */
	private int cfg_visibility 				= 1;
	
	/** Configuration name for the ScheduleID parameter. */
	public static final String CN_SCHEDULE_ID 		= "ScheduleID";
	
	/** The ID of the schedule to work with. If parameter JobConfiguration in the dictionary
	 * 	is set, this parameter is ignored. */
	private String cfg_scheduleID 				= "";



	/** Dictionary name of the job configuration. */
	public static final String DN_JOB_CONFIGURATION 		= "JobConfiguration";


	/**
	 * Initializes the pipelet by reading the configuration parameters.
	 */
	@Override
	public void init() {
		// A missing ScheduleID stores null here, replacing the "" default; execute treats null and
		// empty alike as "no schedule".
		this.cfg_scheduleID = (String)getConfiguration().get( CN_SCHEDULE_ID );
		
		// Integer.valueOf throws NumberFormatException for a null entry as well as for non-numeric
		// text, so an absent or malformed Visibility keeps the default 1. Any number other than 1,
		// for example 2, counts as invisible.
		try {
			this.cfg_visibility = Integer.valueOf( (String)getConfiguration().get( CN_VISIBILITY ) );
		} catch (NumberFormatException e) {
			// ignore exception, use stored default value
		}
	}


	/**
	 * Publishes the job configuration contained in the dictionary. If JobConfiguration 
	 * isn't set, the job configuration of the schedule with the id SchedudleID is used.
	 *
	 * <table>
	 * <tr><th colspan="2">Pipelet Input</th></tr>
	 * <tr><td>JobConfiguration</td><td>job configuration</td></tr>
	 * <tr><td>ScheduleID</td><td>schedule id</td></tr>
	 * <tr><th colspan="2">Pipelet Output</th></tr>
	 * <tr><td colspan="2">-</td></tr>
	 * </table>
	 * 
	 * <table>
	 * <tr><th colspan="3">Pipelet Return Values</th></tr>
	 * <tr><td>PipeletConstants.PIPELET_NEXT</td><td>next</td><td>Success</td></tr>
	 * <tr><td>PipeletConstants.PIPELET_ERROR</td><td>error</td><td>Missing input parameter</td></tr>
	 * </table>
	 * 
	 * @param dict A
	 * 	{@link com.dralelor.beehive.core.capi.pipeline.PipelineDictionary} instance
	 * 	containing the job parameter to publish and, optionally, the name of the
	 * 	schedule to work with.
	 */
	@Override
	public int execute( PipelineDictionary dict )
	{	
		// get job configuration from dictionary
		JobConfiguration jobConfiguration = (JobConfiguration)dict.get( DN_JOB_CONFIGURATION );

		// if no job configuration is given, we need to have a schedule id
		if( jobConfiguration == null  )
		{
			// ScheduleID is only consulted when no JobConfiguration is in the dictionary; a
			// dictionary value always wins, even when a schedule is configured.
			if ( ( this.cfg_scheduleID == null ) || ( this.cfg_scheduleID.length() == 0 ) )
			{
				// neither job configuration nor schedule, return pipelet error
				Logger.log( LogScope.ERROR, "core", this, "core.Error", "Neither job configuration provided nor schedule configured." );
				// 2 is the error connector and 1 is next, the same codes every pipelet in this
				// package returns.
				return PIPELET_ERROR;
			}
		}
		else
		{
			// job configuration provided, set publish status
			jobConfiguration.setPublish( this.cfg_visibility == 1 );
			// The direct-configuration path returns here, so the manager lookups below run only
			// for the schedule fallback.
			return PIPELET_NEXT;
		}


		// get job manager
		final JobMgr jobMgr = ( JobMgr ) NamingMgr.getInstance().lookupManager( "JobMgr" );

		// get domain manager
		final DomainMgr domainMgr = ( DomainMgr ) NamingMgr.getInstance().lookupManager( "DomainMgr" );

		// get schedule from job manager
		final Schedule schedule = jobMgr.getScheduleByID( domainMgr.getSystemDomain(), this.cfg_scheduleID );
		
		// Schedules are resolved in the system domain only, so an ID that exists solely in another
		// domain is reported as not found.
		if (schedule == null) 
		{
			// schedule not found, return pipelet error
			Logger.log( LogScope.ERROR, "core", this, "core.Error", "Could not find schedule '" + this.cfg_scheduleID + "'." );
			return PIPELET_ERROR;
		}


		// get last execution of the job schedule
		JobConfiguration job = schedule.getLastExecution();
		
		// Only the schedule's last execution is changed; a schedule that has never run has no
		// configuration to publish and ends in error.
		if ( job == null ) 
		{
			// no last execution found, return pipelet error
			Logger.log( LogScope.ERROR, "core", this, "core.Error", "No job found for schedule '" + this.cfg_scheduleID + "'." );
			return PIPELET_ERROR;
		}


		// set last execution's data value according to configuration
		job.setPublish( this.cfg_visibility == 1 );
		
		// The change goes through setPublish on the object itself; this pipelet makes no separate
		// save call.
		return PIPELET_NEXT;
	}

}
