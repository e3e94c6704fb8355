package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.crypt.EncryptedObject;
import com.dralelor.beehive.core.capi.crypt.EncryptionException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

import java.util.Date;

/**
 * Manages general profile data of a Customer that has to be
 * associated with a customer list.
 */
public interface Profile
	extends ExtensibleObject, EncryptedObject
{
		
	/**
	 * Constant for the gender property indicates that the profile has been
	 * configured for a male customer.
	 */	
	int GENDER_MALE = 1;
	/**
	 * Constant for the gender property indicates that the profile has been
	 * configured for a female customer.
	 */	
	int GENDER_FEMALE = 2;
	
	/**
	 * Change-tracker key under which CustomerReferenceHelper records profile changes.
	 */
	String TRACK_PROFILE_CHANGES = "ChangeTrackingProfile";
	
	/**
	 * Presumably true when the gender equals GENDER_MALE (1).
	 */
	boolean isMale();
	
	boolean isFemale();
	/** salutation on profile **/
	String getSalutation();
	void setSalutation(String s);
	
	/** title on profile */
	String getTitle();	 
	void setTitle( String title );	  
	
	/** job title on profile */
	String getJobTitle();	 
	void setJobTitle( String s );	 
	
	/** company on profile */
	String getCompanyName();
	void setCompanyName( String cName );	 
	
	String getFirstName();	
	void setFirstName( String s );	 
	
	String getSecondName();	  
	void setSecondName( String s );	 
	
	String getLastName();	  
	void setLastName( String s );	 
	
	String getSuffix(); 
	void setSuffix( String s ); 
	
	/**
	 * Gender is stored as an Integer, so it can be unset. GENDER_MALE is 1 and GENDER_FEMALE is 2.
	 */
	Integer getGender(); 
	Integer getGenderObj();
	void setGender( Integer g ); 
	
	Date getBirthday();
	void setBirthday( Date d );

	/**
	 * Derived from the birthday; no setter exists for it.
	 */
	Date getNextBirthday();
	
	/** email on profile */
	String getEmail(); 
	void setEmail( String address );	 
	
	String getPhoneHome(); 
	void setPhoneHome( String s ); 
	
	String getPhoneBusiness(); 
	void setPhoneBusiness( String s );
	 
	String getPhoneMobile(); 
	void setPhoneMobile( String s );
	 
	String getFax(); 
	void setFax( String s );
	
	/**
	 * The Profile's customer no.
	 */
	String getCustomerNo();
	
	/**
	 * Sets the customer no.<p>
	 * <b>Note</b>: <em>Changing this property is not recommended!
     * {@link Customer#setCustomerNo(String)} makes sure changes
     * are persisted throughout all referenced entities etc. preserving
     * database consistency.</em>
     * @param s The customerNo to set.
     * @see Customer#setCustomerNo(String)
	 */
	void setCustomerNo( String s );
	
	
	/**
	 * Returns the customer managed by the profile,
	 * if the profile has been assigned to a customer.
	 * @see com.dralelor.component.foundation.customer.CustomerMgr#createCustomer(String, String, CustomerList)
	 * @see com.dralelor.component.foundation.customer.CustomerMgr#createCustomer(String, CustomerList)
	 */
	Customer getCustomer();

    /**
     * The customer's last login time.
     */	
	Date getLastLoginTime();
	
	/**
	 * Login sets this value; the caller must store the profile.
	 */
	void setLastLoginTime( Date d );
	
	/**
	 * Returns the last visit time of the customer.
	 * The last visit time is set at the beginning
	 * of a session, and set to the current time
	 * returned by the {@link SessionMgr#getSystemTime()}.
	 * The last visit time is <b>never</b> explicitely
	 * set by invoking this method.
	 */	
	Date getLastVisitTime();
	
	/**
	 * Set when a session starts, using the system time.
	 */
	void setLastVisitTime( Date d );
	
	/**
	 * Returns the previous login time of the customer. The
	 * operation is only supported within a request context.
	 * This  method has to called after a user has sucessfully
	 * logged in using {@link Session#loginAssociatedUser(String, String)}
	 * within the same request, and before the call to
	 * {@link #getLastLoginTime()}.
	 * The method returns <code>null</code> if called outside
	 * of the aforementioned context.
	 * @return The last login time prior to logging in the
	 * user or <code>null</code>.
	 */	
	Date getPreviousLoginTime();
	
	/**
	 * Returns the previous visit time of the customer. The
	 * operation is only supported within a request context.
	 * This  method has to called after a user has logged in
	 * using {@link Session#loginAssociatedUser(String, String)}
	 * within the same request, and before the call to
	 * {@link #getLastVisitTime()}.
	 * The method returns <code>null</code> if called outside
	 * of the aforementioned context.
	 * @return The last login time prior to logging in the
	 * user or <code>null</code>.
	 */	
	Date getPreviousVisitTime();
	
	/**
	 * The locale is kept as a plain string.
	 */
	String getPreferredLocale();	 
	void setPreferredLocale( String locale );

	/**
	 * Read and decrypt the tax ID stored in the profile.
	 *
	 * @return The decrypted tax ID.
	 * @exception EncryptionException Thrown if the tax ID cannot be
	 * decrypted.
	 */	
	String getTaxID() throws EncryptionException;
	
	/**
	 * Encrypt and write the given tax ID to the profile
	 * using the domain's current encrypting factory.
	 *
	 * @param taxId The tax ID to be stored in the profile.
	 * @exception EncryptionException Thrown if the tax ID
	 * cannot be encrypted and stored inside. If this exception
	 * is thrown no tax ID has been set.
	 */	
	void setTaxID(String taxId) throws EncryptionException;
	
	/**
	 * Returns the customer's stored tax ID in a masked.
	 * The actual masking format may depend on the active
	 * locale.
	 *
	 * @return The (masked) tax ID.
	 * @exception EncryptionException Thrown if the tax ID cannot be
	 * decrypted.
	 */	
	String getMaskedTaxID() throws EncryptionException;
	
	/**
	 * Describes which kind of tax ID is stored. Unlike the tax ID itself, it is not declared to
	 * throw EncryptionException.
	 */
	String getTaxIDType();	 

	void setTaxIDType(String taxIdType);

}
