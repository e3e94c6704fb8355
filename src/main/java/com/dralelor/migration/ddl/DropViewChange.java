/*
 * Model change that holds a View. apply does not touch the Database model, so the view is reached
 * through getView.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;

public class DropViewChange implements ModelChangeEx {
    private final View view;

    public DropViewChange(View view) {
        this.view = view;
    }

    @Override
    public void apply(final Database database, boolean caseSensitive) {

    }

    public View getView() {
        return view;
    }
}
