package com.dralelor.core.script.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Limits the number of times one activity (a request, a job) may call a method by a quota of the
 * server's quota definitions ({@link com.dralelor.kernel.quota.Quota}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ScriptQuotaRef
{
    /**
     * @return the ID of the quota, for example "api.script.someMethod"
     */
    String value();
}
