/*
 * Sets up the ORM engine on an in-memory H2 database in Oracle mode. Inside ORMCallable.call it
 * opens a transaction, inserts a row and then asks LockDaoUtils for its connection. That
 * connection must be the current one with autocommit off. A rollback must then remove the row,
 * showing that taking the connection neither committed nor closed the caller's work.
 */
package com.dralelor.beehive.core.internal.lockmanager.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;
import com.dralelor.beehive.orm.capi.transaction.Transaction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The connection the lock code takes from the current ORM context, on an H2 database in Oracle mode.
 */
public class LockDaoUtilsTest
{
    @Test
    public void lockConnectionLeavesTheCallersTransactionOpen() throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open.
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:locktest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        ORMEngine.getInstance().init();
        ORMEngine.getInstance().start();
        ORMCallable.call(() -> {
            Transaction txn = ORMEngine.getInstance().getTransactionManager().getCurrentTransaction();
            Connection con = ORMEngine.getInstance().getJDBCManager().getCurrentConnection();
            try (Statement stmt = con.createStatement())
            {
                // The table is created before begin, so only the insert belongs to the transaction
                // under test.
                stmt.execute("CREATE TABLE NOTE (NAME VARCHAR(10))");
                txn.begin();
                stmt.executeUpdate("INSERT INTO NOTE VALUES ('first')");
                // the caller's transaction is open when the lock code takes the connection
                assertEquals(con, LockDaoUtils.getConnection());
                assertFalse(con.getAutoCommit());
                txn.rollback();
                try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM NOTE"))
                {
                    rs.next();
                    // A count of 0 after the rollback shows the insert was not committed when the
                    // connection was taken.
                    assertEquals(0, rs.getInt(1));
                }
            }
            return null;
        });
    }
}
