package com.dralelor.beehive.core.internal.quota.binding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.dralelor.beehive.core.internal.quota.binding package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Create a new ObjectFactory.
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link JAXQuotas }
     * 
     * @return JAXQuotas
     */
    public JAXQuotas createJAXQuotas()
    {
        return new JAXQuotas();
    }

    /**
     * Create an instance of {@link JAXQuota }
     * 
     * @return JAXQuota
     */
    public JAXQuota createJAXQuota()
    {
        return new JAXQuota();
    }

}
