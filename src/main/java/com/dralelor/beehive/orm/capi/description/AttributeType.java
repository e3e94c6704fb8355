package com.dralelor.beehive.orm.capi.description;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import com.dralelor.beehive.orm.capi.common.ORMException;

/**
 * The value types of persistent attributes, with their default column type and their conversion
 * from and to JDBC. Booleans are stored as NUMBER(1) (0 or 1), as the given SQL expects.
 */
public enum AttributeType
{
    /** java.lang.String */
    STRING(String.class, "VARCHAR(256)", Types.VARCHAR, ""),
    /** java.lang.Integer */
    INTEGER(Integer.class, "INTEGER", Types.INTEGER, Integer.valueOf(0)),
    /** java.lang.Long */
    LONG(Long.class, "NUMBER(19)", Types.BIGINT, Long.valueOf(0)),
    /** java.lang.Double */
    DOUBLE(Double.class, "DOUBLE PRECISION", Types.DOUBLE, Double.valueOf(0)),
    /** java.lang.Float */
    FLOAT(Float.class, "REAL", Types.REAL, Float.valueOf(0)),
    /** java.lang.Boolean */
    BOOLEAN(Boolean.class, "NUMBER(1)", Types.INTEGER, Boolean.FALSE),
    /** java.util.Date */
    DATE(Date.class, "TIMESTAMP", Types.TIMESTAMP, null),
    /** java.math.BigDecimal */
    DECIMAL(BigDecimal.class, "NUMBER", Types.DECIMAL, BigDecimal.ZERO),
    /** byte[] */
    BYTE_ARRAY(byte[].class, "BLOB", Types.BLOB, new byte[0]),
    /** char[] */
    CHAR_ARRAY(char[].class, "CLOB", Types.CLOB, new char[0]);

    private final Class<?> javaType;
    private final String defaultColumnType;
    private final int sqlType;
    /**
     * Shared by every caller for BYTE_ARRAY and CHAR_ARRAY, which is why getNullValue hands out
     * fresh arrays for those two.
     */
    private final Object nullValue;

    AttributeType(Class<?> javaType, String defaultColumnType, int sqlType, Object nullValue)
    {
        this.javaType = javaType;
        this.defaultColumnType = defaultColumnType;
        this.sqlType = sqlType;
        this.nullValue = nullValue;
    }

    /**
     * Returns the attribute type for a Java type.
     *
     * @param type the Java type of the attribute
     * @return the attribute type
     * @throws ORMException if the type is not supported
     */
    public static AttributeType forJavaType(Class<?> type)
    {
        for (AttributeType t : values())
        {
            // Matched by identity: int.class does not match INTEGER, and a subclass such as
            // java.sql.Timestamp does not match DATE.
            if (t.javaType == type)
            {
                return t;
            }
        }
        throw new ORMException("Unsupported attribute type " + type.getName());
    }

    /**
     * Returns the Java type of the values.
     *
     * @return the Java type
     */
    public Class<?> getJavaType()
    {
        return javaType;
    }

    /**
     * Returns the column type used when the attribute names none.
     *
     * @return the SQL column type
     */
    public String getDefaultColumnType()
    {
        return defaultColumnType;
    }

    /**
     * Returns the non-null value that stands for a null value (0, false, empty), or null for dates.
     *
     * @return the null replacement
     */
    public Object getNullValue()
    {
        // A new empty array on each call, so a caller writing into it cannot change the null value
        // seen by other objects.
        if (this == BYTE_ARRAY)
        {
            return new byte[0];
        }
        if (this == CHAR_ARRAY)
        {
            return new char[0];
        }
        return nullValue;
    }

    /**
     * Converts a default value given as text (e.g. "0", "true", "ERROR").
     *
     * @param text the text, empty for none
     * @return the value, or null for no default
     */
    public Object parse(String text)
    {
        // Annotation members cannot be null, so the empty string stands for "no default".
        if (text == null || text.length() == 0)
        {
            return null;
        }
        switch (this)
        {
            case STRING:
                // Strings are kept as given, while numbers are trimmed first: " 5 " becomes 5.
                // Malformed numbers throw NumberFormatException.
                return text;
            case INTEGER:
                return Integer.valueOf(text.trim());
            case LONG:
                return Long.valueOf(text.trim());
            case DOUBLE:
                return Double.valueOf(text.trim());
            case FLOAT:
                return Float.valueOf(text.trim());
            case BOOLEAN:
                // Only "true" in any case or "1" gives true; "yes" or "2" give false.
                return Boolean.valueOf("true".equalsIgnoreCase(text.trim()) || "1".equals(text.trim()));
            case DECIMAL:
                return new BigDecimal(text.trim());
            case CHAR_ARRAY:
                return text.toCharArray();
            case BYTE_ARRAY:
                // Uses the platform default charset.
                return text.getBytes();
            default:
                // DATE ends here: dates have no text form for defaults.
                throw new ORMException("No default value possible for type " + this);
        }
    }

