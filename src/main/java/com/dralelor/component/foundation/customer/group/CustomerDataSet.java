package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.component.foundation.customer.Customer;

/**
 * A dataset holder for all provided objects from the context under which the customer is acting.
 * 
 */
public class CustomerDataSet {
    private Customer customer = null;
    private Request request = null;

    // hidden constructor
    CustomerDataSet() {
    }

    /**
     * Creates a new instance of {@code CustomerDataSet}.
     * 
     * @param customer
     *            The current {@code Customer}, must not be {@code null}
     * @throws NullArgumentException
     *             if customer is {@code null}
     */
    public CustomerDataSet(Customer customer) {
        // The no-arg constructor leaves both fields null, so hasCustomer and hasRequest can report
        // false only for instances built through it.
        this();
        // Checking before assignment means a failed construction never yields an instance with a
        // null customer.
        NullArgumentException.assertArgs("CustomerDataSet", customer);
        this.customer = customer;
    }

    /**
     * Creates a new instance of {@code CustomerDataSet}.
     * 
     * @param customer
     *            The current {@code Customer}, must not be {@code null}
     * @param request
     *            The current {@code Request}, must not be {@code null}
     * @throws NullArgumentException
     *             if either customer or request is {@code null}
     */
    public CustomerDataSet(Customer customer, Request request) {
        // Delegating first validates the customer before the request, so a call with both null
        // reports the customer argument.
        this(customer);
        NullArgumentException.assertArgs("CustomerDataSet", request);
        this.request = request;
    }

    /**
     * Returns the current {@code Customer}.
     * 
     * @return The current {@code Customer}
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * Returns the current {@code Request}.
     * 
     * @return The current {@code Request}
     */
    public Request getRequest() {
        return request;
    }

    /**
     * Returns if customer is set.
     * 
     * @return true if customer is set
     */
    public boolean hasCustomer() {
        return this.customer != null;
    }

    /**
     * Returns if request is set.
     * 
     * @return true if request is set
     */
    public boolean hasRequest() {
        return this.request != null;
    }

    /**
     * Returns if {@code Request} is set and {@code Session} is set in {@code Request}.
     * 
     * @return true if request and session are set
     */
    public boolean hasSession() {
        // The hasRequest guard comes first so an instance without a request returns false instead
        // of throwing.
        return hasRequest() && request.getSession() != null;
    }
}
