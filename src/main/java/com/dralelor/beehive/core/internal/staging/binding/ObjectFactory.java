package com.dralelor.beehive.core.internal.staging.binding;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds this registry through the package and calls these factory methods when it unmarshals
 * staging configuration XML, so each bound class needs a create method here.
 */
@XmlRegistry
public class ObjectFactory
{
	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.dralelor.beehive.core.internal.staging.binding
	 * 
	 */
	public ObjectFactory() {
		// intentional: empty method body
	}

	/**
	 * Create an instance of {@link JAXStagingConfigurationElement }
	 */
	public JAXStagingConfigurationElement createJAXStagingConfigurationElement()
	{
		// Each factory method returns a fresh, empty instance; JAXB fills its fields afterwards,
		// so none of these take arguments.
		return new JAXStagingConfigurationElement();
	}

	/**
	 * Create an instance of {@link JAXStagingGroups }
	 */
	public JAXStagingGroups createJAXStagingGroups()
	{
		return new JAXStagingGroups();
	}

	/**
	 * Create an instance of {@link JAXStagingResources }
	 */
	public JAXStagingResources createJAXStagingResources()
	{
		return new JAXStagingResources();
	}

	/**
	 * Create an instance of {@link JAXForeignKeyMapping }
	 */
	public JAXForeignKeyMapping createJAXForeignKeyMapping()
	{
		return new JAXForeignKeyMapping();
	}

	/**
	 * Create an instance of {@link JAXStagingTable }
	 */
	public JAXStagingTable createJAXStagingTable()
	{
		return new JAXStagingTable();
	}

	/**
	 * Create an instance of {@link JAXStagingDirectory }
	 */
	public JAXStagingDirectory createJAXStagingDirectory()
	{
		return new JAXStagingDirectory();
	}

	/**
	 * Create an instance of {@link JAXStagingResourceRef }
	 */
	public JAXStagingResourceRef createJAXStagingResourceRef()
	{
		return new JAXStagingResourceRef();
	}

	/**
	 * Create an instance of {@link JAXStagingTables }
	 */
	public JAXStagingTables createJAXStagingTables()
	{
		return new JAXStagingTables();
	}

	/**
	 * Create an instance of {@link JAXStagingEntities }
	 */
	public JAXStagingEntities createJAXStagingEntities()
	{
		return new JAXStagingEntities();
	}

	/**
	 * Create an instance of {@link JAXStagingGroup }
	 */
	public JAXStagingGroup createJAXStagingGroup()
	{
		return new JAXStagingGroup();
	}
}
