/*
 * Model change that wraps a DDLSource. apply leaves the Database model unchanged, so the script is
 * reached only through getSource.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;

public class DDLScriptChange implements ModelChangeEx {
    DDLSource source;

    public DDLScriptChange(final DDLSource source) {
        this.source = source;
    }

    @Override
    public void apply(final Database database, boolean caseSensitive) {

    }

    public DDLSource getSource() {
        return source;
    }

}
