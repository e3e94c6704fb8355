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
 * The propOrder fixes the order in which child elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "exec",
    "parameters",
    "permissions",
    "menuactions"
})
@XmlRootElement(name = "dialogaction")
public class JAXDialogAction implements Locatable
{

    // Holds one entry per language and is created lazily by getName, so it never returns null.
    protected List<JAXLocalizedString> name;
    // Required by the schema, but getExec still returns null on a hand-built object until setExec
    // is called.
    @XmlElement(required = true)
    protected JAXExecPipeline exec;
    protected JAXParameters parameters;
    protected Permissions permissions;
    protected JAXMenuActions menuactions;
    // Both id and xp_ref are required attributes; the other attributes are optional and stay null
    // when absent.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "xp_ref", required = true)
    protected String xpRef;
    // Boxed so an absent position stays null and can be told apart from zero.
    @XmlAttribute(name = "position")
    protected Integer position;
    // Named clazz because class is a reserved word; maps the XML attribute "class".
    @XmlAttribute(name = "class")
    protected String clazz;
    // Boxed so an absent attribute is null; isExtern reads that as false.
    @XmlAttribute(name = "extern")
    protected Boolean extern;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the name property.
     *
     */
    public List<JAXLocalizedString> getName() 
    {
        // Lazy creation keeps the list absent from an unmarshalled object until it is first used.
        if (name == null) 
        {
            name = new ArrayList<JAXLocalizedString>();
        }
        return this.name;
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
     * Gets the value of the menuactions property.
     *
     */
    public JAXMenuActions getMenuactions() 
    {
        return menuactions;
    }

    /**
     * Sets the value of the menuactions property.
     *
     */
    public void setMenuactions(JAXMenuActions value) 
    {
        this.menuactions = value;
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
     * Gets the value of the xpRef property.
     *
     */
    public String getXpRef() 
    {
        return xpRef;
    }

    /**
     * Sets the value of the xpRef property.
     *
     */
    public void setXpRef(String value) 
    {
        this.xpRef = value;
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
     * Gets the value of the clazz property.
     *
     */
    public String getClazz() 
    {
        return clazz;
    }

    /**
     * Sets the value of the clazz property.
     *
     */
    public void setClazz(String value) 
    {
        this.clazz = value;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

	/**
	 * Gets the value of the extern property.
	 * 
	 */
	public boolean isExtern() {
		// A missing extern attribute counts as not extern.
		if (extern == null) {
			return false;
		} else {
			return extern;			
		}
	}

	/**
	 * Sets the value of the extern property.
	 * 
	 */
	public void setExtern(Boolean value) {
		this.extern = value;
	}

}
