package com.dralelor.beehive.core.capi.profile;

import com.dralelor.beehive.core.capi.common.SystemException;

import java.util.Iterator;
import java.util.List;

/**
 * The address book manages a collection of addresses.
 *
 *
 */
public interface AddressBook {
    /**
     * Create and return a new empty address for this addressbook.
     * Immediately after returning the address is added to the addressbook.
     * The address must have a address id assigned during creation. The
     * address id must be unique within the context of its address book.
     *
     * @param id The new address id used, must be unique.
     */
    Address createAddress(String id) throws SystemException;

    /**
     * Remove the specified address from the address book.
     *
     * @param address The address to remove.
     */
    void removeAddress(Address address) throws SystemException;

    /**
     * Return the address of this address book for the specified address id.
     */
    Address getAddressByID(String id) throws SystemException;

    /**
     * Return the default address of this address book.
     */
    Address getDefaultAddress() throws SystemException;

    /**
     * Returns a raw Iterator. Callers must cast each element to Address.
     */
    public Iterator createAddressIterator() throws SystemException;

    /**
     * Designate the specified address of this address book as the default
     */
    public void setDefaultAddress(Address address) throws SystemException;

    /**
     * Checks if it is default address.
     *
     * @param address
     * @return boolean
     */
    boolean isDefaultAddress(Address address) throws SystemException;

    /**
     * Return the address of this address book for the specified address name.
     */
    public Address getAddressByName(String name);

    /**
     * Return a sorted list of all addresses.  Default is first, then alphabetically
     */
    List getSortedAddresses();
}
