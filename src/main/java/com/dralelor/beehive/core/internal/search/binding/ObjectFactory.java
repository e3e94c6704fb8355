package com.dralelor.beehive.core.internal.search.binding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * 
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes
 * representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 * 
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dralelor.beehive.core.internal.search.binding
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * The root type carries XmlRootElement, so it can be marshalled on its own.
     */
    public JAXSearchDefinitions createJAXSearchDefinitions()
    {
        return new JAXSearchDefinitions();
    }

    /**
     * Each factory method returns a new empty instance with all fields null. Lists are created
     * later, on first access through their getters.
     */
    public JAXQueryObjectTableKey createJAXQueryObjectTableKey()
    {
        return new JAXQueryObjectTableKey();
    }

    public JAXQueryRelationJoin createJAXQueryRelationJoin()
    {
        return new JAXQueryRelationJoin();
    }

    public JAXQueryRelation createJAXQueryRelation()
    {
        return new JAXQueryRelation();
    }

    public JAXQueryObjectTableKeys createJAXQueryObjectTableKeys()
    {
        return new JAXQueryObjectTableKeys();
    }

    public JAXQueryObject createJAXQueryObject()
    {
        return new JAXQueryObject();
    }

    /**
     * The runtime finds the bound classes through this registry. A new bound type needs a matching
     * create method here.
     */
    public JAXQueryRelationJoins createJAXQueryRelationJoins()
    {
        return new JAXQueryRelationJoins();
    }

}
