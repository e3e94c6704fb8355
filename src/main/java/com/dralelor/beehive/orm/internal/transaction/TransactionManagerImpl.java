/*
 * Gives the calling thread's transaction through the engine's context manager. Only
 * getCurrentTransaction creates a missing context or transaction; the other methods use the
 * existing context and do nothing, or answer false, without one.
 */
package com.dralelor.beehive.orm.internal.transaction;

import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.capi.transaction.TransactionManager;
import com.dralelor.beehive.orm.internal.engine.ORMEngineImpl;

/**
 * Gives the transactions of the threads' ORM contexts.
 */
public class TransactionManagerImpl implements TransactionManager
{
    private final ORMEngineImpl engine;

    /**
     * Creates the manager.
     *
     * @param engine the engine
     */
    public TransactionManagerImpl(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    @Override
    public Transaction getCurrentTransaction()
    {
        // Outside an entered context this creates an implicit context bound to the thread, which
        // stays until a later enter and exit pair closes it.
        return engine.getContextManager().getOrCreateContext().getTransaction();
    }

    @Override
    public boolean isTransactionRunning()
    {
        ORMContextImpl ctx = engine.getContextManager().getCurrentContext();
        // peekTransaction keeps this check from creating a transaction; one created but not begun
        // counts as not running.
        return ctx != null && ctx.peekTransaction() != null && ctx.peekTransaction().isActive();
    }

    @Override
    public void closeCurrentTransaction()
    {
        ORMContextImpl ctx = engine.getContextManager().getCurrentContext();
        if (ctx != null && ctx.peekTransaction() != null)
        {
            ctx.peekTransaction().close();
        }
    }

    @Override
    public void autoStoreBeforeQuery(ClassDescription cd)
    {
        ORMContextImpl ctx = engine.getContextManager().getCurrentContext();
        // A thread without a context has no pending changes to write.
        if (ctx != null)
        {
            engine.getPersistenceManagerImpl().flush(ctx, cd, true);
        }
    }
}
