package com.dralelor.beehive.core.internal.staging;

import com.dralelor.beehive.core.capi.common.FinderException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.environment.PropertyMgr;
import com.dralelor.beehive.core.capi.event.EventMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCQueryMgr;
import com.dralelor.beehive.core.capi.jdbc.JDBCRow;
import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponentState;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.capi.staging.process.DatabaseConnection;
import com.dralelor.beehive.core.capi.staging.process.StagingProcessMgr;
import com.dralelor.beehive.core.capi.util.UUIDMgr;
import com.dralelor.beehive.core.internal.cache.CacheEvent;
import com.dralelor.beehive.core.internal.staging.process.StagingProcessMgrImpl;
import com.dralelor.beehive.core.rapi.staging.IdentificationException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.mapping.ClassMapping;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StagingMgrImpl extends ManagerImpl implements StagingMgr 
{

    private static final String STAGING_SYSTEM_TYPE              = "staging.system.type";

    private static final String STAGING_DB_LINK_NAME             = "staging.dblink.name";

    private static final String STAGING_EDITING_SCHEMA_NAME      = "staging.editing.schema.name";
    
    private static final String STAGING_STATEMENT_ANALYZE_RATIO  = "staging.statement.analyze.ratio";
    
    private static final String STAGING_STATEMENT_ANALYZE_EDITING  = "staging.statement.analyze.editing";

    private static final String STAGING_ROLL_NAME                  = "staging.rollback";

    private String stagingSystemType = null;

    private String dbLinkName = null;

    private String editingSchemaName = null;
    
    private Double modificationRatio = null;
    
    private static final double defaultModificationRatio = 0.33;
    
    private Boolean analyzeEditing = null;
    
    private String analyze_stmt = null;
    
    private boolean IGNORE_ORA_01476 = false;

    private String rollbackName = null;

    private static StagingMgrImpl instance = null;

    /**
     * Private so the only instance comes from getInstance; the analyze statement and the ORA-01476
     * switch are read once here and never reloaded.
     */
    private StagingMgrImpl()
    {
        analyze_stmt = "begin dbms_stats.gather_table_stats(user, ''{0}'', cascade => TRUE); end;";
        String custom = PropertyMgr.getInstance().getProperty("staging.statement.custom");
        // The custom analyze statement is used only when staging.statement.custom is exactly
        // "true" and the statement text is not blank.
        if (custom != null && custom.equals("true"))
        {
            custom = PropertyMgr.getInstance().getProperty("staging.statement.analyze.table");
            if (!StringUtils.isBlank(custom)) 
            {
                analyze_stmt = custom;
                Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2928",custom);
            }
        }
        String config = PropertyMgr.getInstance().getProperty("staging.statement.analyze.ignore.ORA-01476");
        if (config != null && config.equalsIgnoreCase("true"))
        {
            IGNORE_ORA_01476 = true;
            Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2929");
        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized StagingMgr getInstance()
    {
        if (instance == null)
            instance = new StagingMgrImpl();
        return instance;
    }


    /**
     * This method inserts one row into the identification table and returns
     * the id to identify this transaction.
     * 
     * @return the identification for this tranaction
     */
    public String createPermissionID() throws SQLException
    {
        Connection con = null;
        String uuid = UUIDMgr.getInstance().createUUIDString();
        // The row stores the generated UUID with the database time; the UUID is returned only
        // after the insert commits.
        StringBuilder buf = new StringBuilder("INSERT INTO ")
                .append("StagingIdentification")
                .append(" VALUES (:uuid, sysdate)");

        try
        {
            con = getDBConnection();
            JDBCUtils.execute(con, buf.toString(), new Object[]
                {
                    uuid
                });
            con.commit();
        }
        catch (SQLException ex)
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1528", "failed SQL statement: " + buf.toString());
            throw ex;
        }
        finally
        {
            try
            {
                if (con != null)
                    con.close();
            }
            catch (Exception ex)
            {
                Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-1006", ex);
            }
        }

        return uuid;
    }

    /**
     * checks if a valid identification id is available. After the check,
     * the identification id is removed.
     * 
     * @param id
     *            the identification string
     */
    public void checkPermissionID(String id) throws IdentificationException, SQLException
    {
        Connection con = null;
        // The ID is looked up in the editing-side table, while createPermissionID inserts into the
        // unqualified table name.
        String idTableName = StagingNamingUtil.toEditingDBObject("StagingIdentification");
        StringBuilder buf = new StringBuilder();
        buf.append("DELETE FROM ").append(idTableName).append(" WHERE UUID=:uuid");

        try
        {
            con = getDBConnection();
            int result = JDBCUtils.execute(con, buf.toString(), new Object[]
                { id });
            con.commit();

            // The delete is committed before this check, so an unknown ID throws only after the
            // transaction has ended; a known ID can pass just once because its row is gone.
            if (result <= 0)
            {
                throw new IdentificationException("Illegal acess (id = " + id + ")");
            }
        }
        finally
        {
            if (con != null)
            {
                try
                {
                    // transaction data has been committed before
                    con.close();
                }
                catch (Exception ex)
                {
                    // ignored
                }
            }
        }
    }

    public void fireRefreshCacheEvent() throws IOException
    {
        debug("fire classic refresh cache event");
        getEventMgr().distributeEvent(new CacheEvent("initCacheClassic", true),
                "cache");
    }

    public void fireRefreshCacheEvent(Set<?> ejbNames) throws IOException
    {
        // Null or empty sets return at once, so no cache is cleared and no event is sent.
        if (ejbNames == null || ejbNames.size() == 0)
            return;
        
        String[] beans = new String[ejbNames.size()];
        Iterator<?> it = ejbNames.iterator();
        int i = 0;
        while (it.hasNext()) 
        {
            beans[i] = (String)it.next();
            // Each named cache is cleared locally before the current context is refreshed and the
            // event sent to the cluster.
            ORMEngine.getInstance().getCacheManager().clearCache(beans[i]);
            Logger.log(StagingConstants.LOG_SCOPE,"core",this,"ISH-CORE-2062",beans[i]);
            i++;
        }
        
        ORMEngine.getInstance().getCurrentContext().refresh();
        Logger.log(StagingConstants.LOG_SCOPE,"core",this,"ISH-CORE-2908");
        getEventMgr().distributeEvent(new CacheEvent("initCache",beans,true),"cache");
    }

    public void fireSwitchDirectoryEvent() throws IOException
    {
        debug("Fire switch directory event in order to refresh the file utils.");
        getEventMgr().distributeEvent(new SwitchDirectoryEvent(), "staging");
    }

    public Connection getDBConnection() throws SQLException
    {
        // This is the real connection to the database which is used by this
        // application.
        Connection con = null;
        
        try 
        {
          con = JDBCUtils.getConnection();

          // Auto-commit is turned off so callers control commits, as createPermissionID and
          // checkPermissionID do.
          if (con.getAutoCommit()) 
          {
            con.setAutoCommit(false);
          }
        }
        catch (SQLException sqlex) 
        {
          Logger.log(StagingConstants.LOG_SCOPE,"staging",this, "ISH-CORE-1011",sqlex);
          JDBCUtils.close(con);
        }

        return new DatabaseConnection(con);
    }

    /*
     * Reads the staging.system.type option. Values other than EDITING or
     * LIVE result in NONE.
     */
    public String getStagingSystemType()
    {
        // Cached after the first call, so property changes are not seen later; comparison is after
        // upper-casing, so "live" becomes LIVE.
        if (stagingSystemType == null)
        {
            stagingSystemType = getPropertyMgr().getProperty(STAGING_SYSTEM_TYPE);
            if (stagingSystemType == null)
                stagingSystemType = "NONE";
            else
            {
                stagingSystemType = stagingSystemType.toUpperCase();
                if (!stagingSystemType.equals("EDITING")
                        && !stagingSystemType.equals("LIVE"))
                {
                    stagingSystemType = "NONE";
                }
            }
        }

        return stagingSystemType;
    }

    /*
     * This method returns the name of the database link which is used for the
     * deployment in upper case, or null if no name is configured.
     */
    public String getDatabaseLinkName()
    {
        // An empty value is stored as null, so the property is read again on every call until a
        // non-empty name is set.
        if (dbLinkName == null)
        {
            dbLinkName = getPropertyMgr().getProperty(STAGING_DB_LINK_NAME);
            if (dbLinkName != null && dbLinkName.length() > 0)
                dbLinkName = dbLinkName.toUpperCase();
            else
                dbLinkName = null;
        }

        return dbLinkName;
    }

    /**
     * @return String the configured editing schema name in upper case, or
     *         null if no name is configured
     */
    public String getEditingSchemaName()
    {
        // Same caching as the link name: empty or missing is kept as null and re-read on each
        // call.
        if (editingSchemaName == null)
        {
            editingSchemaName = getPropertyMgr().getProperty(STAGING_EDITING_SCHEMA_NAME);
            if (editingSchemaName == null || editingSchemaName.equals(""))
                editingSchemaName = null;
            else
                editingSchemaName = editingSchemaName.toUpperCase();
        }
        return editingSchemaName;
    }

    /**
     * @return boolean if the staging was already initialized for the given
     *         target system name
     */
    public boolean isStagingInitialized(String targetSystemName)
    {
        return getStagingProcessMgr().isStagingInitialized(targetSystemName);
    }

    /**
     * Lookup a StagingProcessComponent by a state object.
     * 
     * @param component
     *            the given staging process component state
     * @return the found component
     * @exception FinderException
     */
    public StagingProcessComponent getStagingProcessComponentPO(
    		StagingProcessComponentState component) throws FinderException
    {
        StagingProcessComponentPOKey key = new StagingProcessComponentPOKey(component.getStagingProcessID(), 
        		component.getStagingGroupID(), component.getStagingDomainID());

        return (StagingProcessComponent) getProcessComponentHome().getObjectByPrimaryKey(key);
    }

    /**
     * Iterates over all process components of the given domain.
     * 
     * @param domain
     *            the given domain
     * @return iterator of found StagingProcessComponent
     */
    public Iterator<?> createProcessComponentsIterator(Domain domain)
    {
        if (domain == null)
            throw new IllegalArgumentException("Mandatory domain is not available.");

        // Components are joined to their process and returned newest start date first.
        return getProcessComponentHome().getObjectsBySQLJoin(
        		"Process as p", "p.uuid=this.stagingprocessid AND this.stagingdomainid=? ORDER BY p.startdate DESC",
        		new String[] { domain.getUUID() }).iterator();
    }

    /**
     * Get the site name from the editing system.
     * 
     * @param con the given connection
     * @param domainID the domainID for the domain
     */
    public String getSiteNameFromEditingSystem(Connection con, String domainID) throws SQLException
    {
        PreparedStatement stmt = null;
        String result = null;

        try
        {
            StringBuilder buf = new StringBuilder()
                .append("SELECT di.domainname FROM ")
                .append(StagingNamingUtil.toEditingDBObject("domaininformation"))
                .append(" di, ").append(StagingNamingUtil.toEditingDBObject("domain"))
                .append(" d1 WHERE d1.siteid=di.domainid AND d1.uuid=?");
                	
            stmt = con.prepareStatement(buf.toString());
            stmt.setString(1, domainID);
            ResultSet rs = stmt.executeQuery();

            // Only the first matching row is used; null when the domain has none.
            if (rs.next())
                result = rs.getString(1);
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException ex)
                {
                    // ignore
                }
            }
        }

        return result;
    }

    /**
     * Gets the name of the entity ejb associated with the given table.
     * @param table the given staging table
     * @return entity ejb name
     * @throws FinderException
     */
    public String getEntityBeanName(StagingTable table) throws FinderException {
    	ORMEngine ormEngine = ORMEngine.getInstance();
    	ClassMapping mapping = ormEngine.getMappingManager().getClassMappingForTable(table.getTableName());
    	// Null when no mapping exists for the table name.
    	if (mapping != null) {
    		return mapping.getClassDescription().getPersistentClass().getName();
    	} else {
    		return null;
    	}
    }

    /**
     * Analyze the given table to create statistics for the Oracle CBO.
     * @param con the connection
     * @param tableName the table name
     * @throws SQLException
     */
    public void analyzeTable(Connection con, String tableName) throws SQLException
    {
    	if (tableName == null) {
    		throw new SQLException("Tablename is missing.");
    	}
    	if (con == null) {
    		throw new SQLException("No valid database connection available.");
    	}
    	
        // MessageFormat fills {0} with the table name; the doubled single quotes in the default
        // statement yield literal quotes around it.
        String query = MessageFormat.format(analyze_stmt, tableName);
        PreparedStatement stmt = null;
        long time = 0L;
        boolean succeed = false;
        
        try {
            stmt = con.prepareStatement("/* STAGING */ " + query);
            time = System.currentTimeMillis();
            
            int affectedRows = stmt.executeUpdate();
            
            con.commit();
            
            time = System.currentTimeMillis() - time;
            succeed = true;
            Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2070",
                new Long(time), new Integer(affectedRows), query);
        }
        catch (SQLDataException ex)
        {
            // Error 1476 is swallowed only when the ignore property is set; the call then returns
            // normally, but the finally block still logs the statement as failed because succeed
            // stays false.
            if (IGNORE_ORA_01476 && ex.getErrorCode() == 1476)
            {
                Logger.log(StagingConstants.LOG_SCOPE,"staging",this, "ISH-CORE-2927", tableName);
            }
            else
            {
                throw ex;
            }
        }
        finally {
        	if (!succeed) {
        		Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2071",query);
        	}
            if (stmt != null) {
            	try {
            		stmt.close();
            	} catch (SQLException e) {}
            }
        }
    }
    
    
    /**
     * Decides if the content of given table is modified.
     * <br/>
     * Checks if the relation between the inserted/updated/deleted rows
     * and the total rows is larger that modification ratio.
     *
     * @param table the given table name
     * @return if this table is modified
     */
    public boolean isSourceModified(String table)
    {
    	try
        {
	    	double modificationCount = 0d;
	    	double rowCount = 0d;
	    	JDBCRow result = getJDBCQueryMgr().executeSingleRowQuery(
	    			"SELECT (INSERTS+UPDATES+DELETES) AS MODIFICATIONCOUNT " +
	    			"FROM USER_TAB_MODIFICATIONS WHERE TABLE_NAME=?",
	    			new Object[] {table});
	    	if (result != null)
	    	{
	    		modificationCount = ((BigDecimal)result.getObject("MODIFICATIONCOUNT")).doubleValue();
	    	}
	        
	    	result = getJDBCQueryMgr().executeSingleRowQuery(
	    			"SELECT NUM_ROWS FROM USER_TAB_STATISTICS WHERE TABLE_NAME=?",
	    			new Object[] {table});
	    	if (result != null) 
	    	{
	    		rowCount = ((BigDecimal)result.getObject("NUM_ROWS")).doubleValue();
	    	}
	    	if (modificationCount > 0)
	    	{
	    	    // With no statistics row or zero rows, one row is assumed so any modification
	    	    // counts against a ratio of one, e.g. 5 modifications give 5.0.
	    	    if (rowCount == 0)
	    	        rowCount = 1d;
	    	    
		    	// Strictly greater: with the default 0.33, 33 changes on 100 rows is not modified,
		    	// 34 is.
		    	if((modificationCount/rowCount) > getModificationRatio())
		    	{
		    		Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2498",table,
		        		       new Integer((int)rowCount),new Integer((int)modificationCount));
		            return true;
		    	}
		    	else
		    	{
		    		Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2499", table, 
		            		   new Integer((int)rowCount),new Integer((int)modificationCount));
		        	return false;
		        }
	    	}
	    	else
	    	{
	    		Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2486", table);
	    		return false;
	    	}
        }
        catch (Exception e)
        {
            Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"core.StdInfo1", e.getMessage());
        	Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2500", table);
        	return true;
        }
    }
    
    /**
     * Decides if the content of given table is modified, within 15%.
     * <br/>
     * Checks if the inserted rows number is submitted within 15% of 
     * total rows number already present in table. 
     *
     * @param table the given table name
     * @param insertedRows the given inserted rows number
     * @return if this table is modified
     */
    public boolean isTargetModified(String table, Integer insertedRows)
    {
    	// Missing arguments report unmodified rather than modified, unlike a query failure below.
    	if (table == null || insertedRows == null) return false; 
    	
    	double threshold = 0.15d;
    	
    	try
        {
	    	double rowCount = 0d;
	    	
	    	JDBCRow result = getJDBCQueryMgr().executeSingleRowQuery(
	    			"SELECT NUM_ROWS FROM USER_TAB_STATISTICS WHERE TABLE_NAME=?",
	    			new Object[] {table});
	    	if (result != null) 
	    	{
	    		Object row = result.getObject("NUM_ROWS");
	    		if(row != null) rowCount = ((BigDecimal)row).doubleValue();
	    	}
	    	
	    	// compute minimum and maximum bound
	    	double min = rowCount - (rowCount * threshold);
	    	double max = rowCount + (rowCount * threshold);
	    	
	    	// Both bounds are inclusive; with no statistics the band collapses to 0..0, so any
	    	// nonzero insert count reports modified.
	    	if (insertedRows >= min && insertedRows <= max)
	    	{
	    		Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2502", table,
		        		       new Integer((int)rowCount),insertedRows);
	    		return false;
	    	}
	    	else
	    	{
	    		Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2501", table, 
		            		   new Integer((int)rowCount),insertedRows);
	        	return true;
	        }
        }
        catch (Exception e)
        {
            Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2", e.getMessage());
        	Logger.log(StagingConstants.LOG_SCOPE,"staging",this,"ISH-CORE-2500", table);
        	return true;
        }
    }
    
    /**
     * Checks if analyze must be run for the tables in editing system.
     * 
     * @return if analyze editing is active
     */
    public boolean getAnalyzeEditing() 
    {
    	if (analyzeEditing == null) 
    	{	    
	        String property = getPropertyMgr().getProperty(STAGING_STATEMENT_ANALYZE_EDITING);
	        // Only the exact value "false" disables analyzing; anything else, including a missing
	        // property, enables it.
	        if (property != null && property.equals("false")) 
	        {
	        	analyzeEditing = Boolean.FALSE;
	        }
	        else
	        	analyzeEditing = Boolean.TRUE;
    	}
        return analyzeEditing.booleanValue();
    }
    
    /**
     * Get the modification ratio.
     * <br/>
     * Used to indicate if we need to perform analyze or not on the editing system.
     * 
     * @return the modification ratio used by CBO
     */
    public double getModificationRatio() 
    {
    	if (modificationRatio == null) 
    	{	    
    		// A value that does not parse as a double falls back to the default 0.33 instead of
    		// failing.
    		try
	        {
		        String property = getPropertyMgr().getProperty(STAGING_STATEMENT_ANALYZE_RATIO);
		        if (property != null)
		        	modificationRatio = new Double(property);
		        else
		        	modificationRatio = new Double(defaultModificationRatio);
	        }
    		catch(NumberFormatException ex)
	        {
    			modificationRatio = new Double(defaultModificationRatio);
	        }
    	}
    	
        return modificationRatio.doubleValue();
    }

    
    private void debug(String mesg)
    {
        Logger.log(StagingConstants.LOG_SCOPE,"staging", this, "ISH-CORE-1027", "<StagingMgr> " + mesg);
    }

    /**
     * Get the name of the used rollback segment in upper case.
     *
     */
    public String getRollbackSegmentName()
    {
        // A missing property leaves null, so the lookup repeats on every call.
        if (rollbackName == null)
        {
            rollbackName = getPropertyMgr().getProperty(STAGING_ROLL_NAME);
            if (rollbackName != null)
                rollbackName = rollbackName.toUpperCase();
        }
        return rollbackName;
    }

    /**
     * Helper method for lookup a PropertyMgr.
     */
    private PropertyMgr getPropertyMgr()
    {
        return PropertyMgr.getInstance();
    }

    /**
     * Helper method for lookup a StagingProcessMgr.
     */
    private StagingProcessMgr getStagingProcessMgr()
    {
        return (StagingProcessMgrImpl)NamingMgr.getInstance().lookupManager("StagingProcessMgr");
    }

    /**
     * Helper method for lookup a EventMgr.
     */
    private EventMgr getEventMgr()
    {
        return (EventMgr)NamingMgr.getInstance().lookupManager("EventMgr");
    }

    /**
     * Helper method for lookup a StagingProcessComponentPOFactory.
     */
    private StagingProcessComponentPOFactory getProcessComponentHome()
    {
    	
    	return (StagingProcessComponentPOFactory) 
    			NamingMgr.getInstance().lookupFactory(StagingProcessComponentPO.class);
    }    

    /**
     * Helper method for lookup a JDBCQueryMgr.
     */
    private JDBCQueryMgr getJDBCQueryMgr()
    {
        return (JDBCQueryMgr)NamingMgr.getInstance().lookupManager("JDBCQueryMgr");
    }
}
