/*
 * Integer codes for the decision-node operators, together with their configuration names.
 * DecisionNode finds a code by searching DECISION_OPERATORS for the name, so codes 0 to 12 must
 * stay equal to the positions of their names in that array.
 */
package com.dralelor.beehive.core.internal.pipeline;

/**
 * This defines operator types for decisions nodes.
 *
 * Each operator value is the index of its name in DECISION_OPERATORS.
 */
abstract class DecisionOperatorTypes {
    /**
     * Lies outside the array's index range, so no configured name can map to it.
     */
    static final int DECISION_OPERATOR_INVALID = -1;

    static final int DECISION_OPERATOR_EQUAL_STR = 0;
    static final int DECISION_OPERATOR_NOT_EQUAL_STR = 1;
    static final int DECISION_OPERATOR_EQUAL_NUM = 2;
    static final int DECISION_OPERATOR_NOT_EQUAL_NUM = 3;
    static final int DECISION_OPERATOR_LESS_THAN_NUM = 4;
    static final int DECISION_OPERATOR_LESS_THAN_EQUAL_NUM = 5;
    static final int DECISION_OPERATOR_GREATER_THAN_NUM = 6;
    static final int DECISION_OPERATOR_GREATER_THAN_EQUAL_NUM = 7;
    static final int DECISION_OPERATOR_DEFINED = 8;
    static final int DECISION_OPERATOR_UNDEFINED = 9;
    static final int DECISION_OPERATOR_EMPTY_STR = 10;
    static final int DECISION_OPERATOR_HAS_ELEMENTS = 11;
    static final int DECISION_OPERATOR_EXPR = 12;

    /**
     * Matched case-insensitively by DecisionNode; for example, "gte" is at index 7,
     * DECISION_OPERATOR_GREATER_THAN_EQUAL_NUM.
     */
    static final String[] DECISION_OPERATORS = {
        "str-eq",
        "str-neq",
        "eq",
        "neq",
        "lt",
        "lte",
        "gt",
        "gte",
        "def",
        "undef",
        "str-empty",
        "has-elements",
        "expr"
    };
}
