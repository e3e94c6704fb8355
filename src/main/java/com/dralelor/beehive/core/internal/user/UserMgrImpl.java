/*
 * Manages user accounts on top of profiles and credentials. It covers creation, lookup, removal,
 * enabling, disabling, locking, and changes to login and password. Policy questions go to
 * SecurityMgrImpl: minimum lengths, required character classes, lockout, expiry, inactivity and
 * password history. Profiles are created and removed through ProfileMgr. Authentication runs from
 * authenticate through getUser, which may consult the AccountManagerClient and create or remove
 * local users, and then through the lock, password, disabled and expiry checks; writeCredentials
 * records outcomes inside the current ORM transaction. Most per-user operations go through
 * obtainUserCredentials, which logs and returns null when the user, profile or credentials are
 * missing, so callers treat null as nothing to do or as failure.
 */
package com.dralelor.beehive.core.internal.user;

import com.dralelor.beehive.core.capi.common.CreateException;
import com.dralelor.beehive.core.capi.common.ManagerImpl;
import com.dralelor.beehive.core.capi.common.RemoveException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.LegacyUtils;
import com.dralelor.beehive.core.capi.localization.LocaleInformation;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.profile.Credentials;
import com.dralelor.beehive.core.capi.profile.Profile;
import com.dralelor.beehive.core.capi.profile.ProfileMgr;
import com.dralelor.beehive.core.capi.request.Request;
import com.dralelor.beehive.core.capi.request.Session;
import com.dralelor.beehive.core.capi.user.AuthenticationException;
import com.dralelor.beehive.core.capi.user.AuthenticationStatus;
import com.dralelor.beehive.core.capi.user.InvalidLoginException;
import com.dralelor.beehive.core.capi.user.InvalidPasswordException;
import com.dralelor.beehive.core.capi.user.LoginStatus;
import com.dralelor.beehive.core.capi.user.PasswordFormatException;
import com.dralelor.beehive.core.capi.user.User;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.capi.util.RandomHelper;
import com.dralelor.beehive.core.iam.AccountManagerClient;
import com.dralelor.beehive.core.internal.domain.DomainPO;
import com.dralelor.beehive.core.internal.localization.LocaleMgrImpl;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.component.foundation.acl.AccessControlMgr;
import com.dralelor.component.foundation.customer.UsernameValidator;
import com.dralelor.iam.protocols.ecom.ECOMRoles;
import com.dralelor.iam.protocols.ecom.UserAuthenticationResult;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton implementation of UserMgr whose only instance state is the lazily resolved
 * AccountManagerClient; all user data lives in the profiles and credentials it reads and writes.
 */
