/*
 * Model change that holds an SQLSource. apply leaves the Database model as it is, so the source is
 * reached through getSource.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;

public class DeploySourceChange implements ModelChangeEx {
    SQLSource source;

    public DeploySourceChange(final SQLSource source) {
        this.source = source;
    }

    @Override
    public void apply(final Database database, boolean caseSensitive) {

    }

    public SQLSource getSource() {
        return source;
    }
}
