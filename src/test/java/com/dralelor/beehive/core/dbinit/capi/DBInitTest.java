package com.dralelor.beehive.core.dbinit.capi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The database init as the launcher runs it (a JVM of its own), on a copy of the home: on a new database, then again
 * on the existing one with its staging groups and prepared staging tables.
 */
public class DBInitTest
{
    /**
     * These names are matched at every depth of the tree, so any file or directory with one of
     * them is left out of the copy.
     */
    private static final List<String> RUN_DATA = Arrays.asList("database", "tomcat", "isml2jsp", "sites", "log");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void databaseInitPassesAgainOnAnExistingDatabase() throws Exception
    {
        File home = folder.newFolder("home");
        FileUtils.copyDirectory(new File(System.getProperty("IS_HOME", "home")), home,
            file -> !RUN_DATA.contains(file.getName()));

        // The third run repeats the first on the database the first two left, which must also
        // pass.
        assertEquals(0, dbinit(home, "-tall", "-r"));
        assertEquals(0, dbinit(home, "-tcore"));
        assertEquals(0, dbinit(home, "-tall", "-r"));
    }

    private static int dbinit(File home, String... arguments) throws Exception
    {
        // The child uses the same Java and classpath and points IS_HOME at the copy.
        List<String> command = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-DIS_HOME=" + home.getPath(),
            "-cp", System.getProperty("java.class.path"), DBInit.class.getName()));
        command.addAll(Arrays.asList(arguments));
        // Error output is merged into the log, so it is kept and a full pipe cannot stall the
        // child. The log is named from the argument count and the first argument, for example
        // "dbinit2-tall.log", so the third run overwrites the first run's log. Calling with no
        // arguments would throw on arguments[0].
        return new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(new File(home, "dbinit" + arguments.length + arguments[0] + ".log")).start().waitFor();
    }
}
