package com.dralelor.beehive.orm.internal.mapping;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.DescriptionManager;

/**
 * Gives the table mappings of the deployed classes.
 */
public class MappingManager
{
    private final DescriptionManager descriptionManager;
    /**
     * Cached per class description, relying on its equals and hashCode.
     */
    private final Map<ClassDescription, ClassMapping> mappings = new ConcurrentHashMap<ClassDescription, ClassMapping>();

    /**
     * Creates the manager.
     *
     * @param descriptionManager the deployed classes
     */
    public MappingManager(DescriptionManager descriptionManager)
    {
        this.descriptionManager = descriptionManager;
    }

    /**
     * Returns the mapping of a class.
     *
     * @param cd the class
     * @return the mapping, or null for an abstract class (it has no table)
     */
    public ClassMapping getClassMapping(ClassDescription cd)
    {
        // Abstract classes have no table and are never cached.
        if (cd.isAbstract())
        {
            return null;
        }
        // get and put are separate steps, so two threads may each build a mapping and the later
        // put is kept. Both are built from the same description.
        ClassMapping m = mappings.get(cd);
        if (m == null)
        {
            m = new ClassMapping(cd);
            mappings.put(cd, m);
        }
        return m;
    }

    /**
     * Returns the mapping of the deployed class stored in a table.
     *
     * @param tableName the table name (any case)
     * @return the mapping, or null
     */
    public ClassMapping getClassMappingForTable(String tableName)
    {
        // Linear scan over all deployed classes. If two tables differ only in case, the first
        // class found wins.
        for (ClassDescription cd : descriptionManager.getClassDescriptions())
        {
            if (!cd.isAbstract() && cd.getTableName().equalsIgnoreCase(tableName))
            {
                return getClassMapping(cd);
            }
        }
        return null;
    }
}
