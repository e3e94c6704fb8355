package com.dralelor.beehive.core.capi.profile;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

/**
 * Holds address information.
 */
public interface Address extends ExtensibleObject, SimpleAddress {

    /**
     * Returns bundle address id.
     *
     * @return String Identifier, unique within the enclosing addressbook.
     */
    public String getAddressID();

    /**
     * Checks, if the address is set as default.
     *
     * @return true if set as default.
     */
    public boolean isDefaultAddress();

    /**
     * Returns the first name plus the last name combined.
     *
     * @return String person's first and last name.
     */
    public String getFullName();

    /**
     * Returns the first name.
     *
     * @return String person's first name.
     */
    public String getFirstName();

    /**
     * Returns the second name.
     *
     * @return String person's second name.
     */
    public String getSecondName();

    /**
     * Returns the last name.
     *
     * @return String person's last name.
     */
    public String getLastName();

    /**
     * Returns the title.
     *
     * @return String person's title.
     */
    public String getTitle();

    /**
     * Returns the suffix info.
     *
     * @return String person's suffix.
     */
    public String getSuffix();

    /**
     * Returns the salutation.
     *
     * @return String person's salutation.
     */
    public String getSalutation();

    /**
     * Returns the phone.
     *
     * @return String person's phone.
     */
    public String getPhone();

    /**
     * Returns the job title.
     *
     * @return String person's job title.
     */
    public String getJobTitle();

    /**
     * Returns the company name.
     *
     * @return String company name.
     */
    public String getCompanyName();

    /**
     * Returns the address id of address.
     *
     * @return String persistent ID of address.
     */
    public String getID();

    // Modifications

    public void setID(String id);

    /**
     * The setters take raw strings. Nothing in this interface checks their format.
     */
    public void setTitle(String title);

    public void setSuffix(String suffix);

    public void setSalutation(String salutation);

    public void setPhone(String phone);

    /**
     * Sets the job title of the person, not the salutation title set by setTitle.
     */
    public void setJobTitle(String title);

    /**
     * Changes the company name only. The full name from getFullName is built from the first and
     * last names.
     */
    public void setCompanyName(String name);

    /**
     * Together with setLastName, this feeds the combined value returned by getFullName.
     */
    public void setFirstName(String first);

    public void setSecondName(String second);

    public void setLastName(String last);
}
