package com.dralelor.core.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An attribute group of a system object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface SystemAttributeGroup
{
    /**
     * @return the ID of the group
     */
    String id();

    /**
     * @return the display names of the group; none means one is built from the ID
     */
    Localized[] displayName() default {};
}
