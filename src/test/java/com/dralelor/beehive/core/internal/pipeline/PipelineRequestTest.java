/*
 * Starts the ORM engine once for the class on an in-memory H2 database in Oracle mode. It then
 * checks that a PipelineRequest that has begun and committed its own transaction later joins a
 * transaction begun outside it, and that its commit leaves that transaction active.
 */
package com.dralelor.beehive.core.internal.pipeline;

import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.capi.pipeline.PipelineExecutionException;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The transaction nesting of a pipeline request on the ORM engine's current transaction, on an H2 database in
 * Oracle mode.
 */
public class PipelineRequestTest
{
    @BeforeClass
    public static void startEngine()
    {
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:pipelinerequest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        ORMEngine.getInstance().init();
        ORMEngine.getInstance().start();
    }

    @Test
    public void requestThatEndedItsOwnTransactionJoinsAnotherWithoutEndingIt()
    {
        ORMRunnable.run(new Runnable()
        {
            @Override
            public void run()
            {
                PipelineRequest request = new PipelineRequest();
                // Taken before the request begins anything, so it is the same current transaction
                // the request itself uses.
                Transaction other = request.getCurrentTransaction();
                try
                {
                    // First round: the request begins and commits on its own, ending its
                    // transaction.
                    request.beginTransaction(null, null);
                    request.commitTransaction(null);
                    other.begin();
                    // Second round: the transaction is already active, so the request joins it,
                    // and its commit must not end it.
                    request.beginTransaction(null, null);
                    request.commitTransaction(null);
                }
                catch (PipelineExecutionException e)
                {
                    // Runnable.run cannot throw the checked pipeline exception, so it is rethrown
                    // unchecked to fail the test.
                    throw new IllegalStateException(e);
                }
                assertTrue(other.isActive());
                // Ends the joined transaction, which the request's commit left open.
                other.rollback();
            }
        });
    }
}
