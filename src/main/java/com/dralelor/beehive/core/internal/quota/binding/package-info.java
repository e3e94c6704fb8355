/**
 * Places every element of the quota binding classes in one qualified namespace.
 */
@XmlSchema(namespace = "http://www.dralelor.com/xml/impex/customquota/2013-04-08", elementFormDefault = XmlNsForm.QUALIFIED)
package com.dralelor.beehive.core.internal.quota.binding;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
