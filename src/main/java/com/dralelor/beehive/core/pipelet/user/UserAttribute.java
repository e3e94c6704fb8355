package com.dralelor.beehive.core.pipelet.user;

/**
 * The attributes of a user's profile whose changes are logged by the user pipelets.
 */
public enum UserAttribute
{
    /** the first name */
    FIRST_NAME,

    /** the last name */
    LAST_NAME,

    /** the preferred locale */
    PREFERRED_LOCALE,

    /** the business phone number */
    BUSINESS_PHONE,

    /** the mobile phone number */
    MOBILE_PHONE,

    /** the home phone number */
    HOME_PHONE,

    /** the email address */
    EMAIL
}
