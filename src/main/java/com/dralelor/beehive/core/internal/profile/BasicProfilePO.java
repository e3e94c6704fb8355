/*
 * A person's profile that serves as its own Profile, DataSheet and AddressBook: getAddressBook and
 * getDataSheet both return this object. Personal fields are mapped through static ORM accessors,
 * and the credentials are reached through the basicCredentials relation, which the password
 * question and answer methods delegate to. Addresses form a to-many relation keyed by profileID,
 * and the default address is kept as defaultAddressID and resolved through a lookup. Creating and
 * finding addresses goes through the BasicAddressPOFactory obtained from NamingMgr. The address
 * methods use two identifiers: getAddressID as the primary key, and getID as the name given to
 * createAddress.
 */
package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Address;
import com.dralelor.beehive.core.capi.profile.AddressBook;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.DataSheet;
import com.dralelor.beehive.core.capi.profile.DataSheetConstants;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.user.ProfileBasedUser;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMLookup;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToManyRelationAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneLookupAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.component.foundation.acl.UserRoleAssignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * No primaryKeyClass is declared here, unlike BasicCredentialsPO; getUUID is not declared in this
 * class, so it is inherited.
 */
@ORMClass(
        factoryClass = BasicProfilePOFactory.class
)
public class BasicProfilePO extends ExtensibleObjectPO implements Profile, DataSheet, AddressBook {

    /**
     * Primary key of the default address; the defaultBasicAddress lookup resolves it, and
     * isDefaultAddress compares against it.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> defaultAddressID;

    // FIELDS
    @ORMAttribute(defaultValue = "0")
    public static AttributeAccessor<Integer> typeCode;

    public static AttributeAccessor<String> salutation;

    public static AttributeAccessor<String> title;

    public static AttributeAccessor<String> jobTitle;

    public static AttributeAccessor<String> companyName;

    public static AttributeAccessor<String> firstName;

    public static AttributeAccessor<String> secondName;

    public static AttributeAccessor<String> lastName;

    public static AttributeAccessor<String> suffix;

    /**
     * isMale and isFemale compare this, read as an int, against DataSheetConstants values.
     */
    public static AttributeAccessor<Integer> gender;

    @ORMAttribute(columnType = "VARCHAR(10)")
    public static AttributeAccessor<String> preferredLocale;

    public static AttributeAccessor<Date> birthday;

    public static AttributeAccessor<String> email;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> phoneHome;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> phoneBusiness;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> phoneMobile;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> fax;

    @ORMAttribute(defaultValue = "0")
    public static AttributeAccessor<Integer> ABTestAlerts;

    // RELATIONS
    @ORMRelation(
            inverse = "addressBook",
            foreignKey = @ORMForeignKey(
                    source = "UUID",
                    target = "profileID"
            )
    )
    public static ToManyRelationAccessor<BasicAddressPO> basicAddresses;

    /**
     * Links to the credentials whose basicProfileID equals this profile's UUID; its inverse is
     * BasicCredentialsPO.basicProfile, and getCredentials returns this relation's value.
     */
    @ORMRelation(
            inverse = "basicProfile",
            foreignKey = @ORMForeignKey(
                    source = "UUID",
                    target = "basicProfileID"
            )
    )
    public static ToOneRelationAccessor<BasicCredentialsPO> basicCredentials;

    /**
     * Role assignments whose userID column holds this profile's UUID.
     */
    @ORMRelation(
            inverse = "profile",
            foreignKey = @ORMForeignKey(
                    source = "UUID",
                    target = "userID"
            )
    )
    public static ToManyRelationAccessor<UserRoleAssignment> roleAssignments;

    // LOOKUPS
    @ORMLookup(foreignKeyName = "defaultAddressID")
    public static ToOneLookupAccessor<BasicAddressPO> defaultBasicAddress;

