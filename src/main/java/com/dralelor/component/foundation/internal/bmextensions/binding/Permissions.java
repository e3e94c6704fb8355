package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * The permissions element of a menu or dialog action: the names of the permissions it needs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "permission"
})
@XmlRootElement(name = "permissions")
public class Permissions implements Locatable
{

    protected List<String> permission;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the permission property; a live list created on first use, never null.
     *
     */
    public List<String> getPermission()
    {
        if (permission == null)
        {
            permission = new ArrayList<String>();
        }
        return this.permission;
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
