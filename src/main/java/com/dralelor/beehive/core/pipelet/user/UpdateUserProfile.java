package com.dralelor.beehive.core.pipelet.user;

import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.profile.DataSheet;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.user.User;

/**
 * Updates a user profile with
 * specified data. The pipelet stores the given data in
 * the data sheet of user profile.
 *
 * The pipelet does not validate the data values, e.g. it does not
 * validate if a valid email address or phone number is specified.
 *
 */
public class UpdateUserProfile extends UpdateUserPipelet {

//----------------------------------------------------------------------------

    /**
     * The key for the user profile input parameter.
     */
    public static final String DN_PROFILE = "Profile";

    /**
     * The key for the preferred locale input parameter.
     */
    public static final String DN_PREFERRED_LOCALE = "PreferredLocale";

    /**
     * The key for the first name input parameter.
     */
    public static final String DN_FIRST_NAME = "FirstName";

    /**
     * The key for the last name input parameter.
     */
    public static final String DN_LAST_NAME = "LastName";

    /**
     * The key for the business phone input parameter.
     */
    public static final String DN_PHONE_BUSINESS = "PhoneBusiness";

    /**
     * The key for the mobile phone input parameter.
     */
    public static final String DN_PHONE_MOBILE = "PhoneMobile";

    /**
     * The key for the email input parameter.
     */
    public static final String DN_EMAIL = "Email";

    /**
     * The key for the home phone input parameter.
     */
    public static final String DN_PHONE_HOME = "PhoneHome";

    /**
     * The key for the login input parameter.
     */
    public static final String DN_LOGIN = "Login";

//----------------------------------------------------------------------------

