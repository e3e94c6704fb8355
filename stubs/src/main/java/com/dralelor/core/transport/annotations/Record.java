// Stand-in for the transport library of the platform's service clients: marks an interface as a
// transport record, a property bag that Records creates and Encoder/Decoder write as JSON.
package com.dralelor.core.transport.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface of getters and setters as a transport record. Instances are made by
 * {@link com.dralelor.core.transport.data.Records}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Record
{
}
