package com.dralelor.beehive.orm.capi.description;

/**
 * One column of a mapped table.
 */
public class ColumnDescription
{
    /**
     * All fields are final and set once; no values are checked, so nulls are kept as given.
     */
    private final String columnName;
    private final String columnType;
    private final boolean primaryKey;

    /**
     * Creates a column description.
     *
     * @param columnName the column name
     * @param columnType the SQL type
     * @param primaryKey whether it is part of the primary key
     */
    public ColumnDescription(String columnName, String columnType, boolean primaryKey)
    {
        this.columnName = columnName;
        this.columnType = columnType;
        this.primaryKey = primaryKey;
    }

    /**
     * @return the column name
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * @return the SQL type
     */
    public String getColumnType()
    {
        return columnType;
    }

    /**
     * @return whether the column is part of the primary key
     */
    public boolean isPrimaryKey()
    {
        return primaryKey;
    }
}
