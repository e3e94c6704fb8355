/*
 * Model change that holds a Synonym. apply leaves the Database model untouched, so the synonym is
 * reached through getSynonym.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;

public class AddSynonymChange implements ModelChangeEx {
    Synonym synonym;

    public AddSynonymChange(final Synonym synonym) {
        this.synonym = synonym;
    }

    @Override
    public void apply(final Database database, boolean caseSensitive) {

    }

    public Synonym getSynonym() {
        return synonym;
    }

}
