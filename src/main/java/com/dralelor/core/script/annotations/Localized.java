package com.dralelor.core.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A text for one locale, used for display names, descriptions and units of system objects and
 * attributes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Localized
{
    /**
     * @return the locale ID of the text, "default" for the fallback locale
     */
    String locale() default "default";

    /**
     * @return the text in that locale
     */
    String text();
}
