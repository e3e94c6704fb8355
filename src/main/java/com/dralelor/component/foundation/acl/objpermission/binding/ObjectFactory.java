package com.dralelor.component.foundation.acl.objpermission.binding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.dralelor.component.foundation.acl.objpermission.binding package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dralelor.component.foundation.acl.objpermission.binding
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link JAXFunctionalPermissionDefinitions }
     */
    public JAXFunctionalPermissionDefinitions createJAXFunctionalPermissionDefinitions() {
        // Used by the XmlRegistry during unmarshalling; returns a fresh object with an empty
        // definition list created on first access.
        return new JAXFunctionalPermissionDefinitions();
    }

    /**
     * Create an instance of {@link JAXFunctionalPermissionDefinition }
     */
    public JAXFunctionalPermissionDefinition createJAXFunctionalPermissionDefinition() {
        // Returns an instance with all fields null until set or unmarshalled.
        return new JAXFunctionalPermissionDefinition();
    }

}