    /**
     * getCredentials runs before the support-user check, and a support user counts as having the
     * question defined whatever the credentials hold; getUser builds a fresh ProfileBasedUser just
     * for this check.
     */
    public boolean isPasswordQuestionDefined(){

        Credentials c = this.getCredentials();
        if(getUser().isSupportUser())
            return true;

        // Otherwise the credentials, question, answer and email must all be non-null; for example,
        // with question and answer set but email null, the result is false.
        return !(c==null || c.getPasswordQuestion()==null || c.getPasswordAnswer()==null || this.getEmail()==null);
    }

    public String getPasswordQuestion(){
        Credentials c = getCredentials();
        // Returns null, not an empty value, when the profile has no credentials.
        return c!=null ? LegacyUtils.safeGet(c.getPasswordQuestion()) : null;
    }

    /**
     * Returns the answer through the one-argument getter, so it comes back in stored form and is
     * not decoded as BasicCredentialsPO.getPasswordAnswer(false) decodes it.
     */
    public String getPasswordAnswer(){
        Credentials c = getCredentials();
        return c!=null ? LegacyUtils.safeGet(c.getPasswordAnswer()) : null;
    }

    /**
     * Does nothing when the profile has no credentials.
     */
    public void setPasswordQuestion(String value){
        Credentials c = getCredentials();
        if( c!=null ){
            c.setPasswordQuestion(value);
        }
    }

    /**
     * Does nothing without credentials; otherwise it writes value unchanged, without the encoding
     * step of setPasswordAnswer(value, false).
     */
    public void setPasswordAnswer(String value){
        Credentials c = getCredentials();
        if( c!=null ){
            c.setPasswordAnswer(value);
        }
    }

    /**
     * getGender goes through safeGet, so the comparison is made on an int.
     */
    public boolean isMale(){
        return getGender() == DataSheetConstants.GENDER_MALE;
    }
    public boolean isFemale(){
        return getGender() == DataSheetConstants.GENDER_FEMALE;
    }


    /**
     * The profile ID is the object's UUID; getAddressByID checks each address's profileID against
     * it.
     */
    @Override
    public String getProfileID() throws SystemException {
        return getUUID();
    }

    /**
     * Nothing is cached: every call wraps this profile in a new ProfileBasedUser.
     */
    public User getUser() {
        return new ProfileBasedUser(this);
    }

    public AddressBook getAddressBook() throws SystemException {
        return this;
    }

    public DataSheet getDataSheet() throws SystemException {
        return this;
    }

    public Credentials getCredentials() throws SystemException {
        return getBasicCredentials();
    }


    /**
     * The new address is created in this profile's domain and attached to this profile; name is
     * stored as the address's ID, which getAddressByName matches, not as its primary key.
     */
    public Address createAddress(String name) throws SystemException {

        BasicAddressPOFactory baHome = (BasicAddressPOFactory)NamingMgr.getInstance().lookupFactory(BasicAddressPO.class);
        BasicAddressPO address = baHome.create(getDomain(), this);
        address.setID(name);
        return address;
    }

    public void removeAddress(Address address) throws SystemException {
        // The address is looked up again by primary key and ownership, so it must belong to this
        // profile; getAddressByID yields null for any other address.
        BasicAddressPO basicAddress = (BasicAddressPO) getAddressByID(address.getAddressID());

        try {
            basicAddress.remove();
        }
        catch (RemoveException ex) {
            // The RemoveException is rewrapped as a SystemException, keeping its message and
            // cause.
            throw new SystemException(ex.getMessage(), ex);
        }
    }

    public Address getAddressByID(final String anAddressID) throws SystemException {
        // A null or empty ID returns null without any lookup.
        if (null == anAddressID || "".equals(anAddressID)) {
            return null;
        }

        BasicAddressPO basicAddress = null;

        BasicAddressPOFactory bah = (BasicAddressPOFactory)NamingMgr.getInstance().lookupFactory(BasicAddressPO.class);
        basicAddress = bah.getObjectByPrimaryKey((anAddressID));

        // tried to retrieve address by ID and found the ID does not belong
        // to this profile
        if (null != basicAddress
                && !getProfileID().equals(LegacyUtils.safeGet(basicAddress.getProfileID()))) {
            // For example, if profile P asks for the primary key of profile Q's address, the
            // object is loaded but P receives null.
            basicAddress = null;
        }

        return basicAddress;
    }

