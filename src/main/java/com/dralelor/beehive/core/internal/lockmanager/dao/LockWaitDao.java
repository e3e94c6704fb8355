package com.dralelor.beehive.core.internal.lockmanager.dao;

import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.lockmanager.LockRequest;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Database level implementation of WaitqueueLock
 * 
 */
public class LockWaitDao
{
    // SQL strings used internally.  Must change as table schema changes
    private static final String INSERT_LOCK_COLUMNS = 
            "(lockid,lockownerid,lockname,lockmessage,typename,lockpolicy,lockownerdomainid,appinstanceid,appprocessid,lockgroupid,lockcreationdate,lockexpirationdate,lockingthreadid)";
    private static final String INSERT_LOCK_VALUE_FIELDS2 = 
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "+ SQLUtil.getDateFormatFractionalSecondsString() + ", "+ SQLUtil.getDateFormatString() + ", ?";
    /**
     * The two date values are passed as strings and converted by the SQL date format functions, so
     * bind order must match the column list exactly.
     */
    private static final String INSERT_RESOURCE_LOCK_BEGIN = 
            "INSERT INTO resourcelockwait " + LockWaitDao.INSERT_LOCK_COLUMNS + " VALUES (" + LockWaitDao.INSERT_LOCK_VALUE_FIELDS2 + ")";

    /**
     * Both date columns are selected as formatted text, which is why Lock parses them from
     * strings; the creation date keeps fractional seconds.
     */
    private final static String GET_RESOURCE_LOCK_STMT_BEGIN = 
            "SELECT lockid, lockownerid, lockname, lockmessage, typename, lockpolicy, lockownerdomainid, appinstanceid, appprocessid, lockgroupid, " +
            SQLUtil.getToCharFormatStringFractionalSeconds("lockcreationdate") + " , "  +  
            SQLUtil.getToCharFormatString("lockexpirationdate") + ", lockingthreadid FROM resourcelockwait where";
    
    private static final String DELETE_LOCKS_BY_APPINSTANCEID_STMT = "DELETE from resourcelockwait where appinstanceid=?";
    private static final String DELETE_LOCKS_BY_THREADID_APPINSTANCEID_STMT = 
            "DELETE from resourcelockwait" + 
            " where ( appinstanceid=? and lockingthreadid=? )";
    private static final String DELETE_LOCKS_BY_THREADID_APPINSTANCEID_LOCKID_STMT = 
            "DELETE from resourcelockwait" + 
            " where ( appinstanceid=? and lockingthreadid=? and lockid=? )";

    private final Connection connection;
    
    /** Constructor
     * 
     */
    public LockWaitDao()
    {
        // A null connection is only logged; later queries on this DAO will then fail inside
        // executeQuery and surface as DaoException.
        this.connection = LockDaoUtils.getConnection(); 
        // log error if a connection is not obtained by the constructor. The only reason we are not throwing is in the unlikely scenario
        // of the connection getting gobbled up in between 
        if (this.connection==null) 
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2697", Thread.currentThread().getName());   
    }
    

    /** insert a lock into the waitingResourceLocks table when another appserver/OS thread holds the lock that our threadId needs
     * @param request
     * @return
     */
    public boolean queueLock(LockRequest request) throws DaoException
    {	
        // build the statement
        SQLQuery query = this.buildInsertResourceLockWaitStatement(request);
        // A duplicate creation time hits the unique constraint and is reported as
        // QUERY_UNIQUE_CONSTRAINT rather than an exception.
        LockResultCode resultCode = this.executeQuery(query, connection);
        
        if (resultCode == LockResultCode.QUERY_UNIQUE_CONSTRAINT)
        {
            // the creation time was not unique enough (i.e collided with a record that already exists in the table);
            // retry once with a new creation time
            
            // make the timestamp unique by waiting until the clock has moved past the old creation time
            Date curr = request.getPrivateData().getCreationDate();
            Date newDate = new Date();
            // Spins in one millisecond steps until the clock differs from the stored creation
            // time, e.g. stored 1000 ms, now 1000 ms, sleep, now 1001 ms, so the retry uses a new
            // value.
            while (newDate.getTime() == curr.getTime())
            {
                try
                {
                    // sleep is static; calling it through currentThread still pauses only the
                    // calling thread.
                    Thread.currentThread().sleep (1); // 1 millisecond sleep
                }
                catch (InterruptedException e) 
                {
                	// ignore
                }
                newDate = new Date();
            }
            
            // set the new creation date
            request.getPrivateData().setCreationDate(newDate);
            // build new statement and execute (this last retry) 
            query = this.buildInsertResourceLockWaitStatement(request);
            // Only one retry; a second collision or any other failure makes the method return
            // false.
            resultCode = this.executeQuery(query, connection);            
        }
            
        // update status
        if(resultCode == LockResultCode.QUERY_SUCCESS)
            return true;
        // QUERY_NO_ROWS and QUERY_FAILED both end up as false here.
        return false;
    }

