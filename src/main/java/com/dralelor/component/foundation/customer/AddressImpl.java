/*
 * Persists one customer address as a row of the CUSTOMERADDRESS table through the ORM, with one
 * static accessor per column and thin instance getters and setters over them. Each address belongs
 * to a CustomerImpl through the required addressBook relation, keyed by customerID. The lifecycle
 * hooks share one per-instance flag: attribute changes on an already stored address raise it, and
 * the next onUpdate reports the address to CustomerMgr and clears it. Creating, updating and
 * deleting all report the owning customer ID to CustomerReferenceHelper. The class also builds a
 * display name and compares two addresses field by field.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ORMCalculatedAttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;

import org.apache.commons.lang3.StringUtils;

@ORMClass(tableName = "CUSTOMERADDRESS", factoryClass = AddressImplFactory.class)
public class AddressImpl extends ExtensibleObjectPO implements Address
{
    /**
     * Per-instance dirty marker, not one of the static column accessors: onChange raises it for
     * objects already stored, and onUpdate reads it and lowers it.
     */
    private final ORMCalculatedAttributeAccessor<Boolean> modifiedFlag = new ORMCalculatedAttributeAccessor(this, 0);

    /**
     * Foreign-key source that the addressBook relation below joins to the owning customer's UUID.
     * It is also the value passed to CustomerReferenceHelper on every create, update and delete.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> customerID;

    /**
     * All instances share these static accessors, and each getter or setter passes this to read or
     * write its own object's value. None of them is assigned in this class.
     */
    public static AttributeAccessor<String> addressID;

    public static AttributeAccessor<String> salutation;

    public static AttributeAccessor<String> title;

    public static AttributeAccessor<String> jobTitle;

    public static AttributeAccessor<String> companyName;

    public static AttributeAccessor<String> firstName;

    public static AttributeAccessor<String> secondName;

    public static AttributeAccessor<String> lastName;

    public static AttributeAccessor<String> suffix;

    public static AttributeAccessor<String> city;

    public static AttributeAccessor<String> address1;

    public static AttributeAccessor<String> address2;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> postBox;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> suite;

    /**
     * The column widths in these annotations limit what the table holds. The setters below do not
     * check the length of the values they are given.
     */
    @ORMAttribute(columnType = "VARCHAR(2)")
    public static AttributeAccessor<String> countryCode;

    @ORMAttribute(columnType = "VARCHAR(10)")
    public static AttributeAccessor<String> postalCode;

    public static AttributeAccessor<String> stateCode;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> phone;

    /**
     * Required to-one link to the owning CustomerImpl, whose addresses collection is the inverse
     * side. isDefaultAddress needs it to be set.
     */
    @ORMRelation(inverse = "addresses", foreignKey = @ORMForeignKey(source = "customerID", target = "UUID"),
                 required = true)
    public static ToOneRelationAccessor<CustomerImpl> addressBook;

    /**
     * Notifies CustomerMgr only when onChange has flagged the object since the last update, then
     * clears the flag so the next update does not notify again. The reference tracking at the end
     * runs on every update, whether or not the flag was set.
     */
    @Override
    public void onUpdate()
    {
        if (Boolean.TRUE.equals(this.modifiedFlag.get()))
        {
            CustomerMgr customerMgr = (CustomerMgr) NamingMgr.getInstance().lookupManager("CustomerMgr");
            customerMgr.onAddressChanged(this);
            // Cleared only after the callback returns, so if onAddressChanged throws, the flag
            // stays true and the next update notifies again.
            this.modifiedFlag.set(false);
        }
        CustomerReferenceHelper.trackChanges(getCustomerID(), true);
    }

    /**
     * Only objects already stored get flagged. For a new object the base handling still runs, but
     * onUpdate will not notify CustomerMgr because of this call.
     */
    @Override
    public void onChange()
    {
        super.onChange();
        if (!isNew()) {
            modifiedFlag.set(true);
        }
    }

    /**
     * Filters attribute-level change events: super receives only a real change to an attribute
     * that is not a primary or foreign key, is not required, and is not named localizedFlag or
     * type. Example: a call with changed set to false is dropped whatever the attribute is.
     */
    @Override
    public void onChange(AttributeDescription description, boolean changed)
    {
        if ((changed) && (!description.isPrimaryKey()) &&
            (!description.isForeignKey()) &&
            (!description.isRequired()) &&
            (!"localizedFlag".equals(description.getAttributeName())) &&
            (!"type".equals(description.getAttributeName())))
        {
            super.onChange(description, changed);
        }
    }

    /**
     * Base handling runs first, then the owning customer is reported for tracking, as on create
     * and update.
     */
    @Override
    public void onDelete()
    {
        super.onDelete();
        CustomerReferenceHelper.trackChanges(getCustomerID(), true);
    }

    /**
     * Tracks the creation of new addresses.
     */
    @Override
    public void onNew()
    {
        super.onNew();
        // Uses getCustomerID, so the tracked customer is whatever the foreign key holds when the
        // hook runs.
        CustomerReferenceHelper.trackChanges(getCustomerID(), true);
    }

    /**
     * Alias for the address ID, passed through LegacyUtils.safeGet before it is returned. setID
     * writes the given value straight through setAddressID.
     */
    @Override
    public String getID()
    {
        return LegacyUtils.safeGet(getAddressID());
    }

    @Override
    public void setID(String anID)
    {
        setAddressID(anID);
    }

    /**
     * Checks whether this address is the default address of its address book.
     */
    @Override
    public boolean isDefaultAddress()
        throws SystemException
    {
        // The owning CustomerImpl decides, given this object. The required addressBook relation
        // must therefore be set.
        return getAddressBook().isDefaultAddress(this);
    }

    /**
     * Joins first, second and last name and suffix in that order, skipping any that
     * StringUtils.isBlank rejects (null, empty or whitespace only) and putting one space between
     * the parts kept; the values are appended untrimmed. Example: first "Ann", second blank, last
     * "Lee", suffix "Jr." gives "Ann Lee Jr.". All four blank gives null, not an empty string.
     */
    @Override
    public String getFullName()
        throws SystemException
    {
        StringBuilder r = new StringBuilder();

        // Tracks whether any part has been appended yet, so a space goes only between parts and
        // never before the first one.
        boolean value = false;

        if (!StringUtils.isBlank(getFirstName())) {
            value = true;
            r.append(getFirstName());
        }

        if (!StringUtils.isBlank(getSecondName())) {
            if (value) {
                r.append(' ');
            } else
                value = true;
            r.append(getSecondName());
        }
        if (!StringUtils.isBlank(getLastName())) {
            if (value) {
                r.append(' ');
            } else {
                value = true;
            }
            r.append(getLastName());
        }
        if (!StringUtils.isBlank(getSuffix())) {
            if (value) {
                r.append(' ');
            } else {
                value = true;
            }
            r.append(getSuffix());
        }
        if (value) {
            return r.toString();
        }
        return null;
    }

    /**
     * Returns true if this address is an equivalent of some other address in terms of address fields.
     */
    @Override
    public boolean isEquivalentAddress(Object anAddress)
    {
        boolean isEquivalent = false;

        if (anAddress != null && anAddress instanceof Address) {
            Address addressImpl = (Address) anAddress;
            // a field that is null on only one side ends in a NullPointerException, caught below
            try {
                // Each test passes when both sides are null after safeGet or when they are equal
                // by equals. The first mismatch leaves isEquivalent false and skips the remaining
                // fields.
                if (((LegacyUtils.safeGet(getAddress1()) == null) && (LegacyUtils.safeGet(addressImpl.getAddress1()) == null)) || LegacyUtils.safeGet(getAddress1()).equals(LegacyUtils.safeGet(addressImpl.getAddress1()))) {
                    if (((LegacyUtils.safeGet(getAddress2()) == null) && (LegacyUtils.safeGet(addressImpl.getAddress2()) == null)) || LegacyUtils.safeGet(getAddress2()).equals(LegacyUtils.safeGet(addressImpl.getAddress2()))) {
                        if (((LegacyUtils.safeGet(getCity()) == null) && (LegacyUtils.safeGet(addressImpl.getCity()) == null)) || LegacyUtils.safeGet(getCity()).equals(LegacyUtils.safeGet(addressImpl.getCity()))) {
                            if (((LegacyUtils.safeGet(getCompanyName()) == null) && (LegacyUtils.safeGet(addressImpl.getCompanyName()) == null)) || LegacyUtils.safeGet(getCompanyName()).equals(LegacyUtils.safeGet(addressImpl.getCompanyName()))) {
                                if (((LegacyUtils.safeGet(getCountryCode()) == null) && (LegacyUtils.safeGet(addressImpl.getCountryCode()) == null)) || LegacyUtils.safeGet(getCountryCode()).equals(LegacyUtils.safeGet(addressImpl.getCountryCode()))) {
                                    if (((LegacyUtils.safeGet(getFirstName()) == null) && (LegacyUtils.safeGet(addressImpl.getFirstName()) == null)) || LegacyUtils.safeGet(getFirstName()).equals(LegacyUtils.safeGet(addressImpl.getFirstName()))) {
                                        if (((LegacyUtils.safeGet(getLastName()) == null) && (LegacyUtils.safeGet(addressImpl.getLastName()) == null)) || LegacyUtils.safeGet(getLastName()).equals(LegacyUtils.safeGet(addressImpl.getLastName()))) {
                                            if (((LegacyUtils.safeGet(getPostalCode()) == null) && (LegacyUtils.safeGet(addressImpl.getPostalCode()) == null)) || LegacyUtils.safeGet(getPostalCode()).equals(LegacyUtils.safeGet(addressImpl.getPostalCode()))) {
                                                if (((LegacyUtils.safeGet(getPostBox()) == null) && (LegacyUtils.safeGet(addressImpl.getPostBox()) == null)) || LegacyUtils.safeGet(getPostBox()).equals(LegacyUtils.safeGet(addressImpl.getPostBox()))) {
                                                    if (((LegacyUtils.safeGet(getStateCode()) == null) && (LegacyUtils.safeGet(addressImpl.getStateCode()) == null)) || LegacyUtils.safeGet(getStateCode()).equals(LegacyUtils.safeGet(addressImpl.getStateCode()))) {
                                                        isEquivalent = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (NullPointerException npe) {
                isEquivalent = false;
            }
        }
        return isEquivalent;
    }
    /**
     * Not part of the Address interface. The lifecycle hooks use it to tell
     * CustomerReferenceHelper which customer to track.
     */
    public String getCustomerID() {
        return customerID.get(this);
    }

    public void setCustomerID(String aValue) {
        customerID.set(this, aValue);
    }
    @Override
    public String getAddressID() {
        return addressID.get(this);
    }
    @Override
    public void setAddressID(String aValue) {
        addressID.set(this, aValue);
    }
    @Override
    public String getSalutation() {
        return salutation.get(this);
    }
    @Override
    public void setSalutation(String aValue) {
        salutation.set(this, aValue);
    }
    @Override
    public String getTitle() {
        return title.get(this);
    }
    @Override
    public void setTitle(String aValue) {
        title.set(this, aValue);
    }
    @Override
    public String getJobTitle() {
        return jobTitle.get(this);
    }
    @Override
    public void setJobTitle(String aValue) {
        jobTitle.set(this, aValue);
    }
    @Override
    public String getCompanyName() {
        return companyName.get(this);
    }
    @Override
    public void setCompanyName(String aValue) {
        companyName.set(this, aValue);
    }
    @Override
    public String getFirstName() {
        return firstName.get(this);
    }
    @Override
    public void setFirstName(String aValue) {
        firstName.set(this, aValue);
    }
    @Override
    public String getSecondName() {
        return secondName.get(this);
    }
    @Override
    public void setSecondName(String aValue) {
        secondName.set(this, aValue);
    }
    @Override
    public String getLastName() {
        return lastName.get(this);
    }
    @Override
    public void setLastName(String aValue) {
        lastName.set(this, aValue);
    }
    @Override
    public String getSuffix() {
        return suffix.get(this);
    }
    @Override
    public void setSuffix(String aValue) {
        suffix.set(this, aValue);
    }
    @Override
    public String getCity() {
        return city.get(this);
    }
    @Override
    public void setCity(String aValue) {
        city.set(this, aValue);
    }
    @Override
    public String getAddress1() {
        return address1.get(this);
    }
    @Override
    public void setAddress1(String aValue) {
        address1.set(this, aValue);
    }
    @Override
    public String getAddress2() {
        return address2.get(this);
    }
    @Override
    public void setAddress2(String aValue) {
        address2.set(this, aValue);
    }
    @Override
    public String getPostBox() {
        return postBox.get(this);
    }
    @Override
    public void setPostBox(String aValue) {
        postBox.set(this, aValue);
    }
    @Override
    public String getSuite() {
        return suite.get(this);
    }
    @Override
    public void setSuite(String aValue) {
        suite.set(this, aValue);
    }
    @Override
    public String getCountryCode() {
        return countryCode.get(this);
    }
    @Override
    public void setCountryCode(String aValue) {
        countryCode.set(this, aValue);
    }
    @Override
    public String getPostalCode() {
        return postalCode.get(this);
    }
    @Override
    public void setPostalCode(String aValue) {
        postalCode.set(this, aValue);
    }
    @Override
    public String getStateCode() {
        return stateCode.get(this);
    }
    @Override
    public void setStateCode(String aValue) {
        stateCode.set(this, aValue);
    }
    @Override
    public String getPhone() {
        return phone.get(this);
    }
    @Override
    public void setPhone(String aValue) {
        phone.set(this, aValue);
    }

    public CustomerImpl getAddressBook() {
        return addressBook.get(this);
    }

    public void setAddressBook(CustomerImpl instance) {
        addressBook.set(this, instance);
    }
}
