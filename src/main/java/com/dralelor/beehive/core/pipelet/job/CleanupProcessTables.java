/*
 * Deletes the process records of one configured type whose end date is older than a day count,
 * together with their attribute rows. The day count is read from a system property. init reads the
 * property name and the process type from the pipelet configuration and must run before execute.
 * execute returns PIPELET_NEXT on every path, and SQL failures are only logged.
 */
package com.dralelor.beehive.core.pipelet.job;

import com.dralelor.beehive.core.capi.common.SystemException;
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
 * This jobstep removes processes from process table
 *
 */
public class CleanupProcessTables extends Pipelet
{
    /**
     * The configured process type is matched against the type column and trimmed before each use.
     */
    public static final String CN_PROCESS_TYPE = "ProcessType";

    // pipelet configuration
    private String cfg_processType = "";

	public static final String CN_EXPIRATION_PROPERTY = "ExpirationProperty";

	// pipelet configuration
	private String cfg_expirationProperty = "";

	public void init() throws SystemException,PipelineInitializationException
	{
		cfg_expirationProperty = (String)getConfiguration()
			                .get(CN_EXPIRATION_PROPERTY);

		if (null == cfg_expirationProperty)
		{
			throw new PipelineInitializationException("Mandatory attribute '"
			                + CN_EXPIRATION_PROPERTY + "' not found in pipelet configuration.");
		}

        cfg_processType = (String)getConfiguration().get(CN_PROCESS_TYPE);
		if (null == cfg_processType)
		{
			throw new PipelineInitializationException("Mandatory attribute '"
			                + CN_PROCESS_TYPE + "' not found in pipelet configuration.");
		}
	}

	public int execute( PipelineDictionary dict )
	{
		// If the property value isn't an integer, days stays 0. The cutoff is then the current
		// time, so every process of this type that has already ended is deleted.
		int days = 0;
		
        String expirationProperty = cfg_expirationProperty.trim();
        String strDays = PropertyMgr.getInstance().getProperty(expirationProperty);

        // A missing or empty property skips cleanup.
        if (strDays == null || strDays.length() == 0)
        	return PIPELET_NEXT;

		try
		{
			days = Integer.parseInt(strDays);
		} catch (NumberFormatException ex)
		{
			Logger.log(LogScope.ERROR, "core", this, "core.Exception",ex);
		}

		Calendar timeThresh = Calendar.getInstance();
		timeThresh.add(Calendar.DAY_OF_YEAR, days*-1);

		Logger.logDebug( "core", this,
						 "Delete all " + cfg_processType.trim() + " older than (GMT) "
			             + SQLUtil.convDate2GMTDateString(timeThresh.getTime()) );

		Connection con = null;
		try
		{
		     // Attribute rows go first, found through EXISTS on an owning process with the same
		     // type and cutoff, so none are left behind when the process rows are removed.
		     con = JDBCUtils.getConnection();

			 //delete attributes first
			 JDBCUtils.execute( con,  "DELETE FROM process_av av WHERE EXISTS (SELECT uuid FROM process p WHERE p.uuid=av.ownerid AND p.type=? AND p.endDate<"
			                			+ SQLUtil.getDateFormatString() + ")",
			         new Object[] {cfg_processType.trim(), SQLUtil.convDate2GMTDateString(timeThresh.getTime()) } ) ;

			 JDBCUtils.execute( con, "DELETE FROM process WHERE type=? AND endDate<" + SQLUtil.getDateFormatString(),
		         new Object[] {cfg_processType.trim(), SQLUtil.convDate2GMTDateString(timeThresh.getTime()) } ) ;

		     // Both deletes are committed together, and the connection is closed in finally
		     // whether or not they succeeded.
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
