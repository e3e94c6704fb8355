// Stand-in for the program's PL/SQL packages STAGING and CONSTRAINTS and Oracle's DBMS_UTILITY, part of the stand-in
// for the Oracle database (OracleStandInDriver): the procedures the staging calls, as Java methods that the init script
// h2-oracle.sql makes H2 aliases of, doing their work on the H2 database.
package com.dralelor.database;

import com.dralelor.beehive.core.capi.staging.StagingNamingUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored procedures of the staging on H2. A database staging group's table T stands twice, as T$1 and T$2 (long
 * names shortened as the program names them, StagingNamingUtil); the
 * synonym T points to the live one and the other is the shadow the replication fills (StagingTablePreparer). The
 * group's STAGINGTABLE rows name each table's live suffix (LIVETABLENAMESUFFIX).
 */
public final class OracleStandInPackages
{
    private OracleStandInPackages()
    {
    }

    /**
     * STAGING.COMPILE_INVALID_OBJECTS (JDBCMetaDataMgrImpl.compileInvalidDBObjects, after each publication): H2 keeps
     * no compiled objects, so none is invalid.
     */
    public static void compileInvalidObjects()
    {
        // nothing to compile
    }

    /**
     * DBMS_UTILITY.COMPILE_SCHEMA(schema, compileAll) (JDBCMetaDataMgrImpl.compileDBSchema, at the staging environment's
     * preparation): H2 keeps no compiled objects.
     *
     * @param schema the schema
     * @param compileAll whether valid objects are compiled too
     */
    public static void compileSchema(String schema, boolean compileAll)
    {
        // nothing to compile
    }

    /**
     * STAGING.SWITCH_SYNONYMS(group) (FullStagingProcessor at publication): points the synonym of each table of the
     * group to the copy that its STAGINGTABLE row does not name as live, the shadow the replication filled.
     *
     * @param con the calling session
     * @param groupID the UUID of the staging group
     * @throws SQLException if the database fails
     */
    public static void switchSynonyms(Connection con, String groupID) throws SQLException
    {
        for (Map.Entry<String, String> table : liveSuffixes(con, groupID).entrySet())
        {
            pointSynonym(con, table.getKey(), "$1".equals(table.getValue()) ? "$2" : "$1");
        }
    }

    /**
     * STAGING.RESTORE_SYNONYMS(group) (FullStagingProcessor after a failed publication): points the synonym of each
     * table of the group back to the copy its STAGINGTABLE row names as live.
     *
     * @param con the calling session
     * @param groupID the UUID of the staging group
     * @throws SQLException if the database fails
     */
    public static void restoreSynonyms(Connection con, String groupID) throws SQLException
    {
        for (Map.Entry<String, String> table : liveSuffixes(con, groupID).entrySet())
        {
            pointSynonym(con, table.getKey(), table.getValue());
        }
    }

