package com.dralelor.beehive.orm.capi.common;

import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.engine.ORMInternalException;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.engine.PersistenceManagerImpl;

/**
 * The factory ("home") of a persistent class: finds objects by key or by SQL fragments on the
 * class's table, and removes them. Subclasses add the create methods of their class. The engine
 * creates one factory per class with the no-argument constructor and binds it to its description.
 *
 * @param <T> the persistent class
 * @param <K> the primary key class
 */
public class ORMObjectFactory<T extends ORMObject, K extends ORMObjectKey>
{
    /**
     * Both fields stay null until ormInit runs. Every lookup method goes through them, so a
     * factory that was never bound fails on its first use.
     */
    private ORMEngine engine;
    private ClassDescription classDescription;

    /**
     * Creates an unbound factory.
     */
    public ORMObjectFactory()
    {
    }

    /**
     * Binds the factory to the engine and its class. Called by the engine.
     *
     * @param anEngine the engine
     * @param cd the class description
     */
    public void ormInit(ORMEngine anEngine, ClassDescription cd)
    {
        this.engine = anEngine;
        this.classDescription = cd;
    }

    /**
     * @return the engine
     */
    public ORMEngine getEngine()
    {
        return engine;
    }

    /**
     * @return the description of the factory's class
     */
    public ClassDescription getClassDescription()
    {
        return classDescription;
    }

    /**
     * The cast assumes the engine given to ormInit is an ORMEngineImpl. Any other ORMEngine
     * implementation makes every find, create and query method throw ClassCastException.
     */
    private PersistenceManagerImpl pm()
    {
        return ((ORMEngineImpl) engine).getPersistenceManagerImpl();
    }

    /**
     * Returns an object by primary key (context, shared cache, database).
     *
     * @param key the key
     * @return the object, or null
     */
    public T getObjectByPrimaryKey(K key)
    {
        return getObjectByPrimaryKey(key, FindMode.CACHE_THEN_DATABASE);
    }

    /**
     * Returns an object by primary key.
     *
     * @param key the key
     * @param mode where to look
     * @return the object, or null
     */
    @SuppressWarnings("unchecked")
    public T getObjectByPrimaryKey(K key, FindMode mode)
    {
        // The persistence manager returns a plain ORMObject. The unchecked cast relies on
        // classDescription describing T, so a mismatch surfaces only where the caller uses the
        // result.
        return (T) pm().getObjectByPrimaryKey(key, classDescription, mode);
    }

    /**
     * Creates a new object with the given key.
     *
     * @param key the key
     * @return the new object
     */
    @SuppressWarnings("unchecked")
    public T createObject(K key)
    {
        return (T) pm().createObject(key, classDescription);
    }

    /**
     * Removes the object with the given key, if it exists.
     *
     * @param key the key
     */
    public void remove(K key)
    {
        // Removal first looks the object up with the default find mode, so it may load the row
        // from the database just to remove it. A key that matches nothing is ignored without
        // error.
        T object = getObjectByPrimaryKey(key);
        if (object != null)
        {
            object.remove();
        }
    }

    /**
     * @return all objects of the class
     */
    public ORMQueryCollection<T> getAllObjects()
    {
        // Null where, order-by and params select the whole table. All query overloads pass the
        // same argument order: from tables, where, order by, params, use cache.
        return pm().query(classDescription, null, null, null, null, true);
    }

    /**
     * Returns the objects matching a SQL where clause on the class's table.
     *
     * @param where the predicate (may end with ORDER BY)
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsBySQLWhere(String where)
    {
        return pm().query(classDescription, null, where, null, null, true);
    }

    /**
     * Returns the objects matching a SQL where clause with bound parameters.
     *
     * @param where the predicate with ? placeholders
     * @param params the parameters, may be null
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsBySQLWhere(String where, Object[] params)
    {
        return pm().query(classDescription, null, where, null, params, true);
    }

    /**
     * Returns the objects matching a SQL where clause with bound parameters.
     *
     * @param where the predicate with ? placeholders
     * @param params the parameters, may be null
     * @param useCache whether the loaded rows go to the shared cache
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsBySQLWhere(String where, Object[] params, boolean useCache)
    {
        return pm().query(classDescription, null, where, null, params, useCache);
    }

    /**
     * Returns the objects matching a SQL where clause, ordered.
     *
     * @param where the predicate with ? placeholders
     * @param orderBy the ORDER BY clause (without the keywords)
     * @param params the parameters, may be null
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsBySQLWhere(String where, String orderBy, Object[] params)
    {
        return pm().query(classDescription, null, where, orderBy, params, true);
    }

    /**
     * Returns the objects matching a SQL where clause, ordered.
     *
     * @param where the predicate with ? placeholders
     * @param orderBy the ORDER BY clause (without the keywords)
     * @param params the parameters, may be null
     * @param useCache whether the loaded rows go to the shared cache
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsBySQLWhere(String where, String orderBy, Object[] params, boolean useCache)
    {
        return pm().query(classDescription, null, where, orderBy, params, useCache);
    }

    /**
     * Returns the first object matching a SQL where clause.
     *
     * @param where the predicate with ? placeholders
     * @param params the parameters, may be null
     * @return the object, or null
     */
    public T getObjectBySQLWhere(String where, Object[] params)
    {
        // Only the first element of the full result is returned. When several rows match, which
        // one comes first depends on any ORDER BY in the where clause.
        return getObjectsBySQLWhere(where, params).first();
    }

    /**
     * Returns the only object matching a SQL where clause.
     *
     * @param where the predicate with ? placeholders
     * @param params the parameters, may be null
     * @return the object, or null when none matches
     * @throws ORMInternalException if several objects match
     */
    public T getObjectBySecondaryKey(String where, Object[] params)
    {
        // The whole result is fetched only to count it. No match is not an error, because first()
        // then returns null.
        ORMQueryCollection<T> result = getObjectsBySQLWhere(where, params);
        if (result.size() > 1)
        {
            // The message carries the where clause and the match count, for example "matches 3
            // objects".
            throw new ORMInternalException("multipleResults: the secondary key '" + where + "' of "
                + classDescription.getPersistentClassName() + " matches " + result.size() + " objects");
        }
        return result.first();
    }

    /**
     * Returns the objects found by a join: the class's table has the alias "this".
     *
     * @param fromTables further tables with their aliases
     * @param joinWhere the predicate with ? placeholders
     * @param params the parameters, may be null
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsBySQLJoin(String fromTables, String joinWhere, Object[] params)
    {
        // Only this overload passes fromTables. Its predicate can therefore refer to "this" and to
        // the aliases declared there.
        return pm().query(classDescription, fromTables, joinWhere, null, params, true);
    }

    /**
     * Returns the objects whose attribute has a value.
     *
     * @param attributeName the attribute name
     * @param value the value
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsByAttribute(String attributeName, Object value)
    {
        return getObjectsByAttribute(attributeName, value, true);
    }

    /**
     * Returns the objects whose attribute has a value.
     *
     * @param attributeName the attribute name
     * @param value the value
     * @param useCache whether the loaded rows go to the shared cache
     * @return the objects
     */
    public ORMQueryCollection<T> getObjectsByAttribute(String attributeName, Object value, boolean useCache)
    {
        // An unknown attribute name throws ORMException before any query is built.
        AttributeDescription ad = classDescription.getAttributeDescription(attributeName);
        if (ad == null)
        {
            throw new ORMException("No attribute " + attributeName + " in " + classDescription.getPersistentClassName());
        }
        return pm().getObjectsByAttribute(value, ad, classDescription, useCache);
    }
}
