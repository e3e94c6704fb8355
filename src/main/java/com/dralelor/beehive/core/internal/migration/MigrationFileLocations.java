package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.file.FileUtils;

import java.io.File;

/**
 * Defines resource locations used during migration.
 * 
 */	
public class MigrationFileLocations {

    /**
     * Script to grant permissions to user.
     */
    protected static File GRANT_PERM_SCRIPT = new File(FileUtils.getDirectoryFromSystemAsFile("TOOLS_DIR_ENTITY"),
            "deployment/dbinit_grant.sql");

    /**
     * Script to cleanup the database after a migration.
     */
    protected static File MIGRATION_CLEANUP = new File(FileUtils.getDirectoryFromSystemAsFile("TOOLS_DIR_ENTITY"),
            "deployment/migrate_cleanup.sql");
    
    /** Scripts that define and enable the foreign key constraints. */
    protected static File[] FCK_ENABLE_SCRIPTS = new File[] {
            new File(FileUtils.getDirectoryFromSystemAsFile("DEV_DIR_ENTITY"), "fkc/relationDefinition.sql"),
            new File(FileUtils.getDirectoryFromSystemAsFile("DEV_DIR_ENTITY"), "fkc/customDefinition.sql"),
            new File(FileUtils.getDirectoryFromSystemAsFile("DEV_DIR_ENTITY"), "fkc/enable_all_fkc.sql"),
    };
    
}
