package com.dralelor.beehive.core.capi.profile;

import com.dralelor.beehive.core.capi.domain.ExtensibleObject;

import java.util.Date;

/**
 * The DataSheet stores information about a user.
 * <p/>
 */
public interface DataSheet extends ExtensibleObject {
    /**
     * Checks, if the user is male.
     *
     * @return boolean True if male.
     */
    public boolean isMale();

    /**
     * Checks, if the user is female.
     *
     * @return boolean True if female.
     */
    public boolean isFemale();

    /**
     * Return the user defined password question that is used on
     * unknown password requests.
     *
     * @return String
     */
    public String getPasswordQuestion();

    /**
     * Sets the password question.
     */
    public void setPasswordQuestion(String question);

    /**
     * Return the user defined password answer that is used on
     * unknown password requests.
     *
     * @return String
     */
    public String getPasswordAnswer();

    /**
     * Sets the password answer.
     */
    public void setPasswordAnswer(String answer);

    /**
     * Returns the saluation.
     *
     * @return String
     */
    public String getSalutation();

    /**
     * Sets the salutation.
     */
    public void setSalutation(String salutation);

    /**
     * Returns the title.
     *
     * @return String
     */
    public String getTitle();

    /**
     * Sets the title.
     */
    public void setTitle(String salutation);

    /**
     * Returns the job title.
     *
     * @return String
     */
    public String getJobTitle();

    /**
     * Sets the job title.
     */
    public void setJobTitle(String jobTitle);

    /**
     * Returns the company name.
     *
     * @return String
     */
    public String getCompanyName();

    /**
     * Sets the company name.
     */
    public void setCompanyName(String companyName);

    /**
     * Returns the first name.
     *
     * @return String
     */
    public String getFirstName();

    /**
     * Sets the first name.
     */
    public void setFirstName(String name);

    /**
     * Returns the second name.
     *
     * @return String
     */
    public String getSecondName();

    /**
     * Sets the second name.
     */
    public void setSecondName(String name);

    /**
     * Returns the last name.
     *
     * @return String
     */
    public String getLastName();

    /**
     * Sets the last name.
     */
    public void setLastName(String name);

    /**
     * Returns the suffix.
     *
     * @return String
     */
    public String getSuffix();

    /**
     * Sets the suffix.
     */
    public void setSuffix(String suffix);

    /**
     * Returns the gender of user (see GENDER constants)
     *
     * @return int
     */
    public int getGender();

    /**
     * Sets the gender of user.
     *
     * @param gender Must be one of GENDER_MALE or GENDER_FEMALE, or the
     *               equivalent integers 1 or 2.
     */
    public void setGender(Integer gender);

    /**
     * Returns the users birthday date.
     *
     * @return Date
     */
    public Date getBirthday();

    /**
     * Sets the users birthday date.
     */
    public void setBirthday(Date date);

    /**
     * Return the users email address.
     *
     * @return String
     */
    public String getEmail();

    /**
     * Sets the users email address.
     */
    public void setEmail(String email);

    /**
     * Returns the users phone business number.
     *
     * @return String
     */
    public String getPhoneBusiness();

    /**
     * Sets the users phone business number.
     */
    public void setPhoneBusiness(String phone);

    /**
     * Returns the users mobile phone number.
     *
     * @return String
     */
    public String getPhoneMobile();

    /**
     * Sets the users mobile phone number.
     *
     * @param phone
     */
    public void setPhoneMobile(String phone);

    /**
     * Returns the users private phone number.
     *
     * @return String
     */
    public String getPhoneHome();

    /**
     * Sets the users private phone number.
     *
     * @param phone
     */
    public void setPhoneHome(String phone);

    /**
     * Returns the users faxphone number.
     *
     * @return String
     */
    public String getFax();

    /**
     * Sets the users faxphone number.
     *
     * @param fax
     */
    public void setFax(String fax);

    /**
     * Returns the users preferred locale id.
     *
     * @return String
     */
    public String getPreferredLocale();

    /**
     * Sets the users preferred locale id.
     */
    public void setPreferredLocale(String localeId);
}
