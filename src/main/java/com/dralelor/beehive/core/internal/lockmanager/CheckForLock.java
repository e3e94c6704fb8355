/*
 * Asks the lock DAO whether the request's lock is currently held and returns that answer from
 * ormCall as a Boolean. A DAO exception is logged together with the exception and then rethrown.
 * Because of this, a failed lookup reaches the caller as an exception and never as false.
 */
package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.lockmanager.LockRequest;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactory;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactoryImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockDao;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

/*
 * This is an ORMCallable implementation that returns a boolean.
 */
public class CheckForLock extends ORMCallable<Boolean>
{
  private LockRequest request = null;

  public CheckForLock(LockRequest request)
  {
    this.request = request;
  }

  public boolean checkLock() throws Exception
  {
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    Boolean success = false;
    
    try
    {
      success = dao.isLocked(request);
    }
    catch(Exception ex)
    {
      // The exception itself is logged here, not the request, unlike the error path in
      // AcquireLock.
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }
     
    return success;
  }

  @Override
  public Boolean ormCall() throws Exception
  {
    return checkLock();
  }
}