    /**
     * Converts a value to this type (e.g. a Number of another class or a Boolean from a number).
     *
     * @param value the value
     * @return the converted value
     */
    public Object convert(Object value)
    {
        // Null and values already of the Java type are returned as the same object, not copied.
        if (value == null || javaType.isInstance(value))
        {
            return value;
        }
        switch (this)
        {
            case INTEGER:
                // Narrowing keeps Java's semantics: 3.9 becomes 3, and the Long 4294967296 becomes
                // 0. A value that is not a Number throws ClassCastException.
                return Integer.valueOf(((Number) value).intValue());
            case LONG:
                return Long.valueOf(((Number) value).longValue());
            case DOUBLE:
                return Double.valueOf(((Number) value).doubleValue());
            case FLOAT:
                return Float.valueOf(((Number) value).floatValue());
            case DECIMAL:
                // Goes through toString, so the Double 0.1 becomes 0.1 and not its exact binary
                // expansion.
                return new BigDecimal(value.toString());
            case BOOLEAN:
                // Numbers give true when nonzero after int narrowing (2 is true, but 0.5 is
                // false); other values give true only for the text "true" in any case.
                return value instanceof Number ? Boolean.valueOf(((Number) value).intValue() != 0) : Boolean.valueOf(value.toString());
            case STRING:
                return value.toString();
            case CHAR_ARRAY:
                return value.toString().toCharArray();
            default:
                // DATE and BYTE_ARRAY values of another class end here.
                throw new ORMException("Cannot convert " + value.getClass().getName() + " to " + this);
        }
    }

    /**
     * Binds a value of this type to a statement parameter.
     *
     * @param stmt the statement
     * @param index the parameter index
     * @param value the value, may be null
     * @throws SQLException on a JDBC error
     */
    public void bind(PreparedStatement stmt, int index, Object value) throws SQLException
    {
        if (value == null)
        {
            // Uses the type's own code, so booleans are nulled as INTEGER to match their NUMBER(1)
            // column.
            stmt.setNull(index, sqlType);
            return;
        }
        value = convert(value);
        switch (this)
        {
            case BOOLEAN:
                // Booleans are stored as 1 or 0, never as a JDBC boolean.
                stmt.setInt(index, ((Boolean) value).booleanValue() ? 1 : 0);
                break;
            case DATE:
                // Bound as a Timestamp holding the same milliseconds, so the time of day is kept.
                stmt.setTimestamp(index, new Timestamp(((Date) value).getTime()));
                break;
            case BYTE_ARRAY:
                stmt.setBytes(index, (byte[]) value);
                break;
            case CHAR_ARRAY:
                // Character data is bound as a string, not as a Clob.
                stmt.setString(index, new String((char[]) value));
                break;
            default:
                stmt.setObject(index, value);
        }
    }

    /**
     * Reads a value of this type from a result set column.
     *
     * @param rs the result set
     * @param column the column label
     * @return the value, or null for SQL NULL
     * @throws SQLException on a JDBC error
     */
    public Object read(ResultSet rs, String column) throws SQLException
    {
        Object result;
        switch (this)
        {
            case STRING:
                result = rs.getString(column);
                break;
            case INTEGER:
                // getInt and the other primitive getters return 0 for SQL NULL; the wasNull check
                // at the end turns such a result back into null.
                result = Integer.valueOf(rs.getInt(column));
                break;
            case LONG:
                result = Long.valueOf(rs.getLong(column));
                break;
            case DOUBLE:
                result = Double.valueOf(rs.getDouble(column));
                break;
            case FLOAT:
                result = Float.valueOf(rs.getFloat(column));
                break;
            case BOOLEAN:
                result = Boolean.valueOf(rs.getInt(column) != 0);
                break;
            case DATE:
                Timestamp ts = rs.getTimestamp(column);
                result = ts == null ? null : new Date(ts.getTime());
                break;
            case DECIMAL:
                result = rs.getBigDecimal(column);
                break;
            case BYTE_ARRAY:
                Blob blob = rs.getBlob(column);
                // Blob positions start at 1; the int cast limits a value to Integer.MAX_VALUE
                // bytes.
                result = blob == null ? null : blob.getBytes(1, (int) blob.length());
                break;
            case CHAR_ARRAY:
                Clob clob = rs.getClob(column);
                result = clob == null ? null : readClob(clob);
                break;
            default:
                throw new ORMException("Unsupported type " + this);
        }
        // Must stay directly after the getter of this column, since wasNull reports on the last
        // column read.
        return rs.wasNull() ? null : result;
    }

    private static char[] readClob(Clob clob) throws SQLException
    {
        StringBuilder buf = new StringBuilder();
        char[] chunk = new char[4096];
        try (Reader reader = clob.getCharacterStream())
        {
            int n;
            // read returns -1 at the end of the stream.
            while ((n = reader.read(chunk)) > 0)
            {
                buf.append(chunk, 0, n);
            }
        }
        catch (IOException ex)
        {
            throw new SQLException("Cannot read CLOB", ex);
        }
        // Copied into an array of the exact length rather than returning the builder's larger
        // buffer.
        char[] result = new char[buf.length()];
        buf.getChars(0, buf.length(), result, 0);
        return result;
    }
}
