/*
 * Index built from an IndexDefinition that also carries a tablespace and a compression flag. The
 * constructor copies the name, flags and tablespace and wraps each entry of the definition's
 * column list in an IndexColumn. After that only the name can change: adding or removing columns
 * and the instance equalsIgnoreCase all throw UnsupportedOperationException.
 */
package com.dralelor.migration.ddl;

import com.dralelor.beehive.core.internal.migration.IndexDefinition;

import org.apache.ddlutils.model.Column;
import org.apache.ddlutils.model.Index;
import org.apache.ddlutils.model.IndexColumn;

public class DwIndex implements Index {
    private static final long serialVersionUID = -2562619543517442514L;

    private String name;

    private final boolean unique;
    private final String tableSpace;
    private final boolean compressed;
    private final IndexColumn[] columns;

    public DwIndex(IndexDefinition idx) {
        this.name = idx.indexName;
        this.unique = idx.unique;
        this.compressed = idx.compressed;
        this.tableSpace = idx.tableSpace;

        // Sized from the definition's list once, so later changes to that list are not seen here.
        this.columns = new IndexColumn[idx.columns.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new IndexColumn(idx.columns.get(i));
        }
    }

    public boolean isCompressed() {
        return compressed;
    }

    public String getTableSpace() {
        return tableSpace;
    }

    public void addColumn(IndexColumn column) {
        throw new UnsupportedOperationException();
    }

    public boolean equalsIgnoreCase(Index otherIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IndexColumn getColumn(int idx) {
        return columns[idx];
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public IndexColumn[] getColumns() {
        // Returns the internal array itself, so writing into it changes this index.
        return columns;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Matches a column by name without regard to case.
     */
    public boolean hasColumn(Column column) {
        for (IndexColumn c : columns) {
            if (c.getName().equalsIgnoreCase(column.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUnique() {
        return this.unique;
    }

    public void removeColumn(IndexColumn column) {
        throw new UnsupportedOperationException();
    }

    public void removeColumn(int idx) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String toVerboseString() {
        return toString() + "[" + getName() + "]";
    }

    /**
     * Object.clone is shallow, so the clone shares the columns array with the original.
     */
    @Override
    public DwIndex clone(){
        try {
            return (DwIndex) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
