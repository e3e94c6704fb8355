package com.dralelor.beehive.orm.internal.transaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.common.ORMObject;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;
import com.dralelor.beehive.orm.internal.state2.ObjectInstanceState;

/**
 * The transaction of an ORM context. Pending changes are written on the context's connections at
 * store (and before queries); commit and rollback end the database transaction and bring the
 * objects' states and the shared cache in line.
 */
public class TransactionImpl implements Transaction
{
    private final ORMEngineImpl engine;
    private final ORMContextImpl context;
    private boolean active;
    private boolean rollbackOnly;

    /**
     * Creates the transaction of a context.
     *
     * @param engine the engine
     * @param context the context
     */
    public TransactionImpl(ORMEngineImpl engine, ORMContextImpl context)
    {
        this.engine = engine;
        this.context = context;
    }

    @Override
    public void begin()
    {
        // No connection work here; the connections already run with auto-commit off, so begin only
        // sets the flags.
        active = true;
        rollbackOnly = false;
    }

    @Override
    public void commit()
    {
        if (rollbackOnly)
        {
            // Rolled back before throwing, so the caller finds the states and connections reset.
            rollback();
            throw new ORMException("Transaction was marked rollback-only and has been rolled back");
        }
        // Pending changes are written first so the commit includes them.
        store();
        for (Connection con : context.getOpenConnections())
        {
            try
            {
                // Connections commit one by one; an exception here leaves earlier ones committed
                // and skips the state updates below.
                con.commit();
            }
            catch (SQLException ex)
            {
                throw new ORMException("Commit failed: " + ex.getMessage(), ex);
            }
        }
        // Object states and the shared cache are updated only after every connection committed.
        for (ORMObject o : context.getWrittenObjects())
        {
            ObjectInstanceState s = o.ormGetInstanceState();
            s.committed();
            engine.getCacheManager().committed(o);
            if (s.isRemoved())
            {
                // A removed object is forgotten only once its delete is committed.
                context.removeObject(o);
            }
        }
        context.endTransaction(false);
        active = false;
    }

    @Override
    public void rollback()
    {
        for (Connection con : context.getOpenConnections())
        {
            try
            {
                con.rollback();
            }
            catch (SQLException ex)
            {
                throw new ORMException("Rollback failed: " + ex.getMessage(), ex);
            }
        }
        for (ORMObject o : context.getWrittenObjects())
        {
            // Written objects return to their values before the first write; null, for an object
            // created in the transaction, drops it.
            revert(o, context.getCommittedValues(o));
        }
        for (ORMObject o : context.getChangedObjects())
        {
            ObjectInstanceState s = o.ormGetInstanceState();
            // Pending but unwritten objects return to their original values; one never in the
            // database is dropped.
            revert(o, s.isInDatabase() ? s.getOriginalValues() : null);
        }
        context.endTransaction(false);
        active = false;
        rollbackOnly = false;
    }

    private void revert(ORMObject o, Map<String, Object> values)
    {
        o.ormGetInstanceState().rolledBack(values);
        // Null values mean the object was never committed, so it leaves the context.
        if (values == null)
        {
            context.removeObject(o);
        }
    }

    @Override
    public void store()
    {
        engine.getPersistenceManagerImpl().flush(context, null);
    }

    @Override
    public void store(ClassDescription cd)
    {
        engine.getPersistenceManagerImpl().flush(context, cd);
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public void markRollbackOnly()
    {
        rollbackOnly = true;
    }

    @Override
    public boolean isRollbackOnly()
    {
        return rollbackOnly;
    }

    /**
     * Ends the transaction: a begun transaction that was not committed is rolled back. Changes made
     * outside a begun transaction stay pending for the next one of the context.
     */
    @Override
    public void close()
    {
        if (active)
        {
            // Only a begun transaction is rolled back; pending changes made outside one stay for
            // the next transaction.
            rollback();
        }
        active = false;
        // The next getTransaction of the context then creates a new transaction.
        context.clearTransaction();
    }
}
