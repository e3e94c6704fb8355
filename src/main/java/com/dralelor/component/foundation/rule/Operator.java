package com.dralelor.component.foundation.rule;

/**
 * <p>Enumeration of supported comparison operators to built expressions.</p>
 */
public enum Operator {

    /**
     * Item required.
     */
    EXISTS("exists"),
    
    /**
     * Item excluded.
     */
    NOT_EXISTS("does not exist"),
    

    
    /**
     * Equal comparison resulting in a true/false value. 
     * The comparison operates depending on the given type e.g. for structural
     * comparison of strings and numbers, reference comparison for objects and
     * null comparison for no value.
     */
    EQ("="),
    
    /**
     * Not-Equal comparison resulting in a true/false value. 
     * The comparison operates depending on the given type e.g. for structural
     * comparison of strings and numbers, reference comparison for objects and
     * null comparison for no value.
     */
    NEQ("!="),
    
    /**
     * Less-than comparison resulting in a true/false value. 
     * The comparison operates depending on the given type e.g. for structural
     * comparison of strings and numbers, reference comparison for objects and
     * null comparison for no value.
     */
    LT("<"),
    
    /**
     * Greater-than comparison resulting in a true/false value. 
     * The comparison operates depending on the given type e.g. for structural
     * comparison of strings and numbers, reference comparison for objects and
     * null comparison for no value.
     */
    GT(">"),
    
    /**
     * Less-than-or-equal comparison resulting in a true/false value. 
     * The comparison operates depending on the given type e.g. for structural
     * comparison of strings and numbers, reference comparison for objects and
     * null comparison for no value.
     */
    LTE("<="),
    
    /**
     * Greater-than-or-equal comparison resulting in a true/false value. 
     * The comparison operates depending on the given type e.g. for structural
     * comparison of strings and numbers, reference comparison for objects and
     * null comparison for no value.
     */
    GTE(">="),
    
    /** 
     * Range condition for minimum and maximum value. 
     */
    RANGE("is in range"),
    
    /**
     * Negated Range condition for minimum and maximum value. 
     */
    NOT_IN_RANGE("is not in range"),
    
    /**
     * Requires TRUE value.
     */
    TRUE("is true"),
    
    /**
     * Requires FALSE value.
     */
    FALSE("is false"),
    
    /**
     * Contain value condition (string in a string, a value in a collection)
     */
    CONTAINS("contains"),
    
    /**
     * Not Contain value condition (string in a string, a value in a collection)
     */
    NOT_CONTAINS("does not contain"),
    
    /**
     * Starts-with value condition (string in a string, a value in a collection)
     */
    STARTS_WITH("starts with"),
    
    /**
     * Ends-with value condition (string in a string, a value in a collection)
     */
    ENDS_WITH("ends with"),
        
    /**
     * Condition to compare a date value with today.
     */
    TODAY("is today"),
    
    /**
     * Condition to compare a date value with yesterday.
     */
    YESTERDAY("is yesterday"),
    
    /**
     * Condition to compare a date value with tomorrow.
     */
    TOMORROW("is tomorrow"),
    
    /**
     * Condition to verify if the date value is within a specific number of minutes, hours or days of the past.
     */
    IN_LAST("is in the last"),
    
    /**
     * Condition to verify if the date value is outside of a specific number of  minutes, hours or days of the past.
     */
    NOT_IN_LAST("is not in the last"),
    
    /**
     * Condition to verify if the date value is within a specific number of minutes, hours or days of the future.
     */
    IN_NEXT("is in the next"),
    
    /**
     * Condition to verify if the date value is outside  of a specific number of minutes, hours or days of the future.
     */
    NOT_IN_NEXT("is not in the next"),
    
    /**
     * Condition to verify if the date value is within the last (minute, hour, day, month, year) from the start of today.
     */
    IN_THE_LAST("is in the last"),
    
    /**
     * Condition to verify if the date value is within the (minute, hour, day, month, year) from the start of today.
     */
    
    IN_THE_CURRENT("is in the current"),
    /**
     * Condition to verify if the date value is within next (minute, hour, day, month, year) from the start of today.
     */
    IN_THE_NEXT("is in the next");
    
    
    /** Text version of the comparison operator. */
    private String textVersion = null;
    
    
    /**
     * Constructor.
     * 
     * @param textVersion
     */
    Operator(String textVersion) {
        // The constant name, not this text, is the form stored in JSON and read back by
        // JSONRuleReader through valueOf. Renaming a constant therefore breaks existing rules,
        // while changing the text only affects display.
        this.textVersion = textVersion;
    }
    
    
    /**
     * Returns the textual version for a condition operator.
     * <p>
     * This method is useful in the case of generating text representation of
     * a condition.
     * 
     * @return textual version of the conditional expression
     */
    public String getTextVersion() {
        // The texts are not unique: IN_LAST and IN_THE_LAST both give "is in the last", and
        // IN_NEXT and IN_THE_NEXT both give "is in the next". The operator therefore cannot be
        // recovered from its text.
        return textVersion;    
    }
}
