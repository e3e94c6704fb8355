package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Menu item holding only labels, icon and layout attributes, with no exec pipeline.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "shortDescription",
    "description",
    "icon"
})
@XmlRootElement(name = "menuitem")
public class JAXMenuItem implements Locatable
{

    // Required localized names, one per language.
    @XmlElement(required = true)
    protected List<JAXLocalizedString> name;
    @XmlElement(name = "short_description")
    protected List<JAXLocalizedString> shortDescription;
    protected List<JAXLocalizedString> description;
    protected String icon;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    // Boxed; isSite treats a missing value as true.
    @XmlAttribute(name = "site")
    protected Boolean site;
    // Null when absent, kept apart from zero.
    @XmlAttribute(name = "position")
    protected Integer position;
    @XmlAttribute(name = "type")
    protected MenuItemType type;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the name property.
     *
     */
    public List<JAXLocalizedString> getName() 
    {
        // Lazy list creation, repeated for shortDescription and description, so these getters
        // never return null.
        if (name == null) 
        {
            name = new ArrayList<JAXLocalizedString>();
        }
        return this.name;
    }

    /**
     * Gets the value of the shortDescription property.
     *
     */
    public List<JAXLocalizedString> getShortDescription() 
    {
        if (shortDescription == null) 
        {
            shortDescription = new ArrayList<JAXLocalizedString>();
        }
        return this.shortDescription;
    }

    /**
     * Gets the value of the description property.
     *
     */
    public List<JAXLocalizedString> getDescription() 
    {
        if (description == null) 
        {
            description = new ArrayList<JAXLocalizedString>();
        }
        return this.description;
    }

    /**
     * Gets the value of the icon property.
     *
     */
    public String getIcon() 
    {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     *
     */
    public void setIcon(String value) 
    {
        this.icon = value;
    }

    /**
     * Gets the value of the id property.
     *
     */
    public String getId() 
    {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     */
    public void setId(String value) 
    {
        this.id = value;
    }

    /**
     * Gets the value of the site property.
     *
     */
    public boolean isSite() 
    {
        // Same default as the menu action: a missing site attribute means true.
        if (site == null) 
        {
            return true;
        } 
        else 
        {
            return site;			
        }
    }

    /**
     * Sets the value of the site property.
     *
     */
    public void setSite(Boolean value) 
    {
        this.site = value;
    }

    /**
     * Gets the value of the position property.
     *
     */
    public Integer getPosition() 
    {
        return position;
    }

    /**
     * Sets the value of the position property.
     *
     */
    public void setPosition(Integer value) 
    {
        this.position = value;
    }

    /**
     * Gets the value of the type property.
     *
     */
    public MenuItemType getType() 
    {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     */
    public void setType(MenuItemType value) 
    {
        this.type = value;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
