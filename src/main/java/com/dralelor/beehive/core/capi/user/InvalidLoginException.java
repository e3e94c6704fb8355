/*
 * Checked exception that UserMgr.setNewLogin declares for a rejected login; the no-argument
 * constructor delegates to the message constructor.
 */
package com.dralelor.beehive.core.capi.user;

public class InvalidLoginException extends AuthenticationException
{
    private static final long serialVersionUID = 1946412097L;

    public InvalidLoginException()
    {
        this("");
    }

    public InvalidLoginException(String aMessage)
    {
        super(aMessage);
    }
}
