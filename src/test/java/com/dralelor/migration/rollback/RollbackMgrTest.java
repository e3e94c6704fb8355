/*
 * Tests that RollbackMgr keeps pushed rollback statements in the MIGRATIONROLLBACK table until a
 * run succeeds. The first run fails on the second statement because table U doesn't exist, and
 * every row is kept. After U is created, a second run executes both statements and empties the
 * table.
 */
package com.dralelor.migration.rollback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralelor.migration.common.AtomicMigrationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class RollbackMgrTest
{
    @Test
    public void failedStepStaysForTheNextRun() throws Exception
    {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:rollbackmgr;DB_CLOSE_DELAY=-1"))
        {
            // Auto-commit is off, so the manager's commit decides when the pushed statements
            // become permanent.
            con.setAutoCommit(false);
            try (Statement st = con.createStatement())
            {
                // The test creates the rollback table itself, with IDX as the primary key and SQL
                // holding each statement.
                st.execute("CREATE TABLE MIGRATIONROLLBACK (IDX NUMBER(11,0), SQL VARCHAR2(4000), PRIMARY KEY(IDX))");
                st.execute("CREATE TABLE T (ID INT)");
            }
            RollbackMgr mgr = new RollbackMgr(con);
            mgr.pushRollbackStatement("INSERT INTO T VALUES (1)");
            mgr.pushRollbackStatement("INSERT INTO U VALUES (2)");
            // Committed so that the statements are stored before the first run.
            mgr.commit();
            try
            {
                mgr.executeRollback();
                fail("a step on a missing table must fail");
            }
            catch (AtomicMigrationException expected)
            {
                // U does not exist yet
            }
            // Both rows stay, including the statement that ran before the failure.
            assertEquals(2, count(con, "MIGRATIONROLLBACK"));

            try (Statement st = con.createStatement())
            {
                st.execute("CREATE TABLE U (ID INT)");
            }
            mgr.executeRollback();
            assertEquals(0, count(con, "MIGRATIONROLLBACK"));
            // T holds one row, so the failed first run left no insert behind and only the second
            // run's insert counts.
            assertEquals(1, count(con, "T"));
            assertEquals(1, count(con, "U"));
        }
    }

    private static int count(Connection con, String table) throws Exception
    {
        // The table name is joined into the SQL; it is only called with fixed names.
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + table))
        {
            rs.next();
            return rs.getInt(1);
        }
    }
}