    /** Remove a lock specifically asked for by a particular threadId from the waitingResourceLocks table
     * @param request
     * @return
     */
    public boolean removeWaitingLock(LockRequest request) throws DaoException
    {
        // build the statement
        SQLQuery query = this.buildDeleteWaitingLocksByThreadIdAppinstanceIdLockIdStatement(request);
        // Deleting nothing yields QUERY_NO_ROWS, so false also means the entry was not present.
        LockResultCode resultCode = this.executeQuery(query, connection);
        
        if (resultCode == LockResultCode.QUERY_SUCCESS)
        {
            // return that the delete was completed
            return true;
        }
        else
        {
            return false;
        }
        
    }

    /** remove all locks of an app instance from the waitingResourceLocks table
     * @param appinstanceId 
     */
    public void clearQueue(String appinstanceId) throws DaoException
    {
        // build the statement
        SQLQuery query = this.buildDeleteWaitingResourceLocksByAppinstanceStatement(appinstanceId);
        // The result code is discarded; only a non-SQL exception from executeQuery reaches the
        // caller.
        this.executeQuery(query, connection);
        // that's it.  We are not checking if delete failed or not, if anything goes wrong, leave an exception and we will address later
    }

    /** get all the locks for the appserver/Thread from the waitingResourceLocks table 
     * @param lockingThreadId 
     * @param appInstanceId 
     * @return a list of all locks for the thread of an app instance, or null if there are none
     * @throws DaoException 
     */
    public List<Lock> getAllWaitingLocksForThread(Long lockingThreadId, String appInstanceId) throws DaoException
    {
        List<Map> rows = null;
        List<Lock> locks = null;
        
        // build statement
        SQLQuery query = this.buildSelectWaitingResourceLockListStatement(lockingThreadId, appInstanceId);
        
        // get all locks for the appserver/Thread
        rows = this.getRowCollectionThroughJDBC(query, this.connection);
        // A query error is logged inside getRowCollectionThroughJDBC and thrown as a
        // DaoException; null is returned only when there are no rows.
        if (rows.size() == 0)
        {
            // no waiting locks found
            return null;
        }
  
        // we have a resultset, so convert the values into locks and pass it along
        locks = new ArrayList<Lock>(rows.size());
        for (Map columns : rows)
        {
            // Each row must hold at least two non-null columns or the Lock constructor throws.
            Lock lock = new Lock(columns);
            locks.add(lock);
        }
  
        return locks;
    }

    /** Remove all waiting locks of a Thread on an app instance from the waitingResourceLocks table
     * @param appinstanceId 
     * @param lockingThreadId 
     * @throws DaoException 
     */
    public void cancelAllWaitingLocksForThread(String appinstanceId, String lockingThreadId) throws DaoException
    {
        // delete all locks for the appserver/Thread from the waitingResourceLocks table
        SQLQuery query = this.buildDeleteWaitingLocksByThreadIdAppinstanceIdStatement(appinstanceId, lockingThreadId);
        // The result code is discarded; zero deleted rows is not treated as a failure.
        this.executeQuery(query, connection);
        // same as clearQueue, if anything goes wrong, leave an exception. no need to check for a successful execution
    }

    /** gets the waiting lock instances of the request's lock, Thread and app instance
     *     from the waitingResourceLocks table
     * @param request
     * @return the waiting locks ordered by creation date, or null if there are none
     * @throws DaoException 
     */
    public List<Lock> getWaitingLockInstancesForThread(LockRequest request) throws DaoException
    {
        List<Map> rows = null;
        List<Lock> locks = null;
        
        // build statement
        SQLQuery query = this.buildSelectWaitingResourceLocksStatement(request);
        // get the waiting locks matching the request
        rows = this.getRowCollectionThroughJDBC(query, this.connection);

        // As above, a failed select is reported as a DaoException.
        if (rows.size() == 0)
        {
            // no waiting locks found
            return null;
        }
        
        locks = new ArrayList<Lock>(rows.size());
        for (Map columns : rows)
        {
            Lock lock = new Lock(columns);
            locks.add(lock);
        }
        
        return locks;
    }
    
