package com.dralelor.beehive.core.iam;

import com.dralelor.beehive.core.capi.common.NullArgumentException;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.internal.environment.ServerEnvironment;
import com.dralelor.iam.protocols.ecom.UserAuthenticationResult;
import com.dralelor.iam.protocols.ecom.UserAuthenticator;
import com.dralelor.kernel.Kernel;

/**
 * A client for the AccountManager communication.
 */
public class AccountManagerClient
{       
    /**
     * The singleton instance of the class.
     */
    private static AccountManagerClient instance = null;

    /**
     * The authenticator to use for user authentication.
     */
    private final UserAuthenticator userAuthenticator;

    /**
     * Private constructor to construct the singleton.
     */
    private AccountManagerClient()
    {
        // The bean is looked up once per JVM; a missing bean makes construction fail, so no
        // instance with a null authenticator can exist.
        this.userAuthenticator = (UserAuthenticator) Kernel.getInstance().getBean("amsvc.userAuthenticator");

        if (this.userAuthenticator == null) {
            throw new SystemException("Unable to initiate a connection to Account Manager. Authentication through Account Manager not possible.");
        }
    }

    /**
     * Getter for the singleton instance of the class.
     *
     * @return the singleton instance.
     */
    public static synchronized AccountManagerClient getInstance()
    {
        // Synchronized lazy creation; if the constructor throws, instance stays null and the next
        // call retries the lookup.
        if (instance == null) {
            instance = new AccountManagerClient();
        }

        return instance;
    }
    
    /**
     * Authenticates the passed user with the passed password. Uses the realm id of the current instance for
     * authentication. 
     *
     * @param login the user name.
     * @param password the users password.
     * @return the UserAuthenticationResult as returned by the account manager
     * @throws com.dralelor.beehive.core.capi.common.SystemException on error.
     */
    public UserAuthenticationResult authenticate(String login, String password) throws SystemException
    {
        // Null login or password is rejected before any remote call is made.
        NullArgumentException.assertArgs("AccountManagerClient#authenticate", login, password);

        UserAuthenticationResult answer = null;

        try {
            // Any failure, including runtime errors from the remote call, is rewrapped as
            // SystemException, so callers see one exception type.
            answer = userAuthenticator.authenticate(login, password, ServerEnvironment.getInstance().getRealmID());
        } catch (Throwable ex) {
            throw new SystemException("Exception occured while connecting with Account Manager.", ex);
        }

        // A null result is treated as a protocol failure rather than a failed login.
        if (answer == null) {
            throw new SystemException("Account Manager UserAuthenticationProtocol#authenticate did not return an answer.");
        }

        return answer;
    }
}
