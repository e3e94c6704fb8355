// Stand-in for the account manager's sign-in protocol: the roles an account can hold in the
// commerce platform.
package com.dralelor.iam.protocols.ecom;

/**
 * Roles granted by the account manager.
 */
public enum ECOMRoles
{
    /**
     * Support staff, allowed to sign in to any instance's business manager.
     */
    SUPPORT
}