    /** Builds Statement for inserting resource lock wait into Database
     * 
     * @param request
     * @return
     */
    private SQLQuery buildInsertResourceLockWaitStatement(LockRequest request)
    {
        // prepare statement
        StringBuilder query = new StringBuilder(LockWaitDao.INSERT_RESOURCE_LOCK_BEGIN);            
		// Thirteen values are bound, matching the thirteen placeholders in the insert statement.
		ArrayList<Object> bindObjects = new ArrayList<Object>(LockWaitTableColumns.values().length);
   
        // attach objects
        bindObjects.add(request.getLockId());
        bindObjects.add(request.getLockOwnerId());
        bindObjects.add(request.getLockName());
        bindObjects.add(request.getLockMessage());
        bindObjects.add(request.getLockType().toString());
        bindObjects.add(request.getPolicy().toString());
        bindObjects.add(request.getLockOwnerDomainID());
        bindObjects.add(request.getPrivateData().getAppInstanceId());
        bindObjects.add(request.getPrivateData().getAppProcessId());
        bindObjects.add(request.getPrivateData().getLockGroupID());
        // The creation date keeps fractional seconds because it is the value that must be unique
        // on retry.
        bindObjects.add(SQLUtil.convDate2GMTDateStringFractionalSeconds(request.getPrivateData().getCreationDate()));
        bindObjects.add(SQLUtil.convDate2GMTDateString(request.getExpirationDate()));
        bindObjects.add(request.getPrivateData().getLockingThreadId());
    
        return new SQLQuery(query.toString(), bindObjects.toArray());
    }

