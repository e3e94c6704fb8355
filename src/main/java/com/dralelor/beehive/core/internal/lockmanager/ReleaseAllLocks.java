/*
 * Deletes every lock through the lock DAO's deleteAllLocks. The DAO's boolean result is returned
 * from ormCall, boxed. Failures are logged and rethrown rather than turned into false.
 */
package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactory;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactoryImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockDao;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

/*
 * This is an ORMCallable implementation for deleting all locks.
 */
public class ReleaseAllLocks extends ORMCallable<Boolean>
{
  public ReleaseAllLocks()
  {
  }

  public boolean releaseAllLocks() throws Exception
  {
    boolean success = false;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    try
    {
      success = dao.deleteAllLocks();
    }
    catch(Exception ex)
    {
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }
    return success;
  }

  @Override
  public Boolean ormCall() throws Exception
  {
    // Boxes the primitive result to fit the Boolean type parameter of ORMCallable.
    return new Boolean(releaseAllLocks());
  }
}
