package com.dralelor.beehive.orm.internal.transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.transaction.ORMContext;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;

/**
 * The ORM context of one thread: the connections (one per storage group, auto-commit off), the
 * transaction, the objects loaded or created in the context (one instance per row) and the objects
 * with pending changes.
 */
public class ORMContextImpl implements ORMContext
{
    private static final Logger LOG = Logger.getLogger(ORMContextImpl.class);

    private final ORMEngineImpl engine;
    /**
     * Insertion order, so commit and rollback go through the connections in the order they were
     * first opened.
     */
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    /**
     * Keyed by identity string, so at most one instance per row is registered.
     */
    private final Map<String, ORMObject> objects = new HashMap<String, ORMObject>();
    /**
     * Compared by reference, not equals, so two instances of the same row are tracked separately.
     */
    private final Map<ORMObject, Boolean> changed = new IdentityHashMap<ORMObject, Boolean>();
    /**
     * Mirrors the keys of changed in order of first change; every add to or remove from changed
     * must be repeated here.
     */
    private final List<ORMObject> changedOrder = new ArrayList<ORMObject>();
    /**
     * A value may be null for an object created in the transaction, so containsKey, not get, tells
     * whether an object was written.
     */
    private final Map<ORMObject, Map<String, Object>> committedValues = new IdentityHashMap<ORMObject, Map<String, Object>>();
    private final List<ORMObject> written = new ArrayList<ORMObject>();
    private final List<CloseHandler> closeHandlers = new ArrayList<CloseHandler>();
    /**
     * Kept per domain for the life of the context and cleared at close.
     */
    private final Map<String, List<String>> cartridgeListNames = new HashMap<String, List<String>>();
    private TransactionImpl transaction;
    /**
     * Changed only through ContextManager's enter and exit.
     */
    private int depth;

