package com.dralelor.beehive.core.capi.profile;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.user.User;

/**
 * Defines the profile interface, used to modify profile attributes.
 *
 */
public interface Profile
{
	/**
	 * Return the user associated with this profile.
	 * @return User
	 */
	public User getUser();

	/**
	 * Returns the immutable identifier of that profile.
	 *
	 * @return The profile identifier.
	 */
	public String getProfileID();

	/**
	 * Returns the address book of a profile.
	 *
	 * @return AddressBook Address book.
	 */
	public AddressBook getAddressBook();

	/**
	 * Return the user credentials of user.
	 *
	 * @return Credentials A Credentials object of user
	 */
	public Credentials getCredentials();

	/**
	 * Return the data sheet of user
	 *
	 * @return DataSheet A DataSheet object of user
	 */
	public DataSheet getDataSheet();

	/**
	 * Returns the domain of this profile.
	 *
	 * @return Domain
	 */
	public Domain getDomain();
}
