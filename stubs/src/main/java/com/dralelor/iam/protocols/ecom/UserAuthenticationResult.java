// Stand-in for the account manager's sign-in protocol: the transport record of one
// authentication's answer.
package com.dralelor.iam.protocols.ecom;

import com.dralelor.core.transport.annotations.Record;

import java.util.Set;

/**
 * Whether a login was authenticated, and the account's roles and names.
 */
@Record
public interface UserAuthenticationResult
{
    boolean isAuthenticated();

    UserAuthenticationResult setAuthenticated(boolean authenticated);

    Set<ECOMRoles> getRoles();

    UserAuthenticationResult setRoles(Set<ECOMRoles> roles);

    String getEmail();

    UserAuthenticationResult setEmail(String email);

    String getFirstName();

    UserAuthenticationResult setFirstName(String firstName);

    String getLastName();

    UserAuthenticationResult setLastName(String lastName);
}
