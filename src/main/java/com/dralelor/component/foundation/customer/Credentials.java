package com.dralelor.component.foundation.customer;

import java.util.Date;

/**
 * Customer authentication credentials.
 */
public interface Credentials
{
    /**
     * Returns the login.
     */
    String getLogin();

    /**
     * Sets the login.
     */
    void setLogin(String aValue);

    /**
     * Returns true if the user is disabled and cannot login.
     */
    boolean isDisabled();

    /**
     * Set to true to disable the login.
     */
    void setDisabled(boolean aValue);

    /**
     * Returns the password.
     */
    String getPassword();

    /**
     * Specify the password.
     */
    void setPassword(String aValue);

    /**
     * Check if the password needs to be changed in the next login.
     */
    boolean isPasswordChangeRequired();

    /**
     * Set if the password needs to be changed in the next login.
     */
    void setPasswordChangeRequired(boolean aValue);

    /**
     * Find the question associated with the password for identification purpose.
     */
    String getPasswordQuestion();

    /**
     * Set the question associated with the password for identification purpose.
     */
    void setPasswordQuestion(String aValue);

    /**
     * Find the answer associated with the password for identification purpose.
     */
    String getPasswordAnswer();

    /**
     * Set the answer associated with the password for identification purpose.
     */
    void setPasswordAnswer(String aValue);

    /**
     * Returns the last date the password was modified.
     */
    Date getPasswordModificationDate();

    /**
     * Sets the last date the password was modified.
     */
    void setPasswordModificationDate(Date aValue);

    /**
     * Returns the history of previously used passwords.
     */
    String getPasswordHistory();

    /**
     * Sets the history of previously used passwords.
     */
    void setPasswordHistory(String aValue);

    /**
     * Returns the key used for password reset.
     */
    String getPasswordResetKey();

    /**
     * Sets the key used for password reset.
     */
    void setPasswordResetKey(String aValue);

    /**
     * Returns the expiration date of the password reset key.
     */
    Date getPasswordResetKeyExpireDate();

    /**
     * Sets the expiration date of the password reset key.
     */
    void setPasswordResetKeyExpireDate(Date aValue);

    /**
     * Returns the number of successive failed login attempts.
     */
    int getFailedLoginCount();

    /**
     * Sets the number of successive failed login attempts.
     */
    void setFailedLoginCount(int aCount);

    /**
     * Returns the remaining number of allowed login attempts.
     */
    int getRemainingLoginCount();

    /**
     * Returns the date, when the login will be unlocked.
     */
    Date getAccountLockedUntil();

    /**
     * Sets the date, when the login will be unlocked.
     */
    void setAccountLockedUntil(Date aValue);

    /**
     * Returns the last date of a failed login attempt.
     */
    Date getLastFailedLoginDate();

    /**
     * Together with the external ID, identifies a login handled by an external authentication
     * provider.
     */
    void setAuthenticationProviderID(String aValue);

    String getAuthenticationProviderID();

    void setExternalID(String aValue);

    String getExternalID();

    void setLastFailedLoginDate(Date aDate);
    
    /**
     * Separate from isDisabled; setLocked only sets the flag, and any automatic unlock is governed
     * by getAccountLockedUntil.
     */
    boolean isLocked();
    
    void setLocked(boolean isLocked);

    /**
     * Returns the customer who the credentials belong to.
     */
    Customer getCustomer();
}
