package com.dralelor.beehive.orm.capi.transaction;

import com.dralelor.beehive.orm.capi.description.ClassDescription;

/**
 * The unit of work of an ORM context: changed objects are written at {@link #store()} and made
 * durable at {@link #commit()}.
 */
public interface Transaction
{
    /**
     * Begins the transaction.
     */
    void begin();

    /**
     * Writes the pending changes and commits.
     *
     * @throws com.dralelor.beehive.orm.capi.common.ORMException if writing fails or the transaction
     *             was marked rollback-only
     */
    void commit();

    /**
     * Discards the written and pending changes.
     */
    void rollback();

    /**
     * Writes the pending changes (insert, update, delete) without committing.
     */
    void store();

    /**
     * Writes the pending changes of one class.
     *
     * @param cd the class
     */
    void store(ClassDescription cd);

    /**
     * @return whether the transaction was begun and not yet ended
     */
    boolean isActive();

    /**
     * Marks the transaction so that it can only be rolled back.
     */
    void markRollbackOnly();

    /**
     * @return whether the transaction was marked rollback-only
     */
    boolean isRollbackOnly();

    /**
     * Ends the transaction; a begun transaction that was not committed is rolled back.
     */
    void close();
}
