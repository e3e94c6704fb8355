/*
 * Acquires a lock for one LockRequest through the lock DAO and returns the resulting Lock, whether
 * or not it was granted. A positive timeout takes the waiting path through createLockWait. If that
 * result code is QUERY_QUEUE_LOCK, the request is also handed to the lock-wait DAO's queueLock.
 * Otherwise createLock is tried once with no waiting. DAO failures are logged with the request
 * text and rethrown, and the outcome is logged at debug level.
 */
package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.lockmanager.LockRequest;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactory;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactoryImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.Lock;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockDao;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockResultCode;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockWaitDao;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

/*
 * This is an ORMCallable implementation that returns a Lock object.
 */
public class AcquireLock extends ORMCallable<Lock>
{
  /**
   * Set once by the constructor and read on each acquireLock call.
   */
  private LockRequest request = null;

  public AcquireLock(LockRequest request)
  {
    this.request = request;
  }

  public Lock acquireLock() throws Exception
  {
    Lock lock = null;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    // Only a timeout above zero waits: for example a timeout of 5 goes to createLockWait, while 0
    // or a negative value goes to createLock.
    if (request.getTimeoutSeconds() > 0)
    {
      try
      {
        lock = dao.createLockWait(request);         
      }
      catch(Exception ex)
      {
        Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2604", request.toString());
        throw ex;
      }
      // Only this result code queues the request; any other code is returned to the caller as it
      // is.
      if(lock.getResultCode() == LockResultCode.QUERY_QUEUE_LOCK)
      {
        LockWaitDao waitdao = factory.createLockWaitDao();
        waitdao.queueLock(request);
      }
    }
    else
    {
      try
      {
        lock = dao.createLock(request);
      }
      catch(Exception ex)
      {
        Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2604", request.toString());
        throw ex;
      }
    }
    // A granted lock logs just its id; a refused one also logs its result code.
    if(lock.isLocked())
    {
      Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2612", lock.getLockId());  
    }
    else
    {
      Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2702", lock.getLockId() ,lock.getResultCode().toString());
    }
    return lock;
  }

  @Override
  public Lock ormCall() throws Exception
  {
    return acquireLock();
  }
}