    /**
     * Creates a context.
     *
     * @param engine the engine
     */
    public ORMContextImpl(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    /**
     * @return the number of unmatched enter calls
     */
    int getDepth()
    {
        return depth;
    }

    /**
     * @param depth the number of unmatched enter calls
     */
    void setDepth(int depth)
    {
        this.depth = depth;
    }

    /**
     * Returns the connection of a storage group, opening it on first use.
     *
     * @param storageGroup the storage group
     * @return the connection
     */
    public Connection getConnection(String storageGroup)
    {
        Connection con = connections.get(storageGroup);
        try
        {
            // A connection closed elsewhere is replaced by a new one under the same storage group.
            if (con == null || con.isClosed())
            {
                con = engine.getJDBCManagerImpl().openConnection(storageGroup);
                connections.put(storageGroup, con);
            }
        }
        catch (SQLException ex)
        {
            // The checked SQLException becomes an unchecked ORMException.
            throw new ORMException("Cannot open a connection for storage group " + storageGroup + ": " + ex.getMessage(), ex);
        }
        return con;
    }

    /**
     * @return the connections opened in this context
     */
    public Iterable<Connection> getOpenConnections()
    {
        // A copy, so opening a connection while a caller iterates does not disturb the iteration.
        return new ArrayList<Connection>(connections.values());
    }

    /**
     * @return the transaction of the context, created when needed
     */
    public TransactionImpl getTransaction()
    {
        if (transaction == null)
        {
            transaction = new TransactionImpl(engine, this);
        }
        return transaction;
    }

    /**
     * @return the transaction, or null when none was created
     */
    public TransactionImpl peekTransaction()
    {
        return transaction;
    }

    /**
     * Forgets the transaction after it was closed.
     */
    void clearTransaction()
    {
        transaction = null;
    }

    /**
     * Returns the object with an identity loaded in this context.
     *
     * @param identity the identity (table and key values)
     * @return the object, or null
     */
    public ORMObject getObject(String identity)
    {
        return objects.get(identity);
    }

    /**
     * Registers an object loaded or created in this context.
     *
     * @param object the object
     */
    public void putObject(ORMObject object)
    {
        objects.put(object.ormGetInstanceState().getIdentity(), object);
    }

    /**
     * Forgets an object.
     *
     * @param object the object
     */
    public void removeObject(ORMObject object)
    {
        String identity = object.ormGetInstanceState().getIdentity();
        // Only the registered instance is removed; another instance of the same row stays
        // registered.
        if (objects.get(identity) == object)
        {
            objects.remove(identity);
        }
        // changedOrder is touched only when changed held the object, keeping the two in step.
        if (changed.remove(object) != null)
        {
            changedOrder.remove(object);
        }
    }

    /**
     * Records that an object has pending changes. An object whose row has no instance in this context
     * (one a refresh dropped while its holder kept it) becomes that instance again, so that no second
     * instance of the row is loaded and written.
     *
     * @param object the object
     */
    public void markChanged(ORMObject object)
    {
        // An instance already registered for the row keeps its place.
        objects.putIfAbsent(object.ormGetInstanceState().getIdentity(), object);
        // Marking an object twice adds it to the order once.
        if (changed.put(object, Boolean.TRUE) == null)
        {
            changedOrder.add(object);
        }
    }

    /**
     * @return the objects with pending changes, in the order of their first change
     */
    public List<ORMObject> getChangedObjects()
    {
        // A copy, so callers may mark, write or remove objects while iterating it.
        return new ArrayList<ORMObject>(changedOrder);
    }

    /**
     * Records that an object was written in the current transaction, keeping its values of the last
     * commit for a rollback.
     *
     * @param object the object
     * @param before the values before the first write (null for a new object)
     */
    public void markWritten(ORMObject object, Map<String, Object> before)
    {
        // Only the first write records values, so rollback returns to the committed state.
        // Example: committed A, written B, then C; rollback restores A.
        if (!committedValues.containsKey(object))
        {
            committedValues.put(object, before);
            written.add(object);
        }
        // A written object no longer counts as pending.
        if (changed.remove(object) != null)
        {
            changedOrder.remove(object);
        }
    }

    /**
     * @return whether objects were written (and not yet committed) in the current transaction
     */
    public boolean hasWrittenObjects()
    {
        return !written.isEmpty();
    }

    /**
     * @return the objects written in the current transaction
     */
    public List<ORMObject> getWrittenObjects()
    {
        return new ArrayList<ORMObject>(written);
    }

    /**
     * Returns the values an object had before the transaction wrote it.
     *
     * @param object the object
     * @return the values, or null for an object created in the transaction
     */
    public Map<String, Object> getCommittedValues(ORMObject object)
    {
        return committedValues.get(object);
    }

    /**
     * @param object an object
     * @return whether the object was written in the current transaction
     */
    public boolean wasWritten(ORMObject object)
    {
        return committedValues.containsKey(object);
    }

    /**
     * Forgets the written and changed objects at the end of a transaction.
     *
     * @param keepChanges whether the pending (not written) changes stay registered
     */
    public void endTransaction(boolean keepChanges)
    {
        // Both lists are cleared on every end; keepChanges only decides about the pending set.
        committedValues.clear();
        written.clear();
        if (!keepChanges)
        {
            changed.clear();
            changedOrder.clear();
        }
    }

    @Override
    public void registerCloseHandler(CloseHandler handler)
    {
        closeHandlers.add(handler);
    }

    @Override
    public void refresh()
    {
        for (Iterator<ORMObject> it = objects.values().iterator(); it.hasNext();)
        {
            ORMObject o = it.next();
            ObjectInstanceState s = o.ormGetInstanceState();
            // Objects with pending, written or dirty state stay; the rest leave the identity map
            // so the next lookup loads them again.
            if (!changed.containsKey(o) && !wasWritten(o) && !s.isDirty())
            {
                // Removal through the iterator; removing from the map directly would break the
                // loop.
                it.remove();
            }
        }
    }

    @Override
    public List<String> getCartridgeListNames(String domainUUID)
    {
        // Null when nothing was stored for the domain.
        return cartridgeListNames.get(domainUUID);
    }

    /**
     * Memorizes the cartridge list names of a domain for this context.
     *
     * @param domainUUID the domain
     * @param names the names
     */
    public void setCartridgeListNames(String domainUUID, List<String> names)
    {
        cartridgeListNames.put(domainUUID, names);
    }

    /**
     * Closes the context: rolls back what was not committed, calls the close handlers and closes
     * the connections.
     */
    public void close()
    {
        try
        {
            // A rollback runs only when there is something to undo or a begun transaction.
            if (!written.isEmpty() || !changedOrder.isEmpty() || (transaction != null && transaction.isActive()))
            {
                getTransaction().rollback();
            }
            transaction = null;
        }
        catch (RuntimeException ex)
        {
            // The failure is logged so the close handlers and connection closing still run.
            LOG.error("Rollback at context close failed", ex);
        }
        for (CloseHandler handler : closeHandlers)
        {
            try
            {
                // Each handler runs in its own try, so one failing handler does not stop the
                // others.
                handler.onClose();
            }
            catch (RuntimeException ex)
            {
                LOG.error("ORM context close handler failed", ex);
            }
        }
        closeHandlers.clear();
        // Connections are rolled back again there, so nothing uncommitted survives the close.
        closeConnections();
        objects.clear();
        cartridgeListNames.clear();
    }

    /**
     * Rolls back and closes the connections of this context.
     */
    public void closeConnections()
    {
        for (Connection con : connections.values())
        {
            try
            {
                if (!con.isClosed())
                {
                    // Rolled back before close, because JDBC leaves the fate of uncommitted work
                    // at close to the driver.
                    con.rollback();
                    con.close();
                }
            }
            catch (SQLException ex)
            {
                // A failure is logged and the remaining connections are still closed; the map is
                // cleared in any case.
                LOG.warn("Closing a connection failed: " + ex.getMessage());
            }
        }
        connections.clear();
    }
}
