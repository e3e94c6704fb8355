package com.dralelor.beehive.core.pipelet.user;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipeletExecutionException;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.user.AuthenticationStatus;
import com.dralelor.beehive.core.capi.user.LoginStatus;
import com.dralelor.beehive.core.capi.user.UserMgr;

/**
 * Signs a user in to the current session: authenticates the login and password in the organization of the
 * current site and logs the user in. Leaves on exit 1 when signed in and on exit 2 with the status's message
 * key as error code otherwise (a wrong login or password, a locked, disabled or expired user).
 */
public class LoginUser extends Pipelet
{
    /**
     * The key for the login input parameter.
     */
    public static final String DN_LOGIN = "Login";

    /**
     * The key for the password input parameter.
     */
    public static final String DN_PASSWORD = "Password";

    /**
     * The key for the error code output parameter, the message key of the authentication or login status, for
     * example IncorrectPassword or UnableToFindMembershipData.
     */
    public static final String DN_ERROR_USER = "ERROR_User";

    /**
     * All three inputs must be present. A missing login, password or organization domain is
     * reported as an unknown user and does not throw, so callers see one error code for all three
     * cases.
     */
    public int execute( PipelineDictionary dict ) throws PipeletExecutionException
    {
        String login = (String) dict.get( DN_LOGIN );
        String password = (String) dict.get( DN_PASSWORD );
        Domain organization = DomainProvider.getInstance().getOrganizationDomain();
        UserMgr userMgr = (UserMgr) NamingMgr.getInstance().lookupManager( "UserMgr" );
        if ( login == null || password == null || organization == null )
        {
            dict.put( DN_ERROR_USER, AuthenticationStatus.USER_UNKNOWN.getMessage() );
            return PIPELET_ERROR;
        }
        // Authentication comes first, so a failed password check never reaches login. Any status
        // other than SUCCESS puts its message key into ERROR_User.
        AuthenticationStatus status = userMgr.authenticate( organization, login, password );
        if ( status != AuthenticationStatus.SUCCESS )
        {
            dict.put( DN_ERROR_USER, status.getMessage() );
            return PIPELET_ERROR;
        }
        // Login is by login name alone; the password was already checked above.
        LoginStatus loginStatus = userMgr.login( organization, login );
        if ( loginStatus != LoginStatus.SUCCESS )
        {
            dict.put( DN_ERROR_USER, loginStatus.getMessage() );
            return PIPELET_ERROR;
        }
        return PIPELET_NEXT;
    }
}
