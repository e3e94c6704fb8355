package com.dralelor.core.script.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a script API class as a system object, for which meta data (type and attribute
 * definitions) is kept.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SystemObject
{
    /**
     * @return the persistent class of the system object
     */
    Class<?> ormClass();

    /**
     * @return a second persistent class, for polymorphic system objects; Object for none
     */
    Class<?> ormClass2() default Object.class;

    /**
     * @return the type name shared by polymorphic persistent classes; empty for none
     */
    String polymorphicName() default "";

    /**
     * @return whether attributes of API superclasses belong to this object
     */
    boolean inheritAttributes() default true;

    /**
     * @return the name of the search definition; empty for none
     */
    String searchDef() default "";

    /**
     * @return whether the object supports the visible flag
     */
    boolean visibleFlagSupported() default false;

    /**
     * @return whether the object supports the order required flag
     */
    boolean orderReqFlagSupported() default false;

    /**
     * @return whether the object supports the externally defined flag
     */
    boolean externallyDefinedFlagSupported() default false;

    /**
     * @return whether the object supports the site specific flag
     */
    boolean siteSpecificFlagSupported() default false;

    /**
     * @return whether the object is a preference container
     */
    boolean preferenceContainer() default false;

    /**
     * @return whether the object is a content object
     */
    boolean contentObject() default false;

    /**
     * @return whether the object can be queried
     */
    boolean queryable() default false;

    /**
     * @return the display names of the object type
     */
    Localized[] displayName() default {};

    /**
     * @return the descriptions of the object type
     */
    Localized[] description() default {};

    /**
     * @return the value types custom attributes of this object must not have
     */
    AttributeValueType[] restrictedAttributeValueTypes() default {};
}
