package com.dralelor.component.foundation.customer;

/**
 * This interface should be implemented if a component needs to
 * process changes to customer addresses
 * 
 */
public interface CustomerAddressHandler {
	
	/**
	 * Will be called if an address explicit changed.
	 * Implementers should react on this call if they are interested in changes to addresses,
	 * for instance to reindex addresses in a external index if change is done
	 * @param customer Customer owning the address
	 * @param address Address changed
	 */
	void onAddressModified(Customer customer, Address address);
	
	
	/**
	 * Will be called if an address is deleted.
	 * Implementers should react on this call if they are interested in changes to addresses,
	 * for instance to delete addresses from external index if this is done
	 * @param customer Customer owning the address
	 * @param address Address deleted
	 */
	void onDeleteCustomerAddress(Customer customer, Address address);


	/**
	 * Will be called if all addresses of a customer are deleted.
	 * Implementers should react on this call. They should delete all addresses from external index if this is done
	 * @param customer Customer owning the address
	 */
	void onDeleteAllCustomerAddresses(Customer customer);

}
