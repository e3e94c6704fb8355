/*
 * Deletes the lock matching a LockRequest through deleteLock and returns whatever Lock the DAO
 * hands back, which may be null. A release is logged at debug level only when a lock came back and
 * reports isLocked false. A null result, or one still reported as locked, is returned silently.
 * DAO errors are logged and rethrown.
 */
package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.lockmanager.LockRequest;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactory;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactoryImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.Lock;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockDao;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

/*
 * This is an ORMCallable implementation that returns a Lock object.
 */
public class ReleaseLock extends ORMCallable<Lock>
{
  /**
   * Set once by the constructor and passed unchanged to deleteLock.
   */
  private LockRequest request = null;

  public ReleaseLock(LockRequest request)
  {
    this.request = request;
  }

  public Lock releaseLock() throws Exception
  {
    Lock lock = null;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();

    try
    {
      lock = dao.deleteLock(request);
    } 
    catch(Exception ex)
    {
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }
    
    // Testing for null first keeps isLocked from being called when the DAO returned no lock.
    if(lock != null && lock.isLocked() == false)
    {
      Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2613", lock.getLockId());
    }
    return lock;
  }

  @Override
  public Lock ormCall() throws Exception
  {
    return releaseLock();
  }
}
