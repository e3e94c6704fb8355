/*
 * Deprecated constants: a prefix for internal attribute names and numeric type codes, from 0
 * (none) to 3 (string).
 */
package com.dralelor.beehive.core.capi.domain;

@Deprecated
public interface AttributeDefinitionConstants
{
    String INTERNAL_ATTRIBUTE_PREFIX = "__";

    int ATTRIBUTE_TYPE_NONE = 0;
    int ATTRIBUTE_TYPE_INT = 1;
    int ATTRIBUTE_TYPE_DOUBLE = 2;
    int ATTRIBUTE_TYPE_STRING = 3;
}
