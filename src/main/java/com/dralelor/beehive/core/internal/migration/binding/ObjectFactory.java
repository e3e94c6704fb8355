package com.dralelor.beehive.core.internal.migration.binding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB uses to instantiate the element classes of this package; every bound class needs a
 * factory method here, or the context cannot create it while unmarshalling.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.dralelor.beehive.core.internal.migration.binding
     *
     */
    public ObjectFactory() {}

    /**
     * Create an instance of {@link JAXPostMigration }
     */
    public JAXPostMigration createJAXPostMigration() {
        // Each factory method returns a fresh, empty instance; list-valued properties stay null
        // until their getter is first called.
        return new JAXPostMigration();
    }

    /**
     * Create an instance of {@link JAXBackupTable }
     */
    public JAXBackupTable createJAXBackupTable() {
        return new JAXBackupTable();
    }

    /**
     * Create an instance of {@link JAXDDLScript }
     */
    public JAXDDLScript createJAXDDLScript() {
        return new JAXDDLScript();
    }

    /**
     * Create an instance of {@link JAXPrecheck }
     */
    public JAXPrecheck createJAXPrecheck() {
        return new JAXPrecheck();
    }

    /**
     * Create an instance of {@link JAXTableSize }
     */
    public JAXTableSize createJAXTableSize() {
        // Used for the table-size root element; the class also carries the root element
        // annotation.
        return new JAXTableSize();
    }

    /**
     * Create an instance of {@link JAXCreateTable }
     */
    public JAXCreateTable createJAXCreateTable() {
        return new JAXCreateTable();
    }

    /**
     * Create an instance of {@link JAXDeploySource }
     */
    public JAXDeploySource createJAXDeploySource() {
        return new JAXDeploySource();
    }

    /**
     * Create an instance of {@link JAXRunPreparer }
     */
    public JAXRunPreparer createJAXRunPreparer() {
        return new JAXRunPreparer();
    }

    /**
     * Create an instance of {@link JAXDdl }
     */
    public JAXDdl createJAXDdl() {
        return new JAXDdl();
    }

    /**
     * Create an instance of {@link JAXCreateView }
     */
    public JAXCreateView createJAXCreateView() {
        return new JAXCreateView();
    }

    /**
     * Create an instance of {@link JAXCreateTableElement }
     */
    public JAXCreateTableElement createJAXCreateTableElement() {
        return new JAXCreateTableElement();
    }

    /**
     * Create an instance of {@link JAXSQLCount }
     */
    public JAXSQLCount createJAXSQLCount() {
        return new JAXSQLCount();
    }

    /**
     * Create an instance of {@link JAXRunSql }
     */
    public JAXRunSql createJAXRunSql() {
        return new JAXRunSql();
    }

    /**
     * Create an instance of {@link JAXCreateFK }
     */
    public JAXCreateFK createJAXCreateFK() {
        return new JAXCreateFK();
    }

    /**
     * Create an instance of {@link JAXMigrationSteps }
     */
    public JAXMigrationSteps createJAXMigrationSteps() {
        // New bound classes in this package need a matching method added here.
        return new JAXMigrationSteps();
    }

}
