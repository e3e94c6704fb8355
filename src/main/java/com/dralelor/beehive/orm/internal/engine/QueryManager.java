package com.dralelor.beehive.orm.internal.engine;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.dralelor.beehive.orm.capi.annotation.DatabaseName;
import com.dralelor.beehive.orm.capi.common.ORMException;
import com.dralelor.beehive.orm.capi.description.ClassDescription;
import com.dralelor.beehive.orm.capi.description.ColumnDescription;
import com.dralelor.beehive.orm.capi.description.TableDescription;

/**
 * Creates and drops the tables of the mapped classes, each on its own connection of the storage
 * group.
 */
public class QueryManager
{
    private final ORMEngineImpl engine;

    /**
     * Creates the manager.
     *
     * @param engine the engine
     */
    public QueryManager(ORMEngineImpl engine)
    {
        this.engine = engine;
    }

    /**
     * Creates the table of a class with its primary key.
     *
     * @param td the table
     * @param cd the class
     * @throws ORMException if the statement fails
     */
    public void executeCreateTableQuery(TableDescription td, ClassDescription cd)
    {
        // Every column is followed by ", " so the PRIMARY KEY clause can follow directly. The
        // result looks like CREATE TABLE T (A INT NOT NULL, B VARCHAR(10), PRIMARY KEY (A)), with
        // names passed through quote().
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(PersistenceManagerImpl.quote(td.getTableName())).append(" (");
        StringBuilder pk = new StringBuilder();
        for (ColumnDescription col : td.getColumnDescriptions())
        {
            sql.append(PersistenceManagerImpl.quote(col.getColumnName())).append(' ').append(col.getColumnType());
            if (col.isPrimaryKey())
            {
                // Key columns are declared NOT NULL explicitly rather than left to the PRIMARY KEY
                // clause.
                sql.append(" NOT NULL");
                pk.append(pk.length() > 0 ? ", " : "").append(PersistenceManagerImpl.quote(col.getColumnName()));
            }
            sql.append(", ");
        }
        // With key columns, the trailing ", " separates the last column from the clause. The
        // second ")" closes the column list.
        if (pk.length() > 0)
        {
            sql.append("PRIMARY KEY (").append(pk).append("))");
        }
        else
        {
            // Without key columns, the last ", " (two characters) is cut before the list is
            // closed.
            sql.setLength(sql.length() - 2);
            sql.append(')');
        }
        execute(cd.getStorageGroup(), sql.toString());
    }

    /**
     * Drops the table of a class if it exists.
     *
     * @param td the table
     * @param databaseName the dialect of the storage group
     * @param storageGroup the storage group
     * @throws ORMException if the statement fails
     */
    public void executeDropTableQuery(TableDescription td, DatabaseName databaseName, String storageGroup)
    {
        // Both the metadata lookup and the DROP use the upper-cased name.
        String table = td.getTableName().toUpperCase();
        try (Connection con = engine.getDataSourceManager().getDataSource(storageGroup).getConnection())
        {
            DatabaseMetaData meta = con.getMetaData();
            boolean exists;
            // Only objects of type TABLE count. When nothing matches, the drop is skipped, so a
            // missing table is not an error.
            try (ResultSet rs = meta.getTables(null, null, table, new String[] { "TABLE" }))
            {
                exists = rs.next();
            }
            if (exists)
            {
                try (Statement stmt = con.createStatement())
                {
                    // On Oracle, CASCADE CONSTRAINTS also drops foreign keys that reference the
                    // table. Other dialects get a plain DROP.
                    stmt.executeUpdate("DROP TABLE " + PersistenceManagerImpl.quote(table)
                        + (databaseName == DatabaseName.ORACLE ? " CASCADE CONSTRAINTS" : ""));
                }
                // Commit only when the pool hands out connections with auto-commit off; otherwise
                // the statement is already committed.
                if (!con.getAutoCommit())
                {
                    con.commit();
                }
            }
        }
        catch (SQLException ex)
        {
            throw new ORMException("Dropping table " + table + " failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * Runs one statement on its own connection, which is closed afterwards. A failure is rethrown
     * with the SQL text in the message.
     */
    private void execute(String storageGroup, String sql)
    {
        try (Connection con = engine.getDataSourceManager().getDataSource(storageGroup).getConnection();
            Statement stmt = con.createStatement())
        {
            stmt.executeUpdate(sql);
            if (!con.getAutoCommit())
            {
                con.commit();
            }
        }
        catch (SQLException ex)
        {
            throw new ORMException(sql + ": " + ex.getMessage(), ex);
        }
    }
}
