package com.dralelor.component.foundation.customer.list;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.domain.Domain;

import java.util.Collection;

/**
 * Manager for customer lists and to the related assignments.
 */
public interface CustomerListMgr extends Manager
{
    /**
     * Key under which the manager is registered with NamingMgr; CustomerList looks it up by this
     * name.
     */
    String REGISTRY_NAME = "CustomerListMgr";
    /**
     * Prefix of the attached unit's name, which is built as "Customer-" + owning domain name + "-"
     * + list ID, e.g. "Customer-Sites-gold"; changing it breaks lookup of existing list units by
     * name.
     */
    String CUSTOMER_LIST_PREFIX = "Customer-";

    /**
     * Creates and returns a new customer list unit for the given owning domain and ID.
     *
     * @param owningDomain the owning domain the customer list should be created for
     * @param id           the ID of the customer list to create
     * @return the new customer list unit to the given organization and ID
     * @throws CreateException if a customer list already exists for the given owning domain and ID or a domain is already associated with
     *                         the name
     *                         {@code Customer-<owning-domain-name>-<ID>}
     */
    CustomerList createCustomerList(Domain owningDomain, String id)
        throws CreateException;

    /**
     * Removes the customer list if it is deletable (see {@link CustomerListStatus#isDeletable()}).
     *
     * @param customerList the customer list to remove
     * @see #getDeletionStatus(CustomerList)
     */
    void removeCustomerList(CustomerList customerList);

    /**
     * Returns the customer list for the given owning domain and id.
     *
     * @param owningDomain the domain the customer list must be part of
     * @param id           the id of the customer list to return
     * @return the requested customer list or {@code null}
     */
    CustomerList getCustomerList(Domain owningDomain, String id);

    /**
     * Gets the customer list with the given ID in the "Sites" domain. When the customer list is not available
     * null is returned.
     *
     * @param id The ID of the customer list to lookup.
     * @return The customer list matching the ID or null if no customer list was found
     * for the specified ID.
     */
    CustomerList getCustomerList(String id);

    /**
     * Gets the customer list by the customer list domain. When the customer list is not available
     * null is returned.
     *
     * @param customerListDomain The customer list domain to lookup.
     * @return The customer list matching by domain or null if no customer list was found
     * for the specified domain.
     */
    CustomerList getCustomerListByCustomerListDomain(Domain customerListDomain);

    /**
     * Gets the customer list for the UUID of the customer list. When the customer list is not available
     * null is returned.
     *
     * @param customerListUUID The UUID of the customer list to lookup.
     * @return The customer list matching the UUID or null if no customer list was found
     * for the specified UUID.
     */
    CustomerList getCustomerListByUUID(String customerListUUID);

    /**
     * Returns all customer lists for the given owning domain. If no lists were found, the
     * returned collection is empty.
     *
     * @param owningDomain The domain for which the customer lists should be returned.
     * @return The collection with 0 - n customer list objects.
     */
    Collection<CustomerList> getCustomerLists(Domain owningDomain);

    /**
     * Returns all customer lists.
     *
     * @return The collection with 0 - n customer list objects.
     */
    Collection<CustomerList> getCustomerLists();

    /**
     * Returns the customer list which is assigned to the given site.
     *
     * @param site the site for which the customer list should be returned
     * @return the customer list for the given site
     */
    CustomerList getSiteCustomerList(Domain site);

    /**
     * Unbinds all assigned customer lists from the site and binds this new customer list to the site.
     *
     * @param customerList the customer list to bind
     * @param site the site to bind it
     * @see #unbind(CustomerList, com.dralelor.beehive.core.capi.domain.Domain)
     */
    void bind(CustomerList customerList, Domain site);

    /**
     * Removes the assignment between customer list and site.
     *
     * @param customerList the customer list to unbind
     * @param site the site to use for unbinding
     * @see #bind(CustomerList, com.dralelor.beehive.core.capi.domain.Domain)
     */
    void unbind(CustomerList customerList, Domain site);

    /**
     * Return the number of customers assigned to the given customer list.
     *
     * @param customerList the customer list
     * @return the number of customers in given customer list or 0 if not found
     */
    int getCustomerCount(CustomerList customerList);

    /**
     * Returns true if this customer list contains customers.
     *
     * @param customerList the customer list
     * @return <code>true</code> if this customer list contains customers, otherwise <code>false</code>
     */
    boolean hasCustomers(CustomerList customerList);

    /**
     * Calculates the deletion status of the given customer list and returns it.
     * The deletion status summarizes the results of {@link #getDeletionStatusItem(CustomerList)} and the results of the dependency checks on the 
     * federated systems.
     *
     * @param customerList the customer list to return its deletion status for
     * @return the deletion status for the given customer list
     */
    CustomerListStatus getDeletionStatus(CustomerList customerList);

    /**
     * Returns the customer list deletion status item (for the local system) for the given customer list.
     * The item reflects the result of the local dependency check for the given customer list and knows whether a customer list
     * can be deleted locally or not.
     *
     * @param customerList the customer list to return its deletion status item for
     * @return the deletion status item for the given customer list
     */
    CustomerListStatusItem getDeletionStatusItem(CustomerList customerList);
}
