package com.dralelor.core.script.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a call quota on a method: the number of times one activity (a request, a job) may call
 * it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ScriptQuota
{
    /**
     * @return the name of the quota; empty for a name made from the method
     */
    String name() default "";

    /**
     * @return the maximum number of calls
     */
    int maxCalls();
}
