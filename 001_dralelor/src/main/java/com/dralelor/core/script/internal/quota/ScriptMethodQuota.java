package com.dralelor.core.script.internal.quota;

import com.dralelor.core.script.annotations.ScriptQuota;
import com.dralelor.core.script.annotations.ScriptQuotaRef;
import com.dralelor.core.script.capi.ScriptingException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The call quota of a method, from its {@link ScriptQuota} or {@link ScriptQuotaRef} annotation.
 * Calls are counted per thread and quota name; {@link #resetCalls()} starts the count of a thread
 * anew (at the start of a request).
 */
public class ScriptMethodQuota
{
    /**
     * The limits of the declared quotas, by name.
     */
    private static final Map<String, Integer> LIMITS = new ConcurrentHashMap<>();

    private static final ThreadLocal<Map<String, int[]>> CALLS = ThreadLocal.withInitial(HashMap::new);

    private final Method method;
    private final String name;

    /**
     * A quota declared on the method.
     *
     * @param method the method
     * @param quota its annotation
     */
    public ScriptMethodQuota(Method method, ScriptQuota quota)
    {
        this.method = method;
        this.name = quota.name().isEmpty() ? method.getDeclaringClass().getName() + "." + method.getName() : quota.name();
        LIMITS.put(name, quota.maxCalls());
    }

    /**
     * A method counting against a quota declared elsewhere.
     *
     * @param method the method
     * @param ref its annotation, naming the quota
     */
    public ScriptMethodQuota(Method method, ScriptQuotaRef ref)
    {
        this.method = method;
        this.name = ref.value();
    }

    /**
     * Counts one call of the method in the current thread.
     *
     * @throws ScriptingException if the call exceeds the quota, or the referenced quota is not
     *             declared
     */
    public void checkCall()
    {
        Integer limit = LIMITS.get(name);
        if (limit == null)
        {
            throw new ScriptingException("Quota '" + name + "' of " + method + " is not declared.");
        }
        int[] count = CALLS.get().computeIfAbsent(name, k -> new int[1]);
        count[0]++;
        if (count[0] > limit)
        {
            throw new ScriptingException("Quota '" + name + "' exceeded: more than " + limit + " calls of " + method.getName() + ".");
        }
    }

    /**
     * Starts the call counts of the current thread anew.
     */
    public static void resetCalls()
    {
        CALLS.get().clear();
    }
}
