/**
 * Puts every binding class in this package into one XML namespace, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.dralelor.com/xml/migration/dbindex/2008-11-27", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dralelor.beehive.core.internal.migration.binding.dbindex;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
