package com.dralelor.beehive.orm.capi.common.accessor;

import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.description.RelationDescription;

/**
 * Follows and sets a to-one relation.
 *
 * @param <T> the related class
 */
public class ToOneRelationAccessor<T> implements RelationAccessor
{
    private final RelationDescription relationDescription;

    /**
     * Creates the accessor of a relation.
     *
     * @param relationDescription the relation
     */
    public ToOneRelationAccessor(RelationDescription relationDescription)
    {
        this.relationDescription = relationDescription;
    }

    /**
     * Returns the related object.
     *
     * @param object the source object
     * @return the related object, or null
     */
    @SuppressWarnings("unchecked")
    public T get(ORMObject object)
    {
        // The unchecked cast never fails here, so a related object of another class only surfaces
        // as a ClassCastException where the caller assigns the result.
        return (T) object.getRelatedObject(relationDescription);
    }

    /**
     * Sets the related object (the foreign key attribute).
     *
     * @param object the source object
     * @param target the related object, or null
     */
    public void set(ORMObject object, T target)
    {
        // Null passes this cast unchanged; any other target that is not an ORMObject throws
        // ClassCastException here.
        object.setRelatedObject(relationDescription, (ORMObject) target);
    }

    @Override
    public RelationDescription getRelationDescription()
    {
        return relationDescription;
    }
}
