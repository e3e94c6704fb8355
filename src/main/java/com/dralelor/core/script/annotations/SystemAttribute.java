package com.dralelor.core.script.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of a system object API class as a system attribute. The attribute ID is the
 * property name of the getter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SystemAttribute
{
    /**
     * @return the meta data value type name, e.g. "text" or "enum-of-int"; empty to derive it from
     *         the return type
     */
    String type() default "";

    /**
     * @return the name of the attribute in the Java API; empty for the attribute ID
     */
    String capiName() default "";

    /**
     * @return the ID of the attribute group the attribute belongs to; empty for none
     */
    String group() default "";

    /**
     * @return the position of the attribute in its group
     */
    double position() default 0;

    /**
     * @return the display names of the attribute
     */
    Localized[] displayName() default {};

    /**
     * @return the display units of the attribute
     */
    Localized[] unit() default {};

    /**
     * @return the allowed values of an enumerated attribute
     */
    SystemAttributeValue[] values() default {};

    /**
     * @return whether the attribute has a value per locale
     */
    boolean localizable() default false;

    /**
     * @return whether the attribute has a value per site
     */
    boolean siteSpecific() default false;

    /**
     * @return whether the attribute must have a value
     */
    boolean mandatory() default false;

    /**
     * @return whether the attribute cannot be written
     */
    boolean readOnly() default false;

    /**
     * @return whether the unit of the value cannot be changed
     */
    boolean valueUnitReadOnly() default false;

    /**
     * @return whether the attribute is part of the object key
     */
    boolean key() default false;

    /**
     * @return whether the attribute is hidden in editors
     */
    boolean hidden() default false;

    /**
     * @return whether the attribute can be used in queries
     */
    boolean queryable() default true;

    /**
     * @return whether the attribute maps directly to a column of the persistent class
     */
    boolean direct() default false;

    /**
     * @return whether the allowed values cannot be changed
     */
    boolean immutableValueList() default false;

    /**
     * @return the number of enum-of-int values reserved for the system; 0 for none
     */
    int reservedEnumOfInt() default 0;

    /**
     * @return the scale of a decimal attribute; negative for none
     */
    int scale() default -1;

    /**
     * @return the field height in an editor; 0 for the default
     */
    int fieldHeight() default 0;

    /**
     * @return the field length in an editor; 0 for the default
     */
    int fieldLength() default 0;

    /**
     * @return the lowest allowed numeric value; NaN for no bound
     */
    double minValue() default Double.NaN;

    /**
     * @return the highest allowed numeric value; NaN for no bound
     */
    double maxValue() default Double.NaN;
}
