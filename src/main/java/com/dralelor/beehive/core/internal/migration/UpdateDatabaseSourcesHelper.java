package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.orm.capi.engine.ORMEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.lang3.StringUtils;

/**
 * Helper class used during migrations to support updating database sources such as
 * procedures, packages, etc.
 */
public class UpdateDatabaseSourcesHelper extends MigrationHelper
{
    /**
     * Where database sources are stored relative to the resources directory
     */
    public static final String DB_SOURCES = "db_sources";

    /**
     * The database cleanup script (cleanup.sql)
     */
    public static final String DB_CLEANUP_SCRIPT = "cleanup.sql";

    /*
     * SQL statements used to retrieve source information from database
     */
    private final static String USER_SOURCES = "SELECT DISTINCT name FROM user_source WHERE type = ?";

    private final static String USER_VIEWS = "SELECT view_name FROM user_views";

    private final static String DDL_SOURCE = "SELECT dbms_metadata.get_ddl(?, ?) from dual";

    /*
     * Known database object types
     */
    static final String PROCEDURE = "PROCEDURE";
    static final String FUNCTION = "FUNCTION";
    static final String PACKAGE = "PACKAGE";

    static final String VIEW = "VIEW";
    /*
     * Filename prefixes for source files
     */
    private final static String PROCEDURE_FILE_PREFIX = "sp_";
    private final static String FUNCTION_FILE_PREFIX = "sf_";
    private final static String PACKAGE_FILE_PREFIX = "pkg_";

    private final static String VIEW_FILE_PREFIX = "view_";

    /*
     * Filename suffixes for file names
     */
    private final static String FILE_EXTENSION = ".sql";

    /**
     * Helper for executing JDBC statements
     */
    private final JDBCHelper jdbcHelper = new JDBCHelper();

    /**
     * Helper for deploying SQL scripts
     */
    private final SQLMigrationScriptHelper sqlHelper = new SQLMigrationScriptHelper();

    /**
     * Stores the uppercase version of the database user name
     */
    private static String DB_USERNAME;

    /**
    * Cleans the database using the DDL statements in cleanup.sql.
    *
    * @return true if the cleanup was successful or no cleanup script exists; false otherwise
    */
    public boolean cleanup()
    {
        File resourcesDir = FileUtils.getDirectoryFromSystemAsFile("RESOURCES_DIR_ENTITY");
        File dbSourceDir = new File(resourcesDir, DB_SOURCES);
        if (!dbSourceDir.exists() || !dbSourceDir.isDirectory())
            return false;

        File cleanupScript = new File(dbSourceDir, DB_CLEANUP_SCRIPT);
        if (!cleanupScript.exists())
        {
            debug("Cleanup script " + DB_CLEANUP_SCRIPT + " not found.");
            return true;
        }

        if (!sqlHelper.runSQLFile(cleanupScript))
        {
            error("Cleanup of database using " + cleanupScript.getAbsolutePath() + " failed.");
            return false;
        }

        return true;
    }

    /**
     * Checks all database sources in the file system and updates any that are outdated.
     * Also ensures that any sources in the database that are not found in the file system
     * are dropped from the database, then recompiles invalid objects.
     *
     * @return true if all sources are up-to-date or were migrated successfully; otherwise false
     */
    public boolean migrate()
    {
        // Object names are compared in upper case, so the user name is upper-cased to match the
        // schema qualifier that compareSources strips from the DDL. It is stored in a static field
        // that compareSources reads, so migrate must run before any comparison.
        DB_USERNAME = ORMEngine.getInstance().getProperty("dralelor.jdbc.user").toUpperCase();

        /*
         * Resolve the current resources folder
         */
        File resourcesDir = FileUtils.getDirectoryFromSystemAsFile("RESOURCES_DIR_ENTITY");
        File dbSourceDir = new File(resourcesDir, DB_SOURCES);
        if (!dbSourceDir.exists() || !dbSourceDir.isDirectory())
            return false;

        // Procedures, functions, packages and views are handled in this order, and the first
        // failure stops the migration. Anything left invalid by the order of deployment is dealt
        // with by the recompile step at the end.
        if (!handleProcedures(dbSourceDir))
            return false;

        if (!handleFunctions(dbSourceDir))
            return false;

        if (!handlePackages(dbSourceDir))
            return false;

        if ( ! handleViews( dbSourceDir ) )
            return false;

        // The recompile comes last so that objects invalidated by the redeploys and drops above
        // are compiled against their final dependencies.
        if ( !recompileDBSources() )
            return false;

        return true;
    }

