package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.XMLConstants;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import org.xml.sax.Locator;

/**
 * A text in one language: the element text is the value, the xml:lang attribute the language
 * ("x-default" for the default language).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "localizedString", propOrder = {
    "value"
})
public class JAXLocalizedString implements Locatable
{

    @XmlValue
    protected String value;
    // The attribute lives in the XML namespace, so it reads and writes as xml:lang.
    @XmlAttribute(name = "lang", namespace = XMLConstants.XML_NS_URI)
    protected String lang;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the value property.
     *
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the value of the value property.
     *
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Gets the value of the lang property.
     *
     */
    public String getLang()
    {
        return lang;
    }

    /**
     * Sets the value of the lang property.
     *
     */
    public void setLang(String value)
    {
        this.lang = value;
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
