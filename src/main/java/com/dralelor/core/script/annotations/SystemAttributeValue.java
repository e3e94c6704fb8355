package com.dralelor.core.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One allowed value of an enumerated system attribute.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface SystemAttributeValue
{
    /**
     * @return the value, as text; it is parsed to the attribute's value type
     */
    String value();

    /**
     * @return whether this value is the attribute's default value
     */
    boolean defaultValue() default false;

    /**
     * @return the display names of the value
     */
    Localized[] displayName() default {};
}