    /**
     * This returns the file source for a type and name, with "show errors" lines removed and
     * trailing whitespace stripped from each line. An IOException is thrown when the directory or
     * the file cannot be found.
     */
    public String getSource( String type, String name ) throws IOException {
        File             resourcesDir = FileUtils.getDirectoryFromSystemAsFile( "RESOURCES_DIR_ENTITY" );
        File             dbSourceDir  = new File( resourcesDir, DB_SOURCES );
        if ( !dbSourceDir.exists() || !dbSourceDir.isDirectory() )
            throw new IOException( "Database sources directory not found in file system" );

        String fileName = getFileName(type, name);
        File           [] sourceFiles  = dbSourceDir.listFiles();
        File dbSourceFile = null;
        // The match is case-insensitive, so a file named "SP_Foo.sql" is found for the procedure
        // "foo". The first match in listing order wins.
        for (File file : sourceFiles)
        {
            String fName = file.getName();
            if (fName.equalsIgnoreCase(fileName))
            {
                dbSourceFile = file;
                break;
            }
        }

        if ( dbSourceFile == null || !dbSourceFile.exists() || (dbSourceFile.isDirectory()) )
            throw new IOException( "Database source file not found in file system" );

        BufferedReader fileReader = new BufferedReader( new FileReader( dbSourceFile ) );
        String sourceLine = null;
        StringBuilder buf = new StringBuilder();
        while ( ( sourceLine = fileReader.readLine() ) != null )
        {
            // eat showErrors commands
            if ( sourceLine.startsWith( "show errors" ) )
                continue;
            buf.append( StringUtils.stripEnd(sourceLine,null) ).append( "\n" );
        }
        return buf.toString();

    }

    /**
     * This builds the expected file name from the type prefix, the lower-cased name and ".sql".
     * Neither the prefix nor the extension is added twice. For example, ("PROCEDURE", "Foo") gives
     * "sp_foo.sql", and ("procedure", "sp_foo.sql") gives the same result. Any other type, or an
     * empty argument, raises an IOException.
     */
    String getFileName( String type, String name ) throws IOException {
        if ( name == null || name.length() == 0 || type == null || type.length() == 0 )
            throw new IOException( "Invalid source specified (" + type + ", " + name + ")" );

        StringBuilder fileName = new StringBuilder();
        name = name.toLowerCase();
        if ( type.equalsIgnoreCase( PROCEDURE ) )
        {
            if ( ! name.startsWith( PROCEDURE_FILE_PREFIX ) )
                fileName.append( PROCEDURE_FILE_PREFIX );
        }
        else if ( type.equalsIgnoreCase( FUNCTION ) )
        {
            if ( ! name.startsWith( FUNCTION_FILE_PREFIX ) )
                fileName.append( FUNCTION_FILE_PREFIX );
        }
        else if ( type.equalsIgnoreCase( PACKAGE ) )
        {
            if ( ! name.startsWith( PACKAGE_FILE_PREFIX ) )
                fileName.append( PACKAGE_FILE_PREFIX );
        }
        else if ( type.equalsIgnoreCase( VIEW ) )
        {
            if ( ! name.startsWith( VIEW_FILE_PREFIX ) )
                fileName.append( VIEW_FILE_PREFIX );
        }
        else
        {
            throw new IOException( "Invalid source type (" + type + ")" );
        }

        fileName.append( name );
        if ( ! name.endsWith( FILE_EXTENSION ) )
            fileName.append( FILE_EXTENSION );

        return fileName.toString();
   }

