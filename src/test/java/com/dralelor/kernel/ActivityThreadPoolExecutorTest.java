/*
 * Checks how tasks and threads get their activities. A job pool runs each task in a fresh job
 * activity that is exited afterwards. Activities nest per thread and can only be exited once, and
 * only on the thread that entered them. A decorated runnable carries the submitter's session and
 * group to a pool thread. Values seen on other threads are passed back through AtomicReference,
 * and every test exits what it entered and shuts its pool down in finally blocks, so no
 * thread-bound state leaks into later tests.
 */
package com.dralelor.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.internal.job.JobThreadPoolExecutor;
import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityRunnable;
import com.dralelor.core.activity.ActivityType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.MDC;
import org.junit.Test;

public class ActivityThreadPoolExecutorTest
{
    @Test
    public void jobPoolRunsEachTaskInAJobActivityThatIsExitedAfterwards() throws Exception
    {
        // One core thread, one maximum thread and an unbounded queue, so the task runs on the
        // pool's only worker.
        JobThreadPoolExecutor pool = new JobThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        final AtomicReference<Activity> inTask = new AtomicReference<Activity>();
        final AtomicReference<Object> mdcId = new AtomicReference<Object>();
        try
        {
            pool.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    inTask.set(Activity.current());
                    // The MDC is per thread, so it has to be read inside the task; the test
                    // expects the activity id stored there as a string.
                    mdcId.set(MDC.get(Activity.MDC_ID));
                }
            }).get(5, TimeUnit.SECONDS);

            Activity activity = inTask.get();
            assertEquals(ActivityType.JOB, activity.getType());
            assertEquals("JobPool", activity.getName());
            // The comparison goes through String.valueOf, so the pool must put the id into the MDC
            // as its string form, not as a number.
            assertEquals(String.valueOf(activity.getId()), mdcId.get());
            // afterExecute runs just after the task's future completes
            for (int i = 0; i < 100 && !activity.isExited(); i++)
            {
                // Polls up to 100 times at 10 ms, about one second in all, because get can return
                // before the activity is exited.
                Thread.sleep(10);
            }
            assertTrue(activity.isExited());
        }
        finally
        {
            // shutdownNow runs even when an assertion fails, so the worker thread doesn't outlive
            // the test.
            pool.shutdownNow();
        }
    }

    @Test
    public void innerActivityExitRestoresOuterAndOtherThreadCannotExit() throws Exception
    {
        // Declared final so the anonymous runnable below can try to exit it from another thread.
        final Activity outer = Activity.enter(ActivityType.SYSTEM, "outer");
        try
        {
            Activity inner = Activity.enter(ActivityType.STOREFRONT, "inner");
            assertSame(inner, Activity.current());
            inner.exit();
            // Exiting the inner activity makes the outer one current again and puts the outer id
            // back into the MDC.
            assertSame(outer, Activity.current());
            assertEquals(String.valueOf(outer.getId()), MDC.get(Activity.MDC_ID));

            final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
            Thread other = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // The test expects an IllegalStateException when a thread that didn't
                        // enter the activity tries to exit it.
                        outer.exit();
                    }
                    catch (Throwable t)
                    {
                        // The throwable is stored, because an exception on the other thread would
                        // not fail the test by itself.
                        failure.set(t);
                    }
                }
            });
            other.start();
            // The join waits at most five seconds; if the thread hangs, failure stays null and the
            // assertion below fails.
            other.join(5000);
            assertTrue(failure.get() instanceof IllegalStateException);
        }
        finally
        {
            outer.exit();
        }
        // After the outer activity is exited, the thread has no current activity left.
        assertNull(Activity.current());
        try
        {
            outer.exit();
            fail("exited twice");
        }
        catch (IllegalStateException expected)
        {
            // an activity is exited once
        }
    }

    @Test
    public void decoratedTaskCarriesTheSubmittersContext() throws Exception
    {
        ExecutorService pool = ActivityExecutors.newSingleThreadExecutor("decorate");
        Activity request = Activity.enter(ActivityType.STOREFRONT, "request");
        try
        {
            // Session and group are set on the request before decorate is called below.
            request.setSessionId("s1");
            request.setGroupId("g1");
            final AtomicReference<Activity> inTask = new AtomicReference<Activity>();
            pool.submit(ActivityRunnable.decorate(new Runnable()
            {
                @Override
                public void run()
                {
                    inTask.set(Activity.current());
                }
            })).get(5, TimeUnit.SECONDS);

            Activity task = inTask.get();
            // The task runs in its own activity, not in the request itself, but with the request's
            // type, session and group.
            assertNotSame(request, task);
            assertEquals(ActivityType.STOREFRONT, task.getType());
            assertEquals("s1", task.getSessionId());
            assertEquals("g1", task.getGroupId());
            // Unlike the job pool test, this expects the task's activity to be exited already when
            // get returns, with no polling.
            assertTrue(task.isExited());
        }
        finally
        {
            request.exit();
            pool.shutdownNow();
        }
    }
}
