package com.dralelor.beehive.core.internal.profile;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.ExtensibleObjectPO;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.profile.Address;
import com.dralelor.beehive.orm.capi.annotation.ORMAttribute;
import com.dralelor.beehive.orm.capi.annotation.ORMClass;
import com.dralelor.beehive.orm.capi.annotation.ORMForeignKey;
import com.dralelor.beehive.orm.capi.annotation.ORMRelation;
import com.dralelor.beehive.orm.capi.common.accessor.AttributeAccessor;
import com.dralelor.beehive.orm.capi.common.accessor.ToOneRelationAccessor;

/**
 * The persistent object of an address contained in a customer's address book.
 */
@ORMClass(factoryClass = BasicAddressPOFactory.class)
public class BasicAddressPO extends ExtensibleObjectPO implements Address
{

    /**
     * Column for the owning profile's UUID; addressBook uses it as its foreign key source.
     */
    @ORMAttribute(columnType = "VARCHAR(28)")
    public static AttributeAccessor<String> profileID;

    /**
     * Persistent backers of corresponding methods descriptions
     */
    public static AttributeAccessor<String> ID;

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

    @ORMAttribute(columnType = "VARCHAR(2)")
    public static AttributeAccessor<String> countryCode;

    @ORMAttribute(columnType = "VARCHAR(10)")
    public static AttributeAccessor<String> postalCode;

    @ORMAttribute(columnType = "VARCHAR(10)")
    public static AttributeAccessor<String> stateCode;

    @ORMAttribute(columnType = "VARCHAR(32)")
    public static AttributeAccessor<String> phone;
    
    /**
     * Required to-one link to the owning profile, joined through profileID to the profile UUID;
     * the inverse side is the profile's basicAddresses.
     */
    @ORMRelation(inverse = "basicAddresses", foreignKey = @ORMForeignKey(source = "profileID", target = "UUID"), required = true)
    public static ToOneRelationAccessor<BasicProfilePO> addressBook;

    /**
     * The address ID is the persistent UUID, not the separate ID attribute.
     */
    @Override
    public String getAddressID() throws SystemException
    {
        return this.getUUID();
    }

    /**
     * Delegates to the owning profile, so an address book must be assigned before this is called.
     */
    @Override
    public boolean isDefaultAddress() throws SystemException
    {
        return this.getAddressBook().isDefaultAddress(this);
    }

    /**
     * Joins first, second and last name and suffix in that order, one space between present parts
     * only. For example, first "Ann" and last "Lee" with no second name give "Ann Lee". Returns
     * null when all four parts are null, not an empty string.
     */
    @Override
    public String getFullName() throws SystemException
    {
        StringBuilder result = new StringBuilder();
        boolean nameExists = false;

        // Each getter is called twice, once for the null check and once for the value.
        if (getFirstName() != null)
        {
            nameExists = true;
            result.append(LegacyUtils.safeGet(getFirstName()));
        }
        if (getSecondName() != null)
        {
            if (nameExists)
            {
                result.append(' ');
            }
            else
            {
                nameExists = true;
            }
            result.append(LegacyUtils.safeGet(getSecondName()));
        }
        if (getLastName() != null)
        {
            if (nameExists)
            {
                result.append(' ');
            }
            else
            {
                nameExists = true;
            }
            result.append(LegacyUtils.safeGet(getLastName()));
        }
        if (getSuffix() != null)
        {
            if (nameExists)
            {
                result.append(' ');
            }
            else
            {
                nameExists = true;
            }
            result.append(LegacyUtils.safeGet(getSuffix()));
        }

        if (nameExists)
            return result.toString();
        else
            return null;
    }

