/**
 * Binds every class in this package to the functional permission namespace, with elements written
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.dralelor.com/xml/impex/functionalpermission/2007-11-09", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dralelor.component.foundation.acl.objpermission.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
