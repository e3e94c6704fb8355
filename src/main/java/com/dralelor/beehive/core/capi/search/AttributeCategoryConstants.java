/*
 * Integer codes marking a search attribute as custom or native.
 */
package com.dralelor.beehive.core.capi.search;

public interface AttributeCategoryConstants {

    public static final int CUSTOM_ATTRIBUTE = 0;
    public static final int NATIVE_ATTRIBUTE = 1;

}
