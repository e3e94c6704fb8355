/*
 * Drives a database schema migration of a MigrationTarget up to a given code version.
 * prepareMigrationScript chooses the kind of migration by comparing versions and loads or trims
 * the script. It then takes the target's lock and refuses to continue if a migration marker is
 * left over. precheck runs that preparation plus schema compilation and data conditions, and
 * reports readiness instead of throwing. migrate runs the same preparation, commits a marker, and
 * applies DDL and DML in a fixed order. It then records the new version and removes the marker in
 * one final commit.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.kernel.logging.KernelLogger;
import com.dralelor.migration.common.AtomicMigrationException;
import com.dralelor.migration.script.ConditionResult;
import com.dralelor.migration.script.MigrationScript;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * Orchestrates the migration process.
 */
class AtomicMigrationProcess implements MigrationProcess
{    
    /**
     * preSchema is called only when the script has DDL, and preData for every migration that is
     * not code-only; neither is called for a code-only script.
     */
    public static interface Callback {
        /**
         * Notifies that we will now apply the DDL script.
         */
        public void preSchema();
        
        /**
         * Notifies that we will now apply DML script.
         */
        public void preData();
    }
        
    private final Logger log = KernelLogger.getMigrationLog(getClass());    
    
    /** Target to migrate */
    private final MigrationTarget target;

    /** Version to migrate to */
    private final ExtendedVersionInformation targetVer;

    /** Callback for progress notifications */
    private final Callback callback;
    
    /**
     * When true and both versions share year and release, a differing build number selects an
     * incremental run.
     */
    private final boolean incremental;
    
    public AtomicMigrationProcess(MigrationTarget target, ExtendedVersionInformation toVersion, Callback cb, boolean incremental)
    {
        this.target = target;
        this.targetVer = toVersion;
        this.callback = cb;
        this.incremental = incremental;
    }


    
    /**
     * Load the migration script and prepares it for further processing. This
     * involves the following steps: <li> Verify that we actually need
     * migration <li> Acquire the instance lock. <li> Verify that there is no
     * existing migration marker; if there is one throw an exception, as it
     * signals an in-progress/failed migration.
     * 
     */
    protected MigrationScript prepareMigrationScript() throws AtomicMigrationException
    {
        // check for empty instance
        ExtendedVersionInformation currentVer = target.getSchemaVersion();
        // A null version means the instance has no schema version recorded, so no migration can
        // start from it.
        if (null == currentVer) {
            throw new AtomicMigrationException("No schema version set - dbinit required.");
        }

        boolean incrementalMode = false;
        boolean hotfix = false;
        
        
        // check if migrating within same release
        if (0==TWO_DIGIT_VER_COMPARATOR.compare(currentVer, targetVer))
        {
            // Checked before the hotfix tests, so an incremental run with different builds goes
            // ahead even when the hotfix numbers are equal or the target's is lower.
            if (incremental && currentVer.getBuild()!=targetVer.getBuild())
            {
                incrementalMode = true;
            }
            else if (currentVer.getHotfix()==targetVer.getHotfix())
            {
                // The same release and hotfix, with no incremental build difference, means there
                // is nothing to do, and that is reported as an exception.
                throw new AtomicMigrationException("Instance version matches code version. No migration required: " + 
                                currentVer + "=" + targetVer);
            }
            else if (currentVer.getHotfix() > targetVer.getHotfix())
            {   
                throw new AtomicMigrationException("Attempt to migrate to previous version! " + currentVer + "->" + targetVer);
            }
            else
            {
                hotfix = true;
            }
        }
        
        
        // check migration path
        
        MigrationScript script;
        
        // Different releases leave both flags false and fall through to the full script path.
        if (hotfix)
        {
            // only hotfix, migrate version info
            log.info("Performing hotfix migration " + currentVer + "->" + targetVer + " No schema changes required.");
            // A hotfix never loads a script from the target; the EMPTY script is used instead.
            script = MigrationScript.EMPTY;
        }
        else
        {
            // load migration scipt
            script = target.getScript(targetVer);
            if (null == script) {
                throw new AtomicMigrationException("No migration script found for server version " + targetVer);
            }

            if (incrementalMode)
            {
                // incremental
                log.info("Incremental migration mode. Apply only steps with build attribute > " + currentVer.getBuild());
                // The current build number is passed so the script can be reduced to the steps
                // after it.
                script = script.buildIncrementFor(currentVer.getBuild());
            } 
            else if (0!=TWO_DIGIT_VER_COMPARATOR.compare(currentVer, script.getBaseVersion()))
            {
                throw new AtomicMigrationException("Current version is " + currentVer + " but expected " + script.getBaseVersion());
            }
        }
        
        // lock instance & check for existing migration
        log.info("Check for active migration ");
        NDC.push(">   ");
        // The lock is taken only after all version checks pass, so a rejected version never locks
        // the instance.
        target.acquireLock();

        log.info("Check for existing migration marker ...");
        Marker existingMarker = target.getMarker();
        // A marker survives when a migration stops before its final commit, so its presence blocks
        // both precheck and migrate until it is cleared.
        if (null != existingMarker) {
            throw new AtomicMigrationException("Existing migration marker " + existingMarker.toString());
        }
        NDC.pop();

        return script;
    }

