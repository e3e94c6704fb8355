package com.dralelor.beehive.core.capi.common;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a {@link Status}: its state ({@link Status#OK} or {@link Status#ERROR}), a code, a
 * message with its parameters, an optional exception and a map of details.
 */
public class StatusItem
{
    private final int status;
    private final String code;
    private final String message;
    private final Object[] parameters;
    private final Map<String, Object> details = new HashMap<String, Object>();
    private Throwable exception;

    /**
     * Create an item with the given state; the code is the state's name and there is no message.
     * @param status {@link Status#OK} or {@link Status#ERROR}
     */
    public StatusItem( int status )
    {
        this( status, status == Status.ERROR ? "ERROR" : "OK" );
    }

    /**
     * Create an item with the given state and code; the code serves as the message too.
     * @param status {@link Status#OK} or {@link Status#ERROR}
     * @param code the code of the item
     */
    public StatusItem( int status, String code )
    {
        this( status, code, code, null );
    }

    /**
     * Create an item with state, code, message and message parameters.
     * @param status {@link Status#OK} or {@link Status#ERROR}
     * @param code the code of the item
     * @param message the message of the item
     * @param parameters the parameters of the message, may be null
     */
    public StatusItem( int status, String code, String message, Object[] parameters )
    {
        this.status = status;
        this.code = code;
        this.message = message;
        this.parameters = parameters != null ? parameters : new Object[0];
    }

    /**
     * @return the state of the item, {@link Status#OK} or {@link Status#ERROR}
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * @return the code of the item
     */
    public String getCode()
    {
        return code;
    }

    /**
     * @return the message of the item
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @return the parameters of the message, never null
     */
    public Object[] getParameters()
    {
        return parameters;
    }

    /**
     * @return the details of the item (live map)
     */
    public Map<String, Object> getDetails()
    {
        return details;
    }

    /**
     * Add or replace a detail of the item.
     * @param key the name of the detail
     * @param value the value of the detail
     */
    public void addDetail( String key, Object value )
    {
        details.put( key, value );
    }

    /**
     * @return the exception behind the item, or null
     */
    public Throwable getException()
    {
        return exception;
    }

    /**
     * Attach the exception behind the item; {@link Status#log()} logs it with the message.
     * @param exception the exception
     */
    public void setException( Throwable exception )
    {
        this.exception = exception;
    }
}