    /**
     * Compares address lines, city, company, country, first and last name, postal code, post box
     * and state code only; salutation, title, job title, second name, suffix, suite, phone and ID
     * are ignored. Returns false for null or non-Address input.
     */
    public boolean isEquivalentAddress(Object address)
    {
        boolean equals = false;
        
        if (address == null || (!(address instanceof Address)))
        {
            return equals;
        }
        final Address addressImpl = (Address)address;
        
        try
        {
            // Each field matches when both sides are null or when this side equals the other. If
            // this side is null and the other is not, equals throws a NullPointerException, which
            // the catch below turns into false.
            equals = (
                // Address1
                (  (LegacyUtils.safeGet(getAddress1()) == null && LegacyUtils.safeGet(addressImpl.getAddress1()) == null)
                     || LegacyUtils.safeGet(getAddress1()).equals(LegacyUtils.safeGet(addressImpl.getAddress1()))
                ) &&
                // Address2
                (  (LegacyUtils.safeGet(getAddress2()) == null && LegacyUtils.safeGet(addressImpl.getAddress2()) == null)
                     || LegacyUtils.safeGet(getAddress2()).equals(LegacyUtils.safeGet(addressImpl.getAddress2()))
                ) &&
                // City
                (  (LegacyUtils.safeGet(getCity()) == null && LegacyUtils.safeGet(addressImpl.getCity()) == null)
                     || LegacyUtils.safeGet(getCity()).equals(LegacyUtils.safeGet(addressImpl.getCity()))
                ) &&
                // CompanyName
                (  (LegacyUtils.safeGet(getCompanyName()) == null && LegacyUtils.safeGet(addressImpl.getCompanyName()) == null)
                     || LegacyUtils.safeGet(getCompanyName()).equals(LegacyUtils.safeGet(addressImpl.getCompanyName()))
                ) &&
                // CountryCode
                (  (LegacyUtils.safeGet(getCountryCode()) == null && LegacyUtils.safeGet(addressImpl.getCountryCode()) == null)
                     || LegacyUtils.safeGet(getCountryCode()).equals(LegacyUtils.safeGet(addressImpl.getCountryCode()))
                ) &&
                // FirstName
                (  (LegacyUtils.safeGet(getFirstName()) == null && LegacyUtils.safeGet(addressImpl.getFirstName()) == null)
                     || LegacyUtils.safeGet(getFirstName()).equals(LegacyUtils.safeGet(addressImpl.getFirstName()))
                ) &&
                // LastName
                (  (LegacyUtils.safeGet(getLastName()) == null && LegacyUtils.safeGet(addressImpl.getLastName()) == null)
                     || LegacyUtils.safeGet(getLastName()).equals(LegacyUtils.safeGet(addressImpl.getLastName()))
                ) &&
                // PostalCode
                (  (LegacyUtils.safeGet(getPostalCode()) == null && LegacyUtils.safeGet(addressImpl.getPostalCode()) == null)
                     || LegacyUtils.safeGet(getPostalCode()).equals(LegacyUtils.safeGet(addressImpl.getPostalCode()))
                ) &&
                // PostBox
                (  (LegacyUtils.safeGet(getPostBox()) == null && LegacyUtils.safeGet(addressImpl.getPostBox()) == null)
                     || LegacyUtils.safeGet(getPostBox()).equals(LegacyUtils.safeGet(addressImpl.getPostBox()))
                ) &&
                // StateCode
                (  (LegacyUtils.safeGet(getStateCode()) == null && LegacyUtils.safeGet(addressImpl.getStateCode()) == null)
                     || LegacyUtils.safeGet(getStateCode()).equals(LegacyUtils.safeGet(addressImpl.getStateCode()))
                )
            );
        }
        catch(NullPointerException ex)
        {
            // will return false at the end of the function.
        }
        // Still false here if the comparison threw part way through.
        return equals;
    }
    
    /**
     * 
     * @return Value of profileID attribute.
     */
    public String getProfileID()
    {
        return profileID.get(this);
    }

    /**
     * 
     * @param aValue The new value of profileID attribute.
     */
    public void setProfileID(String aValue)
    {
        profileID.set(this, aValue);
    }

