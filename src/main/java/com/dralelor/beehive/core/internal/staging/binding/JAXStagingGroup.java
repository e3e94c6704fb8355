/*
 * JAXB binding for one staging-group element. Its children, in propOrder sequence, are
 * content-type and domain-type, which are required, then processor, assigned-domain and
 * lock-resources, which are optional, then entities, which is required. group-id is its only
 * attribute. The accessors read and write the fields directly, and the locator keeps the element's
 * source position.
 */
package com.dralelor.beehive.core.internal.staging.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 *
 * Class corresponding to the XML definition of "StagingGroup" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingGroup", propOrder = {

	"contentType",
	"domainType",
	"processor",
	"assignedDomain",
	"lockResources",
	"entities"

})
public class JAXStagingGroup implements Locatable {

	@XmlElement(name = "content-type", required = true)
	protected String contentType;
	@XmlElement(name = "domain-type", required = true)
	protected String domainType;
	// Has no XmlElement annotation, so the element name defaults to processor; it is optional and
	// stays null when absent.
	protected String processor;
	// Optional; null when the assigned-domain element is missing.
	@XmlElement(name = "assigned-domain")
	protected String assignedDomain;
	// Optional wrapper of resource references; null when absent, not an empty wrapper.
	@XmlElement(name = "lock-resources")
	protected JAXStagingResources lockResources;
	// Required child carrying this group's tables and directories.
	@XmlElement(required = true)
	protected JAXStagingEntities entities;
	// Bound as an XML attribute, unlike every other value in this class, which is a child element.
	@XmlAttribute(name = "group-id", required = true)
	protected String groupId;

	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String value) {
    	contentType = value;
    }

    public String getDomainType() {
        return domainType;
    }

    public void setDomainType(String value) {
    	domainType = value;
    }

    public String getProcessor() {
        return processor;
    }

    public void setProcessor(String value) {
    	processor = value;
    }

    public String getAssignedDomain() {
        return assignedDomain;
    }

    public void setAssignedDomain(String value) {
    	assignedDomain = value;
    }

    public JAXStagingResources getLockResources() {
        return lockResources;
    }

    public void setLockResources(JAXStagingResources value) {
    	lockResources = value;
    }

    public JAXStagingEntities getEntities() {
        return entities;
    }

    public void setEntities(JAXStagingEntities value) {
    	entities = value;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String value) {
    	groupId = value;
    }

    // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
