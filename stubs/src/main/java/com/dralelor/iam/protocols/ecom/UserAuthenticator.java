// Stand-in for the account manager's sign-in protocol: the protocol, and (nested) the in-process
// authenticator. The account manager that holds the accounts cannot be had here, so no
// credentials can be checked and every login is refused.
package com.dralelor.iam.protocols.ecom;

import com.dralelor.core.transport.data.Records;

import java.util.EnumSet;

import org.apache.log4j.Logger;

/**
 * Authenticates logins against the account manager.
 */
public interface UserAuthenticator
{
    /**
     * Authenticates a login with its password for the given realm.
     */
    UserAuthenticationResult authenticate(String login, String password, String realmID);

    /**
     * The authenticator of this process: without the account manager it cannot check a password,
     * so it answers "not authenticated", with no roles, for every login.
     */
    class InProcess implements UserAuthenticator
    {
        private static final Logger log = Logger.getLogger(UserAuthenticator.class);

        @Override
        public UserAuthenticationResult authenticate(String login, String password, String realmID)
        {
            log.warn("Login '" + login + "' refused: no account manager is available to check it");
            return Records.newRecord(UserAuthenticationResult.class).setAuthenticated(false)
                            .setRoles(EnumSet.noneOf(ECOMRoles.class));
        }
    }
}