    /**
     * Scans this profile's addresses in iteration order, and the first whose name equals
     * anAddressName exactly, case included, wins; a null or empty name returns null at once.
     */
    public Address getAddressByName(final String anAddressName) throws SystemException {
        if (null == anAddressName || "".equals(anAddressName)) {
            return null;
        }

        BasicAddressPO basicAddress = null;

        Iterator addresses = createAddressIterator();
        while (addresses.hasNext()) {
            BasicAddressPO currentAddress =
                (BasicAddressPO) addresses.next();

            if (anAddressName.equals(LegacyUtils.safeGet(currentAddress.getID()))) {
                basicAddress = currentAddress;
                break;
            }
        }

        return basicAddress;
    }

    public Address getDefaultAddress()  throws SystemException {

        return getDefaultBasicAddress();
    }

    /**
     * Stores only the address's ID, without checking that it belongs to this profile; address must
     * not be null.
     */
    public void setDefaultAddress(Address address) throws SystemException {
        setDefaultAddressID(address.getAddressID());
    }

    public boolean isDefaultAddress(Address anAddress)  throws SystemException {
        
        // True when the stored default ID equals the given address's ID.
        return (LegacyUtils.safeGet(getDefaultAddressID()).equals(anAddress.getAddressID()));
    }


    public Iterator createAddressIterator()  throws SystemException {
        return getBasicAddresses().iterator();
    }

    
    public List getSortedAddresses(){
        // Non-default addresses are keyed by name, so they come out in natural String order; when
        // two share a name, only the one seen later is kept.
        TreeMap<String,BasicAddressPO> sorted = new TreeMap();

        Collection<BasicAddressPO> addresses = getBasicAddresses();
        for(BasicAddressPO address : addresses){

            // Filters on each address's own isDefaultAddress, while the head of the list comes
            // from this profile's default lookup.
            if (!address.isDefaultAddress()){
                sorted.put(LegacyUtils.safeGet(address.getID()), address);
            }
        }
        List<BasicAddressPO> list = new ArrayList();

        // The default address goes first, followed by the sorted rest; for example, "work" as
        // default with "home" and "beach" gives work, beach, home.
        if (getDefaultAddress()!=null){
            list.add((BasicAddressPO)getDefaultAddress());
        }
        list.addAll(sorted.values());
        return list;
    }

    // INSTANCE METHODS

    public String getDefaultAddressID() {
        return defaultAddressID.get(this);
    }

    public void setDefaultAddressID(String aValue) {
        defaultAddressID.set(this, aValue);
    }

    /**
     * As with gender and ABTestAlerts, the int getter goes through safeGet, while the Obj variant
     * returns the stored Integer.
     */
    public int getTypeCode() {
        return typeCode.safeGet(this);
    }

    public void setTypeCode(Integer aValue) {
        typeCode.set(this, aValue);
    }

    public Integer getTypeCodeObj() {
        return typeCode.get(this);
    }

    public String getSalutation() {
        return salutation.get(this);
    }

    public void setSalutation(String aValue) {
        salutation.set(this, aValue);
    }

    public String getTitle() {
        return title.get(this);
    }

    public void setTitle(String aValue) {
        title.set(this, aValue);
    }

    public String getJobTitle() {
        return jobTitle.get(this);
    }

    public void setJobTitle(String aValue) {
        jobTitle.set(this, aValue);
    }

    public String getCompanyName() {
        return companyName.get(this);
    }

    public void setCompanyName(String aValue) {
        companyName.set(this, aValue);
    }

    public String getFirstName() {
        return firstName.get(this);
    }

    public void setFirstName(String aValue) {
        firstName.set(this, aValue);
    }

    public String getSecondName() {
        return secondName.get(this);
    }

