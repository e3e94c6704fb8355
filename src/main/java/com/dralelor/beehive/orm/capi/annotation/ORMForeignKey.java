package com.dralelor.beehive.orm.capi.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The attribute pair that links the two classes of a relation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ORMForeignKey
{
    /**
     * The attribute name on the class declaring the relation.
     */
    String source();

    /**
     * The attribute name on the target class.
     */
    String target();
}
