/*
 * Converts lower_underscore identifiers to lowerCamel with Guava's CaseFormat, so "user_name"
 * becomes "userName"; identifiers without an underscore are returned unchanged.
 */
package com.dralelor.beehive.core.capi.util;

import com.google.common.base.CaseFormat;

public class RestHelper {

  public static String toCamelCase(String identifier) {
    return identifier.contains("_") ?
        CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, identifier) : identifier;

  }
}
