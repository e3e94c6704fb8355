/*
 * Holds a location id and an optional parameter, and converts the pair to and from one string
 * joined by '|'. parse splits a string into a new instance and toSpecification joins one back.
 */
package com.dralelor.beehive.core.capi.sourcecode.redirect;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class SourceCodeRedirectInfo
{
    private final static char DELIMITER = '|';

    private String locationId;
    private String parameter;

    public SourceCodeRedirectInfo(String locationId, String parameter)
    {
        this.locationId = locationId;
        // A null parameter is stored as "", so getParameter never returns null.
        this.parameter = StringUtils.defaultString(parameter);
    }

    public SourceCodeRedirectInfo(String id)
    {
        this(id, "");
    }

    public String getLocationId()
    {
        return locationId;
    }

    public String getParameter()
    {
        return parameter;
    }

    public String toSpecification()
    {
        // For example ("home", "42") gives "home|42". An empty parameter gives "home|", which
        // parse reads back as the single element "home" with parameter "".
        return StringUtils.join(new String[] { locationId, parameter }, DELIMITER);
    }

    public static SourceCodeRedirectInfo parse(String specification)
    {
        if (StringUtils.isEmpty(specification))
        {
            return null;
        }

        // StringUtils.split drops empty tokens, so "|home" also yields one element, "home", which
        // becomes the location id.
        String[] elements = StringUtils.split(specification, DELIMITER);

        if (elements.length == 1)
        {
            return new SourceCodeRedirectInfo(elements[0]);

        }
        else
        {
            // The check runs only when assertions are enabled. Otherwise "a|b|c" yields ("a", "b")
            // and "c" is dropped.
            assert (elements.length == 2);

            return new SourceCodeRedirectInfo(elements[0], elements[1]);
        }
    }

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString( this );
    }
}