    /**
     * Migrate any stored procedures if necessary
     *
     * @param dbSourceDir
     * Directory containing sources
     *
     * @return true if migration was up-to-date or successful
     */
    private boolean handleProcedures(File dbSourceDir)
    {
        /*
         * Get a list of all procedure source files
         */
        FileFilter procedureFileFilter = new RegexFileFilter("^sp_.*?\\.sql$");
        File[] procedureFiles = dbSourceDir.listFiles(procedureFileFilter);

        /*
         * Get a list of all procedure sources in the database, then remove sources from the list
         * as we look at each procedure source file. Any names remaining in this list should be
         * dropped from the database as they do not have a source specified in the file system.
         */
        List<String> procedureSources = jdbcHelper.executeSingleColumnSQLSelect(USER_SOURCES, new String[]{PROCEDURE});


        /*
         * Check and update any outdated procedures
         */
        for (File procFile : procedureFiles)
        {
            /*
             * Derive the name of the stored procedure from the file name, removing the file extension.
             */
            String fileName = procFile.getName();
            // Only the extension is cut off here, so the "sp_" prefix stays in the object name.
            // For example, "sp_foo.sql" becomes "SP_FOO". The same holds for functions, while
            // packages and views have their prefix stripped.
            String procName = procFile.getName().substring(0, fileName.length() - FILE_EXTENSION.length());


            // procedure names are always in uppercase.
            procName = procName.toUpperCase();

            /*
             * Compare the current version of the procedure source to the source in the file system.
             * - If they are the same, remove from the procedure list as up-to-date.
             * - If they are not the same, re-deploy the procedure from the file system.
             */
            if (procedureSources.contains(procName) && compareExistingObject(PROCEDURE, procName, procFile))
            {
                debug("Procedure " + procName + " is up-to-date.");
                procedureSources.remove(procName);
            }
            else
            {
                debug("Procedure " + procName + " needs to be redeployed.");
                if (!sqlHelper.runSQLFile(procFile))
                {
                    error("Deployment of procedure " + procName + " failed.");
                    return false;
                }
                else
                {
                    procedureSources.remove(procName);
                }
            }
        }

        /*
         * Remove any procedures from the database that are no longer in the file system
         */
        for (String procName : procedureSources)
        {
            StringBuilder statement = new StringBuilder();
            statement.append("DROP PROCEDURE ").append(procName);

            try
            {
                jdbcHelper.executeDDLStatement(statement.toString());
            }
            catch (SQLException ex)
            {
                error("Unable to drop procedure " + procName);
                return false;
            }
        }

        return true;
    }

    /**
     * Migrate any functions if necessary
     *
     * @param dbSourceDir
     * Directory containing sources
     *
     * @return true if migration was up-to-date or successful
     */
    private boolean handleFunctions(File dbSourceDir)
    {
        /*
         * Get a list of all function source files
         */
        FileFilter functionFileFilter = new RegexFileFilter("^sf_.*?\\.sql$");
        File[] functionFiles = dbSourceDir.listFiles(functionFileFilter);

        /*
         * Get a list of all function sources in the database, then remove sources from the list
         * as we look at each function source file. Any names remaining in this list should be
         * dropped from the database as they do not have a source specified in the file system.
         */
        List<String> functionSources = jdbcHelper.executeSingleColumnSQLSelect(USER_SOURCES, new String[]{FUNCTION});

        /*
         * Check and update any outdated functions
         */
        for (File funcFile : functionFiles)
        {
            /*
             * Derive the name of the stored function from the file name, removing the file extension.
             */
            String fileName = funcFile.getName();
            String funcName = funcFile.getName().substring(0, fileName.length() - FILE_EXTENSION.length());

            // function names are always in uppercase.
            funcName = funcName.toUpperCase();

            /*
             * Compare the current version of the function source to the source in the file system.
             * - If they are the same, remove from the function list as up-to-date.
             * - If they are not the same, re-deploy the function from the file system.
             */
            if (functionSources.contains(funcName) && compareExistingObject(FUNCTION, funcName, funcFile))
            {
                debug("Function " + funcName + " is up-to-date.");
                functionSources.remove(funcName);
            }
            else
            {
                debug("Function " + funcName + " needs to be redeployed.");
                if (!sqlHelper.runSQLFile(funcFile))
                {
                    error("Deployment of function " + funcName + " failed.");
                    return false;
                }
                else
                {
                    /*
                     * Remove the function from the list of functions so we know which functions
                     * were deployed and do not exist in the file system.
                     */
                    functionSources.remove(funcName);
                }
            }
        }

        /*
         * Remove any functions from the database that are no longer in the file system
         */
        for (String funcName : functionSources)
        {
            StringBuilder statement = new StringBuilder();
            statement.append("DROP FUNCTION ").append(funcName);

            try
            {
                jdbcHelper.executeDDLStatement(statement.toString());
            }
            catch (SQLException ex)
            {
                error("Unable to drop function " + funcName);
                return false;
            }
        }

        return true;
    }

