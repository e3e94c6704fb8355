/*
 * Integer codes for the comparison operators that search conditions on attributes use.
 */
package com.dralelor.beehive.core.capi.search;

public interface AttributeOperatorConstants {

    /**
     * NOT shares the value 0 with the logical NOT in Operator.
     */
    public static final int NOT = 0;
    public static final int EQ = 1;
    public static final int NEQ = 2;
    public static final int LT = 3;
    public static final int GT = 4;
    public static final int LTE = 5;
    public static final int GTE = 6;
    public static final int LIKE = 7;
    /**
     * Codes 8 and 12 are not assigned, so the values are not contiguous.
     */
    public static final int CASEINSENSITIVE_EQ = 9;
    public static final int CASEINSENSITIVE_NEQ = 10;
    public static final int CASEINSENSITIVE_LIKE = 11;
    public static final int BETWEEN = 13;
    public static final int IN = 14;
    public static final int CONTAINS = 15;
    public static final int IS_NULL = 16;
    public static final int IS_NOT_NULL = 17;
    public static final int BITAND = 18;
    /**
     * UNKNOWN is negative, so it cannot clash with any assigned operator code.
     */
    public static final int UNKNOWN = -1;

}
