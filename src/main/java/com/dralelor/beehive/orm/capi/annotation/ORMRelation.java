package com.dralelor.beehive.orm.capi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a relation (a static to-one or to-many accessor field of a persistent class).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMRelation
{
    /**
     * The name of the inverse relation on the target class.
     */
    String inverse() default "";

    /**
     * The foreign key linking source and target attributes.
     */
    ORMForeignKey foreignKey();

    /**
     * Whether the related object is required.
     */
    boolean required() default false;

    /**
     * Whether changes of the relation are audited.
     */
    boolean audited() default false;

    /**
     * The audit ID of the relation; empty means the relation name.
     */
    String auditID() default "";
}
