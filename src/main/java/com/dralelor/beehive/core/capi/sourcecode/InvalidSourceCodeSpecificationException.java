/*
 * Checked exception raised when pattern translation finds no matching token; it keeps the rest of
 * the input from the failing position.
 */
package com.dralelor.beehive.core.capi.sourcecode;

public class InvalidSourceCodeSpecificationException
    extends Exception
{

    private static final long serialVersionUID = 1542546410814165874L;

    /**
     * Holds that unmatched rest of the input, as it was when translation stopped.
     */
    private String start;


    public InvalidSourceCodeSpecificationException( String _start )
    {
        super( "Invalid specification starting at '" + _start + "'." );
        this.start = _start;
    }


    public String getStart()
    {
        return this.start;
    }

}
