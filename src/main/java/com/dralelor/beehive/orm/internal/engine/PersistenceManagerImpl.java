package com.dralelor.beehive.orm.internal.engine;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.dralelor.beehive.orm.capi.audit.AuditRecord;
import com.dralelor.beehive.orm.capi.audit.AuditRecords;
import com.dralelor.beehive.orm.capi.common.FindMode;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.common.ORMObjectKey;
import com.dralelor.beehive.orm.capi.common.ORMQueryCollection;
import com.dralelor.beehive.orm.capi.common.PersistenceManager;
import com.dralelor.beehive.orm.capi.common.SingleAttributePrimaryKey;
import com.dralelor.beehive.orm.capi.description.AttributeDescription;
import com.dralelor.beehive.orm.capi.description.AttributeType;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.DescriptionManager;
import com.dralelor.beehive.orm.capi.description.RelationDescription;
import com.dralelor.beehive.orm.capi.engine.ORMInternalException;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;
import com.dralelor.beehive.orm.internal.transaction.ORMContextImpl;

/**
 * Creates, loads, queries and writes persistent objects through JDBC on the connection of the
 * current ORM context. Each row is one object instance per context; pending changes are written
 * before every query, so SQL sees them.
 */
public class PersistenceManagerImpl implements PersistenceManager
{
    private static final Logger LOG = Logger.getLogger(PersistenceManagerImpl.class);

    /**
     * Event ids come from the sequence SEQAUDITEVENTID. The eight ? are bound in audit() in this
     * column order.
     */
    private static final String STMT_INSERT_AUDIT_EVENT = "INSERT INTO AUDITEVENT(EVENTID,USERID,ACTION,NAMESPACETYPE,NAMESPACEID,OBJECTTYPE,OBJECTID,DETAILPATH,DETAILS)VALUES(SEQAUDITEVENTID.NEXTVAL,?,?,?,?,?,?,?,?)";

    private final ORMEngineImpl engine;