    /**
     * Migrate any packages if necessary
     *
     * @param dbSourceDir
     * Directory containing sources
     *
     * @return true if migration was up-to-date or successful
     */
    private boolean handlePackages(File dbSourceDir)
    {
        /*
         * Get a list of all package source files
         */
        FileFilter packageFileFilter = new RegexFileFilter("^pkg_.*?\\.sql$");
        File[] packageFiles = dbSourceDir.listFiles(packageFileFilter);

        /*
         * Get a list of all package sources in the database, then remove sources from the list
         * as we look at each package source file. Any names remaining in this list should be
         * dropped from the database as they do not have a source specified in the file system.
         */
        List<String> packageSources = jdbcHelper.executeSingleColumnSQLSelect(USER_SOURCES, new String[]{PACKAGE});

        /*
         * Check and update any outdated packages
         */
        for (File packFile : packageFiles)
        {
            /*
             * Derive the name of the stored package from the file name, removing the file extension.
             * Strip the file prefix and extension from the package name.
             */
            String fileName = packFile.getName();
            // Here the prefix is removed as well as the extension. For example, "pkg_util.sql"
            // gives "UTIL", so it is compared against a database package named "UTIL".
            String packName = packFile.getName().substring(PACKAGE_FILE_PREFIX.length(), fileName.length() - FILE_EXTENSION.length());

            // package names are always in uppercase.
            packName = packName.toUpperCase();

            /*
             * Compare the current version of the package source to the source in the file system.
             * - If they are the same, remove from the package list as up-to-date.
             * - If they are not the same, re-deploy the package from the file system.
             */
            if (packageSources.contains(packName) && compareExistingObject(PACKAGE, packName, packFile))
            {
                debug("Package " + packName + " is up-to-date.");
                packageSources.remove(packName);
            }
            else
            {
                debug("Package " + packName + " needs to be redeployed.");
                if (!sqlHelper.runSQLFile(packFile))
                {
                    error("Deployment of package " + packName + " failed.");
                    return false;
                }
                else
                {
                    /*
                     * Remove the package from the list of packages so we know which packages
                     * were deployed and do not exist in the file system.
                     */
                    packageSources.remove(packName);
                }
            }
        }

        /*
         * Remove any packages from the database that are no longer in the file system
         */
        for (String packName : packageSources)
        {
            StringBuilder statement = new StringBuilder();
            statement.append("DROP PACKAGE ").append(packName);

            try
            {
                jdbcHelper.executeDDLStatement(statement.toString());
            }
            catch (SQLException ex)
            {
                error("Unable to drop package " + packName);
                return false;
            }
        }

        return true;
    }

    /**
     * Migrate any views if necessary
     *
     * @param dbSourceDir
     * Directory containing sources
     *
     * @return true if migration was up-to-date or successful
     */
    private boolean handleViews(File dbSourceDir)
    {
        /*
         * Get a list of all view source files
         */
        final String STAGING_SUFFIX = "$S"; // suffix of staging views
        // Views whose names end in the staging suffix or appear in this list are never dropped,
        // even though they have no source file.
        final List<String> KNOWN_VIEWS = Arrays.asList( "AUDITHISTORY" );

        FileFilter packageFileFilter = new RegexFileFilter("^view_.*?\\.sql$");
        File[] packageFiles = dbSourceDir.listFiles(packageFileFilter);

        /*
         * Get a list of all view sources in the database, then remove sources from the list
         * as we look at each view source file. Any names remaining in this list should be
         * dropped from the database as they do not have a source specified in the file system.
         */
        List<String> packageSources = jdbcHelper.executeSingleColumnSQLSelect(USER_VIEWS, null);
        /*
         * Check and update any outdated views
         */
        for (File packFile : packageFiles)
        {
            /*
             * Derive the name of the stored view from the file name, removing the file extension.
             */
            String fileName = packFile.getName();
            // For example, "view_orders.sql" gives the view name "ORDERS".
            String packName = packFile.getName().substring(VIEW_FILE_PREFIX.length(), fileName.length() - FILE_EXTENSION.length());

            // view names are always in uppercase.
            packName = packName.toUpperCase();

            /*
             * Compare the current version of the view source to the source in the file system.
             * - If they are the same, remove from the view list as up-to-date.
             * - If they are not the same, re-deploy the view from the file system.
             */
            if (packageSources.contains(packName) && compareExistingObject(VIEW, packName, packFile))
            {
                debug("View " + packName + " is up-to-date.");
                packageSources.remove(packName);
            }
            else
            {
                debug("View " + packName + " needs to be redeployed.");
                if (!sqlHelper.runSQLFile(packFile))
                {
                    error("Deployment of view " + packName + " failed.");
                    return false;
                }
                else
                {
                    /*
                     * Remove the view from the list of views so we know which views
                     * were deployed and do not exist in the file system.
                     */
                    packageSources.remove(packName);
                }
            }
        }

        /*
         * Remove any views from the database that are no longer in the file system
         */
        for (String packName : packageSources)
        {
            // ignore staging views & known distinct views
            if ( packName.endsWith( STAGING_SUFFIX ) || KNOWN_VIEWS.contains( packName ) )
                continue;

            StringBuilder statement = new StringBuilder();
            statement.append("DROP VIEW ").append(packName);

            try
            {
                jdbcHelper.executeDDLStatement(statement.toString());
            }
            catch (SQLException ex)
            {
                error("Unable to drop view " + packName);
                return false;
            }
        }

        return true;
    }