    /**
     * Updates a user profile with
     * specified data. The pipelet stores the given data in
     * the data sheet of user profile.
     *
     * The pipelet does not validate the data values, e.g. it does not
     * validate if a valid email address or phone number is specified.
     *
     * @param dict The pipeline dictionary with the following
     * input parameters.
     *
     * <table border="1">
     * <tr>
     * <td colspan="4" align="center"><strong>Input Parameters</strong></td>
     * </tr>
     * <tr>
     * <td><strong>Parameter</strong></td>
     * <td><strong>Type</strong></td>
     * <td><strong>Required</strong></td>
     * <td><strong>Description</strong></td>
     * </tr>
     * <tr>
     * <td>Email</td>
     * <td>java.lang.String</td>
     * <td>no</td>
     * <td>The email address of the user.</td>
     * </tr>
     * <tr>
     * <td>Profile</td>
     * <td>com.dralelor.beehive.core.capi.profile.Profile</td>
     * <td>yes</td>
     * <td>The user profile object.</td>
     * </tr>
     * <tr>
     * <td>PhoneBusiness</td>
     * <td>java.lang.String</td>
     * <td>no</td>
     * <td>The business phone number to be stored in the profile.</td>
     * </tr>
     * <tr>
     * <td>LastName</td>
     * <td>java.lang.String</td>
     * <td>no</td>
     * <td>The last name of the user.</td>
     * </tr>
     * <tr>
     * <td>PreferredLocale</td>
     * <td>java.lang.String</td>
     * <td>no</td>
     * <td>The preferred locale of the user.</td>
     * </tr>
     * <tr>
     * <td>FirstName</td>
     * <td>java.lang.String</td>
     * <td>no</td>
     * <td>The first name of the user.</td>
     * </tr>
     * <tr>
     * <td>PhoneMobile</td>
     * <td>java.lang.String</td>
     * <td>no</td>
     * <td>The mobile phone number to be stored in the profile.</td>
     * </tr>
     * <tr>
     * <td>PhoneHome</td>
     * <td>java.lang.String</td>
     * <td>no</td>
     * <td>The home phone number to be stored in the profile.</td>
     * </tr>
     * </table>
     *
     * The pipelet does not return any values.
     *
     * @return always 1 (next)
     *
     */
    public int execute( PipelineDictionary dict ) throws SystemException, PipeletExecutionException
    {

        // Each optional input is read once up front; a null value means the field is left
        // untouched, while an empty string is still written over the stored value.
        String dnPhoneHome = (String)dict.get( DN_PHONE_HOME );
        String dnEMail = (String)dict.get( DN_EMAIL );
        String dnPhoneMobile = (String)dict.get( DN_PHONE_MOBILE );
        String dnPhoneBusiness = (String)dict.get( DN_PHONE_BUSINESS );
        String dnLastName = (String)dict.get( DN_LAST_NAME );
        String dnFirstName = (String)dict.get( DN_FIRST_NAME );
        String dnPreferredLocale = (String)dict.get( DN_PREFERRED_LOCALE );
        Profile dnProfile = (Profile)dict.get( DN_PROFILE );

        // The profile is the only mandatory input; the check comes before any data sheet access so
        // nothing is changed when it is absent.
        if( null == dnProfile ) throw new PipeletExecutionException( "Mandatory input parameter '" + DN_PROFILE + "' not available in pipeline dictionary." );


        // get user and determine login
        User user = dnProfile.getUser();
        String oldValue;
        // The login is resolved once and reused for every change log entry below, so all entries
        // of one call name the same user.
        String login = getLogin( user );


        // All updates below go into this one data sheet; each field is read before it is set so
        // the log entry can carry both old and new value.
        DataSheet dataSheet = dnProfile.getDataSheet();

        // first name
        if( dnFirstName != null )
        {
            // Reading the old value must come before the setter, otherwise the log would record
            // the new value twice.
            oldValue = dataSheet.getFirstName();
            dataSheet.setFirstName( dnFirstName );
            // A log entry is written for every supplied field, even when the new value equals the
            // old one.
            logProfileChange( dict, login, getOrganizationID(user), dnFirstName, oldValue, UserAttribute.FIRST_NAME );
        }

        // last name
        if( dnLastName != null )
        {
            oldValue = dataSheet.getLastName();
            dataSheet.setLastName( dnLastName );
            logProfileChange( dict, login, getOrganizationID(user), dnLastName, oldValue, UserAttribute.LAST_NAME );
        }

        // preferred locale
        if( dnPreferredLocale != null )
        {
            oldValue = dataSheet.getPreferredLocale();
            dataSheet.setPreferredLocale( dnPreferredLocale );
            logProfileChange( dict, login, getOrganizationID(user), dnPreferredLocale, oldValue, UserAttribute.PREFERRED_LOCALE );
        }

        // phone business
        if( dnPhoneBusiness != null )
        {
            oldValue = dataSheet.getPhoneBusiness();
            dataSheet.setPhoneBusiness( dnPhoneBusiness );
            logProfileChange( dict, login, getOrganizationID(user), dnPhoneBusiness, oldValue, UserAttribute.BUSINESS_PHONE );
        }

        // phone mobile
        if( dnPhoneMobile != null )
        {
            oldValue = dataSheet.getPhoneMobile();
            dataSheet.setPhoneMobile( dnPhoneMobile );
            logProfileChange( dict, login, getOrganizationID(user), dnPhoneMobile, oldValue, UserAttribute.MOBILE_PHONE );
        }

        // phone home
        if( dnPhoneHome != null )
        {
            oldValue = dataSheet.getPhoneHome();
            dataSheet.setPhoneHome( dnPhoneHome );
            logProfileChange( dict, login, getOrganizationID(user), dnPhoneHome, oldValue, UserAttribute.HOME_PHONE );
        }

        // email
        if( dnEMail != null )
        {
            oldValue = dataSheet.getEmail();
            dataSheet.setEmail( dnEMail );
            logProfileChange( dict, login, getOrganizationID(user), dnEMail, oldValue, UserAttribute.EMAIL );
        }
        
        // There is no failure exit; every outcome that is not an exception continues on the next
        // connector.
        return PIPELET_NEXT;

    }

}
