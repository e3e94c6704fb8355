/*
 * Tests SafeConnection, which wraps a connection for a dry run. Work done through the wrapper
 * stays in the owner's transaction: commit and close on the wrapper neither commit nor close the
 * owner, and switching auto-commit on is refused. The owner's rollback therefore discards the
 * insert.
 */
package com.dralelor.migration.atomic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class SafeConnectionTest
{
    @Test
    public void dryRunWorkIsNeitherCommittedNorClosedByItsUser() throws Exception
    {
        try (Connection owner = DriverManager.getConnection("jdbc:h2:mem:safeconnection;DB_CLOSE_DELAY=-1"))
        {
            try (Statement st = owner.createStatement())
            {
                st.execute("CREATE TABLE T (ID INT)");
            }
            // Auto-commit is off on the owner, so the insert stays pending until the owner ends
            // the transaction.
            owner.setAutoCommit(false);

            Connection safe = new SafeConnection(owner);
            try (Statement st = safe.createStatement())
            {
                st.executeUpdate("INSERT INTO T VALUES (1)");
            }
            safe.commit();
            safe.close();
            assertFalse(owner.isClosed());
            try
            {
                // Switching auto-commit on is expected to throw SQLException rather than commit
                // the pending work.
                safe.setAutoCommit(true);
                fail("auto-commit switched on");
            }
            catch (SQLException expected)
            {
                // expected
            }

            owner.rollback();
            try (Statement st = owner.createStatement(); ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM T"))
            {
                rs.next();
                // A count of zero shows that the wrapper's commit did not commit the insert.
                assertEquals(0, rs.getInt(1));
            }
        }
    }
}
