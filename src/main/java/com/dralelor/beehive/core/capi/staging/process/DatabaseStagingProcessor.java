package com.dralelor.beehive.core.capi.staging.process;

import com.dralelor.beehive.core.capi.jdbc.Index;
import com.dralelor.beehive.core.capi.jdbc.JDBCMetaDataMgr;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingConstants;
import com.dralelor.beehive.core.capi.staging.StagingGroup;
import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.StagingTable;
import com.dralelor.beehive.core.dbinit.preparer.staging.StagingTablePreparer;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides functionality for staging processes that deal with data
 * in a relational database.
 */
public abstract class DatabaseStagingProcessor extends BasicStagingProcessor
{
	private static final long serialVersionUID = -8891555500448381845L;
	
	/* Dynamic DDL for disabling and re-enabling the primary key and all regular indexes of a staging table. */
    private static final String STMT_PK_DISABLE    = "ALTER TABLE {0} DISABLE PRIMARY KEY CASCADE"; 
    private static final String STMT_PK_ENABLE     = "ALTER TABLE {0} ENABLE PRIMARY KEY";
    private static final String STMT_INDEX_UNUSABLE = "ALTER INDEX {0} UNUSABLE";
    private static final String STMT_INDEX_REBUILD  = "ALTER INDEX {0} REBUILD NOLOGGING";
    
    /* Connection to a database instance */
    protected transient Connection con = null;
    
    /* Current ORM transaction. */
    protected transient Transaction txn = null;
    
    /* Whether or not to disable primary keys while indexes are set unusable. */
    private final boolean disablePrimaryKeys = Boolean.valueOf(ServerEnvironment.getInstance().getProperty("staging.disable.primary.keys", "true")).booleanValue();
    
   /**
    * Creates a StagingTablePreparer for the given staging table.
    *
    * @param aTable Staging table to create the preparer for.
    */
    public StagingTablePreparer getStagingTablePreparer(StagingTable aTable)
    {
        return new StagingTablePreparer(aTable);
    }
	
   /**
    * This hook collects the beans of the component whose caches have to be refreshed.
    * 
    * @param aCtx Staging process context.
    * @param aComponent Staging process component.
    */
	@Override
	public void onRefreshCacheHook(StagingContext aCtx, StagingProcessComponent aComponent) throws PublicationException
	{
		Set<String> includedPOSet = (Set<String>)aCtx.get("IncludedPOSet");
		addIncludedPO(includedPOSet, aComponent);
	}
	
	/** 
	 * Return the manager used for jdbc-related metadata operations.
	 */
	protected final JDBCMetaDataMgr getJDBCMetaDataMgr()
	{
        return (JDBCMetaDataMgr)NamingMgr.getInstance().lookupManager("JDBCMetaDataMgr");
	}
	 
    /**
      * Converts a collection of strings into a string enumeration with
      * comma as a separation character. It adds ticks and commas to create the
      * enumeration string, so we don't need ticks and commas separators in the
      * table names or suffixes.
      *
      * @param ids Collection of string (table names).
      * @return A comma-separated list of string.
      */
    protected String convert2SQLList( List<String> ids )
    {
        final StringBuilder buf = new StringBuilder();
        for( Iterator<String> i = ids.iterator(); i.hasNext(); )
        {
            final String id = i.next();
            buf.append(',').append('\'').append(id).append('\'');
        }
        // On an empty list the buffer stays empty and substring(1) throws
        // StringIndexOutOfBoundsException, so callers must pass at least one id. Example:
        // ["A","B"] yields 'A','B'.
        return buf.toString().substring(1);
    }

	/**  
	 * Converts a collection of strings into a string enumeration with
	 * comma as a separation character. It adds commas to create the
	 * enumeration string, so we don't need double quotes separators in
	 * the table column names or suffixes.
	 *
	 * @param aColumns Collection of string(table column names).
	 * @return A comma-separated list of string.
	 */
	protected String convert2SQLColumnList( List<String> aColumns )
	{
		final StringBuilder buf = new StringBuilder();
		for( Iterator<String> i = aColumns.iterator(); i.hasNext(); )
		{
			final String id = i.next();
			buf.append(',').append(id);
		}
		// As with convert2SQLList, an empty list makes substring(1) throw; names are joined
		// unquoted, so ["ID","NAME"] yields ID,NAME.
		return buf.toString().substring(1);
	}
	
