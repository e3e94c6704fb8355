/*
 * Builds ScriptMethodQuota objects from the quota annotations on the methods of Limited and calls
 * checkCall inside activities entered with Activity.enter. One test shows that the count is kept
 * per activity, and the other that a referenced quota takes its limit from the server's quota
 * definitions. Every activity is exited in finally, so a failed assertion does not leave it
 * current.
 */
package com.dralelor.core.script.internal.quota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;
import com.dralelor.core.script.annotations.ScriptQuota;
import com.dralelor.core.script.annotations.ScriptQuotaRef;
import com.dralelor.kernel.quota.Quota;
import com.dralelor.kernel.quota.QuotaExceededException;

import org.junit.Test;

public class ScriptMethodQuotaTest
{
    /** A pipelet-like class whose execute methods carry quotas. */
    public static class Limited
    {
        /**
         * The limit is two calls, so the third checkCall throws.
         */
        @ScriptQuota(maxCalls = 2)
        public int execute(Object pdict)
        {
            return 1;
        }

        /**
         * This names only a quota id, whose hard limit Quota.get supplies.
         */
        @ScriptQuotaRef("api.object.maxCodeVersion")
        public int other(Object pdict)
        {
            return 1;
        }
    }

    /**
     * Calls checkCall the given number of times, and zero does nothing.
     */
    private static void callTimes(ScriptMethodQuota quota, int times)
    {
        for (int i = 0; i < times; i++)
        {
            quota.checkCall();
        }
    }

    @Test
    public void callsAreCountedPerActivity() throws Exception
    {
        // The quota is built from the method and the ScriptQuota annotation read from it by
        // reflection.
        ScriptMethodQuota quota = new ScriptMethodQuota(Limited.class.getMethod("execute", Object.class),
            Limited.class.getMethod("execute", Object.class).getAnnotation(ScriptQuota.class));
        Activity first = Activity.enter(ActivityType.SYSTEM, "first");
        try
        {
            callTimes(quota, 2);
            try
            {
                quota.checkCall();
                fail("the third call exceeds the quota");
            }
            catch (QuotaExceededException expected)
            {
                // The exception reports the count reached, 3, one above the limit of 2.
                assertEquals(3, expected.getValue());
            }
        }
        finally
        {
            first.exit();
        }
        Activity second = Activity.enter(ActivityType.SYSTEM, "second");
        try
        {
            // A new activity starts counting from zero, so two calls pass again on the same quota
            // object.
            callTimes(quota, 2);
        }
        finally
        {
            second.exit();
        }
    }

    @Test
    public void referencedQuotaComesFromTheServerDefinitions() throws Exception
    {
        ScriptMethodQuota quota = new ScriptMethodQuota(Limited.class.getMethod("other", Object.class),
            Limited.class.getMethod("other", Object.class).getAnnotation(ScriptQuotaRef.class));
        Activity activity = Activity.enter(ActivityType.SYSTEM, "refs");
        try
        {
            // Exactly the hard limit passes, and the cast drops any fraction of the limit.
            callTimes(quota, (int)Quota.get("api.object.maxCodeVersion").getHardLimit());
            // One call past the limit must throw, and the exception carries the referenced quota
            // id.
            quota.checkCall();
            fail("one call more than the limit exceeds the quota");
        }
        catch (QuotaExceededException expected)
        {
            assertEquals("api.object.maxCodeVersion", expected.getQuotaId());
        }
        finally
        {
            activity.exit();
        }
    }
}
