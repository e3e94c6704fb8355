/*
 * Singleton manager for replication target systems stored in the TargetSystem table. Lookups by
 * name, UUID or all rows go through the TargetSystemPOFactory that NamingMgr resolves. onReadyHook
 * registers this cluster in the editing-side TargetSystem table: it locks the table, updates the
 * row for this cluster id, or inserts one if none exists. isActive compares the first two segments
 * of the local schema version, read from the VERSION table, with those of a target's stored
 * version.
 */
package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.QueryException;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class TargetSystemMgrImpl extends ManagerImpl implements TargetSystemMgr
{

	/**
	 * NOWAIT makes the lock fail at once with an SQLException when another session holds it; the
	 * catch block then logs it and the hook ends without writing.
	 */
	private static final String STMT_LOCK_TABLE = "LOCK TABLE %s IN EXCLUSIVE MODE NOWAIT";
	/**
	 * Builds one dotted string in the order minor.patch.hotfix.build; isActive keeps only the
	 * first two segments.
	 */
	private static final String STMT_SELECT_VERSION = "SELECT MINOR ||'.'|| PATCH ||'.'|| HOTFIX ||'.'|| BUILD AS VERSIONNUMBER FROM VERSION WHERE SCOPE='schema'";
	private static final String VERSION_RESULT_COLUMN = "VERSIONNUMBER";
	private static TargetSystemMgrImpl instance = null;


	private TargetSystemMgrImpl()
	{
		// private constructor
	}
	

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized TargetSystemMgr getInstance()
	{
		if (instance == null)
		{
			instance = new TargetSystemMgrImpl();
		}
		return instance;
	}


	@Override
	public Collection<TargetSystemPO> getTargetSystems()
	{
		return getTargetSystemFactory().getAllObjects();
	}


	@Override
	public TargetSystemPO getTargetSystemByName(String name)
	{
		if (name == null)
		{
			return null;
		}
		ORMQueryCollection<TargetSystemPO> c = getTargetSystemFactory().getObjectsByName(name);
		// When several rows share a name, only the first one the query returns is used.
		return c.isEmpty() ? null : c.first();
	}


	@Override
	public TargetSystemPO getTargetSystemByUUID(String uuid)
	{
		return uuid == null ? null : getTargetSystemFactory().getObjectByPrimaryKey(uuid);
	}

	
	
	public void onReadyHook() {
		
		// The hook does nothing when no editing-side TargetSystem table name resolves.
		boolean IS_EDIT_SYSTEM_CONFIGURED = StagingNamingUtil.toEditingDBObject("TargetSystem") != null;
		if (!IS_EDIT_SYSTEM_CONFIGURED)
		{			
			return;
		}
		
		Connection con = null;
		Boolean isAutoCommitEnabled = null;
		String currentDBDate = null;
		String systemName = null;
		String editingSchema = null;
		String webServerUrl = null;
		String clusterId = null;
		String localVersion = null;
		
		currentDBDate = SQLUtil.convDate2GMTDateString(new Date());
		systemName = ServerEnvironment.getInstance().getProperty("staging.system.name", "LiveSystem");
		editingSchema = ServerEnvironment.getInstance().getProperty("staging.editing.schema.name");
		webServerUrl = ServerEnvironment.getInstance().getProperty("staging.target.system.url");
		if (webServerUrl == null || webServerUrl.isEmpty())
		{
			webServerUrl = ServerEnvironment.getInstance().getProperty("dralelor.WebServerURL", "localhost:80");
		}
		clusterId = ServerEnvironment.getInstance().getClusterID();
		// Read through the query manager before this method's own connection is opened; if the
		// query fails this is the empty string and is stored as versionNumber.
		localVersion = getLocalVersionString();
		
		try
		{
			con = JDBCUtils.getConnection();
			// Saved so the finally block can restore the connection's original mode.
			isAutoCommitEnabled = new Boolean(con.getAutoCommit());		
			con.setAutoCommit(false);
			// The exclusive lock lasts until commit or close, so nodes starting at the same time
			// cannot both find no row and both insert.
			JDBCUtils.execute(con, String.format(STMT_LOCK_TABLE, StagingNamingUtil.toEditingDBObject("TargetSystem")));
			// Order must match the placeholders: the date fills the one in the getDateFormatString
			// fragment, then versionNumber, name, webServerURL, serverGroup, and clusterID for the
			// WHERE clause.
			String[] params = {
					currentDBDate, 
					localVersion,
					systemName, 
					webServerUrl, 
					"BOS",
					clusterId };			
			String STMT_UPDATE_LIVE_CONFIG = "UPDATE " + StagingNamingUtil.toEditingDBObject("TargetSystem") + " SET lastmodified=" + SQLUtil.getDateFormatString()
					+ ", versionNumber=?, name=?, webServerURL=?, serverGroup=?, oca=oca+1 WHERE clusterID =?";
			int result = JDBCUtils.execute(con, STMT_UPDATE_LIVE_CONFIG, params);			
			// Zero updated rows means no row yet exists for this cluster id.
			if (result <=0 )
			{
				// No entry exists so write a new one
				DomainMgr domainMgr = (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
				String STMT_INSERT_LIVE_CONFIG = "INSERT INTO " + StagingNamingUtil.toEditingDBObject("TargetSystem") + " (uuid, domainid, lastmodified, name, clusterid, webserverurl, servergroup, versionnumber, oca)" +
						" VALUES (?, ?, " + SQLUtil.getDateFormatString() + ", ?, ?, ?, ?, ?, ?)";
				// The new row starts with oca 0, and the update path raises it by one on each
				// later start.
				JDBCUtils.execute(con, STMT_INSERT_LIVE_CONFIG, new Object[] {
						UUIDMgr.getInstance().createUUIDString(),
						domainMgr.getSystemDomain().getUUID(),
						currentDBDate,
						systemName,
						clusterId,
						webServerUrl,
						"BOS",
						localVersion,
						new Integer(0)});
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2876", editingSchema);		
			} else {
				Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2877", editingSchema);
			}		
			// Commit makes the update or insert permanent and releases the table lock.
			con.commit();
		}
		catch (SQLException ex) {
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2291", ex);
		} finally {
			if (con != null) {
				try {
					// Null when getConnection or getAutoCommit failed, so there is no earlier mode
					// to restore.
					if (isAutoCommitEnabled != null) {
						con.setAutoCommit(isAutoCommitEnabled);
					}
					con.close();
				} catch (SQLException ex) {
					Logger.log(LogScope.ERROR, "staging", this, "ISH-CORE-2293", ex);
				}
			}
		}
	}

	
	
	@Override
	public boolean isActive(TargetSystemPO target)
	{
		String localVersion = toMajorVersion(getLocalVersionString());
		String targetVersion = toMajorVersion(target.getVersionNumber());
		return targetVersion.equals(localVersion);
	}

	/**
	 * Cuts a version after its second segment; a leading dot is stripped first, so ".100.1" is
	 * read as "100.1".
	 */
	private static String toMajorVersion(String version)
	{
		String v = version.startsWith(".") ? version.substring(1) : version;
		int idx = StringUtils.ordinalIndexOf(v, ".", 2);
		return idx < 0 ? v : v.substring(0, idx);
	}

	
	
	private String getLocalVersionString() {			
		JDBCRow result;
		try
		{
			result = getJDBCQueryMgr().executeSingleRowQuery(STMT_SELECT_VERSION);
		}
		catch (QueryException e)
		{
			Logger.log(LogScope.ERROR, "bc_transaction", this, "bc_transaction.Debug", e.toString());
			// The error is logged and an empty string is returned, so callers get an empty version
			// instead of an exception.
			return "";
		}
		
		return result.getObject(VERSION_RESULT_COLUMN).toString();
		
	}	

	
	private TargetSystemPOFactory getTargetSystemFactory()
	{
		// Resolved again on every call instead of being cached in a field.
		return (TargetSystemPOFactory) NamingMgr.getInstance().lookupFactory(TargetSystemPO.class);
	}
	
	private JDBCQueryMgr getJDBCQueryMgr() {
		return (JDBCQueryMgr)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
	}
}
