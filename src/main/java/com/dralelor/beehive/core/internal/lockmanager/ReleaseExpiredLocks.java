/*
 * Deletes expired locks through the lock DAO's deleteExpiredLocks and wraps the DAO's boolean
 * outcome in a new LockResult. No criteria are passed, so the DAO alone decides which locks count
 * as expired. DAO exceptions are logged and rethrown.
 */
package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.lockmanager.LockResult;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactory;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactoryImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockDao;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

/*
 * This is an ORMCallable implementation for deleting expired locks.
 */
public class ReleaseExpiredLocks extends ORMCallable<LockResult>
{
  public ReleaseExpiredLocks()
  {
  }

  public LockResult releaseLocks() throws Exception
  {
    LockResult lockResult = null;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    boolean success = false;

    try
    {
      success = dao.deleteExpiredLocks();
    } 
    catch(Exception ex)
    {
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }   
    // Reached only after the DAO call returns, so a LockResult always carries a real DAO outcome.
    lockResult = new LockResult(success);
    
    return lockResult;
  }

  @Override
  public LockResult ormCall() throws Exception
  {
    return releaseLocks();
  }
}
