package com.dralelor.beehive.core.internal.lockmanager.dao;

import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.lockmanager.LockRequest;
import com.dralelor.beehive.core.capi.lockmanager.LockType;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.beehive.core.internal.lockmanager.LockMgrImpl;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;

@SuppressWarnings("PMD.MoreThanOneLogger")
public class LockDaoImpl implements LockDao
{
    
    /** The transaction to be used. */
    @SuppressWarnings("PMD.SingularField")
    private transient Transaction txn = null;
    
    private Connection connection;   
    
    //locks created in this DAO always start with nesting level 1
    private static final int DEFAULT_LOCK_NESTING_LEVEL = 1;
    
    // Lock insert column list
    private static final String INSERT_LOCK_COLUMNS = "(lockid,lockownerid,lockname,lockmessage,typename,lockpolicy,lockownerdomainid,appinstanceid,appprocessid,lockgroupid,locknestinglevel,lockcreationdate,lockexpirationdate,lockingthreadid)";
    
    // Lock insert value fields
    private static final String INSERT_LOCK_VALUE_FIELDS2 = 
                                     "?" +", ?"+", ?"+", ?"+", ?"+", ?"+", ?"+", ?"+", ?"+", ?"+", ?"+", " +
                                     SQLUtil.getDateFormatString()+", "+SQLUtil.getDateFormatString()+", ?";
   
    private static final String INSERT_RESOURCE_LOCK_BEGIN = "INSERT INTO resourcelock " +
                                                           INSERT_LOCK_COLUMNS + " select "+
                                                           INSERT_LOCK_VALUE_FIELDS2+
                                                           " from dual where not exists ( select lockid from resourcelock";
    // get lock statement with "SELECT FOR UPDATE"
    private static final String SELECT_FOR_UPDATE_STMT = "select lockid from resourcelock where ( lockid = ?) for update";
    
    private static final String LOCK_TABLE_EXCLUSIVE_STMT = "lock table resourcelock in exclusive mode";
    
    private static final String DELETE_ALL_LOCKS_STMT = "DELETE FROM resourcelock";
    
    private static final String DELETE_LOCK_STMT_WITH_CRITERIA_TEMPLATE = "DELETE FROM resourcelock WHERE lockexpirationdate < "
                                                                + SQLUtil.getDateFormatString() + " AND ";
    
    //companion delete query statement to for update
    private static final String DELETE_LOCK_STMT = "DELETE FROM resourcelock WHERE lockid = ? AND locknestinglevel <= 1";
    
    private static final String DELETE_ALL_INSTANCES_LOCK_STMT = "DELETE FROM resourcelock WHERE lockid = ?";
    
    private static final String DELETE_LOCKS_BY_OWNER_STMT = "DELETE FROM resourcelock WHERE lockownerid = ?";
    
    // get lock statement with "SELECT FOR UPDATE"
    private static final String SELECT_FOR_UPDATE_DELETE_BYOWNER_STMT = "select lockid from resourcelock where ( lockownerid = ?) for update";
    
    //companion delete query statement to for update
    private static final String DELETE_LOCKGROUP_STMT = "DELETE FROM resourcelock WHERE lockgroupid = ?";
    
    // get lock statement with "SELECT FOR UPDATE" matching the lock group criteria above
    private static final String SELECT_FOR_UPDATE_DELETE_LOCKGROUP_STMT = "select lockid from resourcelock where ( lockgroupid = ?) for update";

    private static final String DELETE_STALE_LOCKS_STMT = "DELETE FROM resourcelock WHERE appinstanceid = ? AND appprocessid <> ? AND typename = '"
                                                    + LockType.TRANSIENT.name() + "'";
    
    private static final String DELETE_EXPIRED_LOCKS_STMT = "DELETE FROM resourcelock WHERE lockexpirationdate < "
                                                    + SQLUtil.getDateFormatString();
    
    //This query will delete all the resource path children
    private static final String DELETE_STOLEN_RESOURCE_LOCK_STMT_BEGIN = "DELETE FROM resourcelock WHERE lockid like ?";
    
    // get lock statement with "SELECT FOR UPDATE" matching the stolen resource delete criteria
    private static final String SELECT_FOR_UPDATE_DELETE_STOLEN_RESOURCE_LOCK_STMT = "select lockid from resourcelock where ( lockid like ? ) for update";
    
    
    private static final String DELETE_EXPIRED_RESOURCE_LOCK_STMT_BEGIN = "DELETE FROM resourcelock WHERE lockexpirationdate < "
                                                 + SQLUtil.getDateFormatString() + " AND";
        
    private static final String SELECT_FOR_UPDATE_DELETE_EXPIRED_RESOURCE_LOCK_STMT_BEGIN = "select lockid FROM resourcelock WHERE lockexpirationdate < "
                                                    + SQLUtil.getDateFormatString() + " AND";
    
    //date values are returned as character strings for inter-DBMS compatibility
    private static final String GET_LOCK_STMT = "SELECT lockid, lockownerid, lockname, lockmessage, typename, lockpolicy, lockownerdomainid, appinstanceid, appprocessid, lockgroupid, locknestinglevel,"
                                                  + SQLUtil.getToCharFormatString("lockcreationdate") + " , "
                                                  + SQLUtil.getToCharFormatString("lockexpirationdate")
                                                  + ", lockingthreadid FROM resourcelock WHERE lockid = ?";
    
    private static final String GET_LOCKS = "SELECT lockid, lockownerid, lockname, lockmessage, typename, lockpolicy, lockownerdomainid, appinstanceid, appprocessid, lockgroupid, locknestinglevel,"
                                               + SQLUtil.getToCharFormatString("lockcreationdate") + " , "
                                               + SQLUtil.getToCharFormatString("lockexpirationdate") + ", lockingthreadid FROM resourcelock where";
    
    private static final String LOCK_ID_COLUMN_NAME = LockTableColumns.LOCKID.toString();
    private static final String LOCK_EXPIRATION_DATE_COLUMN_NAME = LockTableColumns.LOCKEXPIRATIONDATE.toString();
    
    //This query will retrieve the locks on the resource path hierarchy
    private static final String GET_RESOURCE_LOCK_STMT_BEGIN = "SELECT lockid, lockownerid, lockname, lockmessage, typename, lockpolicy, lockownerdomainid, appinstanceid, appprocessid, lockgroupid, locknestinglevel,"
                                             + SQLUtil.getToCharFormatString("lockcreationdate") + " , "
                                             + SQLUtil.getToCharFormatString("lockexpirationdate") + ", lockingthreadid FROM resourcelock where";

    private static final String GET_LOCKS_STMT = "SELECT lockid, lockownerid, lockname, lockmessage, typename, lockpolicy, lockownerdomainid, appinstanceid, appprocessid, lockgroupid, locknestinglevel,"
                                                     + SQLUtil.getToCharFormatString("lockcreationdate") + " , "
                                                     + SQLUtil.getToCharFormatString("lockexpirationdate") + ", lockingthreadid FROM resourcelock";
    
