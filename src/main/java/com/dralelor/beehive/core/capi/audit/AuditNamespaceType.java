package com.dralelor.beehive.core.capi.audit;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Each constant ties a simple ORM class name and a fully qualified class name to a display name
 * and a numeric type ID. IDs and simple class names must stay unique, because each keys a lookup
 * map.
 */
public enum AuditNamespaceType implements AuditConstants
{

///////////////////////////////////////////////////////////////////////////
// Types of root business objects.
///////////////////////////////////////////////////////////////////////////
    ORGANIZATION("OrganizationPO", "com.dralelor.component.organization.internal.organization.OrganizationPO", "Organization", 1000),
    /**
     * The IDs do not follow declaration order, so ordinal() must not stand in for getID().
     */
    LIBRARY("LibraryPO", "com.dralelor.beehive.xcs.internal.library.LibraryPO", "Library", 1600),
    CATALOG("CatalogPO", "com.dralelor.component.mvc.internal.catalog.CatalogPO", "Catalog", 1100),
    PRICEBOOK("PriceBookPO", "com.dralelor.component.pricing.internal.pricebook.PriceBookPO", "Price Book", 1300),
    INVENTORY("ProductInventoryListPO", "com.dralelor.beehive.xcs.internal.inventory.ProductInventoryListPO", "Inventory List", 1500),
    SITE("RepositoryPO", "com.dralelor.component.mvc.internal.catalog.RepositoryPO", "Site", 1200);

///////////////////////////////////////////////////////////////////////////
// Implementation.
///////////////////////////////////////////////////////////////////////////

    /** Name of this enum instance type. */
    private String typeName;
    /** ID of this enum instance type. */
    private int typeID;
    /** Simple class name of this enum instance's ORM type. */
    private String simpleClassName;
    /** Canonical name of this enum instance's ORM type. */
    private String className;

    /** Keep track of simple class name -&gt; namespace associations */
    private static Map<String, AuditNamespaceType> classNameToNamespace = new HashMap<String, AuditNamespaceType>();
    /** Keep track of ID -&gt; namespace associations */
    private static Map<Integer, AuditNamespaceType> typeIDToNamespace = new HashMap<Integer, AuditNamespaceType>();

    /** Static Initializer, constructs all lookup maps. */
    static
    {
   		// build the caches
	    for (AuditNamespaceType namespaceType: AuditNamespaceType.values()) 
	    {
	        // A duplicate simple class name would silently replace the earlier constant here, and
	        // getByClassName would return only the later one.
	        classNameToNamespace.put(namespaceType.getSimpleClassName(), namespaceType);
	        // A duplicate ID would likewise overwrite the earlier entry.
	        typeIDToNamespace.put(namespaceType.getID(), namespaceType);
	    }
    }
    
    /**
     * Creates a new instance from the given parameters.
     *
     * @param simpleClassName the simple class name of this type's ORM type
     * @param className the canonical class name of this type's ORM type
     * @param typeName the name of this type
     * @param typeID the id of this type
     */
    AuditNamespaceType(String simpleClassName, String className, String typeName, int typeID)
    {
        this.typeName = typeName;
        this.typeID = typeID;
        this.simpleClassName = simpleClassName;
        this.className = className;
    }

    /**
     * Returns this instance's name.
     *
     * @return the name of this object type.
     */
    public String getName()
    {
        return typeName;
    }

    /**
     * Returns this instance's unique id.
     *
     * @return the id of this namespace type.
     */
    public int getID()
    {
        return typeID;
    }

    /**
     * Returns the ID as String.
     */
    public String getIDAsString()
    {
        return "" + typeID;
    }

    /**
     * Returns the simple class name of this instance's ORM type.
     *
     * @return the simple class name of this object type.
     */
    public String getSimpleClassName()
    {
        return simpleClassName;
    }
    
    /**
     * Returns the canonical class name of this instance's ORM type.
     *
     * @return the class name of this object type.
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * Returns the type for the given ID.
     * @param typeID the id of the namespace type.
     * @return the namespace type instance with the given id. The method never returns null.
     * @throws IllegalArgumentException in case the given id is not represented by a namespace type.
     */
    public static AuditNamespaceType getByID(int typeID)
    {
    	// The key is checked first so that an unknown ID throws instead of returning null; the
    	// never-null contract depends on this.
    	if (!typeIDToNamespace.containsKey(typeID))
    	{
    		throw new IllegalArgumentException("Namespace unknown for ID: " + typeID);
    	}
    	
    	return typeIDToNamespace.get(typeID);
    }

    /**
     * Returns the type for the given simple class name.
     * @param className the simple name of the class for the namespace.
     * @return the namespace type instance with the given class name. The method never returns null.
     * @throws IllegalArgumentException in case the given class name is blank or not represented by a namespace type.
     */
    public static AuditNamespaceType getByClassName(String className)
    {
    	// Blank names are rejected before the lookup, giving a distinct error message.
    	if (StringUtils.isBlank(className))
    	{
    		throw new IllegalArgumentException("Class name must not be empty");
    	}

    	// Matching uses the simple class name, for example "CatalogPO", not the fully qualified
    	// name.
    	if (!classNameToNamespace.containsKey(className))
    	{
    		throw new IllegalArgumentException("Namespace unknown for class name: " + className);
    	}
    	
    	return classNameToNamespace.get(className);
    }
}
