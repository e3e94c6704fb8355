package com.dralelor.beehive.orm.capi.description;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dralelor.beehive.orm.capi.annotation.DatabaseName;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectFactory;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;

/**
 * The description of a persistent class: table, primary key, attributes, relations and lookups,
 * with those of its persistent superclasses.
 */
public class ClassDescription
{
    private final DescriptionManager descriptionManager;
    private final Class<?> persistentClass;
    private final String persistentClassName;
    private final ClassDescription superclassDescription;
    private final String tableName;
    private final Class<? extends ORMObjectKey> primaryKeyClass;
    @SuppressWarnings("rawtypes")
    private final Class<? extends ORMObjectFactory> factoryClass;
    private final boolean abstractClass;
    private final boolean audited;
    private final boolean dynamic;
    private final boolean measured;
    private final DatabaseName databaseName;
    private final String storageGroup;
    /**
     * LinkedHashMaps keep insertion order, so inherited entries come first. Replacing an existing
     * key keeps its old position, so a redefined attribute stays where the superclass put it.
     */
    private final Map<String, AttributeDescription> attributes = new LinkedHashMap<String, AttributeDescription>();
    private final Map<String, RelationDescription> relations = new LinkedHashMap<String, RelationDescription>();
    private final Map<String, RelationDescription> lookups = new LinkedHashMap<String, RelationDescription>();

    /**
     * Creates a class description; attributes and relations are added by the description manager.
     *
     * @param descriptionManager the manager holding the description
     * @param persistentClass the persistent class
     * @param persistentClassName the registered class name
     * @param superclassDescription the description of the persistent superclass, or null
     * @param tableName the table name
     * @param primaryKeyClass the primary key class
     * @param factoryClass the factory class
     * @param audited whether changes are audited
     * @param dynamic whether subclasses get attribute-value storage
     * @param measured whether the object count is measured
     * @param databaseName the dialect of the storage group
     * @param storageGroup the storage group
     */
    @SuppressWarnings("rawtypes")
    public ClassDescription(DescriptionManager descriptionManager, Class<?> persistentClass, String persistentClassName,
        ClassDescription superclassDescription, String tableName, Class<? extends ORMObjectKey> primaryKeyClass,
        Class<? extends ORMObjectFactory> factoryClass, boolean audited, boolean dynamic, boolean measured,
        DatabaseName databaseName, String storageGroup)
    {
        this.descriptionManager = descriptionManager;
        this.persistentClass = persistentClass;
        this.persistentClassName = persistentClassName;
        this.superclassDescription = superclassDescription;
        this.tableName = tableName;
        this.primaryKeyClass = primaryKeyClass;
        this.factoryClass = factoryClass;
        // Taken from the Java modifier, not from the annotation; abstract classes have no table.
        this.abstractClass = Modifier.isAbstract(persistentClass.getModifiers());
        this.audited = audited;
        this.dynamic = dynamic;
        this.measured = measured;
        this.databaseName = databaseName;
        this.storageGroup = storageGroup;
        if (superclassDescription != null)
        {
            // Copied once at construction: entries added to the superclass description later are
            // not seen here. The description objects themselves are shared, not copied.
            attributes.putAll(superclassDescription.attributes);
            relations.putAll(superclassDescription.relations);
            lookups.putAll(superclassDescription.lookups);
        }
    }

    /**
     * @return the manager holding this description
     */
    public DescriptionManager getDescriptionManager()
    {
        return descriptionManager;
    }

    /**
     * Adds (or replaces an inherited) attribute.
     *
     * @param ad the attribute description
     */
    public void addAttributeDescription(AttributeDescription ad)
    {
        // An attribute of the same name replaces the inherited one in the superclass's position;
        // the superclass description itself keeps its own.
        attributes.put(ad.getAttributeName(), ad);
    }

    /**
     * Adds (or replaces an inherited) relation.
     *
     * @param rd the relation description
     */
    public void addRelationDescription(RelationDescription rd)
    {
        relations.put(rd.getRelationName(), rd);
    }

    /**
     * Adds (or replaces an inherited) lookup.
     *
     * @param rd the lookup, described as a to-one relation from the local attribute to the key
     */
    public void addLookupDescription(RelationDescription rd)
    {
        lookups.put(rd.getRelationName(), rd);
    }

    /**
     * Returns an attribute by name.
     *
     * @param name the attribute name
     * @return the description, or null
     */
    public AttributeDescription getAttributeDescription(String name)
    {
        return attributes.get(name);
    }

