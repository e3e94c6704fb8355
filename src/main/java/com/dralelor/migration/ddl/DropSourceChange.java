/*
 * Model change that holds an SQLSource. apply makes no change to the Database model, and the
 * source is read through getSource.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;

public class DropSourceChange implements ModelChangeEx {
    SQLSource source;

    public DropSourceChange(final SQLSource source) {
        this.source = source;
    }

    @Override
    public void apply(final Database database, boolean caseSensitive) {

    }

    public SQLSource getSource() {
        return source;
    }
}
