package com.dralelor.beehive.orm.capi.common;

import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.ClassDescription;

/**
 * Creates and finds persistent objects.
 */
public interface PersistenceManager
{
    /**
     * Creates a new object of a class with the given key, registered in the current context; its
     * row is inserted at the next store or commit.
     *
     * @param key the primary key
     * @param cd the class
     * @param <T> the class
     * @return the new object
     */
    <T extends ORMObject> T createObject(ORMObjectKey key, ClassDescription cd);

    /**
     * Returns the objects of a class whose attribute has a value.
     *
     * @param value the value
     * @param ad the attribute
     * @param cd the class
     * @param <T> the class
     * @return the objects
     */
    <T> ORMQueryCollection<T> getObjectsByAttribute(Object value, AttributeDescription ad, ClassDescription cd);

    /**
     * Returns the objects of a class whose attribute has a value.
     *
     * @param value the value
     * @param ad the attribute
     * @param cd the class
     * @param useCache whether the loaded rows go to the shared cache
     * @param <T> the class
     * @return the objects
     */
    <T> ORMQueryCollection<T> getObjectsByAttribute(Object value, AttributeDescription ad, ClassDescription cd,
        boolean useCache);

    /**
     * Returns all objects of a class.
     *
     * @param cd the class
     * @param <T> the class
     * @return the objects
     */
    <T> ORMQueryCollection<T> getAllObjects(ClassDescription cd);

    /**
     * Returns an object by its primary key.
     *
     * @param key the primary key
     * @param cd the class
     * @param mode where to look
     * @return the object, or null
     */
    ORMObject getObjectByPrimaryKey(ORMObjectKey key, ClassDescription cd, FindMode mode);
}
