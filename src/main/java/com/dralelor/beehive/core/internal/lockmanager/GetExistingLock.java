/*
 * Looks up the stored Lock matching a LockRequest through the lock DAO's getLock, without creating
 * or changing any lock. A null result means no match and is passed back without logging. A found
 * lock has its id logged at debug level. DAO exceptions are logged and rethrown.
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
 * Get a Lock using a LockRequest. This class is an ORMCallable implementation that returns a Lock object.
 */
public class GetExistingLock extends ORMCallable<Lock>
{
  private LockRequest request = null;

  public GetExistingLock(LockRequest request)
  {
    this.request = request;
  }

  public Lock getLock() throws Exception
  {
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    Lock lock = null;
    try
    {
      lock = dao.getLock(request);
    }
    catch(Exception ex)
    {
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }
    // The null check keeps getLockId from being called when nothing matched; null still goes back
    // to the caller.
    if(lock != null)
    {
      Logger.log(LogScope.DEBUG, "lock-manager", this, "ISH-CORE-2614", lock.getLockId());
    }
    return lock;
  }

  @Override
  public Lock ormCall() throws Exception
  {
    return getLock();
  }
}
