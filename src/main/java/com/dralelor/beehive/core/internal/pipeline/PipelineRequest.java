/*
 * Tracks one pipeline request's use of the shared ORM transaction and the pipelets executed inside
 * it. beginTransaction either starts a transaction or joins one that is already open, and each
 * commitTransaction or rollbackTransaction call closes one nesting level. The underlying
 * transaction is committed or rolled back only when the count reaches zero. Executed pipelets are
 * committed or rolled back when the request's outermost level closes. Each begin must be paired
 * with a commit or a rollback, and the *All variants unwind every level this request opened. The
 * transaction is fetched from the ORM engine on every call instead of being held here.
 */
package com.dralelor.beehive.core.internal.pipeline;

import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.util.Collection;
import java.util.LinkedHashSet;

public class PipelineRequest {

    /**
     * Pipelets reported through pipeletExecuted, each kept once in first-execution order so that
     * commit and rollback visit them in that order; the set is emptied whenever the request's
     * outermost level closes.
     */
    private final Collection<Pipelet> executedPipelets = new LinkedHashSet<Pipelet>();

    private String requestID;
    /**
     * Shared by all requests; it is read and incremented under the class lock in getRequestID.
     */
    private static long requestCounter;

    private Transition previousTransition;

    /**
     * Open levels are counted against initialNestingCount, starting at -1 before any begin. A
     * transaction this request started gives nesting 1 over a base of 0. Joining one that is
     * already active gives 2 over a base of 1, so closing this request's levels stops at 1 and
     * never reaches the zero that ends the underlying transaction.
     */
    private int nestingCount = -1;
    private int initialNestingCount = 0;

    public String getRequestID() {
        // The id is assigned on the first call: the first request to ask gets "0", the next gets
        // "1", and later calls return the stored value.
        if (requestID == null) {
            synchronized (PipelineRequest.class) {
                requestID = String.valueOf(requestCounter);
                requestCounter++;
            }
        }
        return this.requestID;
    }

    public Transaction getCurrentTransaction() {
        return ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
    }

    public boolean isTransactionActive() {
        return this.getCurrentTransaction().isActive();
    }

    public void beginTransaction(Object anOrigin, PipelineDictionary aDictionary) throws PipelineExecutionException {
        Transaction txn = this.getCurrentTransaction();

        // When joining, a count of 0 or -1 means this request has no level open yet. It records
        // the outside transaction as base level 1 and opens its own as level 2; otherwise it just
        // nests one level deeper.
        if (txn.isActive()) {
            if (nestingCount <= 0) {
                this.nestingCount = 2;
                this.initialNestingCount = 1;
            }
            else {
                this.nestingCount++;
                Logger.log(
                        LogScope.DEBUG,
                        "core",
                        this,
                        "core.StdInfo1",
                        "Nested start of transaction, current nesting level: " + nestingCount);
            }
        }
        else {
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Starting transaction.");
            // Started here, so this request owns the outermost level and a final commit or
            // rollback will end the transaction.
            txn.begin();
            this.nestingCount = 1;
            this.initialNestingCount = 0;
        }
    }

    public void storeTransaction() throws PipelineExecutionException {
        Transaction txn = this.getCurrentTransaction();
        if (txn.isActive()) {
            getCurrentTransaction().store();
        }
    }

    public void commitTransaction(PipelineDictionary aDictionary) throws PipelineExecutionException {
        // No level of this request is open, for example nesting 1 over base 1 after joining, or
        // any state before a begin.
        if (initialNestingCount >= this.nestingCount) {
            throw new PipelineTransactionException(
                    0,
                    this.initialNestingCount);
        }

        // This closes the request's outermost level. Traced from a fresh start, nesting 1 over
        // base 0 takes this branch, and the executed pipelets are committed before the count
        // drops.
        if (this.initialNestingCount == this.nestingCount - 1) {
            commitPipelets(aDictionary);
        }

        this.nestingCount--;
        // The count reaches zero only for a transaction this request began; after joining, it
        // stops at 1 and the outside owner ends the transaction.
        if (nestingCount == 0) {
            long startTime = System.currentTimeMillis();
            this.getCurrentTransaction().commit();
            long runtime = System.currentTimeMillis() - startTime;
            Logger.logPerformance("pipeline.transaction", this, "core.PERF_Transaction_Commit", runtime);
        }
    }

    public void commitAllTransactions(PipelineDictionary aDictionary) throws PipelineExecutionException {
        // Each call lowers nestingCount by one, so the loop ends exactly at the request's base
        // level and runs the pipelet commit once, on the last pass.
        while (this.initialNestingCount < this.nestingCount) {
            commitTransaction(aDictionary);
        }
    }

    public void rollbackTransaction(PipelineDictionary aDictionary) throws PipelineExecutionException {
        if (initialNestingCount >= this.nestingCount) {
            throw new PipelineTransactionException(
                    2,
                    this.initialNestingCount);
        }

        // Same level rule as commit: pipelets are rolled back only when the outermost level
        // closes, so rolling back an inner level leaves them pending.
        if (this.initialNestingCount == this.nestingCount - 1) {
            rollbackPipelets(aDictionary);
        }

        Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", "Rollback transaction. Current nesting count: "
                + nestingCount);

        this.nestingCount--;
        if (nestingCount == 0) {
            long startTime = System.currentTimeMillis();
            this.getCurrentTransaction().rollback();
            long runtime = System.currentTimeMillis() - startTime;
            Logger.logPerformance("pipeline.transaction", this, "core.PERF_Transaction_Rollback", runtime);
        }
    }

    public void rollbackAllTransactions(PipelineDictionary aDictionary) throws PipelineExecutionException {
        while (this.initialNestingCount < this.nestingCount) {
            rollbackTransaction(aDictionary);
        }
    }

    public boolean getRollbackOnly() {
        return this.getCurrentTransaction().isRollbackOnly();
    }

    public Transition getPreviousTransition() {
        return previousTransition;
    }

    public void setPreviousTransition(Transition t) {
        previousTransition = t;
    }

    public void pipeletExecuted(Pipelet aPipelet) {
        // Adding a pipelet that is already recorded keeps its original position.
        if (this.executedPipelets.contains(aPipelet) == false) {
            this.executedPipelets.add(aPipelet);
        }
    }

    private void commitPipelets(PipelineDictionary aDictionary) {
        final boolean transAct = this.isTransactionActive();
        // Pipelets are told only while the transaction is still active; the set is cleared either
        // way, so the next outermost close starts fresh.
        if (transAct) {
            for (Pipelet pipelet : executedPipelets) {
                pipelet.commit(aDictionary);
            }
        }
        executedPipelets.clear();
    }

    private void rollbackPipelets(PipelineDictionary aDictionary) {
        final boolean transAct = this.isTransactionActive();
        if (transAct) {
            for (Pipelet pipelet : executedPipelets) {
                pipelet.rollback(aDictionary);
            }
        }
        executedPipelets.clear();
    }
}
