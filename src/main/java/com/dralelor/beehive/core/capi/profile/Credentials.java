package com.dralelor.beehive.core.capi.profile;

import java.util.Date;

/**
 * Provides access to user data related to authentication.
 */
public interface Credentials {
    /**
     * Returns the login name of the user.
     *
     * @return The login name.
     */
    public String getLogin();

    /**
     * Replaces the current login name by the provided new one.
     *
     * @param newLogin The new login name.
     */
    public void setLogin(String newLogin);

    /**
     * Indicates whether the user is enabled (not disabled).
     *
     * @return {@code true} signals the state &quot;enabled&quot;, otherwise &quot;disabled&quot;.
     */
    public boolean isEnabled();

    /**
     * Indicates whether the user is disabled (not enabled).
     *
     * @return {@code true} signals the state &quot;disabled&quot;, otherwise &quot;enabled&quot;.
     */
    public boolean isDisabled();

    /**
     * Enables or disables the user.
     *
     * @param disabled If {@code true}, the user is set to be disabled,
     *                 otherwise enabled.
     */
    public void setDisabled(boolean disabled);

    /**
     * Returns the password. Only the owner of that credential is
     * allowed to perform this operation.
     *
     * @return The requested password.
     */
    public String getPassword();

    /**
     * Replaces the current password with the specified one.
     *
     * @param newPassword The new password to use.
     */
    public void setPassword(String newPassword);

    /**
     * Indicates whether a password change is required before the user may login
     * to the system.
     *
     * @return {@code true} signals &quot;change required&quot;,
     *         otherwise &quot;no change required&quot;.
     */
    public boolean isPasswordChangeRequired();

    /**
     * Sets the password change requirement state to the specified one.
     *
     * @param required The new state of the password change requirement. {@code true} signals
     *                 &quot;required&quot;, otherwise &quot;not required&quot;.
     */
    public void setPasswordChangeRequired(boolean required);

    /**
     * Returns the user defined password question that is used on
     * unknown password requests.
     *
     * @return The password question.
     */
    public String getPasswordQuestion();

    /**
     * Replaces the current password question by the specified one.
     *
     * @param question The new password question.
     */
    public void setPasswordQuestion(String question);

    /**
     * Returns the user defined password anwer that is used on
     * unknown password requests.
     *
     * @return The password answer.
     */
    public String getPasswordAnswer();

    /**
     * Replaces the current password answer by the specified one.
     *
     * @param answer The new password answer.
     */
    public void setPasswordAnswer(String answer);

    /**
     * Replace the current password answer by the specified one and
     * indicate if the password answer is case-sensitive or not.
     */
    public void setPasswordAnswer(String answer, Boolean isCaseSensitive);

    /**
     * Return the password answer and indicate if the password answer is
     * case-sensitive or not.
     */
    public String getPasswordAnswer(Boolean isCaseSensitive);

    /**
     * Returns the IP address range string constraining the client's
     * origin IP address range. Valid IP address range do not contain
     * DNS names. The range is specified in the following format:
     * 192.168.1.1-192.168.255.255. It is also possible to use "*" to denote
     * the entire search space (eg. 192.168.*.* or 192.168.0-128.163)
     *
     * @return The IP address range string object.
     */
    public String getIPRange();

    /**
     * Sets the IP address range string object to the specified one.
     *
     * @param newIPRange The new IP address range string object.
     */
    public void setIPRange(String newIPRange);

    /**
     * Returns the password modification date.
     *
     * @return The password modification date object.
     */
    public Date getPasswordModificationDate();

    /**
     * Sets the password modification date to the specified one.
     *
     * @param newDate The new password modification date.
     */
    public void setPasswordModificationDate(Date newDate);

    /**
     * Returns the password history.
     */
    public String getPasswordHistory();

    /**
     * Sets the password history to the specified one.
     *
     * @param history The new password history.
     */
    public void setPasswordHistory(String history);

    /**
     * Returns the failed login attempt count.
     *
     * @return The number of failed login attempts, never null
     */
    public int getFailedLoginCount();

    /**
     * Sets the failed login attempt number.
     *
     * @param newCount The new number of failed login attempts
     */
    public void setFailedLoginCount(Integer newCount);

    /**
     * Returns the lock date.
     *
     * @return The date until that the credentials are locked of <code>null</code>
     */
    public Date getAccountLockedUntil();

    /**
     * Sets the lock date to the specified date.
     *
     * @param date The new lock date.
     */
    public void setAccountLockedUntil(Date date);

    /**
     * Returns the last login date.
     *
     * @return The date of the last successful login or <code>null</code>
     */
    public Date getLastLoginDate();

    /**
     * Sets the last login date.
     *
     * @param date The date of the last successful login or <code>null</code>
     */
    public void setLastLoginDate(Date date);

    /**
     * Returns the date since this credentials are not changed.
     *
     * @return The date since this credentials are not changed or <code>null</code>
     */
    public Date getLastModified();

    /**
     * Sets the credentials changed date.
     *
     * @param aDate date of the last credentials change
     */
    public void setLastModified(Date aDate);

    /**
     * Lock credentials for further modifications.
     */
    public void lock();

    /**
     * Indicates if user is externally managed into an SSO system.
     *
     * @return {@code true} signals user is externally manager other
     *         wise user isn't managed externally.
     */
    public boolean isExternallyManaged();

    /**
     * Sets that user is externally managed into a SSO system.
     */
    public void setExternallyManaged(boolean externallyManaged);
}
