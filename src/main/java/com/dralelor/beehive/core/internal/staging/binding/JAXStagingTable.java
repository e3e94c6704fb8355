/*
 * JAXB binding for one staging table entry. Its children, in propOrder sequence, are table-name,
 * which is required, then read-only, domain-specific, domain-column and foreign-key-mapping, which
 * are all optional. The two flags are primitive booleans, while the other optional values are
 * references that stay null when absent. The locator keeps the element's source position.
 */
package com.dralelor.beehive.core.internal.staging.binding;

import com.sun.xml.bind.Locatable;
import com.sun.xml.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 *
 * Class corresponding to the XML definition of "StagingTable" in Staging
 * configurations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StagingTable", propOrder = {

	"tableName",
	"readOnly",
	"domainSpecific",
	"domainColumn",
	"foreignKeyMapping"

})
public class JAXStagingTable implements Locatable {

	@XmlElement(name = "table-name", required = true)
	protected String tableName;
	// Primitive boolean, so a missing read-only element leaves it false.
	@XmlElement(name = "read-only")
	protected boolean readOnly;
	// Primitive boolean as well, so a missing domain-specific element means false.
	@XmlElement(name = "domain-specific")
	protected boolean domainSpecific;
	// Optional column name; null when the domain-column element is absent.
	@XmlElement(name = "domain-column")
	protected String domainColumn;
	// Optional nested mapping with source and target; null when absent.
	@XmlElement(name = "foreign-key-mapping")
	protected JAXForeignKeyMapping foreignKeyMapping;

	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// getters and setters

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String value) {
    	tableName = value;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean value) {
    	readOnly = value;
    }

    public boolean isDomainSpecific() {
        return domainSpecific;
    }

    public void setDomainSpecific(boolean value) {
    	domainSpecific = value;
    }

    public String getDomainColumn() {
        return domainColumn;
    }

    public void setDomainColumn(String value) {
    	domainColumn = value;
    }

    public JAXForeignKeyMapping getForeignKeyMapping() {
        return foreignKeyMapping;
    }

    public void setForeignKeyMapping(JAXForeignKeyMapping value) {
    	foreignKeyMapping = value;
    }

    // locatable implementation

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation( Locator newLocator ) {
        this.locator=newLocator;
    }
}
