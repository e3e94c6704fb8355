package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactory;
import com.dralelor.beehive.core.internal.lockmanager.dao.DaoFactoryImpl;
import com.dralelor.beehive.core.internal.lockmanager.dao.Lock;
import com.dralelor.beehive.core.internal.lockmanager.dao.LockDao;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

import java.util.List;

/*
 * Get a list of Locks. This is optionally filtered by the lock group id.
 * This class is an ORMCallable implementation that returns a list of Lock objects.
 */
public class GetLocks extends ORMCallable<List<Lock>>
{
  private String lockGroupId = null;

  /**
   * With no group id set, getLocks returns all locks.
   */
  public GetLocks()
  {
  }

  public GetLocks(String lockGroupId)
  {
    this.lockGroupId = lockGroupId;
  }

  /**
   * A null group id lists every lock, while a non-null id, even an empty one, filters by group.
   * DAO failures are logged and rethrown.
   */
  public List<Lock> getLocks() throws Exception
  {
    List<Lock> locks = null;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    try
    {
      if(lockGroupId != null)
      {
        locks = dao.getLocksByGroupId(lockGroupId);
      }
      else
      {
        locks = dao.getLocks();
      }
    }
    catch(Exception ex)
    {
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }
    return locks;
  }

  @Override
  public List<Lock> ormCall() throws Exception
  {
    return getLocks();
  }
}
