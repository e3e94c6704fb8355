/*
 * Picks a reader for a column from its java.sql.Types code and uses it to turn each row's value
 * into a Java object. getResultSetGetter switches on the code and hands back one of the shared
 * getter constants. Those getters keep no state, so one getter can be chosen per column and then
 * used for every row of any result set. Every getter gives null for SQL NULL, so callers never see
 * a primitive default in place of a missing value.
 */
package com.dralelor.beehive.orm.internal.jdbc;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Reads a result set column as the Java value that fits its SQL type: strings, Integer/Long/
 * Double/BigDecimal for numbers (NUMBER values as BigDecimal, as the callers of the rows cast them),
 * java.util.Date for dates and times, String for CLOBs and byte[] for BLOBs and binaries.
 */
public abstract class ResultSetGetter
{
    /**
     * Reads a column value.
     *
     * @param rs the result set
     * @param column the column index (1-based)
     * @return the value, or null for SQL NULL
     * @throws SQLException on a JDBC error
     */
    public abstract Object getValue(ResultSet rs, int column) throws SQLException;

    private static final ResultSetGetter STRING = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            return rs.getString(column);
        }
    };

    /**
     * Each primitive getter must call wasNull right after its own get call and before any other
     * read on the result set, because the primitive read returns 0 for SQL NULL.
     */
    private static final ResultSetGetter INTEGER = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            int v = rs.getInt(column);
            // A NULL INTEGER column yields null here, not Integer 0, so callers can tell a missing
            // value from zero.
            return rs.wasNull() ? null : Integer.valueOf(v);
        }
    };

    private static final ResultSetGetter LONG = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            long v = rs.getLong(column);
            return rs.wasNull() ? null : Long.valueOf(v);
        }
    };

    private static final ResultSetGetter DOUBLE = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            double v = rs.getDouble(column);
            return rs.wasNull() ? null : Double.valueOf(v);
        }
    };

    private static final ResultSetGetter NUMBER = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            // getBigDecimal already returns null for SQL NULL and keeps the scale, so NUMERIC
            // 12.50 arrives as BigDecimal 12.50 rather than 12.5.
            return rs.getBigDecimal(column);
        }
    };

    private static final ResultSetGetter DATE = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            // DATE, TIME and TIMESTAMP columns are all read as a Timestamp, so each of them
            // becomes a java.util.Date with millisecond precision.
            Timestamp ts = rs.getTimestamp(column);
            // Copying the milliseconds into a new Date hands callers a plain java.util.Date rather
            // than the Timestamp subclass.
            return ts == null ? null : new Date(ts.getTime());
        }
    };

    private static final ResultSetGetter CLOB = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            Clob clob = rs.getClob(column);
            // The whole CLOB is read into one String starting at position 1, the first position in
            // JDBC, and its length is narrowed to int for getSubString.
            return clob == null ? null : clob.getSubString(1, (int) clob.length());
        }
    };

    private static final ResultSetGetter BLOB = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            Blob blob = rs.getBlob(column);
            // Like the CLOB reader, this reads all BLOB bytes at once from position 1 into a byte
            // array.
            return blob == null ? null : blob.getBytes(1, (int) blob.length());
        }
    };

    private static final ResultSetGetter BINARY = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            return rs.getBytes(column);
        }
    };

    private static final ResultSetGetter OBJECT = new ResultSetGetter()
    {
        @Override
        public Object getValue(ResultSet rs, int column) throws SQLException
        {
            // For any type code not listed in the switch, the driver's own object is returned
            // unchanged.
            return rs.getObject(column);
        }
    };

    /**
     * Returns the getter for a SQL type.
     *
     * @param sqlType the type from {@link java.sql.Types}
     * @return the getter
     */
    public static ResultSetGetter getResultSetGetter(int sqlType)
    {
        // Several codes share a getter. TINYINT and SMALLINT widen to Integer, FLOAT is read as
        // Double, and Types.BIGINT selects LONG, so its values come back as Long.
        switch (sqlType)
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return STRING;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return INTEGER;
            case Types.BIGINT:
                return LONG;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return DOUBLE;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return NUMBER;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DATE;
            case Types.CLOB:
            case Types.NCLOB:
                return CLOB;
            case Types.BLOB:
                return BLOB;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return BINARY;
            default:
                return OBJECT;
        }
    }
}
