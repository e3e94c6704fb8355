/*
 * Deletes every lock in one lock group through deleteLocksByGroupId and returns the DAO's boolean
 * outcome wrapped in a new LockResult. The group id is fixed at construction and passed unchanged,
 * including null, so any check on it belongs to the DAO. DAO exceptions are logged and rethrown.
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
 * This is an ORMCallable implementation for deleting a lock group.
 */
public class ReleaseLockGroup extends ORMCallable<LockResult>
{
  /**
   * Held for the object's lifetime, so reusing an instance releases the same group again.
   */
  private String lockGroupID = null;

  public ReleaseLockGroup(String lockGroupID)
  {
    this.lockGroupID = lockGroupID;
  }

  public LockResult releaseLockGroup() throws Exception
  {
    LockResult lockResult = null;
    DaoFactory factory = DaoFactoryImpl.getInstance();
    LockDao dao = factory.createLockDao();
    boolean success = false;
    
    try
    {
      success = dao.deleteLocksByGroupId(lockGroupID);
    } 
    catch(Exception ex)
    {
      Logger.log(LogScope.ERROR, "lock-manager", this, "ISH-CORE-2609", ex);
      throw ex;
    }   
    // Built only after the DAO call returns normally; a failure leaves no LockResult.
    lockResult = new LockResult(success);
    
    return lockResult;
  }

  @Override
  public LockResult ormCall() throws Exception
  {
    return releaseLockGroup();
  }
}
