package com.dralelor.beehive.orm.capi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a lookup: a to-one reference resolved by the primary key held in a local attribute.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMLookup
{
    /**
     * The name of the local attribute that holds the primary key of the target.
     */
    String foreignKeyName();

    /**
     * Whether changes of the lookup are audited.
     */
    boolean audited() default false;

    /**
     * The audit ID of the lookup; empty means the field name.
     */
    String auditID() default "";
}
