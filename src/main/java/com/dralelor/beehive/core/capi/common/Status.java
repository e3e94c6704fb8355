/*
 * Aggregates the outcome of an operation as an ordered list of StatusItem entries and reports one
 * representative item through its getters. Every getter calls first(), which picks the first ERROR
 * item, otherwise the first item, otherwise none. With no items, the status reads as OK with code
 * and message "OK". log and toString walk all items rather than only the representative one.
 */
package com.dralelor.beehive.core.capi.common;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * * Class represents the status of a operation (success / error) with message or detailed data<br>
 * * by holding a List of Status items - each individual status holds a status (OK/ERROR) / code / message
 * and detailed data
 *
 * *
 */

public class Status
{
    public static int OK = 0;
    public static int ERROR = 1;

    private List<StatusItem> items = new ArrayList<StatusItem>();

    public Status()
    {

    }

    public Status( int status )
    {
        addItem( new StatusItem( status ) );
    }

    public Status( int status, String code )
    {
        addItem( new StatusItem( status, code ) );
    }

    public Status( int status, String code, String message )
    {
        this( status, code, message, null );
    }

    public Status( int status, String code, String message, Object[] parameters )
    {
        addItem( new StatusItem( status, code, message, parameters ) );
    }

    public void addItem( StatusItem statusItem )
    {
        items.add( statusItem );
    }

    public List<StatusItem> getItems()
    {
        // Returns the live list, so changes made by callers alter what first() sees.
        return items;
    }

    /**
     * Example: items OK, ERROR with code E1, OK give status ERROR and code E1; items OK, OK give
     * the first item's values.
     */
    private StatusItem first()
    {
        // return the first status item which has status ERROR
        for( StatusItem item : items )
        {
            if( item.getStatus() == Status.ERROR )
            {
                return item;
            }
        }
        // - if no item has status with ERROR return the first the list
        return ( items.size() > 0 ) ? items.get( 0 ) : null;
    }

    public boolean isError()
    {
        return ( getStatus() == ERROR );
    }

    public boolean isOK()
    {
        return ( getStatus() == OK );
    }

    public int getStatus()
    {
        // first() runs twice here, once to test and once to read, and each run is a linear scan of
        // the items.
        return ( first() != null ) ? first().getStatus() : OK;
    }

    public String getCode()
    {
        return ( first() != null ) ? first().getCode() : "OK";
    }

    public String getMessage()
    {
        return ( first() != null ) ? first().getMessage() : "OK";
    }

    public Object[] getParameters()
    {
        return ( first() != null ) ? first().getParameters() : new Object[0];
    }

    public Map<String,Object> getDetails()
    {
        // An empty status returns a fresh map on each call, so entries put into it are lost;
        // addDetail likewise does nothing without items.
        return ( first() != null ) ? first().getDetails() : new HashMap<String,Object>();
    }

    public Object getDetail( String key )
    {
        return ( first() != null ) ? first().getDetails().get( key ) : null;
    }

    public void addDetail( String key, Object value )
    {
        if( first() != null )
        {
            first().addDetail( key, value );
        }
    }

    /**
     * log message/exception depends on status (DEBUG or Error) using the logging core module
     */
    public void log()
    {
        // With an overall OK, every item is logged at DEBUG; otherwise every item, even non-error
        // ones, is logged at ERROR, with its exception attached when present.
        if( this.getStatus() == Status.OK )
        {
            for( StatusItem item : items )
            {
                Logger.log( LogScope.DEBUG, "core", null, item.getMessage() );
            }
        }
        else
        {
            for( StatusItem item : items )
            {
                if( item.getException() != null )
                {
                    Logger.log( LogScope.ERROR, "core", null, item.getMessage(), item.getException() );
                }
                else
                {
                    Logger.log( LogScope.ERROR, "core", null, item.getMessage() );
                }
            }
        }
    }

    public String toString()
    {
        final StringBuilder debug = new StringBuilder();
        // Any overall status other than ERROR, including codes besides OK and ERROR, prints the OK
        // header.
        if( isError() )
        {
            debug.append( "Status: ERROR" );
        }
        else
        {
            debug.append( "Status: OK" );
        }

        for( final StatusItem item : items )
        {
            debug.append( "\n\t" + item.getStatus() + ":" + item.getCode() + ":" + item.getMessage() );
        }
        return debug.toString();
    }

}
