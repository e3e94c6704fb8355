/*
 * Passes every MigrationTarget call straight to the target given at construction, returning its
 * results and letting its exceptions pass through unchanged. It adds no behaviour of its own. Its
 * constructor is package-private, so only classes in this package can create one.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.migration.script.ConditionResult;
import com.dralelor.migration.script.MigrationScript;

import java.util.List;

public class MigrationTargetWrapper implements MigrationTarget {
  /**
   * Fixed at construction with no null check; a null target fails with NullPointerException on the
   * first forwarded call.
   */
  private final MigrationTarget wrappee;

  MigrationTargetWrapper(MigrationTarget target) {
    this.wrappee = target;
  }

  @Override
  public void acquireLock() {
    wrappee.acquireLock();
  }

  @Override
  public void backupMetadata() {
    wrappee.backupMetadata();
  }

  @Override
  public void backupStagingConfiguration() {
    wrappee.backupStagingConfiguration();
  }

  @Override
  public void clearAllResourceLocks() {
    wrappee.clearAllResourceLocks();
  }

  @Override
  public void commit() {
    wrappee.commit();
  }

  @Override
  public void createMarker(Marker marker) {
    wrappee.createMarker(marker);
  }

  @Override
  public void deployMigrationPackage() {
    wrappee.deployMigrationPackage();
  }

  @Override
  public void deployStagingConfiguration() {
    wrappee.deployStagingConfiguration();
  }

  @Override
  public void dropBackupTables() {
    wrappee.dropBackupTables();
  }

  @Override
  public void execDDL(MigrationScript script) {
    wrappee.execDDL(script);
  }

  @Override
  public void execDML(MigrationScript script) {
    wrappee.execDML(script);
  }

  @Override
  public ExtendedVersionInformation getCodeVersion() {
    return wrappee.getCodeVersion();
  }

  @Override
  public Marker getMarker() {
    // A null marker from the wrapped target reaches the caller as null.
    return  wrappee.getMarker();
  }

  @Override
  public ExtendedVersionInformation[] getMigrationSteps() {
    return  wrappee.getMigrationSteps();
  }


  @Override
  public ExtendedVersionInformation getSchemaVersion() {
    // A null schema version from the wrapped target passes through unchanged.
    return  wrappee.getSchemaVersion();
  }

  @Override
  public MigrationScript getScript(ExtendedVersionInformation version) {
    // Passes on a null script for a missing version just as the wrapped target returns it.
    return  wrappee.getScript(version);
  }

  @Override
  public ExtendedVersionInformation installDBDump() {
    return  wrappee.installDBDump();
  }

  @Override
  public void removeMarker() {
    wrappee.removeMarker();
  }

  @Override
  public void rollback() {
    wrappee.rollback();
  }

  @Override
  public ConditionResult[] runPrecheck(MigrationScript script) {
    return wrappee.runPrecheck(script);
  }

  @Override
  public void setSchemaVersion(ExtendedVersionInformation version) {
    wrappee.setSchemaVersion(version);
  }

  @Override
  public void updateMarker(Marker marker) {
    wrappee.updateMarker(marker);
  }

  @Override
  public void restoreBackupData() {
    wrappee.restoreBackupData();
  }

  @Override
  public void execPostScript(MigrationScript script) {
    wrappee.execPostScript(script);
  }

  @Override
  public void clearRollbackLog() {
    wrappee.clearRollbackLog();
  }

  @Override
  public void execRollback() {
    wrappee.execRollback();
  }

  @Override
  public boolean compileSchemaObjects()
  {
    // The recompile result is passed back unchanged, so a false from the wrapped target is not
    // converted into an exception here.
    return wrappee.compileSchemaObjects();
  }

  @Override
  public List<String> getWarnings() {
    // The wrapped target's own list is returned, not a copy, so with MigrationTargetImpl callers
    // see warnings added later.
    return wrappee.getWarnings();
  }

  @Override
  public void setRollbackPoint(Marker marker) {
    wrappee.setRollbackPoint(marker);
  }

  @Override
  public void trackHistory(ExtendedVersionInformation version) {
    wrappee.trackHistory(version);
  }

  @Override
  public void clearBMPageCaches() {
    wrappee.clearBMPageCaches();
  }

  /** {@inheritDoc}. */
  @Override
  public void configureLobColumns() {
    wrappee.configureLobColumns();
  }
}
