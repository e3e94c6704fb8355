/*
 * Deletes stale locks for one application instance and process by passing both ids to
 * deleteStaleLocks and wrapping the DAO's boolean outcome in a new LockResult. The DAO decides
 * which locks are stale for that pair. Both ids are fixed at construction and passed unchanged,
 * null included. DAO exceptions are logged and rethrown.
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
 * This is an ORMCallable implementation that deletes stale locks of an application instance and process, returning a LockResult object.
 */
public class ReleaseStaleLocks extends ORMCallable<LockResult>
{
  /**
   * Passed to the DAO as the first argument, ahead of the process id.
   */
  private String appInstanceId = null;
  private String appProcessId = null;

  public ReleaseStaleLocks(String appInstanceId, String appProcessId)
  {
    this.appInstanceId = appInstanceId;
    this.appProcessId = appProcessId;
  }

  public LockResult releaseLocks() throws Exception
  {
    LockResult lockResult = null;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    boolean success = false;
    
    try
    {
      // The argument order matters: instance id first, then process id, matching the DAO
      // signature.
      success = dao.deleteStaleLocks(appInstanceId, appProcessId);
    } 
    catch(Exception ex)
    {
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }   
    // Built only after the DAO call returns normally.
    lockResult = new LockResult(success);
    
    return lockResult;
  }

  @Override
  public LockResult ormCall() throws Exception
  {
    return releaseLocks();
  }
}
