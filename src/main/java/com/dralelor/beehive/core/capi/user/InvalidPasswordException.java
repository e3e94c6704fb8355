/*
 * Checked exception that UserMgr.setNewLogin declares for a rejected password; it adds only
 * message constructors to AuthenticationException.
 */
package com.dralelor.beehive.core.capi.user;

public class InvalidPasswordException extends AuthenticationException
{
    private static final long serialVersionUID = 1946412097L;

    public InvalidPasswordException()
    {
        this("");
    }

    public InvalidPasswordException(String aMessage)
    {
        super(aMessage);
    }
}
