/*
 * Runs MigrateCLI as separate JVM processes against a home whose database a TestServer start and
 * stop initialized. It first sets the instance version to the script's base version, then migrates
 * with a script that creates a table, inserts two rows and runs a locale preparer. Afterwards it
 * opens the home's H2 database directly to check the rows. run builds the command from the current
 * Java home and class path, writes the combined output to a log file in the home and returns its
 * text.
 */
package com.dralelor.migration.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MigrateCLI as a user runs it, on a home whose database the launcher initialized: a migration script with a
 * DDL step, SQL steps and a preparer that works through the ORM.
 */
public class MigrateCLITest
{
    /**
     * The script's baseVersion matches the version set before the migrate run.
     */
    private static final String SCRIPT = ""
        + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<migration-steps xmlns=\"http://www.dralelor.com/xml/migration/2008-11-13\" baseVersion=\"0.9.0.1\">\n"
        + "  <precheck/>\n"
        + "  <ddl>\n"
        + "    <create-table>\n"
        + "      <table xmlns=\"\" name=\"MIGRATED\">\n"
        + "        <column name=\"ID\" type=\"VARCHAR\" size=\"28\" primaryKey=\"true\" required=\"true\"/>\n"
        + "      </table>\n"
        + "    </create-table>\n"
        + "  </ddl>\n"
        + "  <run-sql><sql>INSERT INTO MIGRATED (ID) VALUES ('1')</sql></run-sql>\n"
        + "  <run-sql><sql>INSERT INTO MIGRATED (ID) VALUES ('2')</sql></run-sql>\n"
        + "  <run-preparer><class>com.dralelor.beehive.core.dbinit.preparer.localization.PrepareLocales</class>"
        + "<parameter>resources.core.dbinit.RegionalSettings</parameter><parameter>fr_FR</parameter></run-preparer>\n"
        + "  <post-migration/>\n"
        + "</migration-steps>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void migrationKeepsTheRowsOfItsDataSteps() throws Exception
    {
        Path home = folder.newFolder("home").toPath();
        // The server is started and stopped right away so that its launcher initializes the home's
        // database.
        TestServer.start(home, Collections.emptyMap()).stop();
        File script = new File(folder.newFolder("scripts"), "1.0.xml");
        Files.write(script.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));

        assertTrue(run(home, "setversion", "0.9.0.1").contains("INSTANCE-VERSION=0.9.0.1"));
        String migrate = run(home, "migrate", "-f", script.getPath());
        // The CLI output is the assertion message, so a failure shows what the migration printed.
        assertTrue(migrate, migrate.contains("MIGRATION-RESULT=COMPLETED"));

        try (Connection con = DriverManager.getConnection("jdbc:h2:" + home + "/sharedata/database/dralelor", "dral_s01",
            "dral_s01"); Statement stmt = con.createStatement())
        {
            // Two rows from the two run-sql steps, and one fr_FR locale row from the preparer's
            // parameters.
            assertEquals(2, count(stmt, "SELECT COUNT(*) FROM MIGRATED"));
            assertEquals(1, count(stmt, "SELECT COUNT(*) FROM LOCALEINFORMATION WHERE LOCALEID = 'fr_FR'"));
        }
    }

    private static String run(Path home, String... args) throws Exception
    {
        // The child process uses the same Java installation as the test.
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Five fixed entries come before the arguments: java, the IS_HOME property, -cp, the class
        // path and the main class; the arguments are copied in from index 5.
        String[] command = new String[args.length + 5];
        command[0] = java;
        command[1] = "-DIS_HOME=" + home;
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = MigrateCLI.class.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        // The log file is named after the first argument, so each run gets its own file; args must
        // not be empty.
        File output = new File(home.toFile(), "migrate-" + args[0] + ".log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        // There is no timeout and the exit code is not checked; each result is judged from the
        // output text.
        process.waitFor();
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
    }

    private static int count(Statement stmt, String sql) throws Exception
    {
        // Only the result set is closed; the caller's statement is reused for the next query.
        try (ResultSet rs = stmt.executeQuery(sql))
        {
            rs.next();
            return rs.getInt(1);
        }
    }
}
