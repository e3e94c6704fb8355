/*
 * Thread pool for lock-manager work: an ActivityThreadPoolExecutor tagged with the SYSTEM activity
 * type. After each task it logs any throwable at error level along with the worker thread's name
 * and id. beforeExecute only defers to the base class.
 */
package com.dralelor.beehive.core.internal.lockmanager;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.core.activity.ActivityType;
import com.dralelor.kernel.ActivityThreadPoolExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LockThreadPoolExecutor extends ActivityThreadPoolExecutor
{
  public LockThreadPoolExecutor(String servicePoolName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue)
  {
    // With CallerRunsPolicy, a task refused because the queue and the threads are full runs on the
    // submitting thread. This slows the submitter instead of throwing, and once the pool is shut
    // down such a task is discarded.
    super(servicePoolName, corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, ActivityType.SYSTEM, new ThreadPoolExecutor.CallerRunsPolicy());
  }

  @Override
  protected void afterExecute(Runnable runnable, Throwable throwable)
  {
    super.afterExecute(runnable, throwable);
    // The throwable is null on normal completion. It is also null for tasks passed to submit,
    // whose exceptions stay in their Future, so only execute-style failures are logged.
    if (throwable != null)
    {
      // The thread is logged as name[id], for example worker-3[42].
      Logger.log(
        LogScope.ERROR,
        "lock-manager",
        this,
        "ISH-CORE-2695",
        Thread.currentThread().getName() + "[" + Thread.currentThread().getId() + "]",
        throwable);
    }
  }

  @Override
  protected void beforeExecute(Thread thread, Runnable runnable)
  {
    super.beforeExecute(thread, runnable);
  }
}
