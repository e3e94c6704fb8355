/*
 * Checks that the launcher refuses to start on a database it cannot sign in to. It creates an H2
 * database in Oracle mode holding only the table keep, then points the launcher at it with a wrong
 * password through system properties. It expects an IllegalStateException carrying the database's
 * message, and then confirms that no other table was created.
 */
package com.dralelor.beehive.core.internal.environment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher's database check: a database it cannot read (here a wrong password) stops the start with the
 * database's message, and the database init does not run on it.
 */
public class DatabaseCheckTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startWithAWrongPasswordStopsWithoutInitialisingTheDatabase() throws Exception
    {
        String url = "jdbc:oracle-h2:" + folder.getRoot() + "/db;MODE=Oracle";
        // The database is created with the right credentials, so only the password given to the
        // launcher differs.
        try (Connection con = DriverManager.getConnection(url, "dral_s01", "dral_s01"); Statement stmt = con.createStatement())
        {
            stmt.execute("create table keep (id number(10))");
        }
        System.setProperty("dralelor.jdbc.url", url);
        System.setProperty("dralelor.jdbc.password", "wrong");
        try
        {
            // stop runs only if start returns, and then fail ends the test.
            ServerLauncher.start(0).stop();
            fail("started on a database it cannot read");
        }
        catch (IllegalStateException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Wrong user name or password"));
        }
        try (Connection con = DriverManager.getConnection(url, "dral_s01", "dral_s01");
            ResultSet tables = con.getMetaData().getTables(null, "PUBLIC", "%", null))
        {
            assertTrue(tables.next());
            // H2 stores unquoted names in upper case, hence KEEP. It must be both the first and
            // the last table in PUBLIC.
            assertTrue(tables.getString("TABLE_NAME"), "KEEP".equals(tables.getString("TABLE_NAME")) && !tables.next());
        }
    }
}
