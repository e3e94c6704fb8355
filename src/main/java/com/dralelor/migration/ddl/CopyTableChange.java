/*
 * Model change that adds to the in-memory schema a copy of one table under another table's name.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;
import org.apache.ddlutils.model.Table;

public class CopyTableChange implements ModelChangeEx {
    private final Table source;
    private final Table dest;
    
    public CopyTableChange(Table from, Table to) {
        source = from;
        dest = to;
    }
    
    @Override
    public void apply(Database database, boolean caseSensitive) {
        // Copies deeply first, so that stripping keys and indexes below works on the copy instead
        // of on source. The copy keeps only columns and table attributes, and only dest's name is
        // used.
        Table copy = DDLUtils.deepCopy(source);
        DDLUtils.removeForeignKeys(copy);
        DDLUtils.removeIndexes(copy);
        copy.setName(dest.getName());
        // Adds the table without checking whether one of that name already exists.
        database.addTable(copy);
    }
    
    public Table getSource() {
        return source;
    }

    public Table getDest() {
        return dest;
    }
}