public class UserMgrImpl
    extends ManagerImpl
    implements UserMgr
{
    /**
     * Resolved through NamingMgr on every call rather than cached, so each call gets whatever
     * manager is registered under that name at that moment.
     */
    private ProfileMgr profileMgr()
    {
        return (ProfileMgr)NamingMgr.getInstance().lookupManager("ProfileMgr");
    }

    /**
     * SecurityMgrImpl singleton holding the domain password and login policies, hashing and
     * lockout logic that this class delegates to.
     */
    private SecurityMgrImpl securityMgr()
    {
        return SecurityMgrImpl.getInstance();
    }

    /**
     * Used only by getUser, to bind newly created externally authenticated users to the support
     * role.
     */
    private AccessControlMgr roleMgr()
    {
        return (AccessControlMgr)NamingMgr.getInstance().lookupManager("AccessControlMgr");
    }

    /**
     * Lazily set by iam(); if __setiam assigned a client beforehand, the singleton is never
     * fetched.
     */
    private AccountManagerClient iam;

    /**
     * Returns the assigned client if there is one, otherwise fetches the AccountManagerClient
     * singleton once and keeps it for later calls.
     */
    private AccountManagerClient iam()
    {
        if ( iam == null )
        {
            iam = AccountManagerClient.getInstance();
        }

        return iam;
    }

    /**
     * Replaces the client used for external authentication; assigning null makes the next iam()
     * call fetch the singleton again.
     */
    public void __setiam( AccountManagerClient iam )
    {
        this.iam = iam;
    }

    /**
     * Shared instance created on the first getInstance call.
     */
    private static UserMgr instance;

    private UserMgrImpl()
    {}

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static UserMgr getInstance()
    {
        if ( instance == null )
            instance = new UserMgrImpl();

        return instance;
    }

    /**
     * Creates the profile in the domain first and then the credentials carrying the login, both
     * attached to the new User; a CreateException from either call propagates to the caller.
     */
    public User createUser( Domain domain, String login )
        throws CreateException
    {
        User user = new User();
        profileMgr().createProfile( user, domain );
        profileMgr().createUserCredentials( user, login );
        return user;
    }

    /**
     * Returns null for a null login or when ProfileMgr finds no profile for the login in the
     * domain; otherwise it wraps the profile ID in a new User.
     */
    public User getUserByLogin( String login, Domain domain )
        throws SystemException
    {
        if(login!=null){
            Profile profile = profileMgr().getProfileByLogin( login, domain );
            return profile==null ? null : new User( profile.getProfileID() );
        }
        else{
            return null;
        }
    }

    /**
     * A user without credentials is only logged at debug level and left unchanged, so the caller
     * gets no exception for that case.
     */
    public void disableUser( User user )
        throws SystemException
    {
        Credentials credentials = obtainUserCredentials( user );

        if ( credentials != null )
        {
            credentials.setDisabled( true );
        }
        else
        {
            Logger.logDebug( "core", this, "Can't disable user " + user + " (no credentials)." );
        }
    }

    /**
     * Mirror of disableUser: clears the disabled flag, and only logs at debug level when no
     * credentials exist.
     */
    public void enableUser( User user )
        throws SystemException
    {
        Credentials credentials = obtainUserCredentials( user );

        if ( credentials != null )
        {
            credentials.setDisabled( false );
        }
        else
        {
            Logger.logDebug( "core", this, "Can't enable user " + user + " (no credentials)." );
        }
    }

    /**
     * A user without credentials counts as disabled, so missing data never reads as an enabled
     * account.
     */
    public boolean isDisabledUser( User user )
        throws SystemException
    {
        Credentials credentials = obtainUserCredentials( user );

        if ( credentials == null || credentials.isDisabled() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Generates up to 50 random candidates and returns the first one the domain's syntax rules
     * accept, or null if all 50 fail. The length is the larger of the requested length and the
     * domain minimum: a request for 6 with a domain minimum of 8 yields 8-character candidates.
     * Only the domain syntax check applies here, not login equality or history, because no user is
     * involved.
     */
    public String getValidUserPassword( Domain domain, LetterCasing casing, int length )
    {
        int minLength = Math.max( getMinPasswordLength( domain ), length );
        boolean alphaNeeded = passwordMustContainAlpha( domain );
        boolean numericNeeded = passwordMustContainNumeric( domain );

        for ( int i = 1; i <= 50; i++ )
        {
            String password = generateRandomPassword( casing, minLength, alphaNeeded, numericNeeded );

            if ( isAcceptablePassword( password, domain ) )
            {
                return password;
            }
        }

        // no acceptable password could be generated
        return null;
    }

    /**
     * Domain-level policy flag read from SecurityMgrImpl; the User overloads further down resolve
     * the domain from the user's profile first.
     */
    public boolean passwordMustContainAlpha( Domain domain )
    {
        return securityMgr().getPasswordMustContainAlpha( domain );
    }

    public boolean passwordMustContainNumeric( Domain domain )
    {
        return securityMgr().getPasswordMustContainNumericCharacter( domain );
    }

    /**
     * A user with no profile counts as anonymous; the user itself must not be null, since
     * getProfile is called on it directly.
     */
    public boolean isAnonymousUser( User user )
        throws SystemException
    {
        return ( user.getProfile()==null );
    }
    // **************** Some information about passwords and logins
    // ***************************************************************

    /**
     * Returns the minimal allowed password length for the domain.
     */
    public int getMinPasswordLength( Domain domain )
    {
        return securityMgr().getMinPasswordLength( domain );
    }

    /**
     * Minimum login length for the domain, used by isAcceptableLogin.
     */
    public int getMinLoginLength( Domain domain )
    {
        return securityMgr().getMinLoginLength( domain );
    }

    // **************** User credential manipulation
    // ********************************************************
    // Modifies the profile and dataSheet of a user.

    public void removeUser( User user )
        throws SystemException,
            RemoveException
    {
        // The registration domain serves only as an existence check: null means the user has no
        // profile, and the method returns quietly instead of throwing RemoveException.
        Domain domain = getUserRegistrationDomain( user );
        if ( domain == null )
        {
            // the user is not registered, there is nothing to do
            Logger.logDebug( "core", this,
                "Could not get the user with id '" + user.getID() + "', because he is not registered." );
            return;
        }
        // removing the profile removes the user
        profileMgr().removeProfile( user );
    }

    /**
     * Null for a null user or for a user without profile; otherwise the domain stored on the
     * profile.
     */
    public Domain getUserRegistrationDomain( User user )
        throws SystemException
    {
        Profile profile = obtainUserProfile( user );
        if ( profile == null )
        {
            return null;
        }
        return profile.getDomain();
    }

    /**
     * Full acceptance test for a user's new password, applied in order: non-null arguments, at
     * most 4096 characters, the registration domain's syntax rules, not equal to the current
     * login, and not found in the password history. Any failed step returns false. For example, a
     * password equal to the login can pass the syntax check and is still rejected at the login
     * comparison.
     */
    public boolean isAcceptablePassword( String password, User user )
    {
        if ( user == null || password == null )
        {
            return false;
        }

        // max length
        if ( password.length() > 4096 )
        {
            return false;
        }

        // basic correct syntax
        Domain domain = getUserRegistrationDomain( user );
        if ( !isAcceptablePassword( password, domain ) )
        {
            return false;
        }

        // password not equal login
        Credentials credentials = obtainUserCredentials( user );
        // Without credentials there is no login or history to compare against, so the password is
        // refused.
        if ( credentials == null )
        {
            return false;
        }

        if ( password.equals( credentials.getLogin() ) )
        {
            return false;
        }

        // not used before
        if ( this.securityMgr().wasPasswordUsedBefore( password, credentials, domain ) )
        {
            return false;
        }

        return true; // syntactically correct and not used before
    }


    /**
     * Syntax-only check against the domain's rules, used when no user exists yet or when history
     * and login equality must be ignored.
     */
    public boolean isAcceptablePassword( String plainTextPWD, Domain domain )
    {
        return this.securityMgr().isCorrectUserPasswordSyntax( plainTextPWD, domain );
    }

    /**
     * Accepts a login only when UsernameValidator passes it and it reaches the domain's minimum
     * login length; the validator runs before the length check.
     */
    public boolean isAcceptableLogin( String login, Domain domain )
    {
        if(!UsernameValidator.validate( login )){
            return false;
        }

        if ( login.length() < getMinLoginLength( domain ) )
        {
            return false;
        }
        return true;
    }

    /**
     * Checks run in this order: credentials exist (otherwise UserCredentialException), the new
     * login is non-blank, it is acceptable for the domain, and it differs from the current one,
     * and only then the old password is verified. An identical login returns silently before the
     * password is checked.
     */
    public void setNewLogin( User user, String newLogin, String oldPlainPassword )
        throws InvalidLoginException,
            InvalidPasswordException
    {
        Domain domain = getUserRegistrationDomain( user );
        Credentials credentials = obtainUserCredentials( user );
        if ( credentials == null )
        {
            throw new UserCredentialException( "User without credentials: " + user );
        }

        // login should be acceptable syntax
        if ( newLogin == null || "".equals( newLogin.trim() ) )
        {
            throw new InvalidLoginException( "Empty login for user: " + user );
        }

        if ( !isAcceptableLogin( newLogin, domain ) )
        {
            throw new InvalidLoginException( "Login not acceptible: " + newLogin );
        }
        if ( newLogin.equals( credentials.getLogin() ) )
        {
            return;
        }

        // syntax is ok, check old password
        if ( !isValidPassword( user, oldPlainPassword ) )
        {
            throw new InvalidPasswordException( "Wrong password for user: " + user );
        }

        // new credential is accepted

        String oldLogin = credentials.getLogin(); // save in case the
                                                  // setNewPassword fail
        credentials.setLogin( newLogin );

        // The login is switched before setNewPassword because that method hashes with
        // credentials.getLogin(), so the stored hash and history entry are computed with the new
        // login. The weak test is used because the unchanged password would otherwise fail the
        // history check. On any failure the old login is restored and the error is wrapped in the
        // unchecked UserCredentialException.
        try
        {
            // set the new password for history etc.
            setNewPassword( user, oldPlainPassword, true, false );
        }
        catch ( Throwable e )
        {
            credentials.setLogin( oldLogin );

            // unexpected exception
            throw new UserCredentialException( "Exception setting new password.", e );
        }
    }

    /**
     * Full check, including history and login equality, and stamps the modification date. An
     * unacceptable password raises PasswordFormatException and a missing login raises
     * InvalidLoginException; a user without credentials is ignored without error.
     */
    public void setPassword( User user, String newPassword )
        throws AuthenticationException
    {
        setNewPassword( user, newPassword, false, true );
    }

    /**
     * Delegates hashing to SecurityMgrImpl, passing the login along with the plain password.
     */
    public String encryptPassword( String login, String password )
    {
        return securityMgr().encryptPassword( login, password );
    }

    // **************** User login and logout
    // **************************************************************

    private boolean isUserLoggedIn( User user )
    {
        Session session = null;
        User sessionUser = null;

        // True only when a current request exists, its session is marked logged in, and the
        // session user has the same ID as the given user; without a request or a session the
        // result is false.
        if ( Request.getCurrent() != null )
        {
            session = Request.getCurrent().getSession();
        }

        if ( session != null )
        {
            sessionUser = session.getUser();
            if ( ( session.isUserLoggedIn() && sessionUser.getID() == user.getID() ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the outcome of an attempt on the credentials. A success may first unlock, then calls
     * credentials.lock(), resets the failure count to 0 and stamps the last login date. A failure
     * increments the count and locks the user once it reaches the domain maximum: with a maximum
     * of 3, the third consecutive failure locks. A transaction is started only if none is active,
     * and only one started here is committed or rolled back here.
     */
    private void writeCredentials( User user, boolean isValidUser )
    {
        Transaction transaction = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        Credentials credentials = obtainUserCredentials( user,
            "Unable to update user credentials " + user );
        boolean initTransaction = false;
        Date now = new Date();

        // checks if the user can be unlocked
        boolean ableToUnlock = ( user.isLocked() && now.after( credentials.getAccountLockedUntil() ) )
            || now.equals( credentials.getAccountLockedUntil() );

        if ( !ableToUnlock)
            Logger.logDebug( "core", this, "UserMgrImpl.authenticate() - No login for user " + user );

        try
        {
            // Joins a caller's active transaction when there is one; initTransaction marks that
            // this method owns the transaction and must end it.
            if ( !transaction.isActive() )
            {
                transaction.begin();
                initTransaction = true;
            }

            // Unlocking applies only when ableToUnlock holds, that is a locked user whose
            // lock-until date has passed, or a lock-until date equal to now.
            if ( isValidUser )
            {
                if ( ableToUnlock )
                    unlockUser( user );

                credentials.lock();
                credentials.setFailedLoginCount( 0 );
                credentials.setLastLoginDate( new Date() );
            }
            else
            {
                int loginFailedCount = credentials.getFailedLoginCount();

                loginFailedCount++;
                credentials.setFailedLoginCount( loginFailedCount );

                // Compares after incrementing: a stored count of 2 becomes 3, which locks when the
                // maximum is 3.
                if ( loginFailedCount >= getMaxFailedCount( user ) )
                    lockUser( user );
            }
        }
        catch ( Exception e )
        {
            // Errors are logged, not rethrown. An owned transaction is rolled back and
            // initTransaction is cleared so the commit below is skipped; a joined transaction is
            // left for the caller to end.
            Logger.log( LogScope.ERROR, "core", this, "core.WriteCredentials",
                credentials.getLogin(), e );
            if ( initTransaction )
            {
                transaction.rollback();
                initTransaction = false;
            }
        }

        try
        {
            // Commits only a transaction this method began and did not already roll back.
            if ( initTransaction )
                transaction.commit();
        }
        catch ( Exception e )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.WriteCredentials",
                credentials.getLogin(), e );
        }
    }

    /**
     * A user without credentials or without a login is never valid. Externally managed credentials
     * whose login ends in the fixed e-mail domain suffix are checked by the AccountManagerClient
     * alone. All others are compared with the stored hash, which may rewrite the stored value as a
     * side effect.
     */
    public boolean isValidPassword( User user, String password )
        throws SystemException
    {
        Credentials credentials = obtainUserCredentials( user );
        if ( credentials == null ) 
            return false;

        String login = credentials.getLogin();
        if ( login == null )
        {
            Logger.logDebug( "core", this, "UserMgrImpl.isValidPassword - No login for user " + user );
            return false;
        }

        if ( credentials.isExternallyManaged() && login.endsWith( "@dralelor.com" ) )
        {
             return iam().authenticate( login, password ).isAuthenticated();
        }

        return isValidPassword( credentials, password );
    }

    /**
     * Compares the plain password against the stored value via SecurityMgrImpl. On success, a
     * stored value exactly 32 characters long is replaced by a fresh encryptPassword result. A
     * correct password check can therefore write to the credentials, which persists only if the
     * surrounding transaction commits.
     */
    private boolean isValidPassword( Credentials credentials, String password )
        throws SystemException
    {
        String login = credentials.getLogin();
        
        if ( credentials.getPassword() == null )
        {
            Logger.logDebug( "core", this, "UserMgrImpl.isValidPassword - No password for user " + login );
            return false;
        }

        String ori_password = LegacyUtils.safeGet( credentials.getPassword() );

        boolean passwordValid = securityMgr().isPasswordValid( login, password, ori_password );

        if ( !passwordValid )
        {
            return false;
        }

        /*
         * Transparencly update password encryption algorithm with the one
         * currently active.
         */

        if ( ori_password.length() == 32 )
        {
            String newEncrypted = encryptPassword( login, password );

            credentials.setPassword( newEncrypted );
        }

        return passwordValid;
    }

    /**
     * Determines whether the user is registered in the given domain.
     */
    public boolean isUserRegisteredInDomain( User user, Domain domain )
        throws SystemException
    {
        // Both arguments are required: nulls raise IllegalArgumentException rather than returning
        // false.
        if ( user == null )
        {
            throw new IllegalArgumentException( "user should not be 'null'" );
        }
        if ( domain == null )
        {
            throw new IllegalArgumentException( "domain should not be 'null'" );
        }

        Domain regDomain = getUserRegistrationDomain( user );

        // The given domain must be a DomainPO or the cast throws ClassCastException; a user
        // without profile gives a null regDomain, which an equals following the standard contract
        // reports as unequal.
        return ( (DomainPO)domain ).equals( regDomain );
    }

    // **************** Private Helpers

    private void setNewPassword( User user, String newPassword, boolean weakTestOnly, boolean setModificationDate )
        throws AuthenticationException
    {
        // Shared by setPassword and setNewLogin. weakTestOnly selects the domain syntax check
        // alone instead of the full user check, and setModificationDate controls whether the
        // change date is stamped. A user without credentials returns with no change and no error.
        Credentials credentials = obtainUserCredentials( user );
        if ( credentials == null )
        {
            return;
        }

        // be sure that new password meet the basic requirements
        // weak test only checks the domain's password syntax
        boolean passwordIsAcceptible = false;
        if ( weakTestOnly )
        {
            Domain domain = getUserRegistrationDomain( user );
            passwordIsAcceptible = isAcceptablePassword( newPassword, domain );
        }
        else
        {
            passwordIsAcceptible = isAcceptablePassword( newPassword, user );
        }

        if ( !passwordIsAcceptible )
        {
            throw new PasswordFormatException( "Password ***** is not a valid password." );
        }

        // creat HASH string
        String login = credentials.getLogin();
        // The hash is computed from the login, so credentials without a login cannot receive a
        // password.
        if(login==null)
        {
            throw new InvalidLoginException("Login not assigned.");
        }

        String encrypted = encryptPassword( login, newPassword );

        credentials.setPassword( encrypted );
        if ( setModificationDate )
        {
            credentials.setPasswordModificationDate( new Date() );
        }
        // The history entry is stored after the credentials already hold the new hash;
        // PasswordHistory.UnsupportedCharacterException is rethrown as the unchecked
        // UserCredentialException.
        Domain domain = getUserRegistrationDomain( user );
        try
        {
            // insert encrypted password in history
            securityMgr().storeEncryptedPasswordInHistory( encrypted, credentials, domain );
        }
        catch ( PasswordHistory.UnsupportedCharacterException e )
        {
            throw new UserCredentialException( "WRONG CHARACTER in password cipher", e );
        }
    }

    // **************** User password
    // **********************************************************************
    public boolean passwordMustContainAlpha( User user )
    {
        // The user-level variants resolve the registration domain first; for a user without
        // profile, SecurityMgrImpl receives a null domain.
        return securityMgr().getPasswordMustContainAlpha( getUserRegistrationDomain( user ) );
    }

    public boolean passwordMustContainNumeric( User user )
    {
        return securityMgr()
            .getPasswordMustContainNumericCharacter( getUserRegistrationDomain( user ) );
    }

    public int getMinPasswordLengthForUser( User user )
    {

        return securityMgr().getMinPasswordLength( getUserRegistrationDomain( user ) );
    }

    public int getMinLoginLengthForUser( User user )
    {
        return securityMgr().getMinLoginLength( getUserRegistrationDomain( user ) );
    }

    // **************** User login attempts
    // *****************************************************************

    public int getFailedCount( User user )
    {
        // Returns 0 when credentials are missing, after logging the message as an error.
        Credentials credentials = obtainUserCredentials( user, "NO FAILED COUNT for user " + user );

        return credentials == null ? 0 : credentials.getFailedLoginCount();
    }

    public int getMaxFailedCount( User user )
    {
        // Maximum login attempts for the user's registration domain; writeCredentials locks at
        // this value, and authenticate compares against it.
        return securityMgr().getMaxLoginAttempts( getUserRegistrationDomain( user ) );
    }

    public boolean isPasswordExpired( User user )
    {
        // Expiry is decided entirely by SecurityMgrImpl from the user.
        return securityMgr().isPasswordExpired( user );
    }

    /**
     * Sets only the failure count to 0 and leaves the lock state untouched.
     */
    public void resetFailedCount( User user )
    {
        Credentials credentials = obtainUserCredentials( user,
            "Can't reset failed login count for user " + user );
        if ( credentials != null )
        {
            credentials.setFailedLoginCount( 0 );
        }
    }

    /**
     * Read-then-write increment of the stored count; missing credentials only produce a logged
     * error.
     */
    public void increaseFailedCount( User user )
    {
        Credentials credentials = obtainUserCredentials( user,
            "Can't increase failed login count for user " + user );
        if ( credentials != null )
        {
            int count = credentials.getFailedLoginCount();
            credentials.setFailedLoginCount( count + 1 );
        }
    }

    /**
     * Missing credentials yield false, so such a user is not reported as locked, unlike
     * isDisabledUser, which reports such users as disabled.
     */
    public boolean isLockedUser( User user )
    {
        Credentials credentials = obtainUserCredentials( user, "Can't check locked-out-status for user "
            + user );
        boolean isLocked = false;

        if ( credentials != null )
        {
            isLocked = securityMgr().isUserLockedOut( credentials );
        }

        return isLocked;
    }

    /**
     * Locking passes the registration domain to SecurityMgrImpl, so the domain's lockout settings
     * apply.
     */
    public void lockUser( User user )
    {
        Credentials credentials = obtainUserCredentials( user, "Can't lock user " + user );

        if ( credentials != null )
        {
            securityMgr().lockUser( credentials, getUserRegistrationDomain( user ) );
        }
    }

    /**
     * @see UserMgr#unlockUser(User)
     */
    public void unlockUser( User user )
    {
        // The unlock itself is done by SecurityMgrImpl on the credentials; missing credentials
        // only produce a logged error.
        Credentials credentials = obtainUserCredentials( user, "Can't unlock user " + user );
        if ( credentials != null )
        {
            securityMgr().unlockUser( credentials );
        }
    }

    /**
     * SecurityMgrImpl makes the inactivity decision, and any disabling, with the user's
     * registration domain.
     */
    public void disableUserIfNotLoggedInRecently( User user )
    {
        Credentials credentials = obtainUserCredentials( user,
            "Can't check inactivity of user " + user );

        if ( credentials != null )
        {
            securityMgr().disableIfInactive( credentials, getUserRegistrationDomain( user ) );
        }
    }

    // **************** User session handling
    // ********************************************************

    /**
     * Performs a log in and inits the session
     */
    public User setUserAsLoggedIn( Session session, User newUser, User currentUser )
    {
        // A null session returns null without any change. Otherwise the session gets newUser and
        // is marked logged in, and a non-empty preferred locale from the profile is applied to the
        // current request. The result is currentUser if given, else the user the session held
        // before; login passes the same user twice and so gets that user back.
        if ( session == null )
        {
            return null;
        }
        User last_user;
        // Captured before setUser overwrites it, so the previous session user can still be
        // returned.
        User currentSessionUser = session.getUser();

        session.setUser( newUser );
        session.setUserLoggedIn( true );

        // lookup the users preferred locale and apply it to the
        // request
        Profile profile = profileMgr().getProfile( newUser );
        if ( profile != null )
        {
            String preferredLocaleID = LegacyUtils.safeGet( profile.getDataSheet()
                .getPreferredLocale() );
            if ( !StringUtils.isEmpty( preferredLocaleID ) )
            {
                updateLocale( preferredLocaleID );
            }
        }

        // return the given current user if any, otherwise the user
        // that was assigned to the session before

        if ( currentUser != null )
        {
            last_user = currentUser;
        }
        else
        {
            last_user = currentSessionUser;
        }
        return last_user;
    }


    /**
     * Maps an attempt to an AuthenticationStatus. Lookup and any external check happen in getUser,
     * and a SystemException becomes AUTHENTICATION_ERROR. For local accounts the order is already
     * locked, then password, then disabled, then expired. A disabled user with a wrong password
     * therefore gets PWD_ERROR or USER_LOCKED, never USER_DISABLED.
     */
    public  AuthenticationStatus authenticate( Domain registrationDomain, String login, String password )
    {
        try
        {
            User user = getUser ( registrationDomain, login, password );

            if ( user == null)
            {
                Logger.logDebug( "core", this, "core.StdInfo1", "Authentication failed: could not find user" );
                return AuthenticationStatus.USER_UNKNOWN;
            }
            else
            {
                // For externally managed users other than "support", getUser returns non-null only
                // after the AccountManagerClient accepted the password with the SUPPORT role. That
                // is why the lock, disabled and expiry checks are skipped here.
                if ( user.getProfile().getCredentials().isExternallyManaged() && !"support".equals( login ) ) // skip everything about local password tracking if it's externally managed
                {
                    Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Authentication succeeded" );
                    return AuthenticationStatus.SUCCESS;
                }

                if ( isLockedUser( user ) )
                {
                    Logger.logDebug( "core", this, "core.StdInfo1", "Authentication failed: user is already locked" );
                    return AuthenticationStatus.USER_LOCKED;
                }

                boolean isValidPassword = isValidPassword( user, password );

                // Failure path: clears the session's authentication state and records the failed
                // attempt, which may lock the account.
                if ( !isValidPassword )
                {
                    Session session = null;

                    if ( Request.getCurrent() != null )
                    {
                        session = Request.getCurrent().getSession();
                    }

                    if ( session != null )
                    {
                        session.setUserAuthenticationState( 0 );
                    }

                    writeCredentials( user, isValidPassword );


                    // The count is re-read after writeCredentials incremented it. With a maximum
                    // of 5, the fifth failure returns USER_LOCKED and earlier ones return
                    // PWD_ERROR.
                    if ( getFailedCount( user ) == getMaxFailedCount( user ) )
                    {
                        Logger.logDebug( "core", this, "core.StdInfo1", "Authentication failed: user is now locked" );
                        return AuthenticationStatus.USER_LOCKED;
                    }
                    else
                    {
                        Logger.logDebug( "core", this, "core.StdInfo1", "Authentication failed: incorrect password" );
                        return AuthenticationStatus.PWD_ERROR;
                    }
                }
                else
                {
                    // A successful password check records nothing here; login() does that later
                    // through writeCredentials(user, true).
                    if ( isDisabledUser( user ) )
                    {
                        Logger.logDebug( "core", this, "core.StdInfo1", "Authentication failed: user is disabled" );
                        return AuthenticationStatus.USER_DISABLED;
                    }

                    if ( isPasswordExpired( user ) )
                    {
                        Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Authentication failed: password has expired" );
                        return AuthenticationStatus.PWD_EXPIRED;
                    }

                    Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Authentication succeeded" );
                    return AuthenticationStatus.SUCCESS;
                }
            }
        }
        catch ( SystemException re )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.AuthenticationException", re );
            return AuthenticationStatus.AUTHENTICATION_ERROR;
        }
    }



    /**
     * Finds or provisions the user in a transaction it starts when none is active. A known
     * externally managed user other than "support" is re-verified with the AccountManagerClient:
     * success with the SUPPORT role refreshes name, e-mail and the password-change flag, and
     * anything else removes the local user and returns null. Other known users are returned
     * without a password check.
     */
    public User getUser( Domain registrationDomain, String login, String password )
    {
        Transaction transaction = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
        boolean modifications = false;
        boolean localTX = false;

        if ( !transaction.isActive() )
        {
            transaction.begin();
            localTX = true;
        }

        try
        {
            User candidate = getUserByLogin( login, registrationDomain );

            if ( candidate != null )
            {
                if ( candidate.getProfile().getCredentials().isExternallyManaged() && !"support".equals(login) )
                {
                    UserAuthenticationResult authenticationResult = iam().authenticate( login, password );

                    if ( authenticationResult.isAuthenticated()
                        && authenticationResult.getRoles().contains( ECOMRoles.SUPPORT ) )
                    {
                        candidate.getProfile().getCredentials().setPasswordChangeRequired( false );
                        candidate.getProfile().getDataSheet().setEmail( authenticationResult.getEmail() );
                        candidate.getProfile().getDataSheet().setFirstName( authenticationResult.getFirstName() );
                        candidate.getProfile().getDataSheet().setLastName( authenticationResult.getLastName() );
                        modifications = true;

                        return candidate;
                    }
                    else
                    {
                        removeUser(candidate);
                        modifications = true;
                        return null;
                    }
                }

                return candidate;
            }

            // Only unknown logins ending in the fixed e-mail domain suffix can be provisioned;
            // every other unknown login returns null without contacting the client.
            if (login.endsWith( "@dralelor.com" ))
            {
                UserAuthenticationResult authenticationResult = iam().authenticate( login, password );

                if ( !authenticationResult.isAuthenticated() )
                {
                    return null;
                }

                if (authenticationResult.getRoles().contains( ECOMRoles.SUPPORT ) )
                {
                    // The new user is enabled and flagged as externally managed, so later attempts
                    // take the external path above, and is bound to the support role.
                    candidate = createUser( registrationDomain, login );
                    candidate.getProfile().getCredentials().setDisabled( false );
                    candidate.getProfile().getCredentials().setExternallyManaged( true );
                    candidate.getProfile().getCredentials().setPasswordChangeRequired( false );
                    candidate.getProfile().getDataSheet().setFirstName( authenticationResult.getFirstName() );
                    candidate.getProfile().getDataSheet().setLastName( authenticationResult.getLastName() );
                    candidate.getProfile().getDataSheet().setEmail( authenticationResult.getEmail() );
                    roleMgr().bindToSupportRole( candidate );
                    modifications = true;

                    return candidate;
                }
                else
                {
                    return null;
                }
            }

            return null;
        }
        finally
        {
            // Runs on every return path, including exceptions. A transaction started here is
            // committed only if modifications was set, so plain lookups and rejected unknown
            // logins leave no changes; a caller's transaction is left open.
            if( localTX )
            {
                if ( modifications )
                {
                    transaction.commit();
                }
                else
                {
                    transaction.rollback();
                }
            }
        }
    }



    /**
     * Logs in a user already authenticated elsewhere and checks no password. If the current
     * session already holds this user as logged in, nothing is written. Otherwise writeCredentials
     * records a success (failure count reset, last login date) and the session, when present, is
     * switched to the user.
     */
    public LoginStatus login( Domain registrationDomain, String login )
    {
        try
        {
            User user = getUserByLogin( login, registrationDomain );
            if ( user == null )
            {
                Logger.logDebug( "core", this, "core.StdInfo1", "Login failed: could not find user" );
                return LoginStatus.USER_UNKNOWN;
            }

            if ( isUserLoggedIn( user ) )
            {
                Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "User already logged in" );
                return LoginStatus.SUCCESS;
            }
            else
            {

                writeCredentials( user, true );

                Session session = null;
                if ( Request.getCurrent() != null )
                {
                    session = Request.getCurrent().getSession();
                }

                if ( session != null )
                {
                    setUserAsLoggedIn( session, user, user );
                }

                Logger.log( LogScope.DEBUG, "core", this, "core.StdInfo1", "Login succeeded" );
                return LoginStatus.SUCCESS;

            }
        }
        catch ( SystemException re )
        {
            Logger.log( LogScope.ERROR, "core", this, "core.Error", "Exception during user login", re );
            return LoginStatus.LOGIN_ERROR;
        }
    }

    // **************** Obtain the credentials for a user
    // **********************************************

    private Profile obtainUserProfile( User user )
    {
        // A null user and a user without profile both yield null; only the latter is logged.
        if ( user == null )
        {
            return null;
        }
        Profile profile = user.getProfile();
        if ( profile == null )
        {
            Logger.logDebug( "core", this, "No user profile available for user " + user );
        }
        return profile;
    }

    /**
     * Central credentials lookup. When errorSrc is given, a missing profile or credentials is
     * logged as an error with that text, otherwise only at debug level; either way null is
     * returned and callers must check for it.
     */
    private Credentials obtainUserCredentials( User user, String errorSrc )
    {
        Profile profile = obtainUserProfile( user );
        Credentials credentials=null;
        // The assignment inside the condition runs only when a profile exists, because ||
        // short-circuits.
        if ( profile == null || (credentials=profile.getCredentials()) == null )
        {
            if ( errorSrc != null )
            {
                Logger.log( LogScope.ERROR, "core", this, errorSrc + " (no credentials)" );
            }
            else
            {
                Logger.logDebug( "core", this, "No user credentials available for user " + user );
            }
        }
        return credentials;
    }

    private Credentials obtainUserCredentials( User user )
    {
        return obtainUserCredentials( user, null );
    }

    /**
     * Runtime exception that is thrown when user credentials are missing or
     * cannot be updated.
     */
    public static class UserCredentialException
        extends RuntimeException
    {
        private static final long serialVersionUID = 20060802001L;

        /**
         * Constructors are package-private, so only code in this package can create the exception.
         */
        UserCredentialException( String message, Throwable cause )
        {
            super( message, cause );
        }

        UserCredentialException( String msg )
        {
            super( msg );
        }
    }

    // **************** Private helpers *************************************************************

    /**
     * Updates the current locale for the active request.
     */
    private void updateLocale( String localeID )
        throws SystemException
    {
        // No change when the ID is null, already active on the request, or unknown to
        // LocaleMgrImpl; a current Request is expected, since its locale is read directly.
        if ( localeID == null )
        {
            return;
        }

        Request request = Request.getCurrent();
        if ( localeID.equals( request.getLocale().getLocaleID() ) )
        {
            return; // the active locale need not change
        }
        LocaleInformation locale = LocaleMgrImpl.getInstance().getLocaleByID( localeID );
        if ( locale != null )
        {
            request.setLocale( locale );
        }
    }

    /**
     * Generates a random password from a set of parameters, e.g. case or
     * composition requirements.
     */
    private String generateRandomPassword( LetterCasing casing, int minLength, boolean alphaNeeded,
                                           boolean numericNeeded )
    {

        // The casing selects which RandomHelper generator builds the string; any casing other than
        // the three handled values returns null.
        RandomHelper random = RandomHelper.getInstance();
        switch ( casing )
        {
        case LOWER:
            return random.createLowerCaseRandomString( minLength, numericNeeded );
        case UPPER:
            return random.createUpperCaseRandomString( minLength, numericNeeded );
        case MIXED:
            return random.createMixedCaseRandomString( minLength, numericNeeded );
        default:
            return null;
        }
    }
}
