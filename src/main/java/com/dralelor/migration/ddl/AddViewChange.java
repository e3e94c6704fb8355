/*
 * Model change that holds a View and a replace flag. apply does not alter the Database model, so
 * both values are read through the getters.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;

public class AddViewChange implements ModelChangeEx {
    private final View view;
    private final boolean replace;

    public AddViewChange(final View view, boolean replace) {
        this.view = view;
        this.replace = replace;
    }

    @Override
    public void apply(final Database database, boolean caseSensitive) {

    }

    public View getView() {
        return view;
    }

    public boolean getReplace() {
        return replace;
    }
}