    /**
     * 
     * @return Value of ID attribute.
     */
    @Override
    public String getID()
    {
        return ID.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of ID attribute.
     */
    @Override
    public void setID(String aValue)
    {
        ID.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of salutation attribute.
     */
    @Override
    public String getSalutation()
    {
        return salutation.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of salutation attribute.
     */
    @Override
    public void setSalutation(String aValue)
    {
        salutation.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of title attribute.
     */
    @Override
    public String getTitle()
    {
        return title.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of title attribute.
     */
    @Override
    public void setTitle(String aValue)
    {
        title.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of jobTitle attribute.
     */
    @Override
    public String getJobTitle()
    {
        return jobTitle.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of jobTitle attribute.
     */
    @Override
    public void setJobTitle(String aValue)
    {
        jobTitle.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of companyName attribute.
     */
    @Override
    public String getCompanyName()
    {
        return companyName.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of companyName attribute.
     */
    @Override
    public void setCompanyName(String aValue)
    {
        companyName.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of firstName attribute.
     */
    @Override
    public String getFirstName()
    {
        return firstName.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of firstName attribute.
     */
    @Override
    public void setFirstName(String aValue)
    {
        firstName.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of secondName attribute.
     */
    @Override
    public String getSecondName()
    {
        return secondName.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of secondName attribute.
     */
    @Override
    public void setSecondName(String aValue)
    {
        secondName.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of lastName attribute.
     */
    @Override
    public String getLastName()
    {
        return lastName.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of lastName attribute.
     */
    @Override
    public void setLastName(String aValue)
    {
        lastName.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of suffix attribute.
     */
    @Override
    public String getSuffix()
    {
        return suffix.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of suffix attribute.
     */
    @Override
    public void setSuffix(String aValue)
    {
        suffix.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of city attribute.
     */
    @Override
    public String getCity()
    {
        return city.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of city attribute.
     */
    @Override
    public void setCity(String aValue)
    {
        city.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of address1 attribute.
     */
    @Override
    public String getAddress1()
    {
        return address1.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of address1 attribute.
     */
    @Override
    public void setAddress1(String aValue)
    {
        address1.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of address2 attribute.
     */
    @Override
    public String getAddress2()
    {
        return address2.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of address2 attribute.
     */
    @Override
    public void setAddress2(String aValue)
    {
        address2.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of postBox attribute.
     */
    @Override
    public String getPostBox()
    {
        return postBox.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of postBox attribute.
     */
    @Override
    public void setPostBox(String aValue)
    {
        postBox.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of suite attribute.
     */
    @Override
    public String getSuite()
    {
        return suite.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of suite attribute.
     */
    @Override
    public void setSuite(String aValue)
    {
        suite.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of countryCode attribute.
     */
    @Override
    public String getCountryCode()
    {
        return countryCode.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of countryCode attribute.
     */
    @Override
    public void setCountryCode(String aValue)
    {
        countryCode.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of postalCode attribute.
     */
    @Override
    public String getPostalCode()
    {
        return postalCode.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of postalCode attribute.
     */
    @Override
    public void setPostalCode(String aValue)
    {
        postalCode.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of stateCode attribute.
     */
    @Override
    public String getStateCode()
    {
        return stateCode.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of stateCode attribute.
     */
    @Override
    public void setStateCode(String aValue)
    {
        stateCode.set(this, aValue);
    }

    /**
     * 
     * 
     * @return Value of phone attribute.
     */
    @Override
    public String getPhone()
    {
        return phone.get(this);
    }

    /**
     * 
     * 
     * @param aValue
     *            The new value of phone attribute.
     */
    @Override
    public void setPhone(String aValue)
    {
        phone.set(this, aValue);
    }

    
    /**
     * Return customer's profile this address belongs to.
     * @return The profile this customer's address is assigned to.
     */
    public BasicProfilePO getAddressBook()
    {
        return addressBook.get(this);
    }

    /**
     * Assign customer's profile to address.
     * @param instance The profile to be assigned to address.
     */
    public void setAddressBook(BasicProfilePO instance)
    {
        addressBook.set(this, instance);
    }

}
