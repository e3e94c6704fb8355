package com.dralelor.beehive.core.capi.search;

/**
* Contains the static constants needed for Sortings.
*
*/
public interface SortingConstants {
    /**
     * Sort ascending.
     */
    public static final int ASCEND    = 2;
    /**
     * Sort descending.
     */
    public static final int DESCEND   = 1;
}
