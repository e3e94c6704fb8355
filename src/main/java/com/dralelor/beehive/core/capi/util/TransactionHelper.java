package com.dralelor.beehive.core.capi.util;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;
import com.dralelor.beehive.orm.capi.transaction.TransactionManager;

/**
 * This class provides different helper methods for transaction handling
 *
 */

public class TransactionHelper {

    /**
     * Fixed at construction; a transaction started or ended later does not change how this helper
     * behaves.
     */
    private boolean external = false;
    private TransactionManager txMgr = null;

    /**
     * Constructor. Check for a currently running transaction.
     */
    public TransactionHelper() {
        this.txMgr = ORMEngine.getInstance().getTransactionManager();
        // Read once here, so a helper made inside a running transaction will only store or mark
        // rollback, and never commits or rolls back that transaction itself.
        this.external = this.txMgr.isTransactionRunning();
    }

    /**
     * If there is a running Transaction from the outside only store the DirtyObjects.
     * Otherwise the current Transaction is closed and a new one is begun.
     */
    public void beginTransaction() {
        if (this.external) {
            final Transaction tx = this.txMgr.getCurrentTransaction();
            tx.store();
        } else {
            //close the current transaction before a new one is beginning
            this.txMgr.closeCurrentTransaction();
            final Transaction tx = this.txMgr.getCurrentTransaction();
            tx.begin();
        }
    }

    /**
     * If there is a running Transaction from the outside store the DirtyObjects
     * if not commit Transaction
     */
    public void commitTransaction() {
        final Transaction tx = this.txMgr.getCurrentTransaction();
        if (this.external) {
            // The outer owner of the transaction decides the commit; here the dirty objects are
            // only stored.
            tx.store();
        } else {
            tx.commit();
        }
    }

    /**
     * If there is a running Transaction from the outside only mark the Transaction for rollback
     * if not rollback Transaction
     */
    public void rollbackTransaction() {
        Transaction tx = this.txMgr.getCurrentTransaction();
        if (this.external) {
            // The outer owner still ends the transaction, but it can then only roll back.
            tx.markRollbackOnly();
        } else {
            tx.rollback();
        }
    }

    /**
     * Store the current Transaction. This means all DirtyObjects at the current point in time will be treated separately with
     * respect to the Transaction handling
     */
    public void storeTransaction() {
        Transaction tx = this.txMgr.getCurrentTransaction();
        tx.store();
    }

    /**
     * @return true if a Transaction was already running when this helper was created
     */
    public boolean isExternalTransaction() {
        return this.external;
    }
}
