/**
 * Binds every JAXB class of this package to the staging configuration namespace, with its elements
 * qualified by that namespace.
 */
@XmlSchema(namespace = "http://www.dralelor.com/xml/impex/stagingconfig/2001-01-01", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dralelor.beehive.core.internal.staging.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
