/**
 * Gives the binding classes in this package their XML namespace and makes local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.dralelor.com/xml/migration/2008-11-13", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dralelor.beehive.core.internal.migration.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