    private static final String GET_LOCKS_BY_GROUPID_STMT = "SELECT lockid, lockownerid, lockname, lockmessage, typename, lockpolicy, lockownerdomainid, appinstanceid, appprocessid, lockgroupid, locknestinglevel,"
                                         + SQLUtil.getToCharFormatString("lockcreationdate") + " , "
                                         + SQLUtil.getToCharFormatString("lockexpirationdate")
                                         + ", lockingthreadid FROM resourcelock WHERE lockgroupid = ?";
    
    private static final String GET_LOCKS_BY_THREADID_STMT = "SELECT lockid, lockownerid, lockname, lockmessage, typename, lockpolicy, lockownerdomainid, appinstanceid, appprocessid, lockgroupid, locknestinglevel,"
                                        + SQLUtil.getToCharFormatString("lockcreationdate") + " , "
                                        + SQLUtil.getToCharFormatString("lockexpirationdate")
                                        + ", lockingthreadid FROM resourcelock WHERE lockingthreadid = ? AND appprocessid = ?";
                                        
    private static final String INCREMENT_NESTING_LEVEL_STMT = "UPDATE resourcelock SET locknestinglevel=locknestinglevel+1 WHERE lockid = ?";
    
    private static final String DECREMENT_NESTING_LEVEL_STMT = "UPDATE resourcelock SET locknestinglevel=locknestinglevel-1 WHERE lockid = ?";
    
    private static final String GET_THREADID_BY_LOCKID_STMT = "SELECT lockingthreadid FROM resourcelock WHERE lockid = ? AND appprocessid = ?";
    //this is used as the sleep period for all waiting locks managed by the lock manager 
    private static final int LOCK_WAIT_SLEEP_SECS = 3;
    
    /** The application's process ID - Note the ServerEnvironment must be configured. */
    private static final String APP_PROCESS_ID = ServerEnvironment.getInstance().getProcessID();
	
    //default config for new lock-handling method
    private boolean useNewExpirationLogic = true;

    /**
     * Obtains the connection used for all operations of this DAO.
     */
    public LockDaoImpl()
    {
        connection = LockDaoUtils.getConnection();
        if (connection == null)
         Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2697", Thread.currentThread().getName());
    }
    
    /**
     * @param useNewExpirationLogic whether expired locks are handled while reading the lock hierarchy
     */
    public void setUseNewExpirationLogic(boolean useNewExpirationLogic)
    {
    	this.useNewExpirationLogic = useNewExpirationLogic;
    }
    
    /**
     * This method constructs a GET query statement with bind variables using the LockRequest object and converts the result set into a Lock object.
     *
     * @param request The lock request.
     *
     * @throws DaoException
     *
     * @return The Lock object.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public Lock getLock( LockRequest request ) throws DaoException
    {        
        List<Map<String, Object>> rows = null;
        Lock lock = null;
        
        // An empty list is returned both when no row exists and when the query failed, since
        // getRowCollectionThroughJDBC logs errors instead of throwing; both cases end in a null
        // return.
        rows = getRowCollectionThroughJDBC(GET_LOCK_STMT, new Object[] { request.getLockId() });
        if (rows.size() > 1)
        {
            throw new DaoException("Query returned " + rows.size() + " results; Only one result should be returned![2]");
        }
        if (rows.size() == 0)
        {
            return null;
        }
        else
        {
            return getLockFromColumns(rows.get(0));
        }
    }
    
    /**
     * Creates a Lock from a data row; it is locked if it has not yet expired.
     * 
     * @param columns the lock data row
     * @return the lock
     */
    private Lock getLockFromColumns(Map<String, Object> columns)
    {
        // A lock counts as locked only while its expiration date is strictly after the current
        // time.
        Lock lock = new Lock(columns);
        lock.setLocked(lock.getExpirationDate().after(new Date()));
        return lock;
    }
    
    private interface ILockDataFilter
    {
        /**
         * Returns true if the lock data row is considered a match for the current filter.
         * 
         * @param lockRow The lock data row.
         * 
         * @return true if the lock data row is considered a match for the current filter.
         */
        boolean isMatch(Map<String, Object> lockRow);
    }

    /**
     * Looks for an exact copy of the requested lock, and returns it if found (and not expired).
     */
    private static class OneLockIdDataFilter implements ILockDataFilter
    {
        String lockIdToMatch;
        OneLockIdDataFilter(LockRequest request)
        {
            this.lockIdToMatch = request.getLockId();
        }

        @Override
        public boolean isMatch(Map<String, Object> lockRow)
        {
            // Row values are compared by equals, so the lock id column must come back as a String
            // for a match.
            return this.lockIdToMatch.equals(lockRow.get(LOCK_ID_COLUMN_NAME));
        }
    }
    
    /**
     * Matches all locks except those held on children of the requested resource.
     */
    private static class LockIdWithParentsDataFilter implements ILockDataFilter
    {
        String lockIdPrefixToExclude;
        LockIdWithParentsDataFilter(LockRequest request)
        {
            // The separator is appended so that only true children are excluded; a sibling such as
            // "a/bc" does not start with "a/b/".
            this.lockIdPrefixToExclude = request.getLockId() + "/"; 
        }

        @Override
        public boolean isMatch(Map<String, Object> lockRow)
        {
            // Parent locks and the exact lock stay matched, so a held parent also makes the
            // resource count as locked.
            return !(((String)lockRow.get(LOCK_ID_COLUMN_NAME)).startsWith(this.lockIdPrefixToExclude));
        }
    }
    