    /**
     * Compare an existing procedure, function, package or view to the source in the file system
     *
     * @param type
     * What type of object to compare "PROCEDURE", "FUNCTION", "PACKAGE" or "VIEW"
     *
     * @param objectName
     * Name of the procedure, function, package or view
     *
     * @param sourceFile
     * File containing the source for the object from the file system
     * @return
     * boolean - true if the current existing object is the same as the source in the file system
     */
    private boolean compareExistingObject(String type, String objectName, File sourceFile)
    {
        /*
         * Open the file for reading. If the file cannot be opened, the object is
         * treated as outdated.
         */
        BufferedReader fileReader = null;
        try
        {
            fileReader = new BufferedReader(new FileReader(sourceFile));
        }
        catch (FileNotFoundException fnfex)
        {
            return false;
        }

        /*
         * Open the CLOB contents for reading. If the CLOB is null, the object is
         * treated as outdated.
         */
        Reader sourceReader = jdbcHelper.getClobThroughJDBC(DDL_SOURCE, new String[]{type, objectName});
        if (sourceReader == null)
        {
            return false;
        }
        BufferedReader dbSourceReader = new BufferedReader(sourceReader);
        dbSourceReader = new BufferedReader(dbSourceReader);

        /*
         * Compare the two sources for differences
         */
        return compareSources(objectName, fileReader, dbSourceReader);
    }

