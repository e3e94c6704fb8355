/*
 * Starts the ORM engine on an in-memory H2 database with the database type H2, creates a table
 * with a primary key and a two-column index, and checks what H2DatabaseIndexHelper reports for
 * that table.
 */
package com.dralelor.beehive.core.internal.migration;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.orm.capi.engine.ORMEngine;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

import java.sql.Statement;
import java.util.Map;

import org.junit.Test;

/**
 * The indexes the H2 index migration finds in an H2 database.
 */
public class H2DatabaseIndexHelperTest
{
    @Test
    public void existingIndexesAreRead() throws Exception
    {
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:h2indextest;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "sa");
        System.setProperty("dralelor.jdbc.password", "");
        // Names the database type, since this helper targets H2 itself and the URL uses no Oracle
        // mode.
        System.setProperty("dralelor.jdbc.database", "H2");
        ORMEngine.getInstance().init();
        ORMEngine.getInstance().start();
        ORMCallable.call(() -> {
            try (Statement stmt = ORMEngine.getInstance().getJDBCManager().getCurrentConnection().createStatement())
            {
                stmt.execute("CREATE TABLE NOTE (ID INT PRIMARY KEY, NAME VARCHAR(10), OWNER VARCHAR(10))");
                stmt.execute("CREATE INDEX NOTE_IE001 ON NOTE (NAME, OWNER)");
            }
            // The helper's result is keyed by table name and then by index name.
            Map<String, IndexDefinition> indexes = new H2DatabaseIndexHelper().getDatabaseIndexes().get("NOTE");
            // The description lists the index name, the table and the columns in their declared
            // order, each followed by a separator.
            assertEquals("NOTE_IE001|NOTE|NAME|OWNER|-|-|null|", indexes.get("NOTE_IE001").describe());
            // After the named index is removed, the only entry left is the index H2 creates for
            // the primary key.
            indexes.remove("NOTE_IE001");
            assertEquals("the primary key's index", 1, indexes.values().iterator().next().type);
            return null;
        });
    }
}