	/**
	 * Gets a comma separated list of the column names associated with the given staging table.
	 *
	 * @param aStagingTable Staging table to retrieve the column names for. 
	 */
	protected String getViewColumnNameList(StagingTable aStagingTable) throws SQLException
	{
		final String tableName = aStagingTable.getTableName();
		// Uses the unsuffixed table name and the current connection, so openConnection must have
		// run first.
		return getStagingProcessMgr().getColumnNames(con, tableName);
	}
	
	/**
	 * Adds the bean being refreshed to the passed in set.
	 * 
	 * @param includedPOSet  Set of beans being refreshed
	 * @param aComponent     StagingProcessComponet undergoing staging
	 */
	protected void addIncludedPO(Set<String> includedPOSet, StagingProcessComponent aComponent)
	{
        try
        {
		    final StagingGroup group = aComponent.getStagingGroup();
			
			// Add POs for which page cache needs to be refreshed after successful replication
			StagingTable[] stagingTables = group.getStagingTables().toArray(new StagingTable[0]);
			for (StagingTable table : stagingTables)
			{
				String ejbName = getStagingMgr().getEntityBeanName(table);
				if (ejbName != null)
				{
                    includedPOSet.add(ejbName);
				}
			}
		}
		catch (Exception e)
		{
			Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2060", e);
		}
    }
    
    /**
	 * Fires refresh cache(both BO cache and PO cache) events.
	 * 
	 * @param ejbNames Set of bean names to do the refresh on.
	 */
    protected void refreshPOs(Set<?> ejbNames)
    {
		try
		{
			getStagingMgr().fireRefreshCacheEvent(ejbNames);
		}
		catch(IOException ioe)
		{
            Logger.log(StagingConstants.LOG_SCOPE, "staging", this, "ISH-CORE-2061", ioe);
		}
    }
	
    /**
     * Opens connection and saves them locally.
     */
    protected void openConnection() throws SQLException
    {
        // Reuses an open connection; a null or closed one is replaced by a fresh one from the
        // staging manager.
        if( con != null && con.isClosed() == false )
        {
            return;
        }
        con = getStagingMgr().getDBConnection();
    }
	
    /**
     * Committs the current transaction.
     *
     * @throws SQLException When the transaction could not be committed.
     */
    protected void commit() throws SQLException
    {
        // Throws NullPointerException if no connection was opened, unlike rollback, which
        // tolerates a null connection.
        con.commit();
    }

    /**
     * Rollbacks the current transaction.
     *
     * @throws SQLException When the transaction could not be rollbacked.
     */
    protected void rollback() throws SQLException
    {
        if(con != null )
        {
            con.rollback();
        }
    }
	
