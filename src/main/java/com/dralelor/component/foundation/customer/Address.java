/*
 * Declares the contract for one stored customer address: getter and setter pairs for name, company
 * and postal fields, plus derived queries for a display name, default status and field-by-field
 * equivalence with another address.
 */
package com.dralelor.component.foundation.customer;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

public interface Address extends ExtensibleObject
{

    /**
     * Derived from the name fields, so it has no setter; AddressImpl joins the non-blank first,
     * second and last names and suffix with single spaces, and returns null when all are blank.
     */
    public String getFullName();

    /**
     * Answered by the owning customer rather than by a field of the address, so there is no
     * setter.
     */
    public boolean isDefaultAddress();

    public String getAddressID();

    public void setAddressID(String aValue);

    public String getSalutation();

    public void setSalutation(String aValue);

    public String getTitle();

    public void setTitle(String aValue);

    public String getJobTitle();

    public void setJobTitle(String aValue);

    public String getCompanyName();

    public void setCompanyName(String aValue);

    public String getFirstName();

    public void setFirstName(String aValue);

    public String getSecondName();

    public void setSecondName(String aValue);

    public String getLastName();

    public void setLastName(String aValue);

    public String getSuffix();

    public void setSuffix(String aValue);

    public String getCity();

    public void setCity(String aValue);

    public String getAddress1();

    public void setAddress1(String aValue);

    public String getAddress2();

    public void setAddress2(String aValue);

    public String getPostBox();

    public void setPostBox(String aValue);

    public String getSuite();

    public void setSuite(String aValue);

    public String getCountryCode();

    public void setCountryCode(String aValue);

    public String getPostalCode();

    public void setPostalCode(String aValue);

    public String getStateCode();

    public void setStateCode(String aValue);

    public String getPhone();

    public void setPhone(String aValue);

    /**
     * Returns the address ID ({@link com.dralelor.component.foundation.customer.Address#getAddressID()}).
     */
    String getID();

    /**
     * Sets the address ID ({@link com.dralelor.component.foundation.customer.Address#setAddressID(String)}).
     */
    void setID(String anID);

    /**
     * Returns true if this address is an equivalent of some other address in terms of address fields.
     */
    boolean isEquivalentAddress(Object anAddress);

    /**
     * AddressImpl does not implement this itself, so its value comes from the persistent base
     * class it extends.
     */
    int getOca();
}
