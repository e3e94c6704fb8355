package com.dralelor.beehive.core.capi.forms;

/**
 * Exception thrown if a composed eform handler scripts fails to perform action such as saving
 * or deleting persistent eform content.
 */
public class FormException
    extends RuntimeException
{

    /**
     * SVUID
     */
    private static final long serialVersionUID = 1946412097L;

    /**
     * Creates new instance of FormException.
     *
     * @param msg the message
     */
    public FormException( final String msg )
    {
        // Thrown as an unchecked exception, so handler scripts and callers need no throws clause
        // to let it pass.
        super( msg );
    }

    /**
     * Creates new instance of FormException.
     *
     * @param msg   the message
     * @param exc   the wrapped exception
     */
    public FormException( final String msg, final Throwable exc )
    {
        // The wrapped exception is kept as the cause, so its stack trace shows up with this
        // message.
        super( msg, exc );
    }
}
