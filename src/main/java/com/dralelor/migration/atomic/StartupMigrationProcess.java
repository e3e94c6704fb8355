/*
 * Runs a startup migration that brings the database schema up to the code version in ordered
 * steps. migrate() reads the schema version, restoring a dump when there is none, and returns at
 * once if the schema already matches the code. Otherwise it sorts the target's migration steps,
 * runs an AtomicMigrationProcess for each step in turn, then stamps the code version and commits.
 * Every step shares one StartupCallback instance, which hands the target to the atomic process.
 */
package com.dralelor.migration.atomic;

import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.kernel.logging.KernelLogger;

import java.util.Comparator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

class StartupMigrationProcess implements MigrationProcess {

    private final Logger log = KernelLogger.getMigrationLog(getClass());

    private final MigrationTarget target;
    
    private final StartupCallback callBack = new StartupCallback(); 
    
    public StartupMigrationProcess(MigrationTarget target) {
        this.target = target;
    }
    
    /**
     * Not implemented.
     */
    @Override
    public PrecheckReport precheck() {
        return null;
    }

    @Override
    public MigrationReport migrate() {
        ExtendedVersionInformation schema = target.getSchemaVersion();
        if(null == schema) {
            log.info("Schema version is empty. Will restore database from the dump.");
            // empty schema - restore from the dump
            schema = target.installDBDump();
        }
        ExtendedVersionInformation code = target.getCodeVersion();
        // Matching versions at four-digit precision count as up to date, so nothing is executed or
        // committed.
        if(0 == AtomicMigrationProcess.FOUR_DIGIT_VER_COMPARATOR.compare(code, schema)) {
            // up to date
            return MigrationReport.OK;
        }
        // order migration steps
        TreeSet<ExtendedVersionInformation> migrationPath = new TreeSet<ExtendedVersionInformation>(new Comparator<ExtendedVersionInformation>() {
            public int compare(ExtendedVersionInformation o1, ExtendedVersionInformation o2) {
                return o1.compareTo(o2);
            }
        });
        for (ExtendedVersionInformation v : target.getMigrationSteps()) {
            // filter steps with versions lower than the current schema version
            if(AtomicMigrationProcess.TWO_DIGIT_VER_COMPARATOR.compare(v, schema) >= 0) {
                migrationPath.add(v);
            }
        }
        if(!migrationPath.isEmpty()) {
            log.info("About to execute incremental migration " + schema + "->" + target.getCodeVersion() + ". Migration path: " + toString(schema, migrationPath));
            // execute step by step
            ExtendedVersionInformation current = schema;
            for (ExtendedVersionInformation v : migrationPath) {
                log.info("Executing migration " + current.getVersion() + "->" + v.getVersion());
                // Each step runs against the same target, so the next iteration sees the schema
                // version this step left behind.
                new AtomicMigrationProcess(target, v, callBack, true).migrate();
                log.info("Migration step completed. Current version " + target.getSchemaVersion().getVersion());
                // take next version
                current = v;
            }
        } else {
            log.info("No migration steps detected.");
        }
        // update schema to code version in the end
        log.info("Finally update current schema version " + target.getSchemaVersion() + " to match code version " + target.getCodeVersion());
        // The schema is set to the code version even when no step ran, so a code version above the
        // last step still ends up recorded.
        target.setSchemaVersion(target.getCodeVersion());
        // commit
        target.commit();
        
        return new MigrationReport(target.getWarnings());
    }

    class StartupCallback implements AtomicMigrationProcess.Callback {
        public void preSchema() {
            // nothing to do
        }
        /**
         * Runs before each step's data phase and calls NamingMgr.lock with false.
         */
        public void preData() {
            NamingMgr.lock(false);
        }
    }

    /**
     * Builds the path shown in the log, for example start 1.0 with steps 1.1 and 1.2 gives
     * "1.0->1.1->1.2".
     */
    private static String toString(ExtendedVersionInformation start, TreeSet<ExtendedVersionInformation> path) {
        StringBuilder b = new StringBuilder(start.getVersion());
        for (ExtendedVersionInformation v : path) {
            b.append("->").append(v.getVersion());
        }
        return b.toString();
    }

}
