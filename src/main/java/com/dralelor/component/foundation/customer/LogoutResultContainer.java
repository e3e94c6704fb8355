/*
 * Immutable pair of the customer and session in effect after a logout, letting logoutCustomer
 * return both at once; values are stored as given, including null.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.request.Session;

/**
 *  Value object for logoutCustomer
 */
public class LogoutResultContainer
{
    private final Session newSession;
    private final Customer newCustomer;

    public LogoutResultContainer(Customer newCustomer, Session newSession) {
        this.newCustomer = newCustomer;
        this.newSession = newSession;
    }

    public Session getNewSession()
    {
        return newSession;
    }

    public Customer getNewCustomer()
    {
        return newCustomer;
    }
}
