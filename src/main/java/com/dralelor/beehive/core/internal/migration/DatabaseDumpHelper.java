package com.dralelor.beehive.core.internal.migration;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.internal.environment.ExtendedVersionInformation;
import com.dralelor.beehive.core.internal.jdbc.DataSourceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FilenameUtils;

/**
 * Helper for importing database schema dumps.
 */
public class DatabaseDumpHelper extends MigrationHelper {
    public static File dropTables = new File(
                    FileUtils.getDirectoryFromSystemAsFile("TOOLS_DIR_ENTITY"), "deployment/purge_schema.sql");
    public static File postImport = new File(
                    FileUtils.getDirectoryFromSystemAsFile("TOOLS_DIR_ENTITY"), "deployment/dbinit_cleanup.sql");

    private String logDirectoryName = null;

    /**
     * Create an instance providing the directory used for storing import log files.
     * 
     * @param logDirName
     *            the directory used to store log files
     */
    public DatabaseDumpHelper(String logDirName) {
        this.logDirectoryName = logDirName;
    }

    /**
     * Import a database dump.
     * 
     * @param version
     *            the version to import
     * @return {true} if success {false} otherwise
     */
    public boolean importDatabaseDump(ExtendedVersionInformation version) {
        // collect all available dump files ordered by version
        TreeMap<ExtendedVersionInformation, File> dumpMap = new TreeMap<ExtendedVersionInformation, File>();

        File[] files = FileUtils.getDirectoryFromSystemAsFile("MIGRATION_DUMP_DIR").listFiles();
        // listFiles returns null when the directory is missing or unreadable, which makes this
        // loop throw.
        for (File file : files) {
            if (FilenameUtils.isExtension(file.getName(), "dmp")) {
                ExtendedVersionInformation dumpVersion = ExtendedVersionInformation
                                .parse(FilenameUtils.getBaseName(file.getName()));
                // Files whose base name is not a parseable version are skipped.
                if (dumpVersion != null) {
                    dumpMap.put(dumpVersion, file);
                }
            }
        }

        // get the newest dump not newer than the requested version
        Map.Entry<ExtendedVersionInformation, File> closest = dumpMap.floorEntry(version);
        if (closest == null) {
            return false;
        }
        String initialVersion = closest.getKey().toString();

        System.out.println("> Installing schema dump " +
                        initialVersion);
        ConsoleMessage console = null;

        SQLMigrationScriptHelper sqlHelper = new SQLMigrationScriptHelper();

        console = ConsoleMessage.start(" > ", "Dropping existing schema content");
        // Existing content is dropped first so the import starts from an empty schema; later
        // failures leave it empty.
        if (!sqlHelper.runSQLFile(dropTables)) {
            console.finish("FAIL");
            return false;
        }
        console.finish("OK");

        DataSourceInfo ds = getDataSourceInfo();
        // Outside the USERS tablespace, tables are created first from "<version>.sql" next to the
        // dump, and a missing file fails the import.
        if (!"USERS".equals(ds.getUserTablespaceName())) {
            File createTablesFile = new File(FileUtils.getDirectoryFromSystemAsFile("MIGRATION_DUMP_DIR"), closest.getKey()
                            .getVersion()
                            + ".sql");
            console = ConsoleMessage.start(" > ", "Creating database tables '" +
                            createTablesFile.getName() + "'");
            if (createTablesFile.exists()) {
                if (!sqlHelper.runSQLFile(createTablesFile)) {
                    console.finish("FAIL");
                    return false;
                }
                console.finish("OK");
            }
            else {
                console.finish("FAIL");
                return false;
            }
        }

        console = ConsoleMessage.start(" > ", "Importing schema dump '" +
                        closest.getValue().getName() + "'");
        if (!runDumpImport(closest.getValue())) {
            console.finish("FAIL");
            return false;
        }
        console.finish("OK");

        console = ConsoleMessage.start(" > ", "Running dump postprocessing");
        if (!sqlHelper.runSQLFile(postImport)) {
            console.finish("FAIL");
            return false;
        }
        console.finish("OK");

        return true;
    }

    /**
     * Run the dump import for the specified export file.
     * 	
     * @param dump
     *            the file containing the database dump
     * @return {true} if success; {false} otherwise
     */
    private boolean runDumpImport(File dump) {
        DataSourceInfo dsInfo = getDataSourceInfo();
        if (dsInfo == null) {
            return false;
        }
        File dumpDir = dump.getParentFile();
        File logFile = getLogFile(dump);

        try {
            // Runs the external imp tool in the dump's directory; ignore=true continues past
            // objects that already exist.
            ProcessBuilder pb = new ProcessBuilder("imp", dsInfo.getConnectString(), "file=" + dump.getName(),
                            "full=true", "ignore=true");
            pb.directory(dumpDir);
            // Merges stderr into stdout so one reader drains all output and the process cannot
            // block on a full pipe.
            pb.redirectErrorStream(true);
            Process process = pb.start();

            PrintWriter logStream = new PrintWriter(logFile);

            InputStream is = process.getInputStream();
            if (is != null) {
                BufferedReader output = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // Reading until end of stream waits for the process to close its output; the exit
                // code is checked afterwards.
                while ((line = output.readLine()) != null) {
                    logStream.println(line);
                }
                output.close();
                logStream.flush();
                logStream.close();
            }
            if (process.waitFor() != 0) {
                return false;
            }
        }
        catch (Exception ex) {
            exception(ex);
            return false;
        }

        return true;
    }

    /**
     * Generates the log file for a dump file import.
     * 
     * @param dumpFile
     *            a dump file
     * @return the log file for the specified dump file
     */
    private File getLogFile(File dumpFile) {
        // Log name is "<logDir>/dump-<dumpFileName>.log", e.g. dump-1.0.dmp gives
        // dump-dump-1.0.dmp.log.
        StringBuilder logFileName = new StringBuilder(logDirectoryName)
                        .append(File.separator)
                        .append("dump-")
                        .append(dumpFile.getName())
                        .append(".log");
        File logFile = new File(logFileName.toString());
        // Creates the log directory on demand so PrintWriter can open the file.
        logFile.getParentFile().mkdirs();
        return logFile;
    }
}
