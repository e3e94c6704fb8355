/*
 * Creates the next occurrence of a finished recurring replication publication process. The
 * original must be COMPLETED, be of type ReplicationPublication, carry a RecurInterval attribute
 * and have a scheduled date. If any check fails, or cloning fails, stopRecurring strips the
 * interval from the original and the pipelet returns PIPELET_ERROR. Otherwise it advances the last
 * start date by whole days, weeks or months in the instance time zone until that date is no longer
 * in the past. It then clones the original through ReplicationProcessMgr, schedules the clone and
 * links the two through the OriginProcess and ChildProcess attributes.
 */
package com.dralelor.beehive.core.pipelet.replication;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.preference.PreferenceMgr;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.timezone.TimeZoneHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The <code>RecurReplicationProcess</code> pipelet allows one to recur a
 * replication process for a configured recurring interval.
 * 
 * The recurred replication process is written to the mandatory output
 * parameter, a replication process object.
 */
public class RecurReplicationProcess extends Pipelet
{
   public static final String DN_ORIGINAL_PROCESS = "OriginalProcess";

   public static final String DN_RECURRED_PROCESS = "RecurredProcess";

   /**
    * @see com.dralelor.beehive.core.capi.pipeline.Pipelet#execute(com.dralelor.beehive.core.capi.pipeline.PipelineDictionary)
    */
   @Override
   public int execute( PipelineDictionary dict )
      throws PipeletExecutionException
   {
      ReplicationProcess original = (ReplicationProcess) dict.get( DN_ORIGINAL_PROCESS );

      if ( null == original )
      {
         throw new PipeletExecutionException( "Mandatory input parameter '"
            + DN_ORIGINAL_PROCESS
            + "' not available in pipeline dictionary." );
      }

      // A recurring replication process must have COMPLETED state. 
      String state = LegacyUtils.safeGet( original.getProcess().getState() );
      if ( !"COMPLETED".equals( state ) )
      {
         Logger.log( StagingConstants.LOG_SCOPE, "staging",
            this, "core.StdInfo1", "Unable to recur replication process of state " //$NON-NLS-1$
            + state + "." );
         // Every failure path calls stopRecurring before returning. The original loses its
         // RecurInterval, so a later call on it takes the not-configured path below.
         stopRecurring( original );
         return PIPELET_ERROR;
      }

      // Only replication publication processes can be recurred.
      String type = LegacyUtils.safeGet( original.getType() );
      if ( !type.equals( "ReplicationPublication" )
         )
      {
         Logger.log( StagingConstants.LOG_SCOPE, "staging",
            this, "core.StdInfo1", "Unable to recur replication process of type " //$NON-NLS-1$
            + type + "." );
         stopRecurring( original );
         return PIPELET_ERROR;
      }

      Integer recurInterval = original.getProcess().getInteger( "RecurInterval" );
      if ( recurInterval == null )
      {
         Logger.log( StagingConstants.LOG_SCOPE, "staging",
            this,
            "core.StdInfo1", "Replication process '" + original.getReplicationProcessID() //$NON-NLS-1$
            + "' is not configured for recurring." );
         stopRecurring( original );
         return PIPELET_ERROR;
      }

      Date lastStartDate = original.getScheduledAt();
      if ( lastStartDate == null )
      {
         Logger.log( StagingConstants.LOG_SCOPE, "staging",
            this,
            "core.StdInfo1", "Uanble to determine start date or replication process '" //$NON-NLS-1$
               + original.getReplicationProcessID() + "'." );
         stopRecurring( original );
         return PIPELET_ERROR;
      }

      // Calculate starting date of the recurring replication process
      Calendar nextRun = Calendar.getInstance();

      // Set time zone
      TimeZone itz = TimeZone.getTimeZone( TimeZoneHelper.getInstanceTimeZone() );
      // The zone decides where day, week and month boundaries fall. Added periods therefore keep
      // the local wall-clock time of the last start in the instance zone, across daylight saving
      // changes too.
      nextRun.setTimeZone( itz );
      nextRun.setLenient( true );

      // Start from last start date
      nextRun.setTime( lastStartDate );
      // Taken once, so every loop iteration compares against the same instant.
      Date now = new Date();

      // Add one period
      switch ( recurInterval.intValue() )
      {
         // Example for days: the last start was yesterday at 02:00 and it is now today at 09:00.
         // One add gives today 02:00, still before now; a second gives tomorrow 02:00, which ends
         // the loop. If the last start is not before now, no period is added and the clone gets
         // the same date.
         case StagingConstants.RECUR_INTERVAL_DAY:
            // Repeat adding days until date is in the future
            while ( nextRun.getTime().before( now ) )
            {
               // Roll the day forward one unit
               nextRun.add( Calendar.DAY_OF_YEAR, 1 );
            }
            break;

         case StagingConstants.RECUR_INTERVAL_WEEK:
            // Repeat adding weeks until date is in the future
            while ( nextRun.getTime().before( now ) )
            {
               // Roll the week forward one unit
               nextRun.add( Calendar.WEEK_OF_YEAR, 1 );
            }
            break;

         case StagingConstants.RECUR_INTERVAL_MONTH:
            // Repeat adding months until date is in the future
            while ( nextRun.getTime().before( now ) )
            {
               // Roll the month forward one unit
               nextRun.add( Calendar.MONTH, 1 );
            }
            break;

         // Any other interval value is treated as a misconfiguration and stops the recurrence.
         default:
            Logger.log( StagingConstants.LOG_SCOPE, "staging",
               this,
               "core.StdInfo1", "Replication process '" + original.getReplicationProcessID() //$NON-NLS-1$
               + "' is not correctly configured for recurring." );
            stopRecurring( original );
            return PIPELET_ERROR;
      }
      Date nextRunDate = nextRun.getTime();

      // The clone's RecurInterval and schedule are set explicitly below and are not left to what
      // the clone call produces.
      ReplicationProcess clone = getReplicationProcessMgr().cloneReplicationProcess( original );
      if ( clone == null )
      {
         stopRecurring( original );
         return PIPELET_ERROR;
      }

      clone.putInteger( "RecurInterval", recurInterval );
      clone.setScheduledAt( nextRunDate );
      // OriginProcess always names the first process of the chain. When A recurs into B, B gets
      // A's UUID; when B recurs into C, B already holds A, so C also gets A.
      String origin = original.getString( "OriginProcess" );
      if ( origin == null )
         origin = original.getUUID();

      clone.putString( "OriginProcess", origin );
      // The original records only its direct successor, so the ChildProcess links form a chain one
      // step at a time.
      original.putString( "ChildProcess", clone.getUUID() );
      clone.putString( "CreatedBy", original.getString( "CreatedBy" ) );

      Logger.log( StagingConstants.LOG_SCOPE, "staging",
         this,
         "core.StdInfo1", "Next occurence of recurring replication process '" //$NON-NLS-1$
         + clone.getReplicationProcessID() + "' created and scheduled for " + nextRunDate + "." ); //$NON-NLS-1$ //$NON-NLS-2$ 

      dict.put( DN_RECURRED_PROCESS, clone );

      return PIPELET_NEXT;
   }

   /**
    * Removes RecurInterval from the given process and logs the cancellation; the process state is
    * not changed.
    */
   private void stopRecurring( ReplicationProcess process )
   {
      process.removeAttribute( "RecurInterval" );
      Logger.log( StagingConstants.LOG_SCOPE, "staging", this,
         "core.StdInfo1", "Cancel recurring for replication process '" + process.getReplicationProcessID() //$NON-NLS-1$
         + "'." ); //$NON-NLS-1$

   }

   /**
    * The manager is looked up by name on each call. The cast assumes the registered object
    * implements ReplicationProcessMgr.
    */
   private ReplicationProcessMgr getReplicationProcessMgr()
   {
      return (ReplicationProcessMgr) NamingMgr.getInstance().lookupManager( "ReplicationProcessMgr" );
   }

   private DomainMgr getDomainMgr()
   {
      return (DomainMgr) NamingMgr.getInstance().lookupManager( "DomainMgr" );
   }

   private PreferenceMgr getPreferenceMgr()
   {
      return (PreferenceMgr) NamingMgr.getInstance().lookupManager( "PreferenceMgr" );
   }
}