    /**
     * @return all attributes, inherited ones first
     */
    public Collection<AttributeDescription> getAttributeDescriptions()
    {
        // An unmodifiable live view that shows attributes added later, not a snapshot.
        return Collections.unmodifiableCollection(attributes.values());
    }

    /**
     * @return the primary key attributes in declaration order
     */
    public List<AttributeDescription> getPrimaryKeyAttributeDescriptions()
    {
        // A new list on each call, empty when no attribute is flagged, in map order with inherited
        // keys first.
        List<AttributeDescription> result = new ArrayList<AttributeDescription>();
        for (AttributeDescription ad : attributes.values())
        {
            if (ad.isPrimaryKey())
            {
                result.add(ad);
            }
        }
        return result;
    }

    /**
     * Returns the first attribute with the given flag (the oca or lastModified attribute).
     *
     * @param oca true for the oca attribute, false for the lastModified attribute
     * @return the attribute, or null
     */
    public AttributeDescription getSpecialAttributeDescription(boolean oca)
    {
        for (AttributeDescription ad : attributes.values())
        {
            // The first match in map order wins, so an inherited flagged attribute is returned
            // before one the subclass adds.
            if (oca ? ad.isOca() : ad.isLastModified())
            {
                return ad;
            }
        }
        return null;
    }

    /**
     * Returns a relation by name.
     *
     * @param name the relation name
     * @return the description, or null
     */
    public RelationDescription getRelationDescription(String name)
    {
        return relations.get(name);
    }

    /**
     * @return all relations
     */
    public Collection<RelationDescription> getRelationDescriptions()
    {
        return Collections.unmodifiableCollection(relations.values());
    }

    /**
     * Returns a lookup by name.
     *
     * @param name the lookup name
     * @return the description, or null
     */
    public RelationDescription getLookupDescription(String name)
    {
        return lookups.get(name);
    }

    /**
     * @return the simple name of the persistent class
     */
    public String getSimplePersistentClassName()
    {
        // "a.b.OrderPO" gives "OrderPO"; a name without a dot is returned whole, since lastIndexOf
        // gives -1 and the substring starts at 0.
        return persistentClassName.substring(persistentClassName.lastIndexOf('.') + 1);
    }

    /**
     * @return the fully qualified name of the persistent class
     */
    public String getPersistentClassName()
    {
        // May differ from getPersistentClass().getName(): attribute-value descriptions are
        // registered under "<owner class>AttributeValuePO" while their class is the base or a
        // generated subclass.
        return persistentClassName;
    }

    /**
     * @return the persistent class
     */
    public Class<?> getPersistentClass()
    {
        return persistentClass;
    }

    /**
     * @return the persistent class as an ORMObject subclass
     */
    @SuppressWarnings("unchecked")
    public Class<? extends ORMObject> getORMObjectClass()
    {
        // Unchecked; nothing here verifies that the class extends ORMObject.
        return (Class<? extends ORMObject>) persistentClass;
    }

    /**
     * @return the primary key class
     */
    public Class<? extends ORMObjectKey> getPrimaryKeyClass()
    {
        return primaryKeyClass;
    }

    /**
     * @return the factory class
     */
    @SuppressWarnings("rawtypes")
    public Class<? extends ORMObjectFactory> getFactoryClass()
    {
        return factoryClass;
    }

    /**
     * @return the table name
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * @return the dialect of the class's storage group
     */
    public DatabaseName getDatabaseName()
    {
        return databaseName;
    }

    /**
     * @return the storage group of the class
     */
    public String getStorageGroup()
    {
        return storageGroup;
    }

    /**
     * @return whether the class is abstract (it has no table)
     */
    public boolean isAbstract()
    {
        return abstractClass;
    }

    /**
     * @return whether changes are audited
     */
    public boolean isAudited()
    {
        return audited;
    }

    /**
     * @return whether subclasses get attribute-value storage
     */
    public boolean isDynamic()
    {
        return dynamic;
    }

    /**
     * @return whether the object count is measured
     */
    public boolean isMeasured()
    {
        return measured;
    }

    /**
     * @return the description of the persistent superclass, or null
     */
    public ClassDescription getSuperclassDescription()
    {
        return superclassDescription;
    }

    @Override
    public String toString()
    {
        return "ClassDescription[" + persistentClassName + ", table " + tableName + "]";
    }
}
