package com.dralelor.component.foundation.customer;

/**
 * This interface should be implemented if a component needs to
 * process deletion of a customer to delete associated data of his own.
 * 
 */
public interface CustomerDeletionHandler {

	/**
	 * Will be called if a customer object is explicitly deleted.
	 * 
	 * @param customerToBeDeleted Customer to be deleted
	 */
	void onDeleteCustomer( Customer customerToBeDeleted );

}
