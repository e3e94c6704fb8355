package com.dralelor.component.foundation.customer.group;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.component.foundation.customer.Customer;
import com.dralelor.component.foundation.customer.list.CustomerList;

import java.util.Collection;

/**
 * The CustomerGroupMgr is used to create, delete, retrieve and access the internally defined And externally managed
 * customer groups.
 */
public interface CustomerGroupMgr extends Manager {

    /**
     * The component registry name of this manager.
     */
    static final String REGISTRY_NAME = "CustomerGroupMgr";

    /**
     * Creates a customer group. The given group id must be unique within the domain.
     * 
     * @param domain
     *            Domain
     * @param id
     *            unique group ID
     * 
     * @return The CustomerGroup object.
     * 
     * @throws CreateException
     *             if the group cannot be created
     */
    CustomerGroup createCustomerGroup(final Domain domain, final String id) throws CreateException;

    /**
     * Removes a customer group.
     * 
     * @param group
     *            Customer group
     */
    void removeCustomerGroup(final CustomerGroup group);

    /**
     * Creates the system customer groups in the given target domain.
     * 
     * @param targetDomain
     *            Target domain where groups should be created
     */
    void createSystemCustomerGroups(final Domain targetDomain);

    /**
     * Removes the system customer groups from the given target domain.
     * 
     * @param targetDomain
     *            Target domain where groups should be removed
     */
    void removeSystemCustomerGroups(final Domain targetDomain);

    /**
     * Returns the customer group for the specified ID in the given customer group repository.
     * 
     * @param Id
     *            Id of the customer group
     * @param customerGroupRepository
     *            Customer group repository
     * 
     * @return The customer group, or <code>null</code> if no such group exists.
     */
    CustomerGroup getCustomerGroup(final String Id, Domain customerGroupRepository);

    /**
     * Returns the group for the specified ID.
     * 
     * @param groupID
     *            Id of the customer group
     * 
     * @return The customer group, or <code>null</code> if no such group exists.
     */
    CustomerGroup getCustomerGroup(final String groupID);

    /**
     * Returns all customer groups defined for the given domain.
     * 
     * @param domain
     *            Domain to get customer groups for
     * 
     * @return The collection of all groups, available to the given sie, or an empty collection if no groups exist.
     */
    Collection<? extends CustomerGroup> getCustomerGroups(final Domain domain);

    /**
     * Returns all static groups available for site for the given domain.
     * 
     * @param domain
     *            Domain to get the customer groups
     * 
     * @return The collection of static groups, available to the given domain, or an empty collection if no groups
     *         exist.
     */
    Collection<? extends CustomerGroup> getStaticCustomerGroups(final Domain domain);

    /**
     * Returns all dynamic groups associated with the given domain.
     * 
     * @param domain
     *            Domain to get customer groups for
     * 
     * @return The collection of dynamic groups, available to the given domain, or an empty collection if no groups
     *         exist.
     */
    Collection<? extends CustomerGroup> getDynamicCustomerGroups(final Domain domain);

    /**
     * Returns the number of customers who have been assigned to the given group.
     * 
     * @param group
     *            The group for which customers should be counted.
     * 
     * @return The number of assigned customers.
     */
    int getMemberCount(final CustomerGroup group);

    /**
     * Assigns a customer to a customer group.
     * 
     * @param customer
     *            The customer to be assigned
     * @param group
     *            Customer group
     */
    void assign(final Customer customer, final CustomerGroup group);

    /**
     * Move a current membership from a source customer to a target customer.
     * @param source the source customer
     * @param target the target customer
     */
    void moveMembership(final Customer source, final Customer target);
    
    /**
     * Unassigns a customer from the specified group.
     * 
     * @param customer
     *            The customer to be unassigned
     * @param group
     *            Customer group
     */
    void unassign(final Customer customer, final CustomerGroup group);

    /**
     * Unassigns all customers from a given customer group.
     * 
     * @param group
     *            Customer group
     */
    void unassignAllCustomers(final CustomerGroup group);

    /**
     * Returns the static groups a customer is assigned to in the given site-context.
     * 
     * @param customer
     *            The customer to get assigned groups for
     * @param site
     *            The site on which the customer group is being evaluated.
     * 
     * @return The collection of the assigned groups.
     */
    Collection<CustomerGroup> getAssignedStaticGroups(final Customer customer, final Domain site);
    
    /**
     * Checks if customer specified is assigned to specified static customer group.
     * 
     * @param customer
     *            The customer to perform check on
     * @param group
     *            The customer group to check if specified customer is assigned to
     * 
     * @return true if specified customer is assigned to specified customer group, otherwise false
     */
    boolean isAssignedToStaticGroups(final Customer customer, final CustomerGroup group);

    /**
     * Calculates the effective customer group set for a given customer and context.
     * 
     * @param customerDataSet
     *            Provides all the context information needed for dynamic rules
     * @param site
     *            Site on which the customer group is being evaluated.
     * 
     * @return Effective customer group set.
     */
    CustomerGroupSet calculateCustomerGroupSet(final CustomerDataSet customerDataSet, final Domain site);

    /**
     * Returns all customers which are assigned to the given group.
     * 
     * @param group
     *            The group to get assigned customers for.
     * 
     * @return Collection of all customers which are assigned to the given group.
     */
    Collection<? extends Customer> getCustomers(final CustomerGroup group);

    /**
     * Returns all customers contained in the given list which are assigned to the given group.
     * 
     * @param group
     *            The group to get assigned customers for.
     * @param list
     *            The customer list which contains customers whose membership must be tested
     * 
     * @return Collection of all customers which are assigned to the given group.
     */
    Collection<? extends Customer> getCustomers(final CustomerGroup group, final CustomerList list);
}