    /**
     * Creates the manager.
     *
     * @param engine the engine
     */
    public PersistenceManagerImpl(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    /**
     * Quotes a table or column name (upper case, so unquoted SQL finds it).
     *
     * @param name the name
     * @return the quoted name
     */
    public static String quote(String name)
    {
        // The name is upper-cased because a quoted identifier is case-sensitive while unquoted SQL
        // is folded to upper case. Example: "Customer" becomes "CUSTOMER" in double quotes, which
        // matches a plain CUSTOMER.
        return "\"" + name.toUpperCase() + "\"";
    }

    /**
     * Returns the identity of a row: the table and the primary key values.
     *
     * @param cd the class
     * @param values the values (at least the primary key)
     * @return the identity
     */
    public static String identity(ClassDescription cd, Map<String, Object> values)
    {
        // Example: table ORDERS with key values 7 and "A" gives "ORDERS|7|A"; a missing key value
        // appears as "null". CacheManager.clearTable relies on the "TABLE|" prefix.
        StringBuilder buf = new StringBuilder(cd.getTableName());
        for (AttributeDescription ad : cd.getPrimaryKeyAttributeDescriptions())
        {
            buf.append('|').append(values.get(ad.getAttributeName()));
        }
        return buf.toString();
    }

    private ORMContextImpl context()
    {
        // A context is created when the current thread has none yet.
        return engine.getContextManager().getOrCreateContext();
    }

    private static void checkConcrete(ClassDescription cd)
    {
        if (cd.isAbstract())
        {
            throw new ORMException("The class " + cd.getPersistentClassName() + " is abstract and has no table");
        }
    }

    // ------------------------------------------------------------------ keys

    /**
     * Reads the primary key values of a key object.
     *
     * @param key the key
     * @param cd the class
     * @return the values by attribute name
     */
    public Map<String, Object> keyValues(ORMObjectKey key, ClassDescription cd)
    {
        Map<String, Object> result = new HashMap<String, Object>();
        List<AttributeDescription> pks = cd.getPrimaryKeyAttributeDescriptions();
        // A key class with one attribute exposes its value through __getValue; every other key is
        // read field by field.
        if (key instanceof SingleAttributePrimaryKey && pks.size() == 1)
        {
            // The value is converted to the attribute type, so an identity built from a key
            // matches one built from a row read from the database.
            result.put(pks.get(0).getAttributeName(), pks.get(0).getAttributeType().convert(((SingleAttributePrimaryKey) key).__getValue()));
            return result;
        }
        for (AttributeDescription ad : pks)
        {
            Field f = keyField(key.getClass(), ad.getAttributeName());
            try
            {
                result.put(ad.getAttributeName(), ad.getAttributeType().convert(f.get(key)));
            }
            catch (IllegalAccessException ex)
            {
                throw new ORMException("Cannot read key field " + f, ex);
            }
        }
        return result;
    }

    /**
     * Creates the key object of a row.
     *
     * @param cd the class
     * @param values the values (at least the primary key)
     * @return the key
     */
    public ORMObjectKey createKey(ClassDescription cd, Map<String, Object> values)
    {
        ORMObjectKey key;
        try
        {
            Constructor<? extends ORMObjectKey> c = cd.getPrimaryKeyClass().getDeclaredConstructor();
            c.setAccessible(true);
            key = c.newInstance();
        }
        catch (ReflectiveOperationException ex)
        {
            throw new ORMException("Cannot create key " + cd.getPrimaryKeyClass().getName(), ex);
        }
        List<AttributeDescription> pks = cd.getPrimaryKeyAttributeDescriptions();
        if (key instanceof SingleAttributePrimaryKey && pks.size() == 1)
        {
            ((SingleAttributePrimaryKey) key).__setValue(values.get(pks.get(0).getAttributeName()));
        }
        else
        {
            for (AttributeDescription ad : pks)
            {
                Field f = keyField(key.getClass(), ad.getAttributeName());
                try
                {
                    Object v = values.get(ad.getAttributeName());
                    // A null value is not written into a primitive field, which keeps its default
                    // (0 or false); Field.set with null on a primitive would throw.
                    if (v != null || !f.getType().isPrimitive())
                    {
                        f.set(key, v);
                    }
                }
                catch (IllegalAccessException ex)
                {
                    throw new ORMException("Cannot set key field " + f, ex);
                }
            }
        }
        key.ormSetPersistentClass(cd.getORMObjectClass());
        return key;
    }

    private static Field keyField(Class<?> keyClass, String name)
    {
        // The search covers the key class and its superclasses up to ORMObjectKey. Names match
        // ignoring case, and the first non-static match wins.
        for (Class<?> c = keyClass; c != null && c != ORMObjectKey.class; c = c.getSuperclass())
        {
            for (Field f : c.getDeclaredFields())
            {
                if (f.getName().equalsIgnoreCase(name) && !java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new ORMException("The key class " + keyClass.getName() + " has no field " + name);
    }

    // ------------------------------------------------------------------ objects

    private ORMObject instantiate(ClassDescription cd, ObjectInstanceState state)
    {
        try
        {
            Constructor<?> c = cd.getPersistentClass().getDeclaredConstructor();
            c.setAccessible(true);
            ORMObject o = (ORMObject) c.newInstance();
            o.ormSetState(state);
            return o;
        }
        catch (ReflectiveOperationException ex)
        {
            throw new ORMException("Cannot instantiate " + cd.getPersistentClassName() + ": " + ex, ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ORMObject> T createObject(ORMObjectKey key, ClassDescription cd)
    {
        checkConcrete(cd);
        if (key.getPersistentClass() == null)
        {
            key.ormSetPersistentClass(cd.getORMObjectClass());
        }
        ObjectInstanceState state = new ObjectInstanceState(cd, key, true);
        for (AttributeDescription ad : cd.getAttributeDescriptions())
        {
            // A declared default wins. An OCA attribute without one starts at 0.
            if (ad.getDefaultValue() != null)
            {
                state.setValue(ad.getAttributeName(), ad.getDefaultValue());
            }
            else if (ad.isOca())
            {
                state.setValue(ad.getAttributeName(), Integer.valueOf(0));
            }
        }
        // Key values are set after the defaults, so they override a default on a key attribute.
        for (Map.Entry<String, Object> e : keyValues(key, cd).entrySet())
        {
            state.setValue(e.getKey(), e.getValue());
        }
        ORMObject o = instantiate(cd, state);
        ORMContextImpl ctx = context();
        // The object is registered and marked changed, so the next write inserts it.
        ctx.putObject(o);
        ctx.markChanged(o);
        return (T) o;
    }

    /**
     * Sets an attribute value, records the change in the current context and calls the object's
     * change hook.
     *
     * @param o the object
     * @param ad the attribute
     * @param value the value
     */
    public void setAttribute(ORMObject o, AttributeDescription ad, Object value)
    {
        ObjectInstanceState state = o.ormGetInstanceState();
        // The value is converted before the comparison, so setting a stored key to the same value
        // in another type does not count as a change of the key.
        Object v = ad.getAttributeType().convert(value);
        // For an object already in the database, the key may only be set to its current value. A
        // new object can still change its key.
        if (ad.isPrimaryKey() && state.isInDatabase() && !equal(state.getAttributeValue(ad), v))
        {
            throw new ORMInternalException("Attempt to change the primary key " + ad.getAttributeName() + " of " + o);
        }
        // Only a real change is marked for writing; the change hook always runs and is told
        // whether anything changed.
        boolean changed = state.setValue(ad.getAttributeName(), v);
        if (changed)
        {
            context().markChanged(o);
        }
        o.onChange(ad, changed);
    }

    /**
     * Sets a raw value (e.g. the unit of an attribute with unit) and records the change.
     *
     * @param o the object
     * @param key the value key
     * @param value the value
     */
    public void setValue(ORMObject o, String key, Object value)
    {
        // Unlike setAttribute, there is no conversion, no key check and no change hook here.
        if (o.ormGetInstanceState().setValue(key, value))
        {
            context().markChanged(o);
        }
    }

    private static boolean equal(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Records a pending change of an object in the current context.
     *
     * @param o the object
     */
    public void registerChange(ORMObject o)
    {
        context().markChanged(o);
    }

    /**
     * Marks an object removed; its row is deleted at the next write.
     *
     * @param o the object
     */
    public void remove(ORMObject o)
    {
        ObjectInstanceState state = o.ormGetInstanceState();
        // Removing twice does nothing, so the change hook runs only once.
        if (state.isRemoved())
        {
            return;
        }
        state.markRemoved();
        context().markChanged(o);
        o.onChange();
    }

    /**
     * Reloads an object from the database.
     *
     * @param o the object
     */
    public void refresh(ORMObject o)
    {
        ObjectInstanceState state = o.ormGetInstanceState();
        // An object that was never stored has nothing to reload and keeps its values.
        if (!state.isInDatabase())
        {
            return;
        }
        ClassDescription cd = state.getClassDescription();
        Map<String, Object> values = selectRow(cd, keyValues(state.getKey(), cd), false);
        if (values == null)
        {
            // The row is gone: the object is marked removed and no longer in the database, as
            // after a delete.
            state.markRemoved();
            state.written(false);
            return;
        }
        state.reload(values);
    }

    /**
     * Writes an object's pending changes and locks its row until the end of the transaction.
     *
     * @param o the object
     */
    public void lock(ORMObject o)
    {
        // All pending changes of the context are written, not only this object's, so the locking
        // SELECT sees them. The row read is discarded; only the lock matters, and the object is
        // not reloaded.
        flush(context(), null);
        ObjectInstanceState state = o.ormGetInstanceState();
        ClassDescription cd = state.getClassDescription();
        selectRow(cd, keyValues(state.getKey(), cd), true);
    }

    /**
     * Returns the instance of an object in the current context: the one already loaded there; for
     * an unchanged stored object from another context, its current state (shared cache, then
     * database); otherwise (new or changed) the object itself, registered with its changes.
     * Returns null for an object that was removed or no longer exists.
     *
     * @param o the object
     * @return the attached object or null
     */
    public ORMObject attach(ORMObject o)
    {
        // An object without state is returned unchanged and not registered.
        if (o.ormGetState() == null)
        {
            return o;
        }
        ORMContextImpl ctx = context();
        ObjectInstanceState state = o.ormGetInstanceState();
        ORMObject known = ctx.getObject(state.getIdentity());
        if (known != null)
        {
            // The instance already in the context wins, keeping one instance per row in each
            // context; if it was removed there, the result is null.
            return known.isRemoved() ? null : known;
        }
        if (state.isRemoved())
        {
            return null;
        }
        // An unchanged stored object is replaced by this context's own instance from the cache or
        // the database; the object passed in is not registered.
        if (state.isInDatabase() && !state.isDirty())
        {
            return getObjectByPrimaryKey(state.getKey(), state.getClassDescription(), FindMode.CACHE_THEN_DATABASE);
        }
        // A new or changed object joins this context together with its pending changes.
        ctx.putObject(o);
        ctx.markChanged(o);
        return o;
    }

    /**
     * Registers an object in the current context (unless another instance of its row is there), so
     * that the context's transaction writes its changes.
     *
     * @param o the object
     */
    public void register(ORMObject o)
    {
        ORMContextImpl ctx = context();
        ObjectInstanceState state = o.ormGetInstanceState();
        // An instance of the row already present stays. A dirty object is still marked changed,
        // even when it was not registered.
        if (ctx.getObject(state.getIdentity()) == null)
        {
            ctx.putObject(o);
        }
        if (state.isDirty())
        {
            ctx.markChanged(o);
        }
    }

    /**
     * Removes an object from the current context.
     *
     * @param o the object
     */
    public void detach(ORMObject o)
    {
        // getCurrentContext rather than getOrCreateContext, so detaching never creates a context.
        ORMContextImpl ctx = engine.getContextManager().getCurrentContext();
        if (ctx != null)
        {
            ctx.removeObject(o);
        }
    }

    /**
     * Finds an object again by class name and key (for references kept across contexts).
     *
     * @param className the persistent class name
     * @param key the key
     * @return the object, or null
     */
    public ORMObject findAgain(String className, ORMObjectKey key)
    {
        ClassDescription cd = engine.getDescriptionManager().getClassDescription(className);
        return cd == null ? null : getObjectByPrimaryKey(key, cd, FindMode.CACHE_THEN_DATABASE);
    }

    @Override
    public ORMObject getObjectByPrimaryKey(ORMObjectKey key, ClassDescription cd, FindMode mode)
    {
        if (key == null)
        {
            return null;
        }
        checkConcrete(cd);
        if (key.getPersistentClass() == null)
        {
            key.ormSetPersistentClass(cd.getORMObjectClass());
        }
        Map<String, Object> keyValues = keyValues(key, cd);
        String id = identity(cd, keyValues);
        ORMContextImpl ctx = context();
        ORMObject known = ctx.getObject(id);
        if (known != null)
        {
            // A hit in the context needs no read. An object removed in this context is reported as
            // not found.
            return known.isRemoved() ? null : known;
        }
        Map<String, Object> values = null;
        // DATABASE_ONLY skips the cache, and CACHE_ONLY never queries; any other mode tries the
        // cache first and then the database.
        if (mode != FindMode.DATABASE_ONLY)
        {
            values = engine.getCacheManager().get(id);
        }
        if (values == null && mode != FindMode.CACHE_ONLY)
        {
            values = selectRow(cd, keyValues, false);
            if (values != null)
            {
                // Only rows read from the database are put into the shared cache. A cache hit
                // builds a new instance from a copy of the cached values.
                engine.getCacheManager().put(id, values);
            }
        }
        return values == null ? null : materialize(ctx, cd, values);
    }

    private ORMObject materialize(ORMContextImpl ctx, ClassDescription cd, Map<String, Object> values)
    {
        // The key is rebuilt from the row values rather than taken from the caller's key object.
        ObjectInstanceState state = new ObjectInstanceState(cd, createKey(cd, values), false);
        for (Map.Entry<String, Object> e : values.entrySet())
        {
            state.loadValue(e.getKey(), e.getValue());
        }
        ORMObject o = instantiate(cd, state);
        ctx.putObject(o);
        return o;
    }

    private Map<String, Object> selectRow(ClassDescription cd, Map<String, Object> keyValues, boolean forUpdate)
    {
        // All columns are selected; readRow picks them by name.
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(cd.getTableName())).append(" WHERE ");
        List<Object> params = new ArrayList<Object>();
        List<AttributeType> types = new ArrayList<AttributeType>();
        appendKeyPredicate(cd, keyValues, sql, params, types);
        if (forUpdate)
        {
            // FOR UPDATE keeps the row locked until the transaction ends.
            sql.append(" FOR UPDATE");
        }
        Connection con = engine.getJDBCManager().getCurrentConnection(cd.getStorageGroup());
        try (PreparedStatement stmt = con.prepareStatement(sql.toString()))
        {
            for (int i = 0; i < params.size(); i++)
            {
                types.get(i).bind(stmt, i + 1, params.get(i));
            }
            try (ResultSet rs = stmt.executeQuery())
            {
                // The predicate covers the whole primary key, so at most the first row is used.
                return rs.next() ? readRow(cd, rs) : null;
            }
        }
        catch (SQLException ex)
        {
            throw new ORMException("Query failed: " + sql + ": " + ex.getMessage(), ex);
        }
    }

    private static void appendKeyPredicate(ClassDescription cd, Map<String, Object> keyValues, StringBuilder sql,
        List<Object> params, List<AttributeType> types)
    {
        boolean first = true;
        for (AttributeDescription ad : cd.getPrimaryKeyAttributeDescriptions())
        {
            if (!first)
            {
                sql.append(" AND ");
            }
            first = false;
            sql.append(quote(ad.getColumnName())).append("=?");
            params.add(keyValues.get(ad.getAttributeName()));
            types.add(ad.getAttributeType());
        }
    }

    private static Map<String, Object> readRow(ClassDescription cd, ResultSet rs) throws SQLException
    {
        Map<String, Object> values = new HashMap<String, Object>();
        for (AttributeDescription ad : cd.getAttributeDescriptions())
        {
            // Column names are upper-cased to match the names that quote() creates. A unit value
            // is stored under the attribute's unit key.
            values.put(ad.getAttributeName(), ad.getAttributeType().read(rs, ad.getColumnName().toUpperCase()));
            if (ad.getUnitColumnName() != null)
            {
                values.put(ad.getUnitKey(), rs.getString(ad.getUnitColumnName().toUpperCase()));
            }
        }
        return values;
    }

    // ------------------------------------------------------------------ queries

    /**
     * Runs a query on a class's table (alias "this") and returns the objects of the rows.
     *
     * @param cd the class
     * @param fromTables further tables for a join, or null
     * @param where the predicate, or null for all rows
     * @param orderBy the ORDER BY clause, or null
     * @param params the parameters, may be null
     * @param useCache whether the loaded rows go to the shared cache
     * @param <T> the class
     * @return the objects
     */
    public <T> ORMQueryCollection<T> query(ClassDescription cd, String fromTables, String where, String orderBy,
        Object[] params, boolean useCache)
    {
        checkConcrete(cd);
        ORMContextImpl ctx = context();
        // Pending changes are written first, so SQL sees them. New objects still lacking a
        // required value stay pending and are therefore not in the result.
        flush(ctx, null, true);
        // The alias "this" lets where and orderBy name columns as this."COL". fromTables, where
        // and orderBy go into the SQL text exactly as given; only params are bound.
        StringBuilder sql = new StringBuilder("SELECT this.* FROM ").append(quote(cd.getTableName())).append(" this");
        if (fromTables != null && fromTables.trim().length() > 0)
        {
            sql.append(", ").append(fromTables);
        }
        if (where != null && where.trim().length() > 0)
        {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.trim().length() > 0)
        {
            sql.append(" ORDER BY ").append(orderBy);
        }
        List<T> result = new ArrayList<T>();
        Connection con = engine.getJDBCManager().getCurrentConnection(cd.getStorageGroup());
        try (PreparedStatement stmt = con.prepareStatement(sql.toString()))
        {
            if (params != null)
            {
                for (int i = 0; i < params.length; i++)
                {
                    bindParameter(stmt, i + 1, params[i]);
                }
            }
            try (ResultSet rs = stmt.executeQuery())
            {
                while (rs.next())
                {
                    Map<String, Object> values = readRow(cd, rs);
                    String id = identity(cd, values);
                    // An instance already in the context is returned with its own values, not the
                    // row's. Only rows without one are cached and materialized.
                    ORMObject o = ctx.getObject(id);
                    if (o == null)
                    {
                        if (useCache)
                        {
                            engine.getCacheManager().put(id, values);
                        }
                        o = materialize(ctx, cd, values);
                    }
                    // Objects removed in this context are left out of the result.
                    if (!o.isRemoved())
                    {
                        @SuppressWarnings("unchecked")
                        T t = (T) o;
                        result.add(t);
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            throw new ORMException("Query failed: " + sql + ": " + ex.getMessage(), ex);
        }
        return new ORMQueryResult<T>(result);
    }

    /**
     * Binds a query parameter: booleans as 1/0, dates as timestamps, char arrays as strings.
     *
     * @param stmt the statement
     * @param index the parameter index
     * @param value the value
     * @throws SQLException on a JDBC error
     */
    public static void bindParameter(PreparedStatement stmt, int index, Object value) throws SQLException
    {
        // The order of the checks matters: java.sql.Date and Timestamp reach setObject unchanged,
        // while any other Date becomes a Timestamp and so keeps its time of day.
        if (value instanceof Boolean)
        {
            stmt.setInt(index, ((Boolean) value).booleanValue() ? 1 : 0);
        }
        else if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp))
        {
            stmt.setTimestamp(index, new Timestamp(((Date) value).getTime()));
        }
        else if (value instanceof char[])
        {
            stmt.setString(index, new String((char[]) value));
        }
        else if (value == null)
        {
            // A null is bound with the type VARCHAR.
            stmt.setNull(index, java.sql.Types.VARCHAR);
        }
        else
        {
            stmt.setObject(index, value);
        }
    }

    @Override
    public <T> ORMQueryCollection<T> getObjectsByAttribute(Object value, AttributeDescription ad, ClassDescription cd)
    {
        return getObjectsByAttribute(value, ad, cd, true);
    }

    @Override
    public <T> ORMQueryCollection<T> getObjectsByAttribute(Object value, AttributeDescription ad, ClassDescription cd,
        boolean useCache)
    {
        // A null value becomes IS NULL, because "=?" bound to null matches no row in SQL.
        if (value == null)
        {
            return query(cd, null, "this." + quote(ad.getColumnName()) + " IS NULL", null, null, useCache);
        }
        return query(cd, null, "this." + quote(ad.getColumnName()) + "=?", null,
            new Object[] { ad.getAttributeType().convert(value) }, useCache);
    }

    @Override
    public <T> ORMQueryCollection<T> getAllObjects(ClassDescription cd)
    {
        return query(cd, null, null, null, null, true);
    }

    // ------------------------------------------------------------------ relations

    /**
     * Tells whether the foreign key of a to-one relation is held by the target (the source
     * attribute is the source's whole primary key and the target attribute is not the target's).
     */
    private static boolean foreignKeyOnTarget(RelationDescription rd)
    {
        // For a to-many relation the foreign key is always on the target side.
        if (rd.isToMany())
        {
            return true;
        }
        List<AttributeDescription> sourcePK = rd.getSourceDescription().getPrimaryKeyAttributeDescriptions();
        List<AttributeDescription> targetPK = rd.getTargetDescription().getPrimaryKeyAttributeDescriptions();
        boolean sourceIsPK = sourcePK.size() == 1 && sourcePK.get(0).getAttributeName().equals(rd.getSourceAttribute());
        boolean targetIsPK = targetPK.size() == 1 && targetPK.get(0).getAttributeName().equals(rd.getTargetAttribute());
        // Example: a source attribute that is the source's single key, and a target attribute that
        // is not the target's key, means the target holds the key. When both attributes are keys,
        // the foreign key counts as being on the source.
        return sourceIsPK && !targetIsPK;
    }

    private static AttributeDescription attribute(ClassDescription cd, String name)
    {
        AttributeDescription ad = cd.getAttributeDescription(name);
        if (ad == null)
        {
            throw new ORMException("No attribute " + name + " in " + cd.getPersistentClassName());
        }
        return ad;
    }

    private ORMObject findByAttributeValue(ClassDescription target, String attributeName, Object value)
    {
        List<AttributeDescription> pks = target.getPrimaryKeyAttributeDescriptions();
        // When the attribute is the target's single key, the lookup goes by key (context, then
        // cache, then database). Otherwise a query runs, and with several matches the first row
        // returned wins.
        if (pks.size() == 1 && pks.get(0).getAttributeName().equals(attributeName))
        {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put(attributeName, value);
            return getObjectByPrimaryKey(createKey(target, values), target, FindMode.CACHE_THEN_DATABASE);
        }
        ORMQueryCollection<ORMObject> result = getObjectsByAttribute(value, attribute(target, attributeName), target, true);
        return result.first();
    }

    /**
     * Follows a to-one relation.
     *
     * @param o the source object
     * @param rd the relation
     * @return the related object, or null
     */
    public ORMObject getRelatedObject(ORMObject o, RelationDescription rd)
    {
        Object value = o.ormGetInstanceState().getValue(rd.getSourceAttribute());
        if (value == null)
        {
            return null;
        }
        ClassDescription target = rd.getTargetDescription();
        // An abstract target has no table, so there is nothing to look up, and the result is null
        // rather than an exception.
        if (target.isAbstract())
        {
            return null;
        }
        return findByAttributeValue(target, rd.getTargetAttribute(), value);
    }

    /**
     * Sets a to-one relation: the foreign key on the source, or on the target when it holds it.
     *
     * @param o the source object
     * @param rd the relation
     * @param target the related object, or null
     */
    public void setRelatedObject(ORMObject o, RelationDescription rd, ORMObject target)
    {
        ClassDescription sourceCD = o.ormGetInstanceState().getClassDescription();
        if (foreignKeyOnTarget(rd))
        {
            // Targets are compared by row identity, not by reference. A different current target
            // is unlinked, which clears its key or removes it when the key is required.
            ORMObject current = getRelatedObject(o, rd);
            if (current != null && (target == null
                || !equal(current.ormGetInstanceState().getIdentity(), target.ormGetInstanceState().getIdentity())))
            {
                unlinkTarget(rd, current);
            }
            if (target == null)
            {
                return;
            }
            // The new target takes the source's value as its foreign key.
            setAttribute(target, attribute(target.ormGetInstanceState().getClassDescription(), rd.getTargetAttribute()),
                o.ormGetInstanceState().getValue(rd.getSourceAttribute()));
            return;
        }
        // With the key on the source, the source attribute takes the target's value, or null when
        // there is no target.
        Object value = target == null ? null : target.ormGetInstanceState().getValue(rd.getTargetAttribute());
        setAttribute(o, attribute(sourceCD, rd.getSourceAttribute()), value);
    }

    /**
     * Follows a to-many relation.
     *
     * @param o the source object
     * @param rd the relation
     * @return the related objects
     */
    public ORMQueryCollection<ORMObject> getRelatedObjects(ORMObject o, RelationDescription rd)
    {
        ClassDescription target = rd.getTargetDescription();
        Object value = o.ormGetInstanceState().getValue(rd.getSourceAttribute());
        // A null source value gives an empty result without a query, since IS NULL would match
        // unrelated rows.
        if (value == null)
        {
            return new ORMQueryResult<ORMObject>(new ArrayList<ORMObject>());
        }
        return getObjectsByAttribute(value, attribute(target, rd.getTargetAttribute()), target, true);
    }

    /**
     * Finds a related object of a to-many relation by key.
     *
     * @param o the source object
     * @param rd the relation
     * @param key the key of the related object
     * @return the related object, or null when it does not exist or is not related
     */
    public ORMObject findRelatedObjectByPrimaryKey(ORMObject o, RelationDescription rd, ORMObjectKey key)
    {
        ClassDescription target = rd.getTargetDescription();
        ORMObject result = getObjectByPrimaryKey(key, target, FindMode.CACHE_THEN_DATABASE);
        if (result == null)
        {
            return null;
        }
        Object expected = o.ormGetInstanceState().getValue(rd.getSourceAttribute());
        Object actual = result.ormGetInstanceState().getValue(rd.getTargetAttribute());
        // The found object counts only when its foreign key equals the source value; equal()
        // treats two nulls as equal.
        return equal(expected, actual) ? result : null;
    }

    /**
     * Adds an object to a to-many relation.
     *
     * @param o the source object
     * @param rd the relation
     * @param target the object to add
     */
    public void link(ORMObject o, RelationDescription rd, ORMObject target)
    {
        // Setting the foreign key also takes the target out of any relation it was in before.
        setAttribute(target, attribute(target.ormGetInstanceState().getClassDescription(), rd.getTargetAttribute()),
            o.ormGetInstanceState().getValue(rd.getSourceAttribute()));
    }

    /**
     * Removes an object from a to-many relation: clears its foreign key, or removes the object when
     * the foreign key is required or part of its key.
     *
     * @param o the source object
     * @param rd the relation
     * @param target the object to remove from the relation
     */
    public void unlink(ORMObject o, RelationDescription rd, ORMObject target)
    {
        Object expected = o.ormGetInstanceState().getValue(rd.getSourceAttribute());
        // A target that is not related to this source is left alone.
        if (!equal(expected, target.ormGetInstanceState().getValue(rd.getTargetAttribute())))
        {
            return;
        }
        unlinkTarget(rd, target);
    }

    private void unlinkTarget(RelationDescription rd, ORMObject target)
    {
        AttributeDescription fk = attribute(target.ormGetInstanceState().getClassDescription(), rd.getTargetAttribute());
        // A required or key foreign key cannot be null, so the object is removed instead of
        // unlinked.
        if (fk.isRequired() || fk.isPrimaryKey())
        {
            target.remove();
        }
        else
        {
            setAttribute(target, fk, null);
        }
    }

    /**
     * Follows a lookup.
     *
     * @param o the source object
     * @param lookup the lookup
     * @return the target object, or null
     */
    public ORMObject lookup(ORMObject o, RelationDescription lookup)
    {
        Object value = o.ormGetInstanceState().getValue(lookup.getSourceAttribute());
        if (value == null)
        {
            return null;
        }
        ClassDescription target = lookup.getTargetDescription();
        List<AttributeDescription> pks = target.getPrimaryKeyAttributeDescriptions();
        // A lookup target must have exactly one key attribute; otherwise an exception is thrown.
        if (pks.size() != 1)
        {
            throw new ORMException("Lookup target " + target.getPersistentClassName() + " needs a single-attribute key");
        }
        return findByAttributeValue(target, pks.get(0).getAttributeName(), value);
    }

    /**
     * Sets a lookup: the local attribute gets the key of the target.
     *
     * @param o the source object
     * @param lookup the lookup
     * @param target the target, or null
     */
    public void setLookup(ORMObject o, RelationDescription lookup, ORMObject target)
    {
        Object value = null;
        if (target != null)
        {
            ObjectInstanceState ts = target.ormGetInstanceState();
            // Only the value of the target's first key attribute is taken.
            value = ts.getValue(ts.getClassDescription().getPrimaryKeyAttributeDescriptions().get(0).getAttributeName());
        }
        setAttribute(o, attribute(o.ormGetInstanceState().getClassDescription(), lookup.getSourceAttribute()), value);
    }

    // ------------------------------------------------------------------ writing

    /**
     * Writes the pending changes of a context: deletes, then inserts and updates in the order of
     * the first change.
     *
     * @param ctx the context
     * @param only the class to write, or null for all
     * @throws ORMException if a statement fails (e.g. a duplicate key) or a required value is missing
     */
    public void flush(ORMContextImpl ctx, ClassDescription only)
    {
        flush(ctx, only, false);
    }

    /**
     * Writes the pending changes of a context as {@link #flush(ORMContextImpl, ClassDescription)} does.
     * Before a query, a new object that still lacks a required value stays pending: its factory is still
     * setting its values (a change hook of the object may run the query), and it is written at a later write.
     *
     * @param ctx the context
     * @param only the class to write, or null for all
     * @param beforeQuery whether the write runs before a query
     * @throws ORMException if a statement fails (e.g. a duplicate key) or a required value is missing
     */
    public void flush(ORMContextImpl ctx, ClassDescription only, boolean beforeQuery)
    {
        List<ORMObject> pending = ctx.getChangedObjects();
        // Nothing pending means no statement and no connection use.
        if (pending.isEmpty())
        {
            return;
        }
        List<ORMObject> deletes = new ArrayList<ORMObject>();
        List<ORMObject> writes = new ArrayList<ORMObject>();
        for (ORMObject o : pending)
        {
            ObjectInstanceState s = o.ormGetInstanceState();
            // Classes are compared by reference, so the changes of subclasses are not written when
            // only is given.
            if (only != null && s.getClassDescription() != only)
            {
                continue;
            }
            if (s.isRemoved())
            {
                deletes.add(o);
            }
            else
            {
                writes.add(o);
            }
        }
        // All deletes run before inserts and updates, so a new object may reuse the key of an
        // object removed in the same write.
        for (ORMObject o : deletes)
        {
            delete(ctx, o);
        }
        for (ORMObject o : writes)
        {
            ObjectInstanceState s = o.ormGetInstanceState();
            if (!s.isInDatabase())
            {
                // Before a query, a new object still missing a required value stays pending and is
                // written at a later write.
                if (beforeQuery && lacksRequiredValue(s))
                {
                    continue;
                }
                insert(ctx, o);
            }
            else if (s.isDirty())
            {
                update(ctx, o);
            }
            else
            {
                // An object that is stored and no longer dirty needs no statement; it is only
                // marked written.
                ctx.markWritten(o, s.getOriginalValues());
            }
        }
    }

    private static boolean lacksRequiredValue(ObjectInstanceState s)
    {
        for (AttributeDescription ad : s.getClassDescription().getAttributeDescriptions())
        {
            // Last-modified and OCA attributes are left out because insert() fills them.
            if (ad.isRequired() && !ad.isLastModified() && !ad.isOca() && s.getAttributeValue(ad) == null)
            {
                return true;
            }
        }
        return false;
    }

    private void delete(ORMContextImpl ctx, ORMObject o)
    {
        ObjectInstanceState s = o.ormGetInstanceState();
        // An object that was never stored has no row, so it is only marked written.
        if (!s.isInDatabase())
        {
            ctx.markWritten(o, null);
            return;
        }
        ClassDescription cd = s.getClassDescription();
        // The hook runs before the original values are copied, and before any statement runs.
        o.onDelete();
        Map<String, Object> before = new HashMap<String, Object>(s.getOriginalValues());
        Map<String, Object> key = keyValues(s.getKey(), cd);
        Connection con = engine.getJDBCManager().getCurrentConnection(cd.getStorageGroup());
        RelationDescription avs = cd.getRelationDescription(DescriptionManager.ATTRIBUTE_VALUES_RELATION);
        // Rows in the attribute value table are deleted first, and only when the relation targets
        // the table named after this class's table. The value is bound as a string.
        if (avs != null && avs.getTargetDescription().getTableName().equals(DescriptionManager.getAttributeValueTableName(cd.getTableName())))
        {
            execute(con, "DELETE FROM " + quote(avs.getTargetDescription().getTableName()) + " WHERE "
                + quote(avs.getTargetAttribute()) + "=?", new Object[] { s.getValue(avs.getSourceAttribute()) },
                new AttributeType[] { AttributeType.STRING });
        }
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(cd.getTableName())).append(" WHERE ");
        List<Object> params = new ArrayList<Object>();
        List<AttributeType> types = new ArrayList<AttributeType>();
        appendKeyPredicate(cd, key, sql, params, types);
        execute(con, sql.toString(), params.toArray(), types.toArray(new AttributeType[types.size()]));
        s.written(false);
        // An object new in this transaction is marked written with null values; a stored one is
        // marked with the values it had before the delete.
        ctx.markWritten(o, s.isNew() ? null : before);
        // Auditing happens only after the statement succeeded.
        audit(o, cd, 3);
    }

    private void insert(ORMContextImpl ctx, ORMObject o)
    {
        ObjectInstanceState s = o.ormGetInstanceState();
        ClassDescription cd = s.getClassDescription();
        // The quota check comes before the hook and before any statement.
        engine.getQuotaAdapter().checkCreate(cd);
        o.onNew();
        for (AttributeDescription ad : cd.getAttributeDescriptions())
        {
            if (ad.isLastModified())
            {
                // The last-modified value is always set to the current time, replacing any value
                // that was set.
                s.setValue(ad.getAttributeName(), new Date());
            }
            else if (ad.isOca() && s.getAttributeValue(ad) == null)
            {
                s.setValue(ad.getAttributeName(), Integer.valueOf(0));
            }
            // This check runs after the fill-ins above for the same attribute, so an OCA or
            // last-modified attribute never fails it.
            if (ad.isRequired() && s.getAttributeValue(ad) == null)
            {
                throw new ORMException("The required attribute " + ad.getAttributeName() + " of " + o + " is null");
            }
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        List<AttributeType> types = new ArrayList<AttributeType>();
        // Every attribute is inserted, including null ones. A unit column follows its attribute
        // and is always bound as a string.
        for (AttributeDescription ad : cd.getAttributeDescriptions())
        {
            appendColumn(cols, marks, ad.getColumnName());
            params.add(s.getAttributeValue(ad));
            types.add(ad.getAttributeType());
            if (ad.getUnitColumnName() != null)
            {
                appendColumn(cols, marks, ad.getUnitColumnName());
                params.add(s.getValue(ad.getUnitKey()));
                types.add(AttributeType.STRING);
            }
        }
        String sql = "INSERT INTO " + quote(cd.getTableName()) + " (" + cols + ") VALUES (" + marks + ")";
        execute(engine.getJDBCManager().getCurrentConnection(cd.getStorageGroup()), sql, params.toArray(),
            types.toArray(new AttributeType[types.size()]));
        s.written(true);
        ctx.markWritten(o, null);
        audit(o, cd, 1);
    }

    private static void appendColumn(StringBuilder cols, StringBuilder marks, String column)
    {
        if (cols.length() > 0)
        {
            cols.append(", ");
            marks.append(", ");
        }
        cols.append(quote(column));
        marks.append('?');
    }

    private void update(ORMContextImpl ctx, ORMObject o)
    {
        ObjectInstanceState s = o.ormGetInstanceState();
        ClassDescription cd = s.getClassDescription();
        o.onUpdate();
        // Copied before the OCA and last-modified values are bumped, so this copy holds the stored
        // state.
        Map<String, Object> before = new HashMap<String, Object>(s.getOriginalValues());
        AttributeDescription oca = cd.getSpecialAttributeDescription(true);
        AttributeDescription lastModified = cd.getSpecialAttributeDescription(false);
        Object oldOca = oca == null ? null : before.get(oca.getAttributeName());
        if (oca != null)
        {
            // The OCA goes up by one from the stored value, for example from 4 to 5. A stored null
            // counts as 0 and becomes 1.
            int current = oldOca == null ? 0 : ((Number) oldOca).intValue();
            s.setValue(oca.getAttributeName(), Integer.valueOf(current + 1));
        }
        if (lastModified != null)
        {
            s.setValue(lastModified.getAttributeName(), new Date());
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(cd.getTableName())).append(" SET ");
        List<Object> params = new ArrayList<Object>();
        List<AttributeType> types = new ArrayList<AttributeType>();
        boolean first = true;
        for (AttributeDescription ad : cd.getAttributeDescriptions())
        {
            // Only changed attributes and unit values go into SET.
            boolean attrChanged = s.getChangedNames().contains(ad.getAttributeName());
            boolean unitChanged = ad.getUnitColumnName() != null && s.getChangedNames().contains(ad.getUnitKey());
            if (attrChanged)
            {
                if (ad.isRequired() && s.getAttributeValue(ad) == null)
                {
                    throw new ORMException("The required attribute " + ad.getAttributeName() + " of " + o + " is null");
                }
                sql.append(first ? "" : ", ").append(quote(ad.getColumnName())).append("=?");
                params.add(s.getAttributeValue(ad));
                types.add(ad.getAttributeType());
                first = false;
            }
            if (unitChanged)
            {
                sql.append(first ? "" : ", ").append(quote(ad.getUnitColumnName())).append("=?");
                params.add(s.getValue(ad.getUnitKey()));
                types.add(AttributeType.STRING);
                first = false;
            }
        }
        // Nothing changed means no statement; the object is marked written with its original
        // values.
        if (first)
        {
            ctx.markWritten(o, before);
            return;
        }
        sql.append(" WHERE ");
        appendKeyPredicate(cd, keyValues(s.getKey(), cd), sql, params, types);
        // Optimistic check: the row must still carry the old OCA value. There is no check when the
        // old value is null.
        if (oca != null && oldOca != null)
        {
            sql.append(" AND ").append(quote(oca.getColumnName())).append("=?");
            params.add(oldOca);
            types.add(AttributeType.INTEGER);
        }
        int count = execute(engine.getJDBCManager().getCurrentConnection(cd.getStorageGroup()), sql.toString(),
            params.toArray(), types.toArray(new AttributeType[types.size()]));
        if (count == 0)
        {
            // No updated row means the key or the OCA value no longer matched.
            throw new ORMException("The object " + o + " was changed or removed by another transaction");
        }
        s.written(true);
        // On a second write in the same transaction, the values recorded at the first write stay
        // the pre-transaction values.
        ctx.markWritten(o, ctx.wasWritten(o) ? ctx.getCommittedValues(o) : before);
        audit(o, cd, 2);
    }

    private static int execute(Connection con, String sql, Object[] params, AttributeType[] types)
    {
        try (PreparedStatement stmt = con.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                // params and types run in parallel, so index i of one belongs to index i of the
                // other.
                types[i].bind(stmt, i + 1, params[i]);
            }
            return stmt.executeUpdate();
        }
        catch (SQLException ex)
        {
            throw new ORMException("Statement failed: " + sql + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Collects the audit records of an audited object and writes them to the audit event table.
     *
     * @param action 1 new, 2 update, 3 delete
     */
    private void audit(ORMObject o, ClassDescription cd, int action)
    {
        // Records are written only for audited classes and only while the engine has auditing on.
        if (!cd.isAudited() || !engine.isAuditing())
        {
            return;
        }
        AuditRecords records = new AuditRecords();
        switch (action)
        {
            case 1:
                o.auditNew(records);
                break;
            case 2:
                o.auditUpdate(records);
                break;
            // Any action other than 1 or 2 is treated as a delete.
            default:
                o.auditDelete(records);
        }
        if (records.getRecords().isEmpty())
        {
            return;
        }
        // Audit events use the connection obtained without a storage group, not the connection of
        // the class.
        Connection con = engine.getJDBCManager().getCurrentConnection();
        try (PreparedStatement stmt = con.prepareStatement(STMT_INSERT_AUDIT_EVENT))
        {
            for (AuditRecord r : records.getRecords())
            {
                stmt.setString(1, r.getUserID());
                stmt.setInt(2, r.getAction());
                stmt.setInt(3, r.getNamespaceType());
                stmt.setString(4, r.getNamespaceID());
                stmt.setInt(5, r.getType());
                stmt.setString(6, r.getAuditID());
                stmt.setString(7, r.getDetailPath());
                stmt.setBytes(8, r.getDetails());
                // All records of the object go out as one batch.
                stmt.addBatch();
            }
            stmt.executeBatch();
        }
        catch (SQLException ex)
        {
            // The failure is logged and then rethrown, so the write that caused it fails too.
            LOG.error("Writing the audit records of " + o + " failed: " + ex.getMessage());
            throw new ORMException("Writing audit records failed: " + ex.getMessage(), ex);
        }
    }
}