    /**
     * {@inheritDoc}
     */
    public PrecheckReport precheck()
    {
        log.info("Perform migration precheck: " + target.getSchemaVersion() + "->" + targetVer);

        // precheck does not propagate AtomicMigrationException; the readiness result and the error
        // go into the report instead.
        PrecheckReport report = new PrecheckReport();

        try
        {
            MigrationScript script = prepareMigrationScript();
            
            // Code-only scripts skip schema compilation, just as migrate leaves the schema alone
            // for them.
            if (script.isCodeOnly())
            {
                log.info("Code only migration required");
                report.setResult(PrecheckReport.PrecheckResult.MIGRATION_READY_CODEONLY);
            }
            else
            {
                log.info("Full migration required");
                // Compiling here means a schema that would fail in migrate is reported as not
                // ready beforehand.
                if (!target.compileSchemaObjects())
                {
                    throw new AtomicMigrationException("Unable to succesfully compile db schema objects. " +
                            "Fix the problem and try again." );            
                }
                
                report.setResult(PrecheckReport.PrecheckResult.MIGRATION_READY_FULL);
            }
            
            log.info("Verify migration data assumptions");
            report.setConditions(target.runPrecheck(script));
            // Every condition is inspected with no early exit; any single failure replaces the
            // READY result set above with MIGRATION_NOT_READY.
            for (ConditionResult condition : report.getConditions())
            {
                if (condition.failed())
                {
                    log.info("precheck failed");
                    report.setResult(PrecheckReport.PrecheckResult.MIGRATION_NOT_READY);
                }
            }
            
        }
        catch (AtomicMigrationException e)
        {
            log.info("Migration not ready ", e);
            report.setResult(PrecheckReport.PrecheckResult.MIGRATION_NOT_READY);
            report.setError(e);
        }

        return report;
    }

