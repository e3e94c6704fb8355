package com.dralelor.core.script.internal.quota;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.script.annotations.ScriptQuota;
import com.dralelor.core.script.annotations.ScriptQuotaRef;
import com.dralelor.kernel.quota.Quota;
import com.dralelor.kernel.quota.QuotaExceededException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The call quota of a method, from its {@link ScriptQuota} or {@link ScriptQuotaRef} annotation.
 * Calls are counted per activity of the current thread (a request, a job); a thread without an
 * activity counts all its calls together.
 */
public class ScriptMethodQuota
{
    /**
     * One set of counts per thread, so counting needs no locking.
     */
    private static final ThreadLocal<Calls> CALLS = ThreadLocal.withInitial(Calls::new);

    private final String id;
    private final Quota quota;
    private final long maxCalls;

    /**
     * A quota declared on the method.
     *
     * @param method the method
     * @param annotation its annotation
     */
    public ScriptMethodQuota(Method method, ScriptQuota annotation)
    {
        // An empty name gives "class.method", so every method without a name has a quota of its
        // own.
        this.id = annotation.name().isEmpty() ? method.getDeclaringClass().getName() + "." + method.getName() : annotation.name();
        this.quota = null;
        this.maxCalls = annotation.maxCalls();
    }

    /**
     * A quota of the server's quota definitions.
     *
     * @param method the method
     * @param annotation its annotation, naming the quota
     * @throws IllegalArgumentException if the quota is not defined
     */
    public ScriptMethodQuota(Method method, ScriptQuotaRef annotation)
    {
        this.id = annotation.value();
        this.quota = Quota.get(annotation.value());
        // The hard limit is read once, when this quota is made.
        this.maxCalls = quota.getHardLimit();
    }

    /**
     * Counts one call of the method in the current activity.
     *
     * @throws QuotaExceededException if the call exceeds the quota (and the quota's action is to
     *             throw)
     */
    public void checkCall()
    {
        // Counted before the check, so the call that exceeds is counted too: with maxCalls 3 the
        // fourth call gives 4 and throws.
        long count = CALLS.get().increment(id);
        if (quota != null)
        {
            quota.check(count);
        }
        else if (count > maxCalls)
        {
            throw new QuotaExceededException(id, maxCalls, count);
        }
    }

    /**
     * The call counts of one thread, for its current activity.
     */
    private static final class Calls
    {
        /**
         * Matches no activity and differs from -1, so the first call starts with fresh counts.
         */
        private long activityId = Long.MIN_VALUE;
        private final Map<String, long[]> counts = new HashMap<>();

        long increment(String quotaId)
        {
            Activity activity = Activity.current();
            long current = activity == null ? -1 : activity.getId();
            // A change of activity clears all counts; a thread without an activity counts under
            // -1.
            if (current != activityId)
            {
                counts.clear();
                activityId = current;
            }
            long[] count = counts.computeIfAbsent(quotaId, k -> new long[1]);
            return ++count[0];
        }
    }
}
