package com.dralelor.beehive.orm.capi.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

/**
 * Marks a persistent class. The engine builds the class description, the table mapping and the
 * factory of the class from it. Values not given here are inherited from the annotated superclass.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ORMClass
{
    /**
     * The factory ("home") class of the persistent class; created with its no-argument constructor.
     */
    @SuppressWarnings("rawtypes")
    Class<? extends ORMObjectFactory> factoryClass() default ORMObjectFactory.class;

    /**
     * The primary key class; ORMObjectKey itself means "inherited from the superclass".
     */
    Class<? extends ORMObjectKey> primaryKeyClass() default ORMObjectKey.class;

    /**
     * The table name; empty means the simple class name without a trailing "PO", upper-cased.
     */
    String tableName() default "";

    /**
     * Whether changes of the objects are audited.
     */
    boolean audited() default false;

    /**
     * Whether the subclasses get a generated attribute-value table and relation.
     */
    boolean dynamic() default false;

    /**
     * Whether the object count of the class is measured.
     */
    boolean measured() default false;
}
