package com.dralelor.beehive.core.internal.migration.binding.dbindex;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for the dbindex package; every bound class here needs a create method or the
 * context cannot build it.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * com.dralelor.beehive.core.internal.migration.binding.dbindex
     *
     */
    public ObjectFactory() {}

    /**
     * Create an instance of {@link JAXIndexDefinitions }
     */
    public JAXIndexDefinitions createJAXIndexDefinitions() {
        // Used for the index-definitions root element.
        return new JAXIndexDefinitions();
    }

    /**
     * Create an instance of {@link JAXAlternateKeyIndex }
     */
    public JAXAlternateKeyIndex createJAXAlternateKeyIndex() {
        return new JAXAlternateKeyIndex();
    }

    /**
     * Create an instance of {@link JAXFunctionBasedIndex }
     */
    public JAXFunctionBasedIndex createJAXFunctionBasedIndex() {
        return new JAXFunctionBasedIndex();
    }

    /**
     * Create an instance of {@link JAXForeignKeyIndex }
     */
    public JAXForeignKeyIndex createJAXForeignKeyIndex() {
        return new JAXForeignKeyIndex();
    }

    /**
     * Create an instance of {@link JAXInversionEntryIndex }
     */
    public JAXInversionEntryIndex createJAXInversionEntryIndex() {
        return new JAXInversionEntryIndex();
    }

    /**
     * Create an instance of {@link JAXTable }
     */
    public JAXTable createJAXTable() {
        // Returned objects are empty; list properties are created on first getter call.
        return new JAXTable();
    }

}
