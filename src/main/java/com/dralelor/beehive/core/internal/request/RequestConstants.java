package com.dralelor.beehive.core.internal.request;

/**
 * Constants for request-related things like request parameters.
 *
 * These constants define keys for data members to be stored in the "current request context".
 *
 */
public interface RequestConstants
{

    /** the domain name */
    public static final String DOMAIN_NAME = "DomainName";

    /** the language to be used */
    public static final String LANGUAGE = "_Language";

    /** the template set to be used */
    public static final String TEMPLATE_SET = "_TemplateSet";

    /** the current HTTP parameter map */
    public static final String HTTP_PARAMETER_MAP = "CurrentHttpParameterMap";

}
