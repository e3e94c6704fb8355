// Stand-in for the transport library of the platform's service clients: constraints on one
// record property, checked by Encoder and Decoder.
package com.dralelor.core.transport.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Constraints on a record property, placed on its getter.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValueConstraints
{
    /**
     * Whether the property must be present in an encoded record.
     */
    boolean mandatory() default true;

    /**
     * Whether the property may hold null.
     */
    boolean nullable() default false;
}