    public void setSecondName(String aValue) {
        secondName.set(this, aValue);
    }

    public String getLastName() {
        return lastName.get(this);
    }

    public void setLastName(String aValue) {
        lastName.set(this, aValue);
    }

    public String getSuffix() {
        return suffix.get(this);
    }

    public void setSuffix(String aValue) {
        suffix.set(this, aValue);
    }

    public int getGender() {
        return gender.safeGet(this);
    }

    public void setGender(Integer aValue) {
        gender.set(this, aValue);
    }

    public Integer getGenderObj() {
        return gender.get(this);
    }

    public String getPreferredLocale() {
        return preferredLocale.get(this);
    }

    public void setPreferredLocale(String aValue) {
        preferredLocale.set(this, aValue);
    }

    public Date getBirthday() {
        return birthday.get(this);
    }

    public void setBirthday(Date aValue) {
        birthday.set(this, aValue);
    }

    public String getEmail() {
        return email.get(this);
    }

    public void setEmail(String aValue) {
        email.set(this, aValue);
    }

    public String getPhoneHome() {
        return phoneHome.get(this);
    }

    public void setPhoneHome(String aValue) {
        phoneHome.set(this, aValue);
    }

    public String getPhoneBusiness() {
        return phoneBusiness.get(this);
    }

    public void setPhoneBusiness(String aValue) {
        phoneBusiness.set(this, aValue);
    }

    public String getPhoneMobile() {
        return phoneMobile.get(this);
    }

    public void setPhoneMobile(String aValue) {
        phoneMobile.set(this, aValue);
    }

    public String getFax() {
        return fax.get(this);
    }

    public void setFax(String aValue) {
        fax.set(this, aValue);
    }

    public int getABTestAlerts() {
        return ABTestAlerts.safeGet(this);
    }

    public void setABTestAlerts(Integer aValue) {
        ABTestAlerts.set(this, aValue);
    }

    public Integer getABTestAlertsObj() {
        return ABTestAlerts.get(this);
    }

    /**
     * Retrieves the collection of <code>basicAddresses</code> relation instances for this <code>addressBook</code> relation target.
     *
     * @return  The collection of <code>basicAddresses</code> relation instances for this <code>addressBook</code> relation target.
     */
    public Collection<BasicAddressPO> getBasicAddresses() {
        // Backs createAddressIterator, getAddressByName and getSortedAddresses.
        return basicAddresses.get(this);
    }

    /**
     * Retrieves the value of this <code>basicCredentials</code> attribute.
     *
     * @return  The current value of this <code>basicCredentials</code> attribute.
     */
    public BasicCredentialsPO getBasicCredentials() {
        return basicCredentials.get(this);
    }

    /**
     * Sets a new value for this <code>basicCredentials</code> attribute.
     *
     * @param   instance  The new value for this <code>basicCredentials</code> attribute.
     */
    public void setBasicCredentials(BasicCredentialsPO instance) {
        basicCredentials.set(this, instance);
    }


    /**
     * Retrieves the collection of <code>roleAssignments</code> relation instances for this <code>profile</code> relation target.
     *
     * @return  The collection of <code>roleAssignments</code> relation instances for this <code>profile</code> relation target.
     */
    public Collection<UserRoleAssignment> getRoleAssignments() {
        return roleAssignments.get(this);
    }

    /**
     * Retrieves the value of this <code>defaultBasicAddress</code> attribute.
     *
     * @return  The current value of this <code>defaultBasicAddress</code> attribute.
     */
    public BasicAddressPO getDefaultBasicAddress() {
        // Resolved through defaultAddressID; getDefaultAddress returns this value.
        return defaultBasicAddress.get(this);
    }

    /**
     * Sets a new value for this <code>defaultBasicAddress</code> attribute.
     *
     * @param val  The new value for this <code>defaultBasicAddress</code> attribute.
     */
    public void setDefaultBasicAddress(BasicAddressPO val) {
        defaultBasicAddress.set(this, val);
    }

}
