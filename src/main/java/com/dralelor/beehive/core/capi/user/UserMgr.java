package com.dralelor.beehive.core.capi.user;

import com.dralelor.beehive.core.capi.common.Manager;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.request.Session;

/**
 * Manager for handling user accounts. Provides methods
 * for user creation, user session handling, authentication,
 * and authorization.<p/>
 *
 * Some of the attributes managed along with a user account:
 * <ul>
 * <li>The password, which is stored in encrypted fashion.</li>
 * <li>A user locking state.</li>
 * <li>A password expiration state.</li>
 * </ul>
 */
public interface UserMgr extends Manager
{
    /**
     * The name by which an object implementing this interface is registered
     * with the NamingMgr.
     */
    String REGISTRY_NAME = "UserMgr";

    /**
     * Creates and initializes a new user record for the given login within the passed in domain.<p/>
     *
     * <i>Do not invoke this method directly to create a standard registered user. Use Profile Manager instead</i>
     */
    User createUser(Domain domain, String login) throws SystemException;

    /**
     * Returns a user instance for the given <code>domain</code> and <code>login</code>.
     */
    User getUserByLogin(String aLogin, Domain domain) throws SystemException;

    /**
     * Returns a user instance for the given <code>aLogin</code>, <code>aPassword</code> and <code>aDomain</code>.
     * If the data provided doesn't correspond to a valid user, the <code>null</code> reference is returned.
     */
    User getUser(Domain aDomain, String aLogin, String aPassword) throws SystemException;

    /**
     * Marks the given user as disabled.
     * A disabled user must not authenticate in the storefront frontend.
     */
    void disableUser(User user) throws SystemException;

    /**
     * Generates a valid password fulfilling domain requirements like minimum length etc
     * @return a new acceptable password
     * @param domain - the user's domain
     * @param lowerUpper - the letter casing to use for generating the password
     * @param no - the number of characters that make up the generated password
     */
    String getValidUserPassword(Domain domain, LetterCasing lowerUpper, int no);

    /**
     * Marks the given user as enabled.
     * An enabled user can authenticate in the storefront frontend.
     */
    void enableUser(User user) throws SystemException;

    /**
     * Checks if the user is disabled.
     *
     * @param user The user to check
     * @return true if the user is disabled.
     */
    boolean isDisabledUser(User user) throws SystemException;

    /**
     * Removes a given user.
     */
    void removeUser(User user) throws SystemException, RemoveException;

    /**
     * Returns the user registration domain for a particular user.
     *
     * @param user
     * @return Domain the user's registered domain
     */
    Domain getUserRegistrationDomain(User user) throws SystemException;

    /**
     * Checks the given password against the password policy for the given user.
     *
     * @return true if the password satisfies the requirements, else false.
     */
    boolean isAcceptablePassword(String password, User user);

    /**
     * Checks the given password against the password policy for the given domain.
     *
     * @param password the clear text password to check
     * @return true if the password satisfies the requirements, else false.
     */
    boolean isAcceptablePassword(String password, Domain domain);

    /**
     * Checks the given literal against the login policy for the given domain.
     *
     * @param anID the clear text ID to check
     * @return true if the ID satisfies the requirements, else false.
     */
    boolean isAcceptableLogin(String anID, Domain domain);

    /**
     * Sets a new login/password for the given user
     */
    void setNewLogin(User user, String aLogin, String aPassword) throws InvalidLoginException, InvalidPasswordException;

    /**
     * Sets a new password for the given user
     */
    void setPassword(User user, String aNewPassword) throws SystemException, AuthenticationException;

    /**
     * Password encryption method.
     *
     * @param anUnencryptedString the clear text password
     * @param aMixed              the salt used for the encryption of the password
     */
    String encryptPassword(String anUnencryptedString, String aMixed);


    /**
     * Checks the given password against the password which is stored as an encrypted string in the system.
     *
     * @param aPassword the clear text password to check
     * @return true if the password matches the given one (clear text), else false.
     */
    boolean isValidPassword(User user, String aPassword) throws SystemException;

    /**
     * Get if the given user is registered in the given domain.
     */
    public boolean isUserRegisteredInDomain(User user, Domain domain) throws SystemException;


    /**
     * @return the number of login failures to date for the given user
     */
    public int getFailedCount(User user);

    /**
     * @return the number of login failures allowed for the given user
     */
    public int getMaxFailedCount(User user);


    /**
     * Indicates if the given user's password has expired.
     */
    public boolean isPasswordExpired(User user);


    /**
     * Resets the internal failed count for the given user.
     */
    public void resetFailedCount(User user);


    /**
     * Increases the internal failed count for the given user.
     */
    public void increaseFailedCount(User user);

    /**
     * Checks if the user is locked.
     * @return true if the user is locked.
     */
    boolean isLockedUser(User user);

    /**
     * Locks the given user so it can't log in anymore.
     */
    void lockUser(User user);

    /**
     * Unlocks a locked user so it can log in again.
     * @param user User to unlock.
     */
    void unlockUser(User user);
    
    /**
     * Disables the user account in case the user has not logged in recently.
     */
    void disableUserIfNotLoggedInRecently(User user);

    /**
     * Indicates if the password of a user in a certain domain must contain alphabetic characters or not.
     * @param user
     * @return true, if passwords must contain alphabetic, else false
     */
    boolean passwordMustContainAlpha(User user);

    /**
     * Indicates if the password of a user in a certain domain must contain numeric characters or not
     * @param user
     * @return true, if passwords must contain numbers, else false
     */
    boolean passwordMustContainNumeric(User user);

    /**
     * Returns the minimum password length of a user in a certain domain.
     * @param user
     * @return the minimum length in clear text
     */
    int getMinPasswordLengthForUser(User user);
    
    /**
     * Indicates if the password of the given domain must contain alphabetic characters or not
     * @param domain
     * @return true, if passwords must contain alphabetic, else false
     */
    boolean passwordMustContainAlpha(Domain domain);

    /**
     * Indicates if the password of the given domain must contain numeric characters or not
     * @param domain
     * @return true, if passwords must contain numeric, else false
     */
    boolean passwordMustContainNumeric(Domain domain);

    /**
     * Returns the minimum length for a password defined in the given domain.
     *
     * @param domain
     * @return the minimum length in clear text
     */
    int getMinPasswordLength(Domain domain);

    /**
     * Returns the minimum length for a User-ID / Login defined in the given domain.
     *
     * @param domain
     * @return the minimum length in clear text
     */
    int getMinLoginLength(Domain domain);


    /**
     * Logs in as the given user if the current logged in user has support privileges.
     *
     * @param session    The session on which to perform the operation
     * @param newUser    The user to log in as
     * @param loggedUser The current logged in user on the given session
     */
    User setUserAsLoggedIn(Session session, User newUser, User loggedUser);

    /**
     * Checks an user's (clear text) password. It also checks if the user's password has expired.
     *
     * @return status see {@link AuthenticationStatus}
     * @param aDomain the domain on which the actual authentication takes place
     * @param aLogin an ID or a login
     * @param aPassword the client-provided clear text password
     */
    AuthenticationStatus authenticate(Domain aDomain, String aLogin, String aPassword);


    /**
     * Checks an user login.
     * @param aDomain the domain on which the actual authentication takes place
     * @param aLogin an ID or a login
     *
     */
    LoginStatus login(Domain aDomain, String aLogin);


    /**
     * The letter case used when getValidUserPassword generates a password.
     */
    public enum LetterCasing
    {
        LOWER,
        UPPER,
        MIXED
    }

}
