/*
 * Checked exception for organization operations that can hold a cause and reports that cause's
 * message through getMessage.
 */
package com.dralelor.component.organization.capi;

/**
 * Default exception of an organization.
 */
public class OrganizationException extends Exception {
    private static final long serialVersionUID = 1946412097L;
    private Throwable throwable;

    public OrganizationException() {
        super();
    }

    public OrganizationException(String message) {
        super(message);
    }

    public OrganizationException(Throwable ex) {
        // Nothing is passed to super, so the cause lives only in this field and getCause does not
        // return it.
        throwable = ex;
    }

    @Override
    public String getMessage() {
        if (throwable != null) {
            String ownMessage = super.getMessage();
            // Only the cause constructor sets throwable, and it leaves the exception's own message
            // null, so the result is just the cause's message.
            return (throwable.getMessage() + (ownMessage != null ? ownMessage : ""));
        }
        return super.getMessage();
    }
}
