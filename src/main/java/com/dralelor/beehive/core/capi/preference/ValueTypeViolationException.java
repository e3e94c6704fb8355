package com.dralelor.beehive.core.capi.preference;

/**
 * Thrown by the {@link PreferenceMgr} if a the type of the value 
 * is not compatible with the specified preference value.
 *
 */
public class ValueTypeViolationException extends PreferenceException {

    /**
     * Has the same value as in the sibling exceptions. Serialization checks it per class only.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Keeps the underlying conversion failure as the cause.
     */
    public ValueTypeViolationException(String msg, Throwable e) {
        super(msg, e);
    }
    
    /**
     * Use this form when the mismatch is found directly and there is no underlying exception.
     */
    public ValueTypeViolationException(String msg) {
        super(msg);
    }
}