    /**
     * Compare two sources line-by-line and determine whether they are the same.
     *
     * @param objectName
     * Name of the object being deployed
     *
     * @param fileReader
     * File buffered reader
     *
     * @param sourceReader
     * Database source reader
     *
     * @return
     * boolean - true if the two sources are equal; otherwise false
     */
    private boolean compareSources(String objectName, BufferedReader fileReader, BufferedReader sourceReader)
    {
        // Lines are compared after trimming and upper-casing, starting from the first line that
        // begins with CREATE OR REPLACE. Anything above that line, such as comments or a header,
        // is ignored on both sides.
        final String CREATE_STATEMENT = "CREATE OR REPLACE";

        String fileLine = null;
        String sourceLine = null;

        try
        {
            /*
             * First, read each source until the CREATE OR REPLACE statement is found.
             */
            boolean foundStart = false;
            while (!foundStart && (fileLine = fileReader.readLine()) != null)
            {
                fileLine = fileLine.trim().toUpperCase();
                if (!fileLine.startsWith(CREATE_STATEMENT))
                    continue;
                foundStart = true;
            }

            foundStart = false;
            while (!foundStart && (sourceLine = sourceReader.readLine()) != null)
            {
                sourceLine = sourceLine.trim().toUpperCase();
                if (!sourceLine.startsWith(CREATE_STATEMENT))
                    continue;
                foundStart = true;
            }

            /*
             * Unable to find the start of the source object definition in both files, so they cannot be
             * compared. Return false to indicate that the source is outdated and needs to be updated.
             */
            if (sourceLine == null || fileLine == null)
            {
                return false;
            }

            do
            {
                fileLine = fileLine.trim().toUpperCase();
                if ( sourceLine!= null )
                {
                    sourceLine = sourceLine.trim().toUpperCase();
                    // strip the schema qualifier from the database source
                    if ( sourceLine.indexOf( DB_USERNAME ) > 0 )
                    {
                        sourceLine = sourceLine.replaceAll( "\"", "" );
                        sourceLine = sourceLine.replaceAll( DB_USERNAME + ".", "" );
                    }
                }
                // Slash terminators and SHOW ERRORS lines exist only in the file. Skipping them
                // with continue reads the next file line without advancing the database line.
                if ("/".equals( fileLine ) || fileLine.indexOf( "SHOW ERR" ) >= 0 ) {
                    continue;
                }

                // A blank file line is skipped while the database line is held, so extra blank
                // lines in the file do not cause a mismatch.
                if (sourceLine != null && !sourceLine.isEmpty() && fileLine.isEmpty()) {
                    continue;
                }

                // Once the database source is exhausted, trailing blank lines and "--" comments in
                // the file are tolerated. Any other remaining line fails the equality check below.
                if (sourceLine == null && (fileLine.isEmpty() || fileLine.startsWith("--"))) {
                    continue;
                }

                if (!fileLine.equalsIgnoreCase(sourceLine)) {
                    return false;
                }

                if ( sourceLine != null )
                {
                    sourceLine = sourceReader.readLine();
                }
            }
            while ((fileLine = fileReader.readLine()) != null);

            // Remaining database lines are allowed only if they are blank.
            if ( sourceLine!=null ) {
                do
                {
                    sourceLine = sourceLine.trim().toUpperCase();
                    if ( ! sourceLine.isEmpty() )
                    {
                        return false;
                    }
                }
                while ((sourceLine = sourceReader.readLine()) != null);
            }

            if (fileLine != null || sourceLine != null)
            {
                return false;
            }

        }
        catch (IOException ioex)
        {
            return false;
        }
        finally
        {
            // Both readers are closed here on every path. If the first close throws, the second
            // reader is not closed.
            try
            {
                fileReader.close();
                sourceReader.close();
            }
            catch (IOException ioex)
            {
                /*
                 * eat exception
                 */
            }
        }

        /*
         * Completed compare with no exceptions... source must be the same!
         */
        return true;
    }

    /**
     * Attempt to recompile any invalid procedures, functions, packages, etc.
     * @return true if there were no invalid objects or none of them has compilation errors; otherwise false
     */
    public boolean recompileDBSources()
    {
        // Only objects that were INVALID before the recompile are checked for errors afterwards.
        // When there are none, no compilation is run at all.
        List<Object[]> records = jdbcHelper.executeSQLSelect("select object_name,object_type from user_objects where status=?", new String[]{"INVALID"});
        if (records.size() == 0)
            return true;

        /*
         * Compile the database schema, repeated three times.
         */
        try
        {
            // COMPILE_SCHEMA runs three times so that objects whose dependencies compile in a
            // later pass get another chance. A SQLException is swallowed because the outcome is
            // judged from user_errors instead.
            jdbcHelper.executeDDLStatement("BEGIN DBMS_UTILITY.COMPILE_SCHEMA(USER, FALSE); END;");
            jdbcHelper.executeDDLStatement("BEGIN DBMS_UTILITY.COMPILE_SCHEMA(USER, FALSE); END;");
            jdbcHelper.executeDDLStatement("BEGIN DBMS_UTILITY.COMPILE_SCHEMA(USER, FALSE); END;");
        }
        catch (SQLException ex)
        {
            // ignored; compilation errors are checked per object below
        }

        /*
         * Look through each object and check for any compilation errors.
         */
        for (Object[] record : records)
        {
            String name = (String) record[0];
            String type = (String) record[1];

            // The error lookup is by name only, so errors from any object type with the same name
            // are reported. The method returns false at the first object that has errors.
            List<Object[]> errors = jdbcHelper.executeSQLSelect("select name, line, position, text from user_errors where name = ? order by line, position", new Object[]{name});
            if (!errors.isEmpty())
            {
                for (Object[] error : errors)
                {
                    error("Failed compiling " + type + " '" + name + "': Line " + error[1] + " position " + error[2] + " '" + error[3] + "'");
                }
                return false;
            }
        }

        return true;
    }
}
