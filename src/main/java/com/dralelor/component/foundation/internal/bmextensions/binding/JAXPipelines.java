/*
 * Maps the "sub-pipelines" element, an ordered list of pipeline children, each unmarshalled to a
 * JAXPipeline.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "pipeline"
})
@XmlRootElement(name = "sub-pipelines")
public class JAXPipelines implements Locatable
{

    // Unannotated, so the child element name is the field name "pipeline".
    protected List<JAXPipeline> pipeline;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the pipeline property.
     *
     */
    public List<JAXPipeline> getPipeline() 
    {
        // Created on first access; with no setter, callers add entries to the returned list.
        if (pipeline == null) 
        {
            pipeline = new ArrayList<JAXPipeline>();
        }
        return this.pipeline;
    }

	// Returns the position recorded at unmarshal time, or null for objects built in code.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
