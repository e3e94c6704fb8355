package com.dralelor.beehive.core.capi.profile;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.user.User;

import java.util.Collection;

/**
 * The Profile Manager defines an interface for those features
 * which are not directly bound to a user object, i.e. creation
 * and removal of profiles and profile related objects.
 */
public interface ProfileMgr extends Manager
{
	/**
	 * The registry name
	 */
	public final static String REGISTRY_NAME = "ProfileMgr";	// NOI18N

	/**
	 * Creates a new profile.
	 *
	 * @param domain
	 * @return Profile
	 * @throws SystemException
	 */
	public Profile createProfile(Domain domain) throws SystemException, CreateException;

	/**
	 * Creates a new profile. If the user is already associated
	 * with a profile then the corresponding profile is resolved
	 * from the database.
	 *
	 * @param user
	 * @param domain
	 * @return Profile
	 * @throws SystemException
	 */
	public Profile createProfile(User user, Domain domain) throws SystemException, CreateException;

	/**
	 * Creates a new address, that client has to fill, before attaching to AddressBook.
	 *
	 * @param addressBook The address book the address will be added to.
	 * @param id          The ID, which will be used to store the address.
	 * @return Address new address instance
	 * @throws SystemException
	 */
	public Address createAddress(AddressBook addressBook, String id) throws SystemException, CreateException;

	/**
	 * Creates credentials for a new user.
	 *
	 * @param user
	 * @param login
	 * @return Credentials
	 * @throws SystemException
	 */
	public Credentials createUserCredentials(User user, String login) throws SystemException, CreateException;

	/**
	 * Removes a profile of a user, including all profile elements.
	 *
	 * @param profile
	 * @throws SystemException
	 */
	public void removeProfile(Profile profile) throws SystemException, RemoveException;

	/**
	 * Removes the profile of the given user, including all profile information.
	 *
	 * @param user
	 * @throws SystemException
	 */
	public void removeProfile(User user) throws SystemException, RemoveException;

	/**
	 * Removes the credentials of a user.
	 *
	 * @param user
	 */
	public void removeCredentials(User user);

	/**
	 * Removes an address from an addressbook.
	 *
	 * @param addressBook The address book the address belongs to.
	 * @param address     The address to remove.
	 * @throws SystemException
	 */
	public void removeAddress(AddressBook addressBook, Address address) throws SystemException;

	/**
	 * Returns the profile associated with the user object.
	 *
	 * @param user
	 * @return Profile nullable
	 */
	public Profile getProfile(User user) throws SystemException;

	/**
	 * Returns the profile related to domain.
	 *
	 * @param domain
	 * @return Profile or null
	 */
	public Profile getProfile(Domain domain) throws SystemException;

	/**
	 * Returns the profile associated with the unique login - site pair.
	 *
	 * @param login
	 * @param domain
	 * @return Profile nullable
	 */
	public Profile getProfileByLogin(String login, Domain domain) throws SystemException;

	/**
	 * Returns the address associated with the this ID.
	 *
	 * @param id
	 * @return Address nullable
	 */
	public Address resolveAddressFromID(String id) throws SystemException;

	/**
	 * Returns the credentials associated with this ID.
	 *
	 * @param id
	 * @return Credentials nullable
	 */
	public Credentials resolveCredentialsFromID(String id) throws SystemException;

	/**
	 * Returns the profile associated with this ID.
	 *
	 * @param id
	 * @return Profile nullable
	 */
	public Profile resolveProfileFromID(String id) throws SystemException;

	/**
	 * Returns the data sheet associated with this ID.
	 *
	 * @param id
	 * @return DataSheet nullable
	 */
	public DataSheet resolveDataSheetFromID(String id) throws SystemException;

	/**
	 * Returns the address book associated with this ID.
	 *
	 * @param id
	 * @return AddressBook nullable
	 */
	public AddressBook resolveAddressBookFromID(String id) throws SystemException;

	/**
	 * Copy values from address source into address target.
	 *
	 * @param source
	 * @param target
	 */
	public void copyIntoAddress(Address source, Address target) throws SystemException;

	/**
	 * Get the total count of user profiles.
	 *
	 * @param domain context
	 * @return Number of users
	 */
	public int getUserProfilesCount(Domain domain);

	/**
	 * Returns a collection of users, profile of which have domain given.
	 *
	 * @param domain
	 * @return collection of local users.
	 */
	public Collection<User> getLocalUsers(Domain domain);
}