    /**
     * CONSTRAINTS.GETENABLEDCONSTRAINTCOUNT(group) (ForeignKeyConstraintHandler): the foreign keys of the copies of
     * the group's tables.
     *
     * @param con the calling session
     * @param groupID the name of the staging group
     * @return the number of foreign keys
     * @throws SQLException if the database fails
     */
    public static int getEnabledConstraintCount(Connection con, String groupID) throws SQLException
    {
        int count = 0;
        for (String table : tableCopies(con, groupID))
        {
            try (PreparedStatement stmt = con.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
                + "WHERE CONSTRAINT_SCHEMA = SCHEMA() AND CONSTRAINT_TYPE = 'FOREIGN KEY' AND TABLE_NAME = ?"))
            {
                stmt.setString(1, table);
                try (ResultSet rs = stmt.executeQuery())
                {
                    rs.next();
                    count += rs.getInt(1);
                }
            }
        }
        return count;
    }

    /**
     * CONSTRAINTS.DISABLE_CONSTRAINTS(group) (ForeignKeyConstraintHandler before the replication): referential
     * integrity off for the copies of the group's tables.
     *
     * @param con the calling session
     * @param groupID the name of the staging group
     * @throws SQLException if the database fails
     */
    public static void disableConstraints(Connection con, String groupID) throws SQLException
    {
        setReferentialIntegrity(con, groupID, false);
    }

    /**
     * CONSTRAINTS.ENABLE_CONSTRAINTS(group) (ForeignKeyConstraintHandler after the publication): referential integrity
     * on again for the copies of the group's tables.
     *
     * @param con the calling session
     * @param groupID the name of the staging group
     * @throws SQLException if the database fails
     */
    public static void enableConstraints(Connection con, String groupID) throws SQLException
    {
        setReferentialIntegrity(con, groupID, true);
    }

    private static void setReferentialIntegrity(Connection con, String groupID, boolean on) throws SQLException
    {
        for (String table : tableCopies(con, groupID))
        {
            try (Statement stmt = con.createStatement())
            {
                stmt.execute("ALTER TABLE " + table + " SET REFERENTIAL_INTEGRITY " + (on ? "TRUE" : "FALSE"));
            }
        }
    }

    /**
     * The existing copies ($1, $2) of the tables of a staging group (by UUID or name).
     */
    private static List<String> tableCopies(Connection con, String groupID) throws SQLException
    {
        List<String> copies = new ArrayList<>();
        try (PreparedStatement stmt = con.prepareStatement("SELECT s.TABLENAME FROM STAGINGTABLE s "
            + "JOIN STAGINGGROUP g ON g.UUID = s.STAGINGGROUPID WHERE g.UUID = ? OR g.NAME = ?");
            PreparedStatement exists = con.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES "
                + "WHERE TABLE_SCHEMA = SCHEMA() AND TABLE_NAME IN (?, ?)"))
        {
            stmt.setString(1, groupID);
            stmt.setString(2, groupID);
            try (ResultSet rs = stmt.executeQuery())
            {
                while (rs.next())
                {
                    exists.setString(1, StagingNamingUtil.getTableName(rs.getString(1), "$1"));
                    exists.setString(2, StagingNamingUtil.getTableName(rs.getString(1), "$2"));
                    try (ResultSet copy = exists.executeQuery())
                    {
                        while (copy.next())
                        {
                            copies.add(copy.getString(1));
                        }
                    }
                }
            }
        }
        return copies;
    }

    /**
     * The tables of a staging group with the live suffix of each.
     */
    private static Map<String, String> liveSuffixes(Connection con, String groupID) throws SQLException
    {
        Map<String, String> tables = new LinkedHashMap<>();
        try (PreparedStatement stmt = con.prepareStatement(
            "SELECT TABLENAME, LIVETABLENAMESUFFIX FROM STAGINGTABLE WHERE STAGINGGROUPID = ?"))
        {
            stmt.setString(1, groupID);
            try (ResultSet rs = stmt.executeQuery())
            {
                while (rs.next())
                {
                    tables.put(rs.getString(1), rs.getString(2) == null ? "$1" : rs.getString(2));
                }
            }
        }
        return tables;
    }

    /**
     * Points the synonym of a table to its copy with the given suffix. H2 binds a view to the table behind a synonym
     * when it creates the view, where Oracle reads through the synonym: so the views on the former copy (the table's
     * source view $S) are created again on the new one.
     */
    private static void pointSynonym(Connection con, String table, String suffix) throws SQLException
    {
        String current = null;
        try (PreparedStatement stmt = con.prepareStatement("SELECT SYNONYM_FOR FROM INFORMATION_SCHEMA.SYNONYMS "
            + "WHERE SYNONYM_SCHEMA = SCHEMA() AND SYNONYM_NAME = ?"))
        {
            stmt.setString(1, table);
            try (ResultSet rs = stmt.executeQuery())
            {
                current = rs.next() ? rs.getString(1) : null;
            }
        }
        String copy = StagingNamingUtil.getTableName(table, suffix);
        if (copy.equals(current))
        {
            return;
        }
        Map<String, String> views = new LinkedHashMap<>();
        if (current != null)
        {
            try (PreparedStatement stmt = con.prepareStatement("SELECT TABLE_NAME, VIEW_DEFINITION FROM "
                + "INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = SCHEMA() AND VIEW_DEFINITION LIKE ?"))
            {
                stmt.setString(1, "%\"" + current + "\"%");
                try (ResultSet rs = stmt.executeQuery())
                {
                    while (rs.next())
                    {
                        views.put(rs.getString(1), rs.getString(2).replace('"' + current + '"', '"' + copy + '"'));
                    }
                }
            }
        }
        try (Statement stmt = con.createStatement())
        {
            stmt.execute("CREATE OR REPLACE SYNONYM " + table + " FOR " + copy);
            for (Map.Entry<String, String> view : views.entrySet())
            {
                stmt.execute("CREATE OR REPLACE VIEW \"" + view.getKey() + "\" AS " + view.getValue());
            }
        }
    }
}
