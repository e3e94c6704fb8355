/*
 * Carries one lock's data between the DAOs and their callers. A lock read from the database is
 * filled from a row map of column name to value. A lock built from a request and an outcome holds
 * only the id, owner, expiration date, locked flag and result code, and every other field stays
 * null until a setter fills it. The empty constructor leaves all fields at their defaults.
 */
package com.dralelor.beehive.core.internal.lockmanager.dao;

import com.dralelor.beehive.core.capi.lockmanager.LockRequest;
import com.dralelor.beehive.core.capi.lockmanager.LockType;
import com.dralelor.beehive.core.capi.lockmanager.Policy;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.search.sql.SQLUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Holds the lock data
 */
public class Lock
{
    /**
     * Null unless setRequest is called, because neither constructor stores the request.
     */
    private LockRequest request = null; // request object
    private String appInstanceId = null;
    private String appProcessId = null;
    private String lockName = null;
    private String lockId = null;
    private Date creationDate = null;
    
    private LockType lockType = null;
    private Policy policy = null;
    private String lockOwnerDomainID = null;
    private String lockGroupId = null;
    private String lockMessage = null;
    
    /**
     * Defaults to false, and the row-map constructor never sets it, so a lock read from a row
     * reports unlocked until setLocked is called.
     */
    private boolean locked = false;    
    private String lockOwnerId = null;
    private Date expirationDate = null;

    /**
     * Null for locks built from a row map or by the empty constructor.
     */
    private LockResultCode resultCode = null;
    /**
     * Null when the row map held no LOCKNESTINGLEVEL entry. The row reader in LockWaitDao drops
     * null columns, so a database null also ends up here as null.
     */
    private Integer lockNestingLevel = null;
    
    private String lockingThreadId = null;
        
    // constructor
    public Lock()
    {
    }
    
    /** Initializes Lock from database row map
     * 
     * @param columns
     */
    public Lock(Map columns)
    {
        // A map with fewer than two entries is rejected before any field is set. Because null
        // columns are left out of the map, a row with all but one column null fails here too.
        if (columns.size() < 2)
        {
            throw new IllegalArgumentException("columns map has less than required two columns.");
        }
        
        // process table columns
        Set keySet = columns.keySet();
        for(Object key: keySet)
        {                
            // Each key must be a String matching a LockTableColumns constant name exactly, or the
            // cast or valueOf throws. Iteration order does not matter, because each case writes
            // only its own field.
            String columnName = (String)key;
            Object columnValue = columns.get(key);
            // read column values into appropriate attributes
            switch(LockTableColumns.valueOf(columnName))
            {
                case APPINSTANCEID:
                    this.appInstanceId = (String) columnValue;
                    break;
                case APPPROCESSID:
                    this.appProcessId = (String) columnValue;
                    break;
                case LOCKID:
                    this.lockId = (String) columnValue;
                    break;
                case LOCKOWNERID:
                    this.lockOwnerId = (String) columnValue;
                    break;
                case LOCKNAME:
                    this.lockName = (String) columnValue;
                    break;
                case LOCKMESSAGE:
                    this.lockMessage = (String) columnValue;
                    break;
                case TYPENAME:
                    // The stored text goes through toString and LockType.valueOf, so it must equal
                    // a constant name or an IllegalArgumentException is thrown; the same holds for
                    // LOCKPOLICY below.
                    this.lockType = LockType.valueOf(columnValue.toString());
                    break;
                case LOCKPOLICY:
                    this.policy = Policy.valueOf(columnValue.toString()); 
                    break;
                case LOCKOWNERDOMAINID:
                    this.lockOwnerDomainID = (String) columnValue;
                    break;
                case LOCKGROUPID:
                    this.lockGroupId = (String) columnValue; 
                    break;
                case LOCKNESTINGLEVEL:
                    // The numeric column is expected as a BigDecimal, and intValue drops any
                    // fraction, so 2.7 becomes 2.
                    this.lockNestingLevel = ((BigDecimal)columnValue).intValue();
                    break;
                case LOCKCREATIONDATE:
                    // Dates arrive as strings and are converted by SQLUtil.convertString, so a
                    // non-String value throws ClassCastException.
                    this.creationDate = SQLUtil.convertString((String) columnValue);
                    break;
                case LOCKEXPIRATIONDATE:
                    this.expirationDate = SQLUtil.convertString((String) columnValue);
                    break;  
                case LOCKINGTHREADID:
                    this.lockingThreadId = (String) columnValue;
                    break;
                default:
                    Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2683", columnName);
                    break;
            }                
        }    
    }
    
    // constructor
    public Lock(LockRequest request, boolean locked, LockResultCode resultCode)
    {
        // The locked flag and result code are stored exactly as the caller passes them, with no
        // check that they agree, so a lock can report locked true alongside QUERY_FAILED.
        this.resultCode = resultCode;
        this.lockId = request.getLockId();
        this.locked = locked;
        this.lockOwnerId = request.getLockOwnerId();
        this.expirationDate = request.getExpirationDate();
    }
    
    public String getLockId()
    {
        return this.lockId;
    }
    
    public boolean isLocked()
    {
        return this.locked;
    }
    
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }
    
    public LockResultCode getResultCode()
    {
        return this.resultCode;
    }
    
    public void setResultCode(LockResultCode resultCode)
    {
        this.resultCode = resultCode;
    }
    
    public Integer getLockNestingLevel()
    {
        return this.lockNestingLevel;
    }
    
    public void setLockNestingLevel(Integer lockNestingLevel)
    {
        this.lockNestingLevel = lockNestingLevel;
    }
        
    public Date getExpirationDate()
    {
        return this.expirationDate;
    }
    
    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }
    
    public String getLockOwnerId()
    {
        return this.lockOwnerId;
    }
    
    public String getLockMessage()
    {
        return this.lockMessage;
    }

    public String getAppInstanceId() 
    {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) 
    {
        this.appInstanceId = appInstanceId;
    }

    public String getLockingThreadId() 
    {
        return lockingThreadId;
    }

    public void setLockingThreadId(String lockingThreadId) 
    {
        this.lockingThreadId = lockingThreadId;
    }

    public String getAppProcessId()
    {
        return appProcessId;
    }

    public String getLockName()
    {
        return lockName;
    }

    public Date getCreationDate() 
    {
        return creationDate;
    }

    public Policy getPolicy() 
    {
        return policy;
    }

    public LockType getLockType() 
    {
        return lockType;
    }

    public String getLockOwnerDomainID() 
    {
        return lockOwnerDomainID;
    }

    public String getLockGroupId() 
    {
        return lockGroupId;
    }

    public LockRequest getRequest()
    {
        return this.request;
    }

    public void setRequest(LockRequest request)
    {
        this.request = request;
    }
}
