package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * An input field of a form extension: its localized labels, the options to choose from (none for
 * a free input), its value type, name and default value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "label",
    "option"
})
@XmlRootElement(name = "valueinput")
public class JAXValueInput implements Locatable
{

    protected List<JAXLocalizedString> label;
    protected List<String> option;
    @XmlAttribute(name = "type", required = true)
    protected SimpleTypeValueInputType type;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "defaultvalue")
    protected String defaultvalue;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the label property; a live list created on first use, never null.
     *
     */
    public List<JAXLocalizedString> getLabel()
    {
        if (label == null)
        {
            label = new ArrayList<JAXLocalizedString>();
        }
        return this.label;
    }

    /**
     * Gets the value of the option property; a live list created on first use, never null.
     *
     */
    public List<String> getOption()
    {
        if (option == null)
        {
            option = new ArrayList<String>();
        }
        return this.option;
    }

    /**
     * Gets the value of the type property.
     *
     */
    public SimpleTypeValueInputType getType()
    {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     */
    public void setType(SimpleTypeValueInputType value)
    {
        this.type = value;
    }

    /**
     * Gets the value of the name property.
     *
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     */
    public void setName(String value)
    {
        this.name = value;
    }

    /**
     * Gets the value of the defaultvalue property.
     *
     */
    public String getDefaultvalue()
    {
        return defaultvalue;
    }

    /**
     * Sets the value of the defaultvalue property.
     *
     */
    public void setDefaultvalue(String value)
    {
        this.defaultvalue = value;
    }

    public Locator sourceLocation()
    {
        return locator;
    }

    public void setSourceLocation(Locator newLocator)
    {
        locator = newLocator;
    }
}
