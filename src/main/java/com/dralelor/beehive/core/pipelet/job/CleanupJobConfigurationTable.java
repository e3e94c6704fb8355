/*
 * Deletes old job history. It reads a day count from a system property whose name comes from the
 * pipelet configuration, and computes a cutoff for successful jobs and a five-times-longer cutoff
 * for failed ones. It then removes matching jobconfiguration rows and their attribute rows in one
 * transaction. init must run first so that the property name is set. execute returns PIPELET_NEXT
 * on every path, and SQL errors are only logged.
 */
package com.dralelor.beehive.core.pipelet.job;

import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineInitializationException;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Deletes the entries in the JobConfiguration table older than the number of
 * days specified in the configured property.
 */

public class CleanupJobConfigurationTable extends Pipelet
{
	/**
	 * The configuration value is the name of a property, not the day count itself.
	 */
	public static final String CN_EXPIRATION_PROPERTY = "ExpirationProperty";

	// pipelet configuration
	private String cfg_expirationProperty = "";

	public void init() throws PipelineInitializationException
	{
		cfg_expirationProperty = (String)getConfiguration()
			                .get(CN_EXPIRATION_PROPERTY);

		if (null == cfg_expirationProperty)
		{
			throw new PipelineInitializationException("Mandatory attribute '"
			                + CN_EXPIRATION_PROPERTY + "' not found in pipelet configuration.");
		}
	}

	public int execute( PipelineDictionary dict )
	{
		// This default applies only when the property is set but isn't a valid integer; the parse
		// failure is logged and cleanup still runs with 5 days.
		int days = 5;
		
        String expirationProperty = cfg_expirationProperty.trim();
        String strDays = PropertyMgr.getInstance().getProperty(expirationProperty);

        // A missing or empty property turns cleanup off entirely.
        if (strDays == null || strDays.length() == 0)
        	return PIPELET_NEXT;

		try
		{
			days = Integer.parseInt(strDays);
		} catch (NumberFormatException ex)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Exception",ex);
		}
		
		//Deletion of jobconfiguration entries older than e.g. 5 days with status=0, retryflag=0 and errorcode=0 is performed,
		//or of entries with status=0 and retryflag=0 older than e.g. 5*5=25 days
		
		// For "success" jobs
		Calendar finishThresh = Calendar.getInstance();
		// Example: with days=5, jobs whose status, retryflag and errorcode are all 0 and whose
		// last execution is more than 5 days old are deleted.
		finishThresh.add(Calendar.DAY_OF_YEAR, days*-1);
		
		Logger.logDebug( "core", this,
						 "Delete all finished job history older than (GMT) "
			             + SQLUtil.convDate2GMTDateString(finishThresh.getTime()) );

		// For failed jobs
		Calendar failedThresh = Calendar.getInstance();
		// Failed jobs are kept five times as long, so days=5 gives a 25-day cutoff. This condition
		// doesn't test errorcode, so it also matches successful rows older than 25 days, which the
		// first condition already covers.
		failedThresh.add(Calendar.DAY_OF_YEAR, days*-5);
		
		Logger.logDebug( "core", this,
						 "Delete all failed job history older than (GMT) "
			             + SQLUtil.convDate2GMTDateString(failedThresh.getTime()) );
		
		Connection con = null;
		try	 {    
		     // Attribute rows are deleted first, selected by owner with the same conditions and
		     // parameters as the job delete below, so no attribute rows are left pointing at
		     // removed jobs.
		     con = JDBCUtils.getConnection();
			
		     //Delete the av (the Attribute Values) for the records (for the Jobs):
		     
			 JDBCUtils.execute( con,
					 			"delete from jobconfiguration_av where ownerid in"
								+"("
								+"select uuid from jobconfiguration where (status=? and retryflag=? and errorcode=? and lastexecutiontime<"
				     			+SQLUtil.getDateFormatString()+")"
				     			+" or "
								+"(status=? and retryflag=? and lastexecutiontime<"
				     			+SQLUtil.getDateFormatString()+")"+")",
				         new Object[] {new Integer(0), new Integer(0), new Integer(0), SQLUtil.convDate2GMTDateString(finishThresh.getTime()),
				             	       new Integer(0), new Integer(0), SQLUtil.convDate2GMTDateString(failedThresh.getTime()) } ) ;
			 
			 
				 
			//Delete now the records (the Jobs):
			JDBCUtils.execute( con,
					 		   "delete from jobconfiguration where (status=? and retryflag=? and errorcode=? and lastexecutiontime<"
					           +SQLUtil.getDateFormatString()+")"
		    			       +" or "
		    			       +"(status=? and retryflag=? and lastexecutiontime<"+SQLUtil.getDateFormatString()+")",
		         new Object[] {new Integer(0), new Integer(0), new Integer(0), SQLUtil.convDate2GMTDateString(finishThresh.getTime()),
		             	       new Integer(0), new Integer(0), SQLUtil.convDate2GMTDateString(failedThresh.getTime()) } ) ;
		     
		     // Both deletes are committed together. On SQLException no commit happens, and the
		     // connection is closed in finally either way.
		     con.commit();
				
		} catch (SQLException ex)
		{				
			Logger.log(LogScope.ERROR, "core", this, "core.Exception",ex);
			return PIPELET_NEXT;
		} finally
		{
			JDBCUtils.close(con);
		}

		return PIPELET_NEXT;
	}
}
