package com.dralelor.beehive.core.internal.domain.query;

/**
 * Token literal values and constants.
 */
public interface QLParserConstants
{

    /** End of File. */
    int EOF = 0;

    /** RegularExpression Id. */
    int LPAREN = 5;

    /** RegularExpression Id. */
    int RPAREN = 6;

    /** RegularExpression Id. */
    int LBRACE = 7;

    /** RegularExpression Id. */
    int RBRACE = 8;

    /** RegularExpression Id. */
    int LOGICAL_OR = 9;

    /** RegularExpression Id. */
    int LOGICAL_AND = 10;

    /** RegularExpression Id. */
    int LOGICAL_NOT = 11;

    /** RegularExpression Id. */
    int LOGICAL_EQUALS = 12;

    /** RegularExpression Id. */
    int LOGICAL_NOT_EQUALS = 13;

    /** RegularExpression Id. */
    int LOGICAL_LT = 14;

    /** RegularExpression Id. */
    int LOGICAL_GT = 15;

    /** RegularExpression Id. */
    int LOGICAL_LE = 16;

    /** RegularExpression Id. */
    int LOGICAL_GE = 17;

    /** RegularExpression Id. */
    int LOGICAL_LIKE = 18;

    /** RegularExpression Id. */
    int LOGICAL_ILIKE = 19;

    /** RegularExpression Id. */
    int FUNC_TOLOWER = 20;

    /** RegularExpression Id. */
    int DOT = 21;

    /** RegularExpression Id. */
    int PLUS = 22;

    /** RegularExpression Id. */
    int MINUS = 23;

    /** RegularExpression Id. */
    int LONG_LITERAL = 24;

    /** RegularExpression Id. */
    int DECIMAL_LITERAL = 25;

    /** RegularExpression Id. */
    int HEX_LITERAL = 26;

    /** RegularExpression Id. */
    int OCTAL_LITERAL = 27;

    /** RegularExpression Id. */
    int DOUBLE_LITERAL = 28;

    /** RegularExpression Id. */
    int EXPONENT = 29;

    /** RegularExpression Id. */
    int STRING_LITERAL = 30;

    /** RegularExpression Id. */
    int BOOLEAN_LITERAL = 31;

    /** RegularExpression Id. */
    int DATE_LITERAL = 32;

    /** RegularExpression Id. */
    int DATE_DECIMAL = 33;

    /** RegularExpression Id. */
    int NULL_LITERAL = 34;

    /** RegularExpression Id. */
    int CUSTOM_PREFIX = 35;

    /** RegularExpression Id. */
    int IDENTIFIER = 36;

    /** RegularExpression Id. */
    int LETTER = 37;

    /** RegularExpression Id. */
    int DIGIT = 38;

    /** Lexical state. */
    int DEFAULT = 0;

    /** Literal token values. */
    String[] tokenImage = {
        "<EOF>",
        "\" \"",
        "\"\\t\"",
        "\"\\r\"",
        "\"\\n\"",
        "\"(\"",
        "\")\"",
        "\"{\"",
        "\"}\"",
        "\"OR\"",
        "\"AND\"",
        "\"NOT\"",
        "\"=\"",
        "\"!=\"",
        "\"<\"",
        "\">\"",
        "\"<=\"",
        "\">=\"",
        "\"LIKE\"",
        "\"ILIKE\"",
        "\"TOLOWER\"",
        "\".\"",
        "\"+\"",
        "\"-\"",
        "<LONG_LITERAL>",
        "<DECIMAL_LITERAL>",
        "<HEX_LITERAL>",
        "<OCTAL_LITERAL>",
        "<DOUBLE_LITERAL>",
        "<EXPONENT>",
        "<STRING_LITERAL>",
        "<BOOLEAN_LITERAL>",
        "<DATE_LITERAL>",
        "<DATE_DECIMAL>",
        "\"NULL\"",
        "<CUSTOM_PREFIX>",
        "<IDENTIFIER>",
        "<LETTER>",
        "<DIGIT>",
    };

}
