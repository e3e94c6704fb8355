package com.dralelor.beehive.orm.capi.transaction;

import java.util.concurrent.Callable;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;

/**
 * Runs a callable inside an ORM context and a transaction: committed when the callable returns,
 * rolled back when it throws. Inside a running transaction the callable joins it; a failure then
 * marks it rollback-only.
 */
public final class ORMTransactionCallable
{
    private ORMTransactionCallable()
    {
    }

    /**
     * Runs a callable in a transaction.
     *
     * @param callable the callable
     * @param <V> the result type
     * @return the result
     * @throws Exception what the callable throws
     */
    public static <V> V call(final Callable<V> callable) throws Exception
    {
        // The transaction manager is queried inside an entered context, so the current transaction
        // belongs to that context.
        return ORMCallable.call(new Callable<V>()
        {
            @Override
            public V call() throws Exception
            {
                TransactionManager tm = ORMEngine.getInstance().getTransactionManager();
                // A running transaction is joined, not nested. There is no begin or commit here,
                // and whoever began it decides the outcome.
                if (tm.isTransactionRunning())
                {
                    try
                    {
                        return callable.call();
                    }
                    catch (Exception ex)
                    {
                        // Marking it rollback-only makes the outer commit fail, so partial work
                        // cannot be committed by the owner. Only Exceptions reach this catch;
                        // Errors pass through without marking.
                        tm.getCurrentTransaction().markRollbackOnly();
                        throw ex;
                    }
                }
                Transaction tx = tm.getCurrentTransaction();
                tx.begin();
                // done is set only after commit has returned, so a failure in the callable or in
                // commit itself leads to a rollback in the finally block.
                boolean done = false;
                try
                {
                    V result = callable.call();
                    tx.commit();
                    done = true;
                    return result;
                }
                finally
                {
                    // Rolls back only while the transaction is still active, so a transaction that
                    // is already ended is not rolled back a second time.
                    if (!done && tx.isActive())
                    {
                        tx.rollback();
                    }
                }
            }
        });
    }
}
