package com.dralelor.beehive.core.internal.environment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Type to read and write the platform and api version in the version table.
 */
public class VersionAccessorJDBC
{
    private final Connection connection;
    private final String scope;
    private final String schemaName;

    public VersionAccessorJDBC(final Connection connection, final String scope)
    {
        this(connection, scope, null);
    }

    /**
     * With a null schema name the table name is left unqualified.
     */
    public VersionAccessorJDBC(final Connection connection, final String scope, final String schemaName)
    {
        this.connection = connection;
        this.scope = scope;
        this.schemaName = schemaName;
    }

    /**
     * Reads the versions from the version table.
     *
     * @throws SQLException In case an error during SQL operation occurs.
     */
    public ExtendedVersionInformation read() throws SQLException
    {
        final String tableName = getTableName();

        final StringBuilder select = new StringBuilder();
        // The cases fall through on purpose: each prepends the next lower column, so 4 components
        // select minor, patch, hotfix and build.
        switch (ExtendedVersionInformation.getComponents(scope))
        {
            case 4:
                select.insert(0, "||''.''||build");
            case 3:
                select.insert(0, "||''.''||hotfix");
            case 2:
                select.insert(0, "||''.''||patch");
            case 1:
                select.insert(0, "minor");
            default:
                break;
        }
        select.insert(0, "select ");
        select.append(" as version from {0} where scope=?");

        Object[] bindings = { tableName };
        // MessageFormat turns the doubled quotes into single ones; 3 components give "select
        // minor||'.'||patch||'.'||hotfix as version from version where scope=?".
        String sql = MessageFormat.format(select.toString(), bindings);
        PreparedStatement stmt = null;
        ResultSet result = null;
        try
        {
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, scope);
            result = stmt.executeQuery();

            // Only the first row is read; no row for the scope gives null.
            if (result.next())
            {
                final String version = result.getString("version");
                return ExtendedVersionInformation.parse(scope, version);
            }
            else
            {
                return null;
            }
        }
        finally
        {
            if (result != null)
            {
                result.close();
            }
            if (stmt != null)
            {
                stmt.close();
            }
        }
    }

    private String getTableName()
    {
        // A schema S gives "S.version".
        final String schemaPrefix = schemaName == null ? "" : schemaName + ".";
        return schemaPrefix + "version";
    }

    /**
     * Updates a version information. Old version informations for the same scope are removed from the table.
     * @param version The version to be stored in the database.
     * @return True if the version information was updated, otherwise false.
     * @throws SQLException In case an error during SQL operation occurs.
     */
    public boolean update(final ExtendedVersionInformation version) throws SQLException
    {
        final ExtendedVersionInformation currentVersion = read();

        // Equal versions mean no write. A null version with a stored one only deletes the stored
        // row.
        if (currentVersion != null && version != null && currentVersion.compareTo(version) == 0)
        {
            // No update needed
            return false;
        }

        final String tableName = getTableName();
        PreparedStatement stmt = null;
        try
        {
            Object[] bindings = { tableName };
            // Deleting first leaves at most one row per scope.
            String sql = MessageFormat.format("delete from {0} where scope=?", bindings);
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, scope);
            stmt.executeUpdate();

            if (version != null)
            {
                // The delete statement is closed here because the variable is reused; finally
                // closes only the last one.
                stmt.close();
                // The values follow the table's column order: scope, NULL, year, release, hotfix,
                // build.
                sql = "insert into {0} values (?, NULL, {1}, {2}, {3}, {4})";
                bindings = new Object[] { tableName, version.getYear(), version.getRelease(), version.getHotfix(),
                        version.getBuild() };
                sql = MessageFormat.format(sql, bindings);
                stmt = connection.prepareStatement(sql);
                stmt.setString(1, scope);
                stmt.executeUpdate();
            }
        }
        finally
        {
            if (stmt != null)
            {
                stmt.close();
            }
        }

        // True also when a null version only removed the stored row.
        return true;
    }
}
