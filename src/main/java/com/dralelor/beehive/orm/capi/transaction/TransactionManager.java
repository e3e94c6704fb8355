package com.dralelor.beehive.orm.capi.transaction;

import com.dralelor.beehive.orm.capi.description.ClassDescription;

/**
 * Gives the transaction of the current ORM context.
 */
public interface TransactionManager
{
    /**
     * @return the transaction of the current context, created when needed (never null)
     */
    Transaction getCurrentTransaction();

    /**
     * @return whether the current context has an active transaction
     */
    boolean isTransactionRunning();

    /**
     * Closes the transaction of the current context; a begun transaction that was not committed is
     * rolled back.
     */
    void closeCurrentTransaction();

    /**
     * Writes pending changes before a raw JDBC query on the context connection.
     *
     * @param cd the class queried, or null for all classes
     */
    void autoStoreBeforeQuery(ClassDescription cd);
}
