package com.dralelor.beehive.core.capi.preference;

/**
 * Thrown by the {@link PreferenceMgr} if a preference cannot be found.
 **/
public class PreferenceNotFoundException extends PreferenceException {

    /**
     * This value is the same in the other preference exceptions. That is fine, because
     * serialization compares it only within one class.
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Only a message constructor is offered, so no cause can be chained on this exception.
     */
    public PreferenceNotFoundException(String msg) {
        super(msg);
    }
}
