/*
 * ORMRunnable task whose ormRun calls cleanupStaleLocks on the LockMgrImpl given to its
 * constructor.
 */
package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

public class LockCleanupRunnable extends ORMRunnable
{
  private final LockMgrImpl lockMgr;

  public LockCleanupRunnable(LockMgrImpl mgr)
  {
    lockMgr = mgr;
  }

  @Override
  public void ormRun()
  {
    lockMgr.cleanupStaleLocks();
  }
}
