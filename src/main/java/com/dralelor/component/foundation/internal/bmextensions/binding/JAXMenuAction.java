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
 * Child element order on output follows propOrder; the localized lists come first, icon last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "shortDescription",
    "description",
    "exec",
    "subPipelines",
    "parameters",
    "permissions",
    "icon"
})
@XmlRootElement(name = "menuaction")
public class JAXMenuAction implements Locatable
{

    // Required element, one entry per language; getName creates the list lazily so it is never
    // null.
    @XmlElement(required = true)
    protected List<JAXLocalizedString> name;
    // The XML name uses an underscore while the Java field is camel case.
    @XmlElement(name = "short_description")
    protected List<JAXLocalizedString> shortDescription;
    protected List<JAXLocalizedString> description;
    protected JAXExecPipeline exec;
    // The XML element name contains a hyphen, hence the explicit name mapping.
    @XmlElement(name = "sub-pipelines")
    protected JAXPipelines subPipelines;
    protected JAXParameters parameters;
    protected Permissions permissions;
    protected String icon;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    // Boxed Booleans keep absent attributes null; each is-getter supplies the default.
    @XmlAttribute(name = "site")
    protected Boolean site;
    @XmlAttribute(name = "position")
    protected Integer position;
    @XmlAttribute(name = "extern")
    protected Boolean extern;
    @XmlAttribute(name = "dwsupport")
    protected Boolean dwsupport;
    @XmlAttribute(name = "menupath")
    protected String menupath;
    // Underscore prefix because if is a reserved word; getIf and setIf map the XML attribute "if".
    @XmlAttribute(name = "if")
    protected String _if;
    // Null when the attribute is absent; no default type is applied.
    @XmlAttribute(name = "type")
    protected MenuActionType type;
    // Transient: recorded during parsing, never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the name property.
     *
     */
    public List<JAXLocalizedString> getName() 
    {
        // The same lazy pattern is used for shortDescription and description, so none of these
        // getters return null.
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
     * Gets the value of the exec property.
     *
     */
    public JAXExecPipeline getExec() 
    {
        return exec;
    }

    /**
     * Sets the value of the exec property.
     *
     */
    public void setExec(JAXExecPipeline value) 
    {
        this.exec = value;
    }

    /**
     * Gets the value of the subPipelines property.
     *
     */
    public JAXPipelines getSubPipelines() 
    {
        return subPipelines;
    }

    /**
     * Sets the value of the subPipelines property.
     *
     */
    public void setSubPipelines(JAXPipelines value) 
    {
        this.subPipelines = value;
    }

    /**
     * Gets the value of the parameters property.
     *
     */
    public JAXParameters getParameters() 
    {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     *
     */
    public void setParameters(JAXParameters value) 
    {
        this.parameters = value;
    }

    /**
     * Gets the value of the permissions property.
     *
     */
    public Permissions getPermissions() 
    {
        return permissions;
    }

    /**
     * Sets the value of the permissions property.
     *
     */
    public void setPermissions(Permissions value) 
    {
        this.permissions = value;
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
        // An absent site attribute defaults to true, unlike extern and dwsupport, which default to
        // false.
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
     * Gets the value of the extern property.
     * 
     */
    public boolean isExtern() 
    {
        // Absent means false.
        if (extern == null) 
        {
            return false;
        } 
        else 
        {
            return extern;			
        }
    }

    /**
     * Sets the value of the extern property.
     * 
     */
    public void setExtern(Boolean value) 
    {
        this.extern = value;
    }

    /**
     * Gets the value of the dwsupport property.
     * 
     */
    public boolean isDwsupport() 
    {
        // Absent means false, as with extern.
        if (dwsupport == null) 
        {
            return false;
        } 
        else 
        {
            return dwsupport;			
        }
    }

    /**
     * Sets the value of the dwsupport property.
     * 
     */
    public void setDwsupport(Boolean value) 
    {
        this.dwsupport = value;
    }

    /**
     * Gets the value of the menupath property.
     * 
     */
    public String getMenupath() 
    {
        return menupath;
    }

    /**
     * Sets the value of the menupath property.
     * 
     */
    public void setMenupath(String value) 
    {
        this.menupath = value;
    }

    /**
     * Gets the value of the if property.
     * 
     */
    public String getIf() 
    {
        return _if;
    }

    /**
     * Sets the value of the if property.
     * 
     */
    public void setIf(String value) 
    {
        this._if = value;
    }

    /**
     * Gets the value of the type property.
     *
     */
    public MenuActionType getType() 
    {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     */
    public void setType(MenuActionType value) 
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
