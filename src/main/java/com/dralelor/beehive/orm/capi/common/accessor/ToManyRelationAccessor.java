package com.dralelor.beehive.orm.capi.common.accessor;

import java.util.Collection;

import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * Follows and changes a to-many relation (the foreign key is on the related objects).
 *
 * @param <T> the related class
 */
public class ToManyRelationAccessor<T> implements RelationAccessor
{
    /**
     * add and remove change the foreign key on the target object, not a list held by the source.
     * Both go through the current engine's persistence manager.
     */
    private final RelationDescription relationDescription;

    /**
     * Creates the accessor of a relation.
     *
     * @param relationDescription the relation
     */
    public ToManyRelationAccessor(RelationDescription relationDescription)
    {
        this.relationDescription = relationDescription;
    }

    /**
     * Returns the related objects.
     *
     * @param object the source object
     * @return the related objects
     */
    @SuppressWarnings("unchecked")
    public Collection<T> get(ORMObject object)
    {
        // The relation is passed by its description here. getSorted passes only the relation name,
        // so that name must be one the source object resolves.
        return (Collection<T>) object.<ORMObject>getRelatedObjects(relationDescription);
    }

    /**
     * Returns the related objects sorted by an attribute.
     *
     * @param object the source object
     * @param attribute the attribute to sort by
     * @param ascending the order
     * @return the sorted related objects
     */
    public Collection<T> getSorted(ORMObject object, String attribute, boolean ascending)
    {
        return object.getRelatedObjectsSorted(relationDescription.getRelationName(), attribute, ascending);
    }

    /**
     * Adds an object to the relation by setting its foreign key to the source.
     *
     * @param object the source object
     * @param target the object to add
     */
    public void add(ORMObject object, T target)
    {
        ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().link(object, relationDescription,
            (ORMObject) target);
    }

    /**
     * Removes an object from the relation by clearing its foreign key.
     *
     * @param object the source object
     * @param target the object to remove
     */
    public void remove(ORMObject object, T target)
    {
        ((ORMEngineImpl) ORMEngine.getInstance()).getPersistenceManagerImpl().unlink(object, relationDescription,
            (ORMObject) target);
    }

    @Override
    public RelationDescription getRelationDescription()
    {
        return relationDescription;
    }
}
