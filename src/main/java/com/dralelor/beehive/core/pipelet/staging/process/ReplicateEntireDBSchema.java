package com.dralelor.beehive.core.pipelet.staging.process;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.jdbc.StoredProcedureCallResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingMgr;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Copies database content through a stored procedure built from the staging manager's editing
 * schema, database link and rollback segment names. The outcome maps to PIPELET_NEXT or
 * PIPELET_ERROR. Whatever the outcome, the finally block closes the connection, fires a refresh
 * cache event, and reloads "CurrentDomain" by name into the dictionary. A failure in either of
 * those last two steps throws a PipeletExecutionException from the finally block, which replaces
 * the return value.
 */
public class ReplicateEntireDBSchema extends Pipelet
{
	private StagingMgr stagingMgr = null;
	private DomainMgr domainMgr = null;

	public void init()
	{
		stagingMgr = (StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr");
		domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
	}
	
	/**
	 * Turns a name into a SQL argument: null or "" becomes the bare literal NULL, and "RBS1"
	 * becomes 'RBS1'.
	 */
	private String formatStoredProcedureParam(String value)
	{
		if(value == null || value.length() == 0)
			return "NULL";
		return "'"+value+"'";
	}
	
	@Override
	public int execute(PipelineDictionary dict) throws PipeletExecutionException
	{
		String startDomainName = null;
		Connection con = null;
		String rbs = formatStoredProcedureParam(stagingMgr.getRollbackSegmentName());
		String targetDatabaseUser = formatStoredProcedureParam(stagingMgr.getEditingSchemaName());
		String sourceDatabaseUser = formatStoredProcedureParam(stagingMgr.getDatabaseLinkName());
		
		
		// Build the call to the stored procedure:
		// editing schema, database link, rollback segment
		String storedProcedureCall = "sp_copy_db_content("+targetDatabaseUser+", "+sourceDatabaseUser+", "+rbs+")";
		// Read before the try. If it is null, getDomainName throws inside the try, the generic
		// Exception branch returns PIPELET_ERROR, and startDomainName stays null, so the
		// dictionary is left untouched.
		Domain currentDomain = (Domain)dict.get("CurrentDomain");
		try
		{
			startDomainName = currentDomain.getDomainName();
			con = stagingMgr.getDBConnection();
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this ,"ISH-CORE-2356", storedProcedureCall);
			StoredProcedureCallResult result = JDBCUtils.executeStoredProcedureWithDbmsOutput(con, storedProcedureCall, null);
			result.log(StagingConstants.LOG_SCOPE, "staging", "ISH-CORE-2359");
			// Only a successful result continues. Otherwise the reason reported by the result is
			// logged and the node exits with PIPELET_ERROR.
			if (result.isSuccess()) {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this , "ISH-CORE-2357",storedProcedureCall);
				return PIPELET_NEXT;
			}
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this ,"ISH-CORE-2363",result.getReason());
			return PIPELET_ERROR;
		}
		catch(SQLException ex)
		{
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this ,"ISH-CORE-2358", ex, ex, storedProcedureCall);
			return PIPELET_ERROR;
		}
		catch(Exception ex)
		{
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this ,"ISH-CORE-2360", ex, ex, getPipeletName());
			return PIPELET_ERROR;
		}
		finally
		{
			if (null != con)
			{
				try
				{
					con.close();
				}
				catch(SQLException ex)
				{
					Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2361", ex);
				}
			}
			// Fires even after a failed copy.
			fireRefreshCacheEvent();
			if (startDomainName != null) {
				// Replaces the dictionary entry with a domain object freshly fetched by the saved
				// name, rather than the instance read at the start.
				dict.put("CurrentDomain", getDomainByName(startDomainName));
			}
		}
	}
	
	/**
	 * Wraps a SystemException so callers only see PipeletExecutionException.
	 */
	private Domain getDomainByName(String name) throws PipeletExecutionException
	{
		try
		{
			return domainMgr.getDomainByName(name);
		}
		catch(SystemException ex)
		{
			throw new PipeletExecutionException("Error getting domain with name "+name+": ",ex);
		}
	}
	
	private void fireRefreshCacheEvent() throws PipeletExecutionException
	{ 
		try
		{
			stagingMgr.fireRefreshCacheEvent();
		}
		catch(IOException io)
		{
			Logger.log(LogScope.ERROR, "core", this,"ISH-CORE-2362", io);
			throw new PipeletExecutionException("Error firing 'RefreshCacheEvent': "+io);
		}
	}
}