    /** Builds Statement for selecting all waiting locks by threadId in resource locks table
     * @param lockingThreadId 
     * @param appInstanceId 
     * @return
     */
    private SQLQuery buildSelectWaitingResourceLockListStatement(Long lockingThreadId, String appInstanceId)
    {
        // prepare statement
        StringBuilder query = new StringBuilder(LockWaitDao.GET_RESOURCE_LOCK_STMT_BEGIN);
        
        String where = " ( lockingthreadid=? and appinstanceid=? )";
        query.append(where);
        // Ordering by creation date gives the oldest waiting entry first.
        query.append(" order by lockcreationdate");

		// Bind order must match the placeholders: thread id first, then app instance id.
		ArrayList<Object> bindObjects = new ArrayList<Object>(2);
        // attach objects
        bindObjects.add(lockingThreadId);
        bindObjects.add(appInstanceId);
        
        return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    /** Builds Statement for selecting all locks with multiple Givens in resource locks table
     * @param request
     * @return
     */
    private SQLQuery buildSelectWaitingResourceLocksStatement(LockRequest request)
    {
        // prepare statement
        StringBuilder query = new StringBuilder(LockWaitDao.GET_RESOURCE_LOCK_STMT_BEGIN);
        
        // Narrows the wait entries to one lock for one thread on one app instance.
        String where = " ( lockid=? and lockingthreadid=? and appinstanceid=? )";
        query.append(where);
        query.append(" order by lockcreationdate");

		ArrayList<Object> bindObjects = new ArrayList<Object>(3);
        // attach objects
        bindObjects.add(request.getLockId());
        bindObjects.add(request.getPrivateData().getLockingThreadId());
        bindObjects.add(request.getPrivateData().getAppInstanceId());
        
        return new SQLQuery(query.toString(), bindObjects.toArray());
    }

    
    /** Builds Statement for deleting all resource locks on AppServer
     * 
     * @param appinstanceId
     * @return
     */
    private SQLQuery buildDeleteWaitingResourceLocksByAppinstanceStatement(String appinstanceId)
    {
        StringBuilder query = new StringBuilder(LockWaitDao.DELETE_LOCKS_BY_APPINSTANCEID_STMT);
        
        ArrayList<Object> bindObjects = new ArrayList<Object>(1); 
        bindObjects.add(appinstanceId);
        
        return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    /** Builds Statement for deleting all resource locks identified by their threadId
     * @param appinstanceId 
     * @param lockingthreadId 
     * @return
     */
    private SQLQuery buildDeleteWaitingLocksByThreadIdAppinstanceIdStatement(String appinstanceId, String lockingthreadId)
    {
        StringBuilder query = new StringBuilder(LockWaitDao.DELETE_LOCKS_BY_THREADID_APPINSTANCEID_STMT);

        ArrayList<Object> bindObjects = new ArrayList<Object>(2); 
        bindObjects.add(appinstanceId);
        bindObjects.add(lockingthreadId);
        
        return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    /** Builds Statement for deleting all resource locks identified by their parameters
     * 
     * @param request
     * @return
     */
    private SQLQuery buildDeleteWaitingLocksByThreadIdAppinstanceIdLockIdStatement(LockRequest request)
    {
        StringBuilder query = new StringBuilder(LockWaitDao.DELETE_LOCKS_BY_THREADID_APPINSTANCEID_LOCKID_STMT);

        ArrayList<Object> bindObjects = new ArrayList<Object>(3); 
        // Bind order follows the placeholders: app instance, thread, then lock id.
        bindObjects.add(request.getPrivateData().getAppInstanceId());
        bindObjects.add(request.getPrivateData().getLockingThreadId());
        bindObjects.add(request.getLockId());
        
        return new SQLQuery(query.toString(), bindObjects.toArray());
    }


    /** Executes the given Sql Statement against Database
     * 
     * @param query
     * @param connection
     * @return
     * @throws DaoException 
     */
    private LockResultCode executeQuery(SQLQuery query, Connection connection) throws DaoException
    {
        int numAffectedRows = 0;    // no. of affected rows     
        LockResultCode returnCode = LockResultCode.QUERY_NO_ROWS;
        try
        {
            // Without bind objects the statement is run as plain SQL.
            if( query.getQueryObjects() != null )
            {
                numAffectedRows = JDBCUtils.execute( connection, query.getQueryString(), query.getQueryObjects() );
            }
            else
            {
                numAffectedRows = JDBCUtils.execute( connection, query.getQueryString() );
            }
                                
            // Check for success
            if( numAffectedRows > 0 )
            {
                returnCode = LockResultCode.QUERY_SUCCESS;
            }
        }
        catch(SQLException sqlEx)
        {            
            // log SQL error
            int sqlErrorCode = sqlEx.getErrorCode();
            // SQL errors are turned into result codes and not thrown; only the constraint
            // violation is left unlogged because queueLock handles it.
            switch(sqlErrorCode)
            {
                // Current code structured such that it could be expanded for error code handling 
                case LockDaoUtils.ORACLE_UNIQUE_CONSTRAINT_ERROR: 
                    returnCode = LockResultCode.QUERY_UNIQUE_CONSTRAINT;
                    break;
                default:
                    String errorMessage = "Code: "+ sqlErrorCode + ", Message: " + sqlEx.getMessage();
                    Logger.log( LogScope.ERROR, "lock-manager", this, "ISH-CORE-2608", query.getQueryString(), errorMessage);                    
                    returnCode = LockResultCode.QUERY_FAILED;
            }
            
        }
        // general catch for exceptions
        catch (Exception e)
        {
            Logger.log( LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", e );
            DaoException exception = new DaoException(e.getMessage());
            exception.setStackTrace(e.getStackTrace());
            throw exception;
        }
                
        return returnCode;
    }

 
    /** Returns Row Collection from Database(used internally)
     * 
     * @param query
     * @return
     */
    private List<Map> getRowCollectionThroughJDBC(SQLQuery query, Connection connection) throws DaoException
    {
        List<Map> result = new  ArrayList<Map>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData metaData = null;
        
        try
        {
            Object[] bindValues = query.getQueryObjects();
            
            stmt = connection.prepareStatement(query.getQueryString());
            
            // bind values
            if (bindValues != null)
            {
                for(int i=0; i<bindValues.length; i++)
                {
                    // JDBC parameter indexes start at 1.
                    stmt.setObject(i+1, bindValues[i]);
                }
            }
            
            // execute
            long time = System.currentTimeMillis();
            rs = stmt.executeQuery();            
            metaData = stmt.getMetaData();
            
            int numColumns = metaData.getColumnCount();
            
            // Get chunk of rows
            while(rs.next())
            {
                // ConcurrentHashMap rejects null values, so only non-null columns are stored and
                // missing keys mean SQL null.
                ConcurrentHashMap<String,Object> columnMap = new ConcurrentHashMap<String,Object>();                        
                for( int i=0; i<numColumns; i++ )
                {                                  
                    String columnName = metaData.getColumnName(i+1);                    
                    // Values are read by column name, so duplicate names in the select list would
                    // return the first match.
                    Object object = rs.getObject(columnName);
                    if(object != null)
                    {
                        columnMap.put(columnName, object);
                    }                    
                }
                result.add(columnMap);
            }
            
            // log duration for performance
            time = System.currentTimeMillis() - time;
            Logger.logPerformance("jdbc.query", this, "core.PERF_JDBC_Execute", time, query.getQueryString());
        }        
        catch(Exception ex)
        {
            // Errors are logged and thrown so that callers can tell a failure from an empty
            // result.
            Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2385", ex, ex, query.getQueryString());                        
            throw new DaoException("waiting lock query failed", ex);
        }      
        finally
        {
            // Closes the prepared statement through the result set; if execution failed before rs
            // was set, the statement is left open.
            LockDaoUtils.cleanupResults(rs);
        }
        
        
        return result;
    }
}
