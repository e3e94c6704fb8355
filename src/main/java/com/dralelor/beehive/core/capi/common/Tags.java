/*
 * JAXB-mapped holder of a set of tag strings, marshalled as a tags root with one values element
 * per entry; setValues rejects null and keeps the caller's set itself rather than a copy.
 */
package com.dralelor.beehive.core.capi.common;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement( name = "tags" )
@XmlAccessorType( XmlAccessType.FIELD )
public class Tags
{
    @XmlElement( name = "values" )
    private Set<String> values = new HashSet<String>();

    /**
     * Gives JAXB the no-argument constructor it needs for unmarshalling.
     */
    private
    Tags()
    {
        super();
    }

    public
    Tags( Set<String> values )
    {
        this();
        setValues( values );
    }

    public Set<String> getValues()
    {
        return values;
    }

    public void setValues( Set<String> values )
    {
        NullArgumentException.assertArgs( "Tags.setValues", values );
        this.values = values;
    }
}
