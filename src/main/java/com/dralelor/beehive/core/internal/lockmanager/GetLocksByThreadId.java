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
 * Get the list of Locks held by a thread id. Returns null if no thread id is given.
 * This class is an ORMCallable implementation that returns a list of Lock objects.
 */
public class GetLocksByThreadId extends ORMCallable<List<Lock>>
{
  private Long threadId = null;

  public GetLocksByThreadId(Long threadId)
  {
    this.threadId = threadId;
  }

  /**
   * With a null thread id the DAO is never called and null is returned, not an empty list, so
   * callers must check for null.
   */
  public List<Lock> getLocks() throws Exception
  {
    List<Lock> locks = null;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    try
    {
      if(threadId != null)
      {
        locks = dao.getLocksByThreadId(threadId);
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