    /**
     * {@inheritDoc}
     */
    public MigrationReport migrate() throws AtomicMigrationException
    {
        log.info("Perform migration: " + target.getSchemaVersion() + "->" + targetVer);
        // Read before prepareMigrationScript locks the instance, and used as the marker's
        // from-version.
        ExtendedVersionInformation currentVer = target.getSchemaVersion();

        MigrationScript script = prepareMigrationScript();

        // Create a migration marker
        Marker marker = new Marker(currentVer, targetVer);
        // The marker is committed on its own before any change, so a failure in the steps below
        // leaves it in place and the next prepareMigrationScript refuses to run.
        target.createMarker(marker);
        // created marker in separate transaction
        target.commit();
        // The rollback log and backup tables are cleared before the backups below are taken.
        target.clearRollbackLog();
        target.dropBackupTables();
        
        log.info("Applying changes...");
        NDC.push(">   ");
        
        if (script.isCodeOnly())
        {
            log.info("Code only migration - no db modifications required.");
        }
        else
        {
            // deploy migration packages
            target.deployMigrationPackage();
            
            // Runs after the migration package is deployed, so compilation covers the deployed
            // objects.
            if (!target.compileSchemaObjects())
            {
                throw new AtomicMigrationException("Unable to succesfully compile db schema objects. " +
                        "Fix the problem and try again." );            
            }
            
            
            // back up metadata before applying DML
            if (script.hasDML()) {
                // Metadata is backed up before any DDL or DML runs, and only when the script
                // changes data.
                target.backupMetadata();
            }
  
            if (script.hasDDL())
            {
                // The order inside this block is: notify, back up the staging configuration, run
                // the DDL, configure LOB columns, then commit the DDL separately from the later
                // DML.
                this.callback.preSchema();
                
                // back up staging configuration before DDL
                target.backupStagingConfiguration();
                
                target.execDDL(script);
                
                target.configureLobColumns();
            
                // commit the DDL
                target.commit();
            }
                        
            
            
            // Resource locks are cleared between the schema phase and the data phase for every
            // non-code-only script, with or without DDL.
            target.clearAllResourceLocks();
            
            // now apply DML
            this.callback.preData();

            if (script.hasDDL()) {
                // The staging configuration backed up before the DDL is deployed again only when
                // DDL ran, after preData and before the DML.
                target.deployStagingConfiguration();
            }
            if (script.hasDML())
            {
                target.execDML(script);
            }
        }
        
        NDC.pop();
        
        // Page caches are cleared for every migration, code-only included.
        target.clearBMPageCaches();

        log.info("Finalizing migration...");
        NDC.push(">   ");
        
        // update all migration info
        target.setRollbackPoint(marker);
        target.removeMarker();
        target.setSchemaVersion(marker.getVersionTo());
        target.trackHistory(marker.getVersionTo());
        
        target.commit();
        NDC.pop();
        log.info("=== Migration completed ===");
        
        if (script.hasPostScript())
        {
            // The post script runs after the final commit, so the new version is already recorded
            // if it fails.
            target.execPostScript(script);
        }
        
        // The report carries the warnings the target collected during the run.
        return new MigrationReport(target.getWarnings());
    }
    



    /**
     * Results follow the compareTo convention: negative, zero or positive.
     */
    public static interface VersionComparator {
        
        public int compare(ExtendedVersionInformation v1, ExtendedVersionInformation v2); 
    }
    

    /**
     *  Version Objects/Comparables
     *  We provide 3 levels:
     *      4 digit - full version comparison
     *      3 digit - year, release and hotfix
     *      2 digit - year and release
     */
    
    public static final VersionComparator FOUR_DIGIT_VER_COMPARATOR = new VersionComparator() {
        public int compare(ExtendedVersionInformation v1, ExtendedVersionInformation v2)
        {
            // Delegates to ExtendedVersionInformation's own ordering of the full version.
            return v1.compareTo(v2);
        }         
    };
    
    public static final VersionComparator THREE_DIGIT_VER_COMPARATOR = new VersionComparator() {
        public int compare(ExtendedVersionInformation v1, ExtendedVersionInformation v2)
        {
            // Fields are compared from most to least significant and the first difference decides.
            // For example, 7.2 hotfix 1 against 7.1 hotfix 9 returns 1 at the release step without
            // looking at the hotfix.
            if (v1.getYear()>v2.getYear()) return 1;
            if (v1.getYear()<v2.getYear()) return -1;
            if (v1.getRelease()>v2.getRelease()) return 1;
            if (v1.getRelease()<v2.getRelease()) return -1;
            if (v1.getHotfix()>v2.getHotfix()) return 1;
            else if (v1.getHotfix()<v2.getHotfix()) return -1;
                            
            return 0;
        }         
    };

    public static final VersionComparator TWO_DIGIT_VER_COMPARATOR = new VersionComparator() {
        public int compare(ExtendedVersionInformation v1, ExtendedVersionInformation v2)
        {
            // Hotfix and build are ignored, so 7.2 hotfix 3 build 10 equals 7.2 hotfix 0 build 1.
            if (v1.getYear()>v2.getYear()) return 1;
            if (v1.getYear()<v2.getYear()) return -1;
            if (v1.getRelease()>v2.getRelease()) return 1;
            if (v1.getRelease()<v2.getRelease()) return -1;

            return 0;
        }         
    };    
     
}
