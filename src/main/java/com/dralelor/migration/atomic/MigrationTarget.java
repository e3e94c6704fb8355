/*
 * Operations a migration process performs on one database: locking, progress markers and rollback
 * points, commit and rollback, reading and writing the schema version, and running script
 * prechecks, DDL, DML and post scripts. It also covers backing up and restoring data, staging
 * configuration and metadata, plus compiling schema objects and collecting warnings.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.migration.script.ConditionResult;
import com.dralelor.migration.script.MigrationScript;

import java.util.List;

public interface MigrationTarget {

    void deployMigrationPackage();

    void acquireLock();

    void createMarker(Marker m);

    void updateMarker(Marker m);

    void removeMarker();

    Marker getMarker();

    void setRollbackPoint(Marker m);

    void commit();

    void rollback();

    ExtendedVersionInformation getSchemaVersion();
    
    void setSchemaVersion(ExtendedVersionInformation v);

    ExtendedVersionInformation getCodeVersion();

    MigrationScript getScript(ExtendedVersionInformation steps);

    ConditionResult[] runPrecheck(MigrationScript script);

    void execDDL(MigrationScript script);

    void execDML(MigrationScript script);

    void execPostScript(MigrationScript script);

    void deployStagingConfiguration();

    /// backup steps
    void backupStagingConfiguration();

    void backupMetadata();

    void clearAllResourceLocks();

    /**
     * Returns the versions to step through; each one can be turned into a script by getScript.
     */
    ExtendedVersionInformation[] getMigrationSteps();

    ExtendedVersionInformation installDBDump();

    void dropBackupTables();

    void restoreBackupData();

    void clearRollbackLog();

    void execRollback();

    boolean compileSchemaObjects();

    List<String> getWarnings();

    void trackHistory(ExtendedVersionInformation newVersion);

    void clearBMPageCaches();

    void configureLobColumns();
}
