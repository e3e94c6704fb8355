package com.dralelor.beehive.core.capi.preference;

/**
 * Thrown by the {@link PreferenceMgr} if a the range of the value 
 * is not compatible with the specified preference value.
 *
 */
public class ValueRangeViolationException extends PreferenceException {

    /**
     * Has the same value as in the sibling exceptions. Serialization checks it per class only.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Keeps the underlying parse or conversion failure as the cause.
     */
    public ValueRangeViolationException(String msg, Throwable e) {
        super(msg, e);
    }
    
    /**
     * Use this form when the range check itself fails and there is no underlying exception.
     */
    public ValueRangeViolationException(String msg) {
        super(msg);
    }
}