    /**
     * Reads all locks on the requested resource, its children and its parents, deletes the expired ones
     * and returns the remaining rows accepted by the filter.
     * 
     * @param request the lock request
     * @param lockFilter the filter for the non-expired lock rows
     * @return the matching lock rows
     * @throws DaoException if deleting the expired locks fails
     */
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    private List<Map<String, Object>> getLockWithExpirationHandling(LockRequest request, ILockDataFilter lockFilter) throws DaoException
    {
        //get a list of lockable resource identifiers in the appropriate order
        List<String> resourcePaths = request.getResource().getResourceHierarchy();
        int numPaths = resourcePaths.size();
        String pathSeparator = Resource.getResourcePathSeparator();
        
        //step 1 - get all the locks that may possibly impact this lock request; get ALL locks on the resource or any parent.
        StringBuilder query = new StringBuilder(GET_LOCKS);
        // One slot per hierarchy path plus one for the child-prefix LIKE pattern that only the
        // first iteration adds.
        Object[] bindObjects = new Object[1 + numPaths];
        int bindIndex = 0;
        for (int i = 0; i < numPaths; i++)
        {
            if (i == 0)
            {
                query.append(" lockid like ?"); 
                // The first clause matches every lock below the innermost path, for example
                // "a/b/%" for path "a/b", so child locks are read as well as the resource itself.
                bindObjects[bindIndex++] = resourcePaths.get(numPaths - i - 1) + pathSeparator + "%";
            }
            // The exact-match clauses walk the hierarchy from the last element backwards, so the
            // requested resource comes first and its parents follow.
            query.append(" or lockid = ?"); 
            bindObjects[bindIndex++] = resourcePaths.get(numPaths - i - 1);
        }
        List<Map<String, Object>> rows = getRowCollectionThroughJDBC(query.toString(), bindObjects);
        
        
        //step 2 - loop through the locks and delete expired ones in bulk.
        final Date currentDate = DateUtils.truncate(new Date(), Calendar.SECOND);
        List<String> lockIdsToDelete = new ArrayList<>();
        List<Map<String, Object>> rowsWithMatchedLocks = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) 
        {
            Object objLockExpirationDate = row.get(LOCK_EXPIRATION_DATE_COLUMN_NAME);
            Date lockExpirationDate = SQLUtil.convertString((String)objLockExpirationDate);
            String rowLockId = (String)row.get(LOCK_ID_COLUMN_NAME);
            // A lock whose expiration equals the current second is not before it and so still
            // counts as held.
            if (lockExpirationDate.before(currentDate))
            {
                lockIdsToDelete.add(rowLockId);
            }
            else
            {
                // after removing expired locks, we still have to handle non-expired parent locks!
                if (lockFilter.isMatch(row))
                {
                    rowsWithMatchedLocks.add(row);
                }
            }
        }
        // The bulk delete runs only when something expired; an empty OR list would make the
        // statement invalid.
        if (lockIdsToDelete.isEmpty() == false)
        {
            // Slot 0 holds the expiration cutoff for the template's date placeholder; lock ids
            // start at index 1, for example 3 expired ids give 4 bind values.
            Object[] bindValues = new Object[lockIdsToDelete.size() + 1];
            // The delete repeats the expiration test against the same truncated time, so a row
            // refreshed by another session in between is not removed.
            bindValues[0] = SQLUtil.convDate2GMTDateString(currentDate);
            query = new StringBuilder(DELETE_LOCK_STMT_WITH_CRITERIA_TEMPLATE);
            int i = 1;
            query.append(" ( ");
            for (String lid : lockIdsToDelete) 
            {
                if (i > 1) 
                {
                    query.append(" or ");
                }
                query.append(LOCK_ID_COLUMN_NAME + " = ?");       
                bindValues[i++] = lid;
            }
            query.append(" ) ");

            try
            {
                executeQuery(query.toString(), bindValues);
            }
            catch (Exception e)
            {
                // Rolls back the transaction opened by the caller before failing, so the caller
                // must not commit it afterwards.
                rollbackTransaction();
                throw new DaoException("Failed to delete expired locks for requested lock id [" + request.getLockId() + "]");
            }
        }
        return rowsWithMatchedLocks;
    }
    
    
    /**
     * This method returns a list of locks.
     *
     * @throws DaoException
     *
     * @return A List of Locks.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public List<Lock> getLocks() throws DaoException
    {
        List<Map<String, Object>> rows = null;
        List<Lock> locks = new ArrayList<>();
             
        rows = getRowCollectionThroughJDBC(GET_LOCKS_STMT, new Object[] { });
        for (Map<String, Object> columns : rows) 
        {
            Lock lock = new Lock(columns);
            // Rows are reported as locked without checking expiration, so expired rows not yet
            // deleted also appear as locked here.
            lock.setLocked(true);
            locks.add(lock);
        }
        return locks; 
    }
    
    /**
     * This method returns a list of locks that match a given thread id and the current app process id.
     *
     * @param threadId A thread id.
     *
     * @throws DaoException
     *
     * @return A List of Locks.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public List<Lock> getLocksByThreadId(Long threadId) throws DaoException
    {
        List<Map<String, Object>> rows = null;
        List<Lock> locks = new ArrayList<>();
             
        rows = getRowCollectionThroughJDBC(GET_LOCKS_BY_THREADID_STMT, new Object[] { threadId, APP_PROCESS_ID });
        for (Map<String, Object> columns : rows) 
        {
            Lock lock = new Lock(columns);
            lock.setLocked(true);
            locks.add(lock);
        }
        return locks; 

    }
    /**
     * This method returns ALL the locks that match a given GroupId.
     *
     * @param lockGroupId Lock group id
     * 
     * @throws DaoException
     * 
     * @return List of Locks
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public List<Lock> getLocksByGroupId(String lockGroupId) throws DaoException
    {
        List<Map<String, Object>> rows = null;
        List<Lock> locks = new ArrayList<>();
             
        rows = getRowCollectionThroughJDBC(GET_LOCKS_BY_GROUPID_STMT, new Object[] { lockGroupId });
        for (Map<String, Object> columns : rows) 
        {
            Lock lock = new Lock(columns);
            lock.setLocked(true);
            locks.add(lock);
        }
        return locks; 

    }
    
    /**
     * @param lockId
     *
     * @throws DaoException
     * 
     * @return Long The locking threadId for a given lockId, who owns the lock (not the requester)
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public Long getThreadIdByLockId(String lockId) throws DaoException
    {
        List<String> results = null;

        results = getListThroughJDBC(GET_THREADID_BY_LOCKID_STMT, new Object[] { lockId, APP_PROCESS_ID});
        // More than one row means the lock id is held more than once by this process, which is
        // treated as an error rather than picking one.
        if (results.size() > 1)
        {
            throw new DaoException("Query returned " + results.size() + " results; Only one result should be returned![1]");
        }
        if (results.size() == 0)
        {
            return null;
        }
        else
        {
            String s = results.get(0);
            if (null == s)
            {
                return null;
            }
            else
            {
                try
                {
                    // The thread id column is read as a string and parsed; a non-numeric value
                    // becomes a DaoException carrying the lock id.
                    return Long.valueOf(s);
                }
                catch(NumberFormatException e)
                {
                    throw new DaoException("Invalid thread id {" + s + "} for lock id {" + lockId + "}", e);
                }
            }
        }
    }
    
    //Create Lock for requesting resource (details keyed on resource path hierarchy)
    /**
     * This method will create a Lock.
     *
     * @throws DaoException
     *
     * @return A Lock object.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public Lock createLock( LockRequest request ) throws DaoException
    {
    	Lock existingLock = null;
        // Both branches leave a transaction open on the path that reaches the insert, except when
        // deleteExpiredLock succeeded, which has already committed its own.
        if (useNewExpirationLogic)
        {
            startTransaction();
            List<Map<String, Object>> rows = getLockWithExpirationHandling(request, new OneLockIdDataFilter(request));
            // With OneLockIdDataFilter at most the exact lock id survives, so the first row is the
            // only candidate.
            existingLock = rows.size() == 0 ? null : getLockFromColumns(rows.get(0));
        }
        else
        {
	    	//1. if an expired lock was deleted, proceed with INSERT
	        //2. otherwise read the existing lock, if any
	    	boolean success = deleteExpiredLock(request);
	        if (success)
	        {
	            Logger.log(LogScope.DEBUG, "lock-mgr", this, "ISH-CORE-2606", request.getLockId());
	        }
	        else
	        {
	        	startTransaction();
	        	existingLock = getLock(request);
	        }
        }
        if (existingLock != null)
        {
        	String existingLockOwnerId = existingLock.getLockOwnerId();
        	String newRequestLockOwnerId = request.getLockOwnerId();
        	// A repeated request from the same owner returns the stored lock unchanged, without
        	// raising its nesting level; a null owner on either side never matches.
        	if (existingLockOwnerId != null && newRequestLockOwnerId != null && existingLockOwnerId.equals(newRequestLockOwnerId))
        	{
                commitTransaction();
                return existingLock;
        	}
        }
    	
        // The creation time is stored on the request before building the insert so the inserted
        // row and the returned Lock carry the same value.
        Date creationTime = new Date();
        request.getPrivateData().setCreationDate( creationTime );
        SQLQuery query = buildInsertResourceLockStatement(request);
        Lock lock = null;
        boolean locked = false;
        
        //Locks are created and the caller is set as the lockowner
        LockResultCode returnCode = executeQuery(query.getQueryString(), query.getQueryObjects ());
        // The conditional insert affects one row only when no conflicting lock existed, so
        // QUERY_SUCCESS means this request won the lock.
        if (returnCode == LockResultCode.QUERY_SUCCESS)
        {
        	if (request.stealResource() == true)
        	{
        		// When stealing, the insert ignored child locks, so they are deleted inside the
        		// same transaction; on failure the new lock is rolled back too.
        		if (checkStolenLocks(request) == false)
        		{
        			rollbackTransaction();
        			throw new DaoException("Failed to delete stolen locks by " + request.getLockId());
        		}
        	}
            locked = true;
        }
        else if (returnCode == LockResultCode.QUERY_NO_ROWS) 
        {
            //check if the same thread that owns the "other" lock is trying to obtain a lock on this resource
            Long ownerThreadId = null;
            try
            {
                ownerThreadId = getThreadIdByLockId(request.getLockId());
            }
            catch(DaoException e)
            {
                Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2610", request.getLockId(), e);
            }
            
            // If the lock exists
            if(null != ownerThreadId && ownerThreadId.equals(request.getPrivateData().getLockingThreadId()))
            {
                locked = true;
                LockResultCode updateReturnCode = LockResultCode.QUERY_FAILED;

                //Go get the lock and lock it for `Nested` lock request.
                if (executeQuery(SELECT_FOR_UPDATE_STMT, new Object[] { request.getLockId() })  == LockResultCode.QUERY_FAILED)
                {
                    rollbackTransaction();
                    throw new DaoException("Failed to lock table for lockid: "+request.getLockId());
                }
             
                updateReturnCode = executeQuery(INCREMENT_NESTING_LEVEL_STMT, new Object[] { request.getLockId()});
                if (updateReturnCode != LockResultCode.QUERY_SUCCESS)
                {
                    rollbackTransaction();
                    throw new DaoException("Failed to increment locknestinglevel for lockid: "+request.getLockId());
                }
                
                // override for lock returned at call time back to calling function
                returnCode = updateReturnCode;
            }
            else
            {
                locked = false;              
            }
        }              
        else
        {
        	locked = false;
        }
        
        // Commits in every outcome that reaches here, including a failed lock attempt, so
        // deletions of expired locks done earlier are kept.
        commitTransaction();   
        lock = new Lock(request, locked, returnCode);                
        return lock;
    }
    
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    //the intention here is to remain in the calling thread to maintain the transaction integrity of the resource lock while waiting
    public Lock createLockWait(LockRequest request) throws DaoException
    {
        Lock lock = null;
        LockMgrImpl lockMgr = null;
        
        lock = createLock(request);
  
        if ( !lock.isLocked() )
        {
        	lockMgr = (LockMgrImpl)NamingMgr.getInstance().lookupManager("LockMgr");
        	//adding this lock to the lock manager so that the manager can initiate bulk cleanup and request cancelation on behalf of the manager
        	lockMgr.addWaitingLock(request);
        	
            long expirationTime = System.currentTimeMillis() + request.getTimeoutMilliSeconds();
            long sleepTime = LOCK_WAIT_SLEEP_SECS;
        
            //always use timeoutseconds for sleep time
            if (request.getTimeoutSeconds() < LOCK_WAIT_SLEEP_SECS)
            {
                sleepTime = request.getTimeoutSeconds();
            }
            
            try
            {
		        // The timeout is checked only before each attempt, so the last attempt may start
		        // right at the deadline.
		        while ( ( !lock.isLocked() ) && System.currentTimeMillis() <= expirationTime )
		        {
		            if (lock.getResultCode().equals(LockResultCode.QUERY_FAILED))
		            {
		                Logger.log(LogScope.DEBUG, "lock-mgr", this, "ISH-CORE-2686");
		            }
		            
		            try
		            {
		                //sleeping in seconds
		                Logger.log(LogScope.DEBUG, "lock-mgr", this, "ISH-CORE-2605", lock.getLockId(), LOCK_WAIT_SLEEP_SECS, SQLUtil.convDate2GMTDateString(new Date(expirationTime)));
		                // The remaining time is in milliseconds while sleepTime is in seconds, and
		                // both are compared directly.
		                long remainingTime = expirationTime - System.currentTimeMillis();
		              
		                if (remainingTime < sleepTime)
		                {
		                    sleepTime = remainingTime;
		                }
		                
		                //Return the connection back to the connection pool while sleeping
	                    LockDaoUtils.closeConnection(connection);       
		                
		                TimeUnit.SECONDS.sleep(sleepTime);
		            }
		            catch ( InterruptedException e )
		            {
		                Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2715", request.getLockId(), e.getMessage());
		                
		                // probably a shutdown; just return the (failed) lock at this point
		                return lock;
		            } finally {
		                //obtain a new connection for the next attempt
		                connection = LockDaoUtils.getConnection();
		            }
		            
	                // Checked after each sleep so a cancellation from the lock manager ends the
	                // wait before another attempt.
	                if (lockMgr.shouldTerminate(request) == true)
		            {
		                return lock;
		            }
		            
		            //This is the same lock actively waiting
		            lock  = createLock( request );   
		        }//while 
	        }
            catch(Exception e)
            {
                Logger.log(LogScope.WARN, "lock-manager", this, "ISH-CORE-2703", request.getLockId(), e);
            }
            finally        
            {
	            if (lockMgr != null)
	            {
	                //remove this lock from the lock manager
	                lockMgr.removeWaitingLock(request);
	            }
            }
    	}         	
 
        return lock;
    }
    
    /**
     * This method creates a Lock and, if it was not obtained, registers the request as a waiting lock.
     *
     * @param request The lock request.
     *
     * @throws DaoException
     *
     * @return A Lock object.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public Lock createLockWait2(LockRequest request) throws DaoException
    {
        Lock lock = null;
        LockMgrImpl lockMgr = null;

        lock = createLock(request);

        //the lock is not obtained, but created:
        if ( lock.isLocked() == false )
        {        
            //assign the lock request to the waiting lock
            lock.setRequest(request);
            lockMgr = (LockMgrImpl)NamingMgr.getInstance().lookupManager("LockMgr");
            lockMgr.addWaitingLock(request);
      
        } //lock is requested 
 
        return lock;
    }

    @Override
    //delete lock associated with a specific resource path
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public Lock deleteLock( LockRequest request ) throws DaoException
    {
        Lock lock = null;
        LockResultCode returnCode = LockResultCode.QUERY_FAILED;
        
        //Needs to test for lockid existence first
        startTransaction();
        
        // The lock id row is locked first so the read of its nesting level and the following
        // delete or decrement see a consistent value.
        if (executeQuery(SELECT_FOR_UPDATE_STMT, new Object[] { request.getLockId() })  == LockResultCode.QUERY_FAILED)
        {
            rollbackTransaction();
            throw new DaoException("Failed to lock table for lockid: "+request.getLockId());
        }
        
        lock = getLock(request);
        // A missing lock rolls back and returns null instead of a Lock object.
        if (lock == null)
        {
            rollbackTransaction();
            return null;
        }
        
        //in case caller wants to unlock ALL instances, ignore nesting level
        if (request.isUnlockAllInstances() == true)
        {
            returnCode = executeQuery(DELETE_ALL_INSTANCES_LOCK_STMT, new Object[] { request.getLockId()});
        }
        else
        {
        	//we are dealing with a single lock instance
        	//by each level, we only need to decrement the instance
	        if (lock.getLockNestingLevel() <= 1)
	        {
	            returnCode = executeQuery(DELETE_LOCK_STMT, new Object[] { request.getLockId()});
	        }
	        else
	        {
	            // A nested lock is released one level at a time; the row stays held until its
	            // level reaches 1 and is deleted.
	            returnCode = executeQuery(DECREMENT_NESTING_LEVEL_STMT, new Object[] { request.getLockId()});
	            if (returnCode != LockResultCode.QUERY_SUCCESS)
	            {
	                rollbackTransaction();
	                throw new DaoException("Failed to decrement locknestinglevel for lockid: "+request.getLockId());
	            }
	            //decrement the nesting level on the returned lock
	            int nestingLevel = lock.getLockNestingLevel();
	            lock.setLockNestingLevel(nestingLevel - 1);
	        }
        }
        // Any result other than QUERY_SUCCESS, including no row deleted, reports the lock as still
        // held.
        if (returnCode == LockResultCode.QUERY_SUCCESS)
        {
            lock.setLocked(false);
        }
        else
        {
            // When a lock is not unlocked, its state should reflect as is.
            lock.setLocked(true);
        }
        lock.setResultCode(returnCode);
            
        commitTransaction();
        return lock;
    }
    
    /**
     * This method clears the lock table.
     * 
     * @throws DaoException
     *
     * @return <code>true</code>, delete fully successful; <code>false</code>, otherwise.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public boolean deleteAllLocks() throws DaoException
    {
		LockResultCode returnCode = LockResultCode.QUERY_FAILED;

		//start a transaction
    	startTransaction();
    	
    	//exclusive access
    	lockTableExclusive();
    	
    	//delete all rows 
    	returnCode = executeQuery(DELETE_ALL_LOCKS_STMT, null );

        commitTransaction();
        
        // An already empty table also counts as success here, unlike the other delete methods
        // where no deleted rows yields false.
        return (returnCode.equals(LockResultCode.QUERY_SUCCESS) || returnCode.equals(LockResultCode.QUERY_NO_ROWS)) ? true : false;
    }
    
    /**
     * This method deletes a subset of locks matching against a given a group id.
     *
     * @param lockGroupId The creator's group id.
     * 
     * @throws DaoException 
     *
     * @return <code>true</code>, delete fully successful; <code>false</code>, otherwise.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public boolean deleteLocksByGroupId(String lockGroupId) throws DaoException
    {
    	LockResultCode returnCode = LockResultCode.QUERY_FAILED;

    	startTransaction();
    	
    	// Locks the group's rows first so they cannot change between selection and delete; a group
    	// with no locks yields false below.
    	if (executeQuery(SELECT_FOR_UPDATE_DELETE_LOCKGROUP_STMT, new Object[] { lockGroupId })  == LockResultCode.QUERY_FAILED)
        {
            rollbackTransaction();
            throw new DaoException("Failed to lock table for lockGroupid: "+lockGroupId);
        }
    	
    	//delete all rows matched the groupId criteria
    	returnCode = executeQuery(DELETE_LOCKGROUP_STMT, new Object[] {lockGroupId});

        commitTransaction();
        return returnCode == LockResultCode.QUERY_SUCCESS;
    }
    
    /**
     * This method deletes all locks of a given owner.
     *
     * @param lockOwnerId The creator's GUID.
     * 
     * @throws DaoException thrown in case of any error
     *
     * @return <code>true</code>, delete fully successful; <code>false</code>, otherwise.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public boolean deleteLocksByOwnerId(String lockOwnerId) throws DaoException
    {
    	LockResultCode returnCode = LockResultCode.QUERY_FAILED;

    	startTransaction();
    	
    	// Locks the owner's rows first; an owner with no locks yields false below.
    	if (executeQuery(SELECT_FOR_UPDATE_DELETE_BYOWNER_STMT, new Object[] { lockOwnerId })  == LockResultCode.QUERY_FAILED)
        {
            rollbackTransaction();
            throw new DaoException("Failed to lock table for lockOwnerId: "+lockOwnerId);
        }
    	
    	//delete all rows matched the owner criteria
    	returnCode = executeQuery(DELETE_LOCKS_BY_OWNER_STMT, new Object[] { lockOwnerId});

        commitTransaction();
        return returnCode == LockResultCode.QUERY_SUCCESS;
    }


    /**
     * This method deletes an expired lock.
     *
     * @throws DaoException
     *
     * @return <code>true</code>, delete successful; <code>false</code>, otherwise.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public boolean deleteExpiredLock(LockRequest request) throws DaoException
    { 
        LockResultCode returnCode = LockResultCode.QUERY_FAILED;
    	Date currentDate = new Date();   
         
        startTransaction();
        
        // The select and the delete use the same cutoff time, so they cover the same set of
        // expired rows.
        SQLQuery selectForUpdateQuery = buildSelForUpdateDeleteExpiredResourceLockStatement(request, currentDate);
    	
        // A failed row lock ends the call with false, which callers read as nothing having been
        // deleted.
        if (executeQuery(selectForUpdateQuery.getQueryString(),selectForUpdateQuery.getQueryObjects() ) == LockResultCode.QUERY_FAILED)
        {
            rollbackTransaction();
        	return false;
        }
           
        SQLQuery query = buildDeleteExpiredResourceLockStatement(request, currentDate);
          
        returnCode = executeQuery(query.getQueryString(),query.getQueryObjects ());

        commitTransaction();
        
        // True only when at least one expired lock was removed, which createLock and isLocked use
        // to skip reading the existing lock.
        return (returnCode == LockResultCode.QUERY_SUCCESS) ? true : false;
    }
    
    //Delete all of the expired rows in the database
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public boolean deleteExpiredLocks() throws DaoException
    {
    	LockResultCode returnCode = LockResultCode.QUERY_FAILED;
    	Date currentDate = new Date();   
    	
    	startTransaction();
    	// The table lock makes the expiration sweep exclusive against concurrent inserts and
    	// deletes.
    	lockTableExclusive();
    	
    	returnCode   = executeQuery(DELETE_EXPIRED_LOCKS_STMT, new Object[] { SQLUtil.convDate2GMTDateString(currentDate)});
    	
    	commitTransaction();
        return (returnCode == LockResultCode.QUERY_SUCCESS) ? true : false;
    }
    
    //delete transient locks of the given instance left over from other processes
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public boolean deleteStaleLocks(String appInstanceId, String appProcessId) throws DaoException
    {
    	LockResultCode returnCode = LockResultCode.QUERY_FAILED;
    	
    	startTransaction();
    	lockTableExclusive();
    	
    	// Removes transient locks of the given instance whose process id differs from the given
    	// one, so locks of the current process are kept.
    	returnCode   = executeQuery(DELETE_STALE_LOCKS_STMT, new Object[] { appInstanceId, appProcessId });
    	
    	commitTransaction();
        return (returnCode == LockResultCode.QUERY_SUCCESS) ? true : false;
    }
    
    /**
     * This method checks if a particular resource is locked under the given lockid.
     *
     * @throws DaoException
     *
     * @return <code>true</code>, resource locked; <code>false</code>, otherwise.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public boolean isLocked(LockRequest request) throws DaoException
    { 
        boolean locked = false;
        if (useNewExpirationLogic)
        {
            startTransaction();
            List<Map<String, Object>> rows = getLockWithExpirationHandling(request, new LockIdWithParentsDataFilter(request));
            // Any non-expired lock on the resource, a parent or the resource itself counts as
            // locked; child locks are excluded by the filter.
            locked = rows.size() > 0 ? true : false;
        }
        else
        {
            LockResultCode returnCode = LockResultCode.QUERY_FAILED;
        	boolean expired = false;
        	
        	// A deleted expired lock is taken to mean the resource is free, without looking for
        	// other locks on the hierarchy.
        	expired = deleteExpiredLock(request);
        	if (expired)
        	{
        		locked = false;
        	}
        	else
        	{
        	        startTransaction();
        	
        		//query on resource locks
	            SQLQuery query = buildSelectResourceLockStatement(request);
	          
	            returnCode = executeQuery(query.getQueryString(), query.getQueryObjects ());
	            
	            if (returnCode == LockResultCode.QUERY_SUCCESS)
	            {
	                locked = true;
	            }
	            else 
	            {
	                locked = false;
	            }
        	}
        }
        // Commits the transaction opened in either branch; when deleteExpiredLock returned true no
        // transaction is open and this does nothing.
        commitTransaction();
        return locked;
    }
    
    /**
     * Must run inside the transaction of the steal insert; the caller rolls back when this returns
     * false.
     */
    private boolean checkStolenLocks(LockRequest request) throws DaoException
    {
    	LockResultCode returnCode = LockResultCode.QUERY_FAILED;
    	
    	//get the existing child locks and lock them for `Delete` lock request.
        SQLQuery selectForUpdateQuery = buildSelForUpdateDeleteStolenResourceLockStatement(request);
        
        if (executeQuery(selectForUpdateQuery.getQueryString(),selectForUpdateQuery.getQueryObjects() ) == LockResultCode.QUERY_FAILED)
        {
            return false;
        }	        
    	
    	SQLQuery query = buildDeleteStolenResourceLockStatement(request);
                
        //delete the child locks of the stolen resource
        returnCode = executeQuery(query.getQueryString(),query.getQueryObjects ());   

        // Having no child locks to delete also counts as a successful steal.
        if (returnCode == LockResultCode.QUERY_SUCCESS || returnCode == LockResultCode.QUERY_NO_ROWS)
        {
            if (returnCode == LockResultCode.QUERY_SUCCESS)
            {
                Logger.log(LogScope.DEBUG, "lock-mgr", this, "ISH-CORE-2701", request.getLockId(), request.getLockOwnerId());
            }
            //the current thread is the winner
            return true;
        }
        //current thread is not a total winner
        Logger.log(LogScope.DEBUG, "lock-mgr", this, "ISH-CORE-2700", request.getLockId(), request.getLockOwnerId());
        return false;
    }
    
    /**
     * This method constructs the lock insert query, which only inserts if no conflicting lock exists.
     * 
     * @param request the lock request object
     * 
     * @return the lock request query
     */
    private SQLQuery buildInsertResourceLockStatement(LockRequest request)
    {
    	//get a list of lockable resource identifiers in the appropriate order
    	List<String> resourcePaths = request.getResource().getResourceHierarchy();
    	int numPaths = resourcePaths.size();
    	StringBuilder query =  new StringBuilder(INSERT_RESOURCE_LOCK_BEGIN);
    	// Capacity is the column count plus the path clauses; the actual count may be one higher
    	// when the child LIKE pattern is added.
    	List<Object> bindObjects = new ArrayList<>(LockTableColumns.values().length + numPaths - 1);
    	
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
    	// New locks always start at nesting level 1; nested requests raise it afterwards through
    	// an update.
    	bindObjects.add(DEFAULT_LOCK_NESTING_LEVEL);
    	bindObjects.add(SQLUtil.convDate2GMTDateString(request.getPrivateData().getCreationDate()));
    	bindObjects.add(SQLUtil.convDate2GMTDateString(request.getExpirationDate()));
    	bindObjects.add(request.getPrivateData().getLockingThreadId());
    	//append where-clause to the query
    	query.append(" where (");
    	//build the search expressions
    	for (int i = 0; i <= (numPaths - 1); i++) 
    	{
    	    if (i == 0)
    	    {
    	    	// A normal request also conflicts with locks on children of the resource; a
    	    	// stealing request ignores them because they are deleted afterwards.
    	    	if (request.stealResource() == false)
    	    	{
	    	    	query.append(" lockid like ?");
	    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1) + Resource.getResourcePathSeparator() + "%");
	    	    	query.append(" or lockid = ?");
	    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));    	    	
    	    	}
    	    	else
    	    	{
	    	    	query.append(" lockid = ?"); 
	    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    	}
    	    }
    	    else
    	    {
    	    	query.append(" or lockid = ?");
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    }
    	}
    	// The first parenthesis closes the OR list and the second closes the not-exists subquery
    	// opened in INSERT_RESOURCE_LOCK_BEGIN.
    	query.append(")");
    	//append end of query delimiter
    	query.append(")");
    	return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    
    /**
     * This method constructs the lock select query.
     * 
     * @param request the lock request object
     * 
     * @return the lock request query
     */
    private SQLQuery buildSelectResourceLockStatement(LockRequest request)
    {
    	//get a list of lockable resource identifiers in the appropriate order
    	List<String> resourcePaths = request.getResource().getResourceHierarchy();
    	int numPaths = resourcePaths.size();
    	StringBuilder query =  new StringBuilder(GET_RESOURCE_LOCK_STMT_BEGIN);
    	List<Object> bindObjects = new ArrayList<>(numPaths);
    	
    	// Only exact ids on the hierarchy are matched here, so child locks do not make the
    	// resource count as locked.
    	for (int i = 0; i < numPaths; i++) 
    	{
    	    if (i == 0)
    	    {
    	    	query.append(" lockid = ?"); 
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    }
    	    else
    	    {
    	    	query.append(" or lockid = ?"); 
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    }
    	}
    	return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    /**
     * This method constructs the delete for expired resource(s).
     *  
     * @param request
     * @param currentDate
     * @return the string representing the expired resource lock request
     */
    private SQLQuery buildDeleteExpiredResourceLockStatement(LockRequest request,Date currentDate)
    {
    	//get a list of lockable resource identifiers in the appropriate order
    	List<String> resourcePaths = request.getResource().getResourceHierarchy();
    	int numPaths = resourcePaths.size();
    	String pathSeparator = Resource.getResourcePathSeparator();
    	StringBuilder query =  new StringBuilder(DELETE_EXPIRED_RESOURCE_LOCK_STMT_BEGIN);   	
    	List<Object> bindObjects = new ArrayList<>(1 + numPaths + 1);
    	
    	// The cutoff date comes first to match the date placeholder in the statement prefix; path
    	// bind values follow in clause order.
    	bindObjects.add(SQLUtil.convDate2GMTDateString(currentDate));
    	query.append(" (");
    	//build the search expressions
    	for (int i = 0; i < numPaths; i++) 
    	{
    	    if (i == 0)
    	    {
    	    	query.append(" lockid like ?");
    	    	query.append(" or lockid = ?");
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1) + pathSeparator + "%");
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    }
    	    else
    	    {
    	    	query.append(" or lockid = ?");
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    }
    	}
    	query.append(" )");
    	return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    /**
     * Builds the row-locking select for the same rows that buildDeleteExpiredResourceLockStatement
     * deletes; both must keep the same conditions and bind order.
     */
    private SQLQuery buildSelForUpdateDeleteExpiredResourceLockStatement(LockRequest request,Date currentDate)
    {
    	//get a list of lockable resource identifiers in the appropriate order
    	List<String> resourcePaths = request.getResource().getResourceHierarchy();
    	int numPaths = resourcePaths.size();
    	String pathSeparator = Resource.getResourcePathSeparator();
    	StringBuilder query =  new StringBuilder(SELECT_FOR_UPDATE_DELETE_EXPIRED_RESOURCE_LOCK_STMT_BEGIN);   	
    	List<Object> bindObjects = new ArrayList<>(1 + numPaths + 1);
    	
    	bindObjects.add(SQLUtil.convDate2GMTDateString(currentDate));
    	query.append(" (");
    	//build the search expressions
    	for (int i = 0; i < numPaths; i++) 
    	{
    	    if (i == 0)
    	    {
    	    	query.append(" lockid like ?");
    	    	query.append(" or lockid = ?");
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1) + pathSeparator + "%");
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    }
    	    else
    	    {
    	    	query.append(" or lockid = ?");
    	    	bindObjects.add(resourcePaths.get(numPaths - i - 1));
    	    }
    	}
    	query.append(" )");
    	return new SQLQuery(query.toString(), bindObjects.toArray());
    }

    private SQLQuery buildDeleteStolenResourceLockStatement(LockRequest request)
    {    	
    	
    	StringBuilder query =  new StringBuilder(DELETE_STOLEN_RESOURCE_LOCK_STMT_BEGIN);
    	List<Object> bindObjects = new ArrayList<>(1);
    	
    	// Matches only locks below the resource, for example "a/b/%", never the resource's own
    	// lock that was just inserted.
    	bindObjects.add(request.getLockId() + Resource.getResourcePathSeparator() + "%");

    	return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    private SQLQuery buildSelForUpdateDeleteStolenResourceLockStatement(LockRequest request)
    {
    	StringBuilder query =  new StringBuilder(SELECT_FOR_UPDATE_DELETE_STOLEN_RESOURCE_LOCK_STMT);
    	List<Object> bindObjects = new ArrayList<>(1);
    	
    	bindObjects.add(request.getLockId() + Resource.getResourcePathSeparator() + "%");

    	return new SQLQuery(query.toString(), bindObjects.toArray());
    }
    
    /**
     * This method executes SQL statements that change or lock data.
     *
     * @param statement the SQL statement
     * @param objects the bind values, or null
     * @return QUERY_SUCCESS if rows were affected, QUERY_NO_ROWS if none were, QUERY_FAILED on SQL errors
     * @throws DaoException in case of any other failure
     */
    private LockResultCode executeQuery(String statement, Object[] objects) throws DaoException
    {
        int numAffectedRows = 0;
        LockResultCode returnCode = LockResultCode.QUERY_NO_ROWS;

        try 
        {                      
        	// A null array selects the overload without bind values; statements such as
        	// DELETE_ALL_LOCKS_STMT take no parameters.
        	if ( objects != null) 
	        {
	            numAffectedRows = JDBCUtils.execute( connection, statement, objects );
	        }
	        else
	        {
	            // Avoid invoking the objects parameter of either of JDBCUtils.execute methods!!!
	            numAffectedRows = JDBCUtils.execute( connection, statement );
	        }
	
	        if ( numAffectedRows > 0 )
	        {
	        	returnCode = LockResultCode.QUERY_SUCCESS;
	        }
        }
        catch (SQLException sqlEx)
        {
            int sqlErrorCode = sqlEx.getErrorCode();
            switch (sqlErrorCode) 
            {
            // This error code is treated as no rows being affected.
                case 1:
                    returnCode = LockResultCode.QUERY_NO_ROWS;
                    break;
                default:
            	   String errorMessage = "Code: " + sqlErrorCode + ", Message: " + sqlEx.getMessage();
                   Logger.log( LogScope.ERROR, "lock-manager", this, "ISH-CORE-2608", statement, errorMessage);
                   returnCode = LockResultCode.QUERY_FAILED;                  
                   break;
            }
        }
        catch (Exception e) 
        {
            Logger.log( LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", e);
            // Rolls back an open transaction before throwing, so callers must not commit or roll
            // back again.
            if ( txn != null )
            {
                rollbackTransaction();
            }
            
            DaoException exception = new DaoException(e.getMessage());
            exception.setStackTrace(e.getStackTrace());
            
            throw exception;
        }
        return returnCode;
     }
    
    /**
     * This method starts a transaction.
     */
    private void startTransaction()
    {
    	 // The transaction is taken from the ORM transaction manager and begun here; commit and
    	 // roll back clear the field so nested calls can start a new one.
    	 txn =  ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
    	  
          try
        {
            // Auto-commit is switched off so the statements on this connection run as one unit
            // until commit or roll back restores it.
            connection.setAutoCommit(false);
        }
        catch (SQLException e)
        {
          Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2698", e);
        }
        
        txn.begin();   
    }
    
    /**
     * This method commits a transaction, if there is an active one.
     *
     * @throws DaoException if the commit fails; the transaction is then rolled back
     */
    private void commitTransaction() throws DaoException
    {
        // Check for active transaction!
        if ( txn != null )
        {
            try 
            {
                txn.commit();
                // The field is cleared only after a successful commit; a failed commit is logged,
                // rolled back and thrown to the caller.
                txn = null;
            } 
            catch ( ORMException e )
            {
                Logger.log( LogScope.ERROR, "lock-manager", this, "ISH-CORE-2698", e );
                rollbackTransaction();
                throw new DaoException("Failed to commit the lock transaction", e);
            }
            
            try
            {
                connection.setAutoCommit(true);
            }
            catch (SQLException e)
            {
                Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2698", e);
            }
        }
    }
    
    /** 
     * This method is used to lock the entire resource lock table for exclusive access for INSERT, UPDATES, and DELETE.
     */
    private int lockTableExclusive()
    {
    	int numAffectedRows = 0;
        
    	try 
    	{
    		// The returned count is not checked by callers; an error is only logged and the
    		// operation continues without the table lock.
    		numAffectedRows   = JDBCUtils.execute( connection, LOCK_TABLE_EXCLUSIVE_STMT);
		}
    	catch (SQLException e)
		{
    		Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2608", LOCK_TABLE_EXCLUSIVE_STMT, e.getErrorCode());
		}
    	
    	return numAffectedRows;
    }
    
    /**
     * This method rolls a transaction back, if there is an active one.
     */
    private void rollbackTransaction()
    {
        //  Unset active transaction!
        if ( txn != null )
        {
            txn.rollback();
            txn = null;
            
            // Restore auto-commit on the connection
            try
            {
                connection.setAutoCommit(true);
            }
            catch (SQLException e)
            {
                Logger.log(LogScope.ERROR, "lock-manager", this , "ISH-CORE-2698", e);
            }
        }
    }
    
    /**
     * Get a list of results using the provided SQL statement and bind values.
     * 
     * @param aSqlStatement - SQL Statement to execute
     * @param bindValues - Binding SQL variable value containers
     * @return - list of string results.
     */
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    private List<String> getListThroughJDBC(String aSqlStatement, Object[] bindValues) 
    {
        List<String> result = new ArrayList<>();
        PreparedStatement stmt = null; 
        ResultSet rs = null; 
        try 
        { 
            stmt = connection.prepareStatement(aSqlStatement);
            if (bindValues != null) 
            {
                for (int i = 0; i < bindValues.length; i++) 
                { 
                    stmt.setObject(i + 1, bindValues[i]);
                }
            }
            long time = System.currentTimeMillis();
            rs = stmt.executeQuery();
            while (rs.next()) 
            {
                // Only the first column of each row is collected.
                result.add(rs.getString(1));
            }
            time = System.currentTimeMillis() - time;
            Logger.logPerformance( "jdbc.query", this, "core.PERF_JDBC_Execute", time ,aSqlStatement);

        } 
        catch (Exception ex)
        {
            // Errors are logged and an empty or partial list is returned instead of an exception.
            Logger.log( LogScope.ERROR, "lock-manager", this, "ISH-CORE-2385", ex, ex, aSqlStatement);

        } 
        finally 
        { 
            LockDaoUtils.cleanupResults(rs);
        }
        return result;
    }

    /**
     * Function that uses JDBC API to get the ResultSet collection.
     * @param aSqlStatement    the SQL statement to execute.
     * @param bindValues       the bind values for the statement.
     * 
     * @return rows     the collection of data from the ResultSet.
     */
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    private List<Map<String, Object>> getRowCollectionThroughJDBC(String aSqlStatement, Object[] bindValues) 
    {
        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        PreparedStatement stmt = null; 
        ResultSet rs = null;
        ResultSetMetaData metaData = null;
        try 
        { 
            stmt = connection.prepareStatement(aSqlStatement);
            if (bindValues != null) 
            {
                for (int i = 0; i < bindValues.length; i++) 
                { 
                    stmt.setObject(i + 1, bindValues[i]);
                }
            }
            long time = System.currentTimeMillis();
            rs = stmt.executeQuery();
            metaData = stmt.getMetaData();
            int numColumns = metaData.getColumnCount();
            while (rs.next()) 
            {
                Map<String,Object> columnMap = new HashMap<String,Object>();
                for (int i = 0; i < numColumns; i++ )
                {
                    String columnName = metaData.getColumnName(i + 1);
                    // Null column values are left out of the row map, so missing keys mean null.
                    Object object = rs.getObject(columnName);
                    if (object != null)
                    {
                        columnMap.put(columnName, object); 
                    }
                }
                result.add(columnMap);
            }
            time = System.currentTimeMillis() - time;
            Logger.logPerformance( "jdbc.query", this, "core.PERF_JDBC_Execute", time, aSqlStatement);

        } 
        catch (Exception ex)
        {
            // Query errors are logged and not rethrown, so callers cannot tell a failed query from
            // an empty result.
            Logger.log( LogScope.ERROR, "lock-manager", this, "ISH-CORE-2385" , ex, ex, aSqlStatement);

        } 
        finally 
        { 
            // Only the result set is passed to cleanup; the statement is not closed here.
            LockDaoUtils.cleanupResults(rs);
        }
        return result;
    }
}
