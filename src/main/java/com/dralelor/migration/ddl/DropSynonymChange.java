/*
 * Model change that holds a Synonym. apply leaves the Database model unchanged, so the synonym is
 * read via getSynonym.
 */
package com.dralelor.migration.ddl;

import org.apache.ddlutils.model.Database;

public class DropSynonymChange implements ModelChangeEx {
	Synonym synonym;

	public DropSynonymChange(final Synonym synonym) {
		this.synonym = synonym;
	}

	@Override
	public void apply(final Database database, boolean caseSensitive) {

	}

	public Synonym getSynonym() {
		return synonym;
	}

}
