/*
 * Maps an "exec" element that carries two required attributes, pipeline and node, read straight
 * into fields through field access. Setters change only the in-memory object, and sourceLocation
 * gives the element's position in the parsed XML.
 */
package com.dralelor.component.foundation.internal.bmextensions.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "exec")
public class JAXExecPipeline implements Locatable
{

    /**
     * Marked required, but the field stays null on an object built in code until setPipeline is
     * called.
     */
    @XmlAttribute(name = "pipeline", required = true)
    protected String pipeline;
    @XmlAttribute(name = "node", required = true)
    protected String node;
    /**
     * Filled by the JAXB reference runtime during unmarshalling and kept out of the XML mapping;
     * null for objects created with new unless setSourceLocation is called.
     */
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the pipeline property.
     *
     */
    public String getPipeline() 
    {
        return pipeline;
    }

    /**
     * Sets the value of the pipeline property.
     *
     */
    public void setPipeline(String value) 
    {
        this.pipeline = value;
    }

    /**
     * Gets the value of the node property.
     *
     */
    public String getNode() 
    {
        return node;
    }

    /**
     * Sets the value of the node property.
     *
     */
    public void setNode(String value) 
    {
        this.node = value;
    }

	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
