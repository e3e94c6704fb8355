/**
 * Binds every class in this package to one XML namespace, and requires locally declared elements
 * to be namespace-qualified.
 */
@XmlSchema(namespace = "http://www.dralelor.com/xml/impex/searchdefinition/2006-10-31", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dralelor.beehive.core.internal.search.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
