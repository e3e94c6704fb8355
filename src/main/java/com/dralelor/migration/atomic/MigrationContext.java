/*
 * Lifecycle of one migration run: enter before creating targets or processes, exit afterwards to
 * release the connection.
 */
package com.dralelor.migration.atomic;

public interface MigrationContext {

    void enter();

    void exit();

    MigrationTarget newTarget();

    MigrationTarget newTestTarget(boolean dryRun, boolean failBeforeDMLCommit);

    MigrationProcess newStartupMigration(MigrationTarget target);

    MigrationProcess newAtomicMigration(MigrationTarget target);

    MigrationProcess newIncrementalMigration(MigrationTarget target);
}