    /**
     * Closes connection if necessary...
     */
    protected void closeConnection()
    {
        try
        {
            if( con != null && con.isClosed() == false )
            {
                con.close();
                // The field is only reset when close succeeds; an already closed connection is
                // left referenced and reopened by openConnection.
                con = null;
            }
        }
        catch( Exception e )
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging",this, "ISH-CORE-2066", e);
        }
    }

    /**
     * Opens a transaction.
     */
    protected void openTransaction()
    {
        // Binds to whatever ORM transaction is current for the thread, so begin and commit act on
        // that shared transaction.
        txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        Logger.log(StagingConstants.LOG_SCOPE, "staging",this, "ISH-CORE-2067");
        txn.begin();
    }
	
    /**
     * Committs the current transaction.
     */
    protected void commitTransaction()
    {
        if( txn != null )
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging",this, "ISH-CORE-2069");
            txn.commit();
        }
    }
	
    /**
     * Rollbacks the current transaction.
     */
    protected void rollbackTransaction()
    {
        // Only rolls back an active transaction, so calling this after a commit or without
        // openTransaction does nothing.
        if(txn != null && txn.isActive())
        {
            Logger.log(StagingConstants.LOG_SCOPE, "staging",this, "ISH-CORE-2161");
            txn.rollback();
        }
    }
    
    /**
     * Disables primary key and all regular indexes for the given table.
     * 
     * @param aTable Table to disable keys and indexes for.
     * @throws SQLException If any problems occured.
     */
    protected void setIndexesUnusable(StagingTable aTable) throws SQLException
    {
    	// The DDL targets the suffixed destination table, not the native name, so both methods
    	// must build it the same way.
    	final String tableName = StagingNamingUtil.getTableName(aTable.getTableName(), aTable.getDestinationTableNameSuffix());
    	
    	// disable pk
    	if (disablePrimaryKeys)
    	{
    		// The primary key goes first; the index list is read afterwards, after the key is
    		// disabled.
    		executeSQL(STMT_PK_DISABLE, new String[] { tableName });
    	}
    	
    	// disable the regular indexes
    	List<String> indexNames = getApplicableIndexes(tableName);
    	for (String indexName : indexNames)
    	{
    		executeSQL(STMT_INDEX_UNUSABLE, new String[] { indexName });
    	}
    }
    
    /**
     * Enables primary key and all regular indexes for the given table.
     * 
     * @param aTable Table to enable keys and indexes for.
     * @throws SQLException If any problems occured.
     */
    protected void rebuildUnusableIndexes(StagingTable aTable) throws SQLException
    {
    	final String tableName = StagingNamingUtil.getTableName(aTable.getTableName(), aTable.getDestinationTableNameSuffix());
    	
    	// enable the primary key first
    	if (disablePrimaryKeys)
    	{
    		// The key is re-enabled before the regular indexes are rebuilt, the reverse of the
    		// disabling order.
    		executeSQL(STMT_PK_ENABLE, new String[] { tableName });
    	}
    	
    	// rebuild the regular unusable indexes finaly
    	List<String> indexNames = getApplicableIndexes(tableName);
    	for (String indexName : indexNames)
    	{
            executeSQL(STMT_INDEX_REBUILD, new String[] { indexName });
    	}
    }
    
    /**
     * This method return the indexes that are applicable for enable / disable
     * and will not report any error.
     * 
     * @param aTableName Name of the table to inspect.
     * @return Names of the applicable indexes.
     */
    private List<String> getApplicableIndexes(String aTableName)
    {
    	// initialize the return values.
    	// filter out all indexes that are created on unique constraint or on 
    	// primary keys because they don't allow UNUSABLE.
        final List<String> result = new ArrayList<String>();
        // Unique indexes and names starting with SYS_ in any case are skipped; an index with
        // either trait is never set unusable or rebuilt.
        final Collection<? extends Index> indexes = getJDBCMetaDataMgr().getIndexesOfTable(con, aTableName).values();
		for( Iterator<? extends Index> i = indexes.iterator(); i.hasNext(); )
		{
			Index index = (Index)i.next();
            if (index.isUnique() || index.getName().toUpperCase().startsWith("SYS_"))
			{
				continue;
			}
			result.add(index.getName());
        }
        return result;
    }
          
	/**
	 * Track the number of rows inserted for staging table specified by "aTableName". 
	 * 
	 * @param aCtx Staging process context.
	 * @param aTableName Name of native table (not suffixed)
	 * @param aInsertedRows Number of rows inserted.
	 * @throws StagingProcessException If insert could not be tracked.
	 */
	protected void trackTableRowCounts(StagingContext aCtx, String aTableName, int aInsertedRows) throws StagingProcessException
	{
		// A missing map in the context means statistics are off, and the count is dropped
		// silently.
		Map<String, Integer> rows = (Map<String, Integer>)aCtx.get("TableRowCounts");
		if (rows == null)
		{
			// Statistics not requested for this replication...
			return;
		}
		Integer existingRows = rows.get(aTableName);
		if (existingRows != null)
		{
			// Counts add up across calls for the same unsuffixed table name; for example, 100 then
			// 50 rows store 150.
			rows.put(aTableName, new Integer(existingRows.intValue() + aInsertedRows));
		}
		else
		{
			rows.put(aTableName, new Integer(aInsertedRows));
		}
	}
    
    /** 
     * Execute the SQL statement. 
     * Please use PS "?" as the bind parameters to reduce SQL parsing overhead on Oracle.
     *
     * @param aQuery SQL query to execute.
     * @return Returns the number of affected rows.
     * @throws SQLException If any problem occurs.
     */
	protected int executeSQL(String aQuery) throws SQLException
	{
        return executeSQL(aQuery, null, null);
	}
    
    /** 
     * Execute the SQL statement. 
     * Please use PS "?" as the bind parameters to reduce SQL parsing overhead on Oracle.
     *
     * @param aQuery SQL query to execute.
     * @return Returns the number of affected rows.
     * @throws SQLException If any problem occurs.
     */
    protected int executeSQL(String aQuery, String[] aParams) throws SQLException
    {
        return executeSQL(aQuery, aParams, null);
    }

    /** 
     * Execute the SQL statement. 
     * Please use PS "?" as the bind parameters to reduce SQL parsing overhead on Oracle.
     *
     * @param aQuery SQL query to execute.
     * @return Returns the number of affected rows.
     * @throws SQLException If any problem occurs.
     */
    protected int executeSQL(String aQuery, String[] aParams, Object[] bindParams) throws SQLException
	{
		if( aParams != null && aParams.length > 0 )
		{       
			// MessageFormat treats single quotes specially, so a quote in a pattern or a brace in
			// a parameter changes the output. Parameters are pasted into the SQL text, not bound.
			aQuery = MessageFormat.format(aQuery, (Object[])aParams); 
		}		
		return executeSQL(aQuery, bindParams);
	}	
    
    /** 
     * Execute the SQL statement. 
     * Please use PS "?" as the bind parameters to reduce SQL parsing overhead on Oracle.
     *
     * @param aQuery SQL query to execute.
     * @return Returns the number of affected rows.
     * @throws SQLException If any problem occurs.
     */
    protected int executeSQL(String aQuery, Object[] aBindParams) throws SQLException
    {
        boolean succeed = false;
        PreparedStatement stmt = null;
        try
        {
            // The comment prefix marks staging statements in the database; bind markers must be
            // "?" and are bound in order from index 1.
            stmt = con.prepareStatement("/* STAGING */ " + aQuery);
            if (aBindParams != null)
            {
                // The query string is extended only for logging, as "SQL [a,b]"; the prepared
                // statement already holds the original text.
                aQuery = aQuery + " [";
                for (int i = 0; i < aBindParams.length; i++)
                {
                    stmt.setObject((i + 1), aBindParams[ i]);
                    aQuery = aQuery + aBindParams[i];
                    if ((i + 1) < aBindParams.length)
                    {
                        aQuery = aQuery + ",";
                    }
                }
                aQuery = aQuery + "]";
            }

            long time = System.currentTimeMillis();
            final int affectedRows = stmt.executeUpdate();
            // Every statement commits on its own, so a later rollback cannot undo earlier
            // executeSQL calls on this connection.
            con.commit();
            time = System.currentTimeMillis() - time;
            succeed = true;
            Logger.log(StagingConstants.LOG_SCOPE, "staging",this, "ISH-CORE-2070", new Object[] { new Long(time), new Integer(affectedRows), aQuery });
            return affectedRows;
        }
        finally
        {
            if (!succeed)
            {
                // Failures are logged here, and the SQLException still propagates to the caller
                // after the statement is closed.
                Logger.log(StagingConstants.LOG_SCOPE, "staging",this, "ISH-CORE-2071", aQuery);
            }
            
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException sqle2)
                {                        
                    // ignore this exception because there is another with more information
                }
            }
        }
    }
    
}
