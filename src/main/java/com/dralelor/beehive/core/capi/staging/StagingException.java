/*
 * Checked exception that carries only a message.
 */
package com.dralelor.beehive.core.capi.staging;

public class StagingException extends Exception
{

    private static final long serialVersionUID = 7061320778980717463L;

    public StagingException(String aMessage)
    {
        super(aMessage);
    }

}
