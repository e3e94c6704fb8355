package com.dralelor.beehive.orm.capi.description;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A mapped table: its name and columns.
 */
public class TableDescription
{
    private final String tableName;
    /**
     * Columns keep the order they were added in. Duplicates are neither detected nor rejected.
     */
    private final List<ColumnDescription> columns = new ArrayList<ColumnDescription>();

    /**
     * Creates a table description.
     *
     * @param tableName the table name
     */
    public TableDescription(String tableName)
    {
        this.tableName = tableName;
    }

    /**
     * Adds a column.
     *
     * @param column the column
     */
    public void addColumnDescription(ColumnDescription column)
    {
        columns.add(column);
    }

    /**
     * @return the table name
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * @return the columns in declaration order
     */
    public Iterable<ColumnDescription> getColumnDescriptions()
    {
        // A read-only view of the live list: columns added later show through, but callers cannot
        // add or remove any.
        return Collections.unmodifiableList(columns);
    }
}
