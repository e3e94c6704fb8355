/*
 * Contract for a migration run: a precheck report, then the migration itself.
 */
package com.dralelor.migration.atomic;

import com.dralelor.migration.common.AtomicMigrationException;

public interface MigrationProcess {

    PrecheckReport precheck();

    MigrationReport migrate() throws AtomicMigrationException;

}
