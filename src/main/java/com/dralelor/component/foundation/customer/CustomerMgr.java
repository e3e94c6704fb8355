package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.series.SeriesNumberException;
import com.dralelor.beehive.core.capi.user.AuthenticationException;
import com.dralelor.beehive.core.capi.user.InvalidLoginException;
import com.dralelor.beehive.core.capi.user.InvalidPasswordException;
import com.dralelor.beehive.core.capi.user.LoginNotUniqueException;
import com.dralelor.beehive.core.internal.search.MappingSequence;
import com.dralelor.component.foundation.customer.list.CustomerList;

/**
 * Manages Customer instances. A Customers business related data is
 * stored in an instance of {@link Customer} a
 * technical Customer proxy is represented by an instance of
 * {@link Customer}.
 */
public interface CustomerMgr
	extends Manager
{
	/**
	 * Registry name of the <code>CustomerMgr</code> manager.
	 */
	String REGISTRY_NAME = "CustomerMgr";
	
	/**
	 * Cookie name prefix for Customers cookies. 
	 * @see com.dralelor.component.foundation.customer.CustomerMgr#setCustomerCookie(Customer, Domain)  
	 * @see com.dralelor.component.foundation.customer.CustomerMgr#getCustomerFromCookie(Domain) 
	 */
	String DWCUSTOMER_COOKIE_PREFIX = "dwcustomer_";
	
	/**
	 * Create a Customer with the specified login and
	 * having the specified customer no. The persistent 
	 * data object is associated with the specified customer list.
	 * If the corresponding CL enforces profile data the profile is
	 * created automatically. The caller is responsible for explicitely 
	 * activating the created customer by calling {@link Customer#setEnabled(boolean)}.
	 * @param login The login to create the customer with. The login
	 * must be acceptable. Do not pass <code>null</code>.
	 * @param custNo The no of the created customer. The customer
	 * number must be unique within the specified customer list. Do not pass
	 * <code>null</code>. 
	 * @param cl The customer list the control data, ie. the profile, of
	 * the created customer is managed by. Do not pass
	 * <code>null</code>.
	 * @exception InvalidLoginException Thrown if the login is not
	 * acceptable.
	 * @exception LoginNotUniqueException Thrown if
	 * the login is already taken within the site.
	 * @exception CustomerNumberNotUniqueException Thrown if the
	 * customer no is already taken within the customer list.
	 * @exception SystemException Signals internal problems.
	 * @return An instance of {@link Customer}. The created customer
	 * is inactive.
	 */
	Customer createCustomer(String login, String custNo, CustomerList cl)
		throws SystemException,InvalidLoginException,LoginNotUniqueException,CustomerNumberNotUniqueException;

	/**
	 * Create a Customer with the specified login and
	 * having the specified customer no. The persistent 
	 * data object is associated with the specified customer list.
	 * If the corresponding CL enforces profile data the profile is
	 * created automatically. 
	 * @param login The login to create the customer with. The login
	 * must be acceptable. Do not pass <code>null</code>.
	 * @param custNo The no of the created customer. The customer
	 * number must be unique within the specified customer list. Do not pass
	 * <code>null</code>. 
	 * @param cl The customer list the control data, ie. the profile, of
	 * the created customer is managed by. Do not pass
	 * <code>null</code>.
	 * @param active The indicates if the new customer is
	 * active/enabled or not. Only active customers are
	 * allowed to login into the site.
	 * @exception InvalidLoginException Thrown if the login is not
	 * acceptable.
	 * @exception LoginNotUniqueException Thrown if
	 * the login is already taken within the site.
	 * @exception CustomerNumberNotUniqueException Thrown if the
	 * customer no is already taken within the customer list.
	 * @exception SystemException Signals internal problems.
	 * @return An instance of {@link Customer}.
	 */
	Customer createCustomer(String login, String custNo, CustomerList cl, boolean active)
		throws SystemException,InvalidLoginException,LoginNotUniqueException,CustomerNumberNotUniqueException;
	
	/**
	 * Create a Customer with the specified login 
	 * having an automatically generated customer no. 
	 * The persistent data object is associated with the specified customer list.
	 * If the corresponding CL enforces profile data the profile is
	 * created automatically. The caller is responsible for explicitely 
	 * activating the created customer by calling {@link Customer#setEnabled(boolean)}.
	 * @param login The login to create the customer with. The login
	 * must be acceptable. Do not pass <code>null</code>.
	 * @param cl The customer list the control data, ie. the profile, of
	 * the created customer is managed by. Do not pass
	 * <code>null</code>.
	 * @exception InvalidLoginException Thrown if the login is not
	 * acceptable.
	 * @exception LoginNotUniqueException Thrown if
	 * the login is already taken within the site.
	 * @exception SystemException Signals internal problems.
	 * @return An instance of {@link Customer}. The created customer
	 * is inactive.
	 */
	Customer createCustomer(String login, CustomerList cl)
		throws SystemException,InvalidLoginException,LoginNotUniqueException;

	/**
	 * Create a Customer with the specified login
	 * having an automatically generated customer no. 
	 * The persistent data object is associated with the specified customer list.
	 * If the corresponding CL enforces profile data the profile is
	 * created automatically. 
	 * @param login The login to create the customer with. The login
	 * must be acceptable. Do not pass <code>null</code>.
	 * @param cl The customer list the control data, ie. the profile, of
	 * the created customer is managed by. Do not pass
	 * <code>null</code>.
	 * @param active The indicates if the new customer is
	 * active/enabled or not. Only active customers are
	 * allowed to login into the site.
	 * @exception InvalidLoginException Thrown if the login is not
	 * acceptable.
	 * @exception LoginNotUniqueException Thrown if
	 * the login is already taken within the site.
	 * @exception SystemException Signals internal problems.
	 * @return An instance of {@link Customer}.
	 */
	Customer createCustomer(String login, CustomerList cl, boolean active)
		throws SystemException,InvalidLoginException,LoginNotUniqueException;
	
	/**
	 * Create an anonymous Customer. This operation has to be called within the 
	 * context of a Request, because the anonymous customer gets automatically
	 * logged in.
	 * If the corresponding CL enforces profile data the profile is
	 * created automatically. The customer is associated with no customer list.
	 * @return An instance of {@link Customer}. The created customer
	 * has been logged in using {@link #setCustomerLoggedIn(Customer, Session)}.
	 */
	Customer createAnonymousCustomer();

	/**
	 * Create an anonymous Customer with a given uuid. This operation has to be called within the 
	 * context of a Request, because the anonymous customer gets automatically
	 * logged in.
	 * If the corresponding CL enforces profile data the profile is
	 * created automatically. The customer is associated with no customer list.
	 * @param uuid The uuid of the newly created customers profile
	 * @return An instance of {@link Customer}. The created customer
	 * has been logged in using {@link #setCustomerLoggedIn(Customer, Session)}.
	 */
	Customer createAnonymousCustomer(String uuid);
	
	/**
	 * Remove the passed Customer.
	 * @param c The <code>Customer</code> to be removed.
	 * @exception SystemException
	 */
	void removeCustomer(Customer c)
		throws SystemException;
	
	/**
	 * Execute translation on addresses in the specified customer list 
	 * @param customer The Customer that should be cleaned 
	 * @throws SystemException If any internal exception occurs
	 */	
	void cleanCustomer( Customer customer ) throws SystemException;
	
	/**
	 * Add an address for the specified Customer with the specified
	 * name. The address name must be unique for the customer.
	 * 
	 * @param cust The Customer for which the address is being
	 * created. Do not pass <code>null</code>.
	 * @param addrName Defines the name of the newly created address
	 * @return The Address Object
	 * @exception CreateException
	 */
	Address createAddress(Customer cust, String addrName)
	throws SystemException, CreateException;

	/**
	 * Delete an address for the specified Customer. This is a
	 * convenience method to be used instead of calling
	 * removeAddress on the customer.
	 * 
	 * @param cust The Customer for which the address is being
	 * removed. Do not pass <code>null</code>.
	 * @param address The address to be removed
	 * @exception RemoveException
	 */
	void removeAddress(Customer cust, Address address)
	throws RemoveException, SystemException;
	
	/**
	 * Delete an address for the specified Customer. The RemoveAddressHandler
	 * isn't called in this case.
	 * 
	 * @param address The address to be removed
	 * @exception RemoveException
	 */
	void removeAddress(Address address)
	throws RemoveException, SystemException;
	
	/**
	 * Removes all addresses for the specified customer. This is a
	 * convenience method to remove addresses instead of iterating
	 * manually over them.
	 * 
	 * @param customer	The concerned customer
	 */
	void removeAddresses(Customer customer)
	throws RemoveException, SystemException;	


	/**
	 * Removes all addresses silently for the specified customer without calling
	 * RemoveAddressHandler 
	 * This is a convenience method to remove addresses instead of iterating
	 * manually over them.
	 * 
	 * @param customer	The concerned customer
	 */
	void silentRemoveAddresses(Customer customer)
	throws RemoveException, SystemException;	

	/**
	 * Copies all properties from one existing address to another existing address.
	 * 
	 * @param source	The address to copy from
	 * @param target	The address to copy to
	 */
	public void copy(Address source, Address target) throws SystemException;

	/**
	 * Retrieve the Customer having with the specified login from
	 * the specified {@link CustomerList}. Note:
	 * This method only allows to unambiguously search for customers
	 * who are associated to a customer list having an customer-list
	 * domain associated.
	 * 
	 * @param login The login of the Customer to be retrieved. Do
	 * not pass <code>null</code>.
	 * @param cl The customer list to search for the customer.
	 * @return The Customer having the specified login or <code>null</code>
	 * if not found.
	 */
	Customer getCustomerByLogin(String login, CustomerList cl);

	/**
	 * Retrieve any Customer with the specified login. This method
	 * should only be used where the customer list cannot be identified
	 * unambiguously. If you can identify a customer list, prefer
	 * using {@link #getCustomerByLogin(String, CustomerList)}.
	 * 
	 * @param login The login of the Customer to be retrieved. Do
	 * not pass <code>null</code>.
	 * @return Any Customer having the specified login or <code>null</code>
	 * if not found.
	 */
	Customer getOtherCustomerByLogin(String login, Customer c);

	/**
	 * Finds the customer with the specified customer no. If no
	 * such customer exisits <code>null</code> is returned. The 
	 * customer is searched within the customers registered within
	 * the specified CustomerList.
	 * 
	 * @param custNo The no of the customer to find.
	 * @param cl The CustomerList to search for the customer
	 * 
	 * @return The customer with the specified no or <code>null</code>
	 * if such a customer does not exist.
	 */
	
	Customer getCustomerByCustomerNo(String custNo, CustomerList cl) throws SystemException;

	/**
	 * Finds the customer with the specified customer no. If no
	 * such customer exisits <code>null</code> is returned. The 
	 * customer is searched within the customers registered within
	 * the specified CustomerList.
	 * 
	 * @param custNo The no of the customer to find.
	 * @param clID The ID of the CL to search for the customer
	 * 
	 * @return The customer with the specified no or <code>null</code>
	 * if such a customer does not exist.
	 */
	Customer getCustomerByCustomerNo(String custNo, String clID) throws SystemException;
	
	/** Get customer related to the given UUID
	 * @param uuid 
	 */
	Customer getCustomerByUUID(String uuid);
	
	/** Get (and create if necessary) customer related to the given UUID
	 * @param uuid 
	 */
	Customer obtainCustomer(String uuid);

	/**
	 * Returns an iterator containing all Customers for the specified customer list.
	 * 
	 * @param cl The customer list for which to iterate the customers. Do not pass
	 * <code>null</code>.
	 */
	MappingSequence getCustomers(CustomerList cl);
	
	/**
	 * Enable the specified customer.
	 * @param cust The Customer to be activated, ie. to be enabled.
	 * The business object of the customer is returned by <code>cust</code>
	 * must be <b>stored</b>!
	 * @exception SystemException
	 */
	void enableCustomer(Customer cust) throws SystemException;

	/**
	 * disable the specified customer.
	 * @param cust The Customer to be deactivated, ie. to be disabled
	 * The business object of the customer is returned by <code>cust</code>
	 * must be <b>stored</b>!
	 * @exception SystemException
	 */
	void disableCustomer(Customer cust) throws SystemException;

	/**
	 * Checks whether the specified password is an acceptable,
	 * and potentially secure, password for the specified customer.
	 * Passwords are checked against login IDs and password of
	 * the customer.
	 * @param	pwd	The password to be checked.
	 *			If <code>null</code> or an empty
	 *			string <tt>false</tt> is returned
	 * @param	c	The customer object for which
	 *			the password is checked.
	 * @return	<tt>true</tt> if the password is acceptable
	 *			<tt>false</tt> otherwise.
	 */
	boolean isAcceptablePassword(String pwd, Customer c);

	/**
	 * Checks whether the specified password is an acceptable,
	 * and potentially secure, password for a new customer.
	 * @param	pwd	The password to be checked.
	 *			If <code>null</code> or an empty
	 *			string <tt>false</tt> is returned
	 * @param	cl	The Customerlist in which the customer is going to be created
	 * @return	<tt>true</tt> if the password is acceptable
	 *			<tt>false</tt> otherwise.
	 */
	boolean isAcceptablePassword(String pwd, CustomerList cl);
	
	/**
	 * Checks whether the specified login is an acceptable,
	 * and potentially secure, login.
	 * @param	login	The login to be checked.
	 *			If <code>null</code> or an empty
	 *			string <tt>false</tt> is returned
	 * @return	<tt>true</tt> if the password is acceptable
	 *			<tt>false</tt> otherwise.
	 */
	boolean isAcceptableLogin(String login);
	
	/**
	 * Checks whether the specified customer no is an
	 * acceptable customer no.
	 * 
	 * @param custNo	Customer no to be checked. May not
	 *			by <code>null</code> or an empty string
	 * @return	<tt>true</tt> if the no is acceptable else
	 *			<tt>false</tt> otherwise.
	 */
	boolean isAcceptableCustomerNo(String custNo);

	/**
	 * Set a new login for the specified Customer.
	 * @param c The customer to set the new login for.
	 * @param login The new login. The login must be
	 * non empty, not <code>null</code> and less than
	 * {@link com.dralelor.beehive.core.capi.user.User#MAX_LOGIN_LENGTH}. 
	 * @param pwd A valid password of the customer. Same
	 * rules as for <code>login</code> apply.
	 * @exception InvalidLoginException Thrown if the new
	 * login is not acceptable.
	 * @exception InvalidPasswordException Thrown if the old 
	 * password passed in <code>pwd</code> does not match the
	 * Customers current password.
	 * @exception LoginNotUniqueException Thrown if the
	 * specified login is already associated with a user.
	 */
	void setNewLogin(Customer c, String login, String pwd)
	throws InvalidLoginException, InvalidPasswordException,
		LoginNotUniqueException;

	/**
	 * Changes the current password of the specified user
	 * to the password specified. Please note that checking
	 * if the given <code>pwd</code> validates to the current
	 * password is not done else a separate call is required
	 * using the {@link #isCustomersCurrentPassword(Customer, String)} 
	 * method.
	 * Please note that this also eliminates the invalid login
	 * count.
	 *
	 * @param	c		The customer for which to set
	 *				the new password.
	 * @param	pwd The new password to change to.
	 * @exception SystemException:	Signals JDBC or Beehive Domain layer
	 *				problems.
	 * @exception AuthenticationException:	Signals that the password does not fulfill
	 * The password policy.
	 * @see #isCustomersCurrentPassword(Customer, String)
	 */
	void setPassword(Customer c, String pwd)
	throws SystemException, AuthenticationException;

	/**
	 * Encrypts the specified password. The password is
	 * hashed using the specified salt.
	 *
	 * @param	pwd	The password to be encrypted. Must not be
	 *			<code>null</code> or an empty string.
	 * @param	salt The salt hash.
	 * @return	The (hashed) password in a Base64 format encoding.
	 */
	String encryptPassword(String pwd, String salt);

	/**
	 * Validates if the specified password is
	 * the Customers current password.
	 *
	 * @param	c The customer to check the password for.
	 * @param	pwd	The password to validates against the customers
	 *			current password. If the password is <code>null</code>
	 *			or an empty string <tt>false</tt> is returned.
	 * @return	<tt>true</tt> if the specified password matches
	 *			the current password of the customer else <tt>false</tt>
	 *			is returned.
	 * @exception SystemException:	Signals data dictionary or database 
	 *			problems.
	 */
	boolean isCustomersCurrentPassword(Customer c, String pwd)
	throws SystemException;

	/**
	 * Log the customer in. Logging the customer in means
	 * that the Customer is attached to the passed session
	 * and the last login and last login time properties
	 * of the customers profile are updated.
	 * The caller is responsible for permanently storing
	 * the profile data.
	 * Note: This method does not validate that the customer's
	 * list domain matches the session's current domain, nor
	 * does it validate that the customer is allowed to log
	 * in to the session provided. Normally you should pass
	 * session.getSession() as <code>session</code>, otherwise
	 * it is possible to log into the anonymous session scope,
	 * thereby shielding it.
	 *
	 * @param	c The Customer to be logged in.
	 * @param	session The Session to which the
	 *			customer is attached and logged in.
	 *
	 * @see #setCustomerLoggedIn(Customer, Session, Boolean)
	 */
	void setCustomerLoggedIn(Customer c, Session session);

	/**
	 * Log the customer in. Logging the customer in means
	 * that the Customer is attached to the passed session
	 * and the last login and last login time properties
	 * of the customers profile are updated.
	 * The caller is responsible for permanently storing
	 * the profile data.
	 * Note: This method does not validate that the customer's
	 * list domain matches the session's current domain, nor
	 * does it validate that the customer is allowed to log
	 * in to the session provided. Normally you should pass
	 * session.getSession() as <code>session</code>, otherwise
	 * it is possible to log into the anonymous session scope,
	 * thereby shielding it.
	 *
	 * @param	c The Customer to be logged in.
	 * @param	session The Session to which the
	 *			customer is attached and logged in.
	 * @param persist if true the customer id and the customer list id will placed as a customer cookie
	 * 
	 * @see #setCustomerCookie(Customer, Domain)   
	 *
	 */
	void setCustomerLoggedIn(Customer c, Session session, Boolean persist);
	
	/** 
	 * 
	 * sets the customer id and the customer list id as a customer cookie, see {@link #DWCUSTOMER_COOKIE_PREFIX}
	 * 
	 *  @param c the customer to set 
	 *  @param customerCookieDomain Domain to place cookie in
	 */
	void setCustomerCookie(Customer c, Domain customerCookieDomain);
	
	/** removes the customer cookie from the provided domain */
	void removeCustomerCookie(Domain customerCookieDomain);

	/** removes the customer cookie from the provided domain */
	void removeCustomerCookie(Customer c, Domain customerCookieDomain);
	
	/** 
	 *  tries to read a customer cookie from the given domain 
	 *  @param customerCookieDomain The cookie domain
	 *  @return a Customer or NULL of there is no such cookie or the information regarding the saved customer can't be found in the system
	 */
	Customer getCustomerFromCookie(Domain customerCookieDomain);
	
	/**
	 * Generate a customer number which is unique within the 
	 * specified customerlist.
	 * 
	 * @param cl	The customer list for which to generate the no.
	 * @exception SeriesNumberException Thrown if the next Customer
	 * number could not be generated
	 * @return The next free and valid customer no.
	 */
	String getUniqueCustomerNumber(CustomerList cl)
	throws SeriesNumberException;

	/**
	 * Generate a valid random password for the given CustomerList instance. The method takes into account the
	 * following customerlist settings:
	 * <li>Minimum Password Length - {@link #getMinPasswordLength(CustomerList)}</li>
	 * <li>Password must contain at least one numeric character - {@link #passwordMustContainNumeric(CustomerList)})</li>
	 * <li>Password must contain at least one alpha character - {@link #passwordMustContainAlpha(CustomerList)})</li>
	 *  
	 * @param cl 	CustomerList instance.
	 * @param letterCasing The letter casing of alpha characters
	 * @param length The optional length of the resulting generated password. If 0 is passed the length has the length specified by {@link CustomerMgr#getMinPasswordLength(CustomerList)}   
	 * 
	 * @return Randomly generated password	
	 */
	String getValidCustomerPassword(CustomerList cl, LetterCasing letterCasing, int length);


	/** Locked state handling methods**/

	/**
	 * Checks whether the given customer is locked or not. A customer can be locked as a result of an exceeded authentication threshold.
	 * 
	 * @param	customer	the customer to check
	 * @return	true			If the customer has been locked, otherwise false
	 */
	boolean isLockedCustomer(Customer customer);

	/**
	 * Locks the passed customer. A locked customer can not be logged in until he gets unlocked
	 * again. A customer gets unlocked automatically after a given amount of time or can be unlocked
	 * explicitly by calling the  {@link com.dralelor.component.foundation.customer.CustomerMgr#unlockCustomer(Customer)} method.
	 * A customer should only be locked via this method if the customer lockout feature is enabled for the
	 * customer list. see {@link #getLockoutEnabled(CustomerList)}
	 * @see #getLockoutEnabled(CustomerList)
	 * 
	 * @param	customer	the customer to be locked
	 */
	void lockCustomer(Customer customer);

	/**
	 * Returns true if user lockout is enabled on customer list. The login of customers created before the activation 
	 * will not be locked
	 * @see com.dralelor.component.foundation.customer.CustomerMgr#lockCustomer(Customer)
	 * 
	 * @param cl the CustomerList to check
	 * 
	 * @return  true if user lockout is enabled else false
	 */
	boolean getLockoutEnabled(CustomerList cl);

	/**
	 * Enables user lockout on the customer list.
	 * 
	 * @see CustomerMgr#lockCustomer(Customer)
	 * 
	 * @param	cl
	 * 			the CustomerList to enable user lockout for
	 * @param	enabled
	 * 			true to enable user lockout else false
	 * @throws Exception
	 */
	void setLockoutEnabled(CustomerList cl, boolean enabled)
	throws Exception;

	/**
	 * Returns the maximum allowed login attempts on the specified customer list.
	 * 
	 * @param	cl
	 * 			the CustomerList to get the maximum allowed login attempts for
	 * @return	max. allowed login attempts
	 */
	int getMaxLoginAttempts(CustomerList cl);

	/**
	 * Sets the maximum allowed login attempts on the specified customer list. The lockout will only be triggered
	 * if the number of failed login attempts exceed the attempts after a successful login. 
	 * 
	 * @param	cl
	 * 			the CustomerList to set the maximum allowed login attempts for
	 * @param	maxAttempts
	 * 			the maximum allowed failed login attempts
	 * @throws Exception
	 */
	void setMaxLoginAttempts(CustomerList cl, int maxAttempts)
	throws Exception;

	/**
	 * Returns the amount of time for which a users login attempt count gets reset if he has not failed logging
	 * within the last successful login.
	 * @see #setLoginAttemptResetTime
	 * 
	 * @param	cl
	 * 			the CustomerList linked to the given users
	 * @return		attempt reset time in minutes
	 */
	int getLoginAttemptResetTime(CustomerList cl);

	/**
	 * Sets the amount of time for which a users login attempt count gets reset if he has not failed logging
	 * within the last successful login.
	 * @see #getLoginAttemptResetTime
	 * 
	 * @param	cl
	 * 			the CustomerList to set the attempt reset time for
	 * @param	resetTime
	 * 			attempt reset time in minutes
	 * @throws Exception
	 */
	void setLoginAttemptResetTime(CustomerList cl, int resetTime)
	throws Exception;

	/**
	 * Returns the amount time until the lockout of a user has been reset.
	 * @see #setLockoutTime
	 * 
	 * @param	cl
	 * 			the CustomerList linked to the given users
	 * @return		lockout time in minutes
	 */
	int getLockoutTime(CustomerList cl);

	/**
	 * Sets the amount of time until the lockout of a user has been reset.
	 * @see #getLockoutTime
	 * 
	 * @param	cl
	 * 			the CustomerList linked to the given user
	 * @param	lockoutTime
	 * 			user lockout time in minutes
	 * @throws Exception
	 */
	void setLockoutTime(CustomerList cl, int lockoutTime)
	throws Exception;

	/**
	 * login the customer and handle the internal business logic of keeping track of the login count of a user when
	 * his account is locked. 
	 * 
	 * @param 
	 * 		login
	 * 		the login/user name of the customer
	 * @param 
	 * 		password
	 * 		the password for the customer
	 * @param 
	 * 		session
	 * 		the new session to login in the customer.
	 * @return	loggedInCustomer - the logged-in customer, or null, if no login was done
	 */
	Customer loginCustomer(String login, String password, Boolean rememberMe, Session session, boolean preservePLIForSession);

	/**
	 * login the externally authenticated customer
	 * 
	 * @param 
	 * 		externalId
	 * 		the external customer Id
	 *@param source
	 *       the external source, e.g. facebook,openid ...
	 * @return	loggedInCustomer - the logged-in customer, or null, if no login was done
	 */
	Customer loginExternallyAuthenticatedCustomer(String externalId, String source, Boolean rememberMe, Session session, boolean preservePLI);

	
	/**
	 * logs out the customer and handles the internal business logic of keeping track of the login count of a user when
	 * his account is locked. Note: Logging out anonymous users is not supported. Attempting to do so throws a FATAL
	 * event.
	 * 
	 * @return the new customer and session after the logout
	 */
	LogoutResultContainer logoutCustomer(Boolean clearExternalSession, boolean preservePersonalizationData);

	/** Returns the remaining login count the customer has until the account will be locked. Note: The login count is not based on failed password attempts
	 * but on the account of successful logins from start of the last login validation window (starting from user creating).
	 * 
	 * @param	customer	
	 * 			the customer to get the remaining login count for
	 * @return				the remaining login count or 0 if the account is locked
	 */
	int getRemainingLoginCount(Customer customer);

	/**
	 * Checks if an successful user login exists for the customer and resets the complete login attempt/lockout handling
	 * 
	 * @see #handleFailedLogin
	 * 
	 * @param customer
	 *        the customer to handle the successful login for
	 * 
	 */
	void handleValidLogin(Customer customer);

	/**
	 * Checks if an unsuccessful user login exists for the customer and increments the unsuccessful login counter and
	 * saves the login time stamp. 
	 * 
	 * @param customer
	 * 			the customer which failed the login
	 */
	void handleFailedLogin(Customer customer);

	/**
	 * Unlocks a locked user
	 * @param customer
	 *        the customer to unlock the account for
	 */
	void unlockCustomer(Customer customer);

	/**
	 * Returns true if passwords must contain at least one alpha character
	 * @param cl
	 * 			the CustomerList to check
	 * 
	 * @return
	 *        true if passwords must contain at least one alpha character else false
	 */
	boolean passwordMustContainAlpha(CustomerList cl);

	/**
	 * Returns true if passwords must contain at least one numeric character
	 * @param cl
	 * 			the CustomerList to check
	 *
	 * @return
	 *        true if passwords must contain at least one digit else false
	 */
	boolean passwordMustContainNumeric(CustomerList cl);

	/**
	 * Returns the minimum length a password must have
	 * @param cl
	 * 			the CustomerList to check
	 *
	 * @return
	 *        the minimum length a password must have
	 */
	int getMinPasswordLength(CustomerList cl);
	
	/**
	 * Registers a {@link CustomerDeletionHandler} for the system that will be
	 * invoked whenever a customer is deleted from the database. If the handler
	 * returns <code>false</code>, the deletion will be cancelled.
	 * 
	 * @param handler The handler to be executed. NULL clears a existing handler.
	 */
	void registerDeletionHandler(CustomerDeletionHandler handler);
	
	/**
	 * <p>Registers a {@link CustomerAddressHandler} for the system.
	 * The handler is called with the customer address whenever 
	 * an address has changed. It is the calling code's responsibility
	 * to call the handler whenever adresses change.</p>
	 * 
	 * @param handler The handler to be executed. <code>null</code> clears a existing handler.
	 * @see CustomerMgr#onAddressChanged(Address)
	 */	
	void registerAddressHandler(CustomerAddressHandler handler);	
	
	/**
	 * Calls the handler that has been registered with 
	 * {@link #registerAddressHandler(CustomerAddressHandler)} whenever
	 * adresses have been changed.
	 * 
	 * @param address The address that has changed.
	 * @see CustomerMgr#registerAddressHandler(CustomerAddressHandler)
	 */		
	void onAddressChanged(Address address);
	
	/**
	 * Returns the Customer instance identified by the 
	 * specified Password Reset Token.
	 * 
	 * @return The Customer instance
	 */
	Customer getCustomerByResetPasswordToken(String token);
	
	/**
	 * Returns a token that resetCustomerPasswordWithToken accepts for this customer and that
	 * getCustomerByResetPasswordToken resolves back to it.
	 */
	String generateResetPasswordTokenForCustomer(Customer customer);
	
	/**
	 * Resets the passwort of the specified Customer to the specified password,
	 * if the token matches the tokens kept in the persistent information model.
	 * 
	 * @param c The Customer whose password has to be reset.
	 * @param token The token to be checked.
	 * @param pwd The new password.
	 * @return <code>true</code> if the reset has been succesful else <code>false</code>
	 * is returned.
	 */
	boolean resetCustomerPasswordWithToken(Customer c, String token, String pwd);
	
	/**
	 * Returns a Customer instance related to the specified external customer ID and source
	 * @param externalID the external customer id
	 * @param source the source, e.g facebook ...
	 * @return customer instance or null
	 */
	Customer getExternallyAuthenticatedCustomer(String externalID, String source);

	/**
	 * Different modes for letter casing when generating passwords
	 * @see CustomerMgr#getValidCustomerPassword(CustomerList, CustomerMgr.LetterCasing, int)
	 */
	public enum LetterCasing {LOWER, UPPER, MIXED}

}
