package com.dralelor.beehive.orm.capi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a persistent attribute (a static accessor field of a persistent class).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMAttribute
{
    /**
     * The SQL column type; empty means the default type of the attribute's Java type.
     */
    String columnType() default "";

    /**
     * The column name; empty means the attribute name. An attribute with unit stores its value in this name
     * with "Value" and its unit in this name with the unit suffix.
     */
    String columnName() default "";

    /**
     * Whether the attribute is part of the primary key.
     */
    boolean primaryKey() default false;

    /**
     * Whether the attribute must have a value when the object is stored.
     */
    boolean required() default false;

    /**
     * Whether changes of the attribute are audited.
     */
    boolean audited() default false;

    /**
     * The audit ID of the attribute; empty means the attribute name.
     */
    String auditID() default "";

    /**
     * The default value (as text) given to new objects.
     */
    String defaultValue() default "";

    /**
     * Whether the attribute is the optimistic-lock counter, incremented on every update.
     */
    boolean oca() default false;

    /**
     * Whether the attribute holds the date of the last modification, set on every write.
     */
    boolean lastModified() default false;

    /**
     * The SQL column type of the unit column of an attribute with unit.
     */
    String unitColumnType() default "";

    /**
     * The suffix of the unit column name of an attribute with unit.
     */
    String unitExt() default "";
}
