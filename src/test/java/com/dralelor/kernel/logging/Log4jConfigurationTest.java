/*
 * Installs the kernel's log4j configuration once, into a temporary log directory with INFO as the
 * instance default. The tests then check root level, logger classes, file output, the in-memory
 * store of each session's lines, the activity log level and the fatal store. After the class, the
 * instance default is cleared, log4j is reset and the log directory property is restored, so later
 * tests in the same JVM don't inherit any of it.
 */
package com.dralelor.kernel.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.core.activity.Activity;
import com.dralelor.core.activity.ActivityType;
import com.dralelor.kernel.logging.logger.EcomLoggerLevels;

import java.io.File;
import java.nio.file.Files;
import java.util.SortedMap;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Log4jConfigurationTest
{
    /**
     * Holds the property's value from before the class ran, or null when it was unset, so that
     * reset can restore or clear it.
     */
    private static String oldLogDir;

    @BeforeClass
    public static void install() throws Exception
    {
        oldLogDir = System.getProperty(Log4jConfiguration.LOG_DIR_PROPERTY);
        File dir = Files.createTempDirectory("kernel-log").toFile();
        System.setProperty(Log4jConfiguration.LOG_DIR_PROPERTY, dir.getPath());
        // Set before install; the first test expects the root logger at INFO.
        EcomLoggerLevels.setInstanceDefault(Level.INFO);
        Log4jConfiguration.install();
    }

    @AfterClass
    public static void reset()
    {
        EcomLoggerLevels.setInstanceDefault(null);
        LogManager.resetConfiguration();
        if (oldLogDir == null)
        {
            // Cleared rather than set, since System.setProperty rejects a null value.
            System.clearProperty(Log4jConfiguration.LOG_DIR_PROPERTY);
        }
        else
        {
            System.setProperty(Log4jConfiguration.LOG_DIR_PROPERTY, oldLogDir);
        }
    }

    @Test
    public void installedConfigurationWritesToFilesAndKeepsInstanceDefault() throws Exception
    {
        assertEquals(Level.INFO, LogManager.getRootLogger().getLevel());
        // LogManager.exists returns only loggers already created, so install must have created
        // "performance" as a KernelLogger.
        assertTrue(LogManager.exists("performance") instanceof KernelLogger);
        // The performance log is off even for Level.ALL, while the system event log is on.
        assertFalse(KernelLogger.getPerformanceLog("").isEnabledFor(Level.ALL));
        assertTrue(KernelLogger.getSysEventLog("").isEnabledFor(Level.ALL));

        KernelLogger.getSystemLogger("test").info("line for the system log");
        File log = new File(Log4jConfiguration.getLogDirectory(), "system.log");
        // The line is expected in system.log right after info returns, with no wait for flushing.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("line for the system log"));
    }

    @Test
    public void memoryStoreKeepsTheLinesOfTheSessionsRequests()
    {
        Activity activity = Activity.enter(ActivityType.STOREFRONT, "request");
        try
        {
            activity.setSessionId("session-1");
            // The group changes between the two warnings, so each line belongs to a different
            // request of the same session.
            activity.setGroupId("request-1");
            KernelLogger.getSystemLogger("test").warn("first");
            activity.setGroupId("request-2");
            KernelLogger.getSystemLogger("test").warn("second");
        }
        finally
        {
            activity.exit();
        }
        // Written after the activity is exited, so it has no session and must not be counted
        // below.
        KernelLogger.getSystemLogger("test").warn("outside any session");

        MemoryLogStore store = MemoryLogStore.getInstance();
        String firstRequest = store.getMessages("session-1", "request-1");
        assertTrue(firstRequest.contains("first"));
        assertFalse(firstRequest.contains("second"));

        // Key 0 gives all the session's lines, here 2. From firstKey, only the later one is
        // returned, so the bound excludes the given key.
        SortedMap<Long, String> all = store.getMessages("session-1", 0L);
        assertEquals(2, all.size());
        SortedMap<Long, String> afterFirst = store.getMessages("session-1", all.firstKey());
        assertEquals(1, afterFirst.size());
        assertTrue(afterFirst.get(all.lastKey()).contains("second"));
        // An unknown session gives an empty string, not null.
        assertEquals("", store.getMessages("session-2", "request-1"));
    }

    @Test
    public void activityLevelAppliesInsteadOfLoggerLevel()
    {
        KernelLogger logger = KernelLogger.getSystemLogger("test");
        Activity activity = Activity.enter(ActivityType.SYSTEM, "quiet");
        try
        {
            // The activity's ERROR level turns info off, even though the logger's own level allows
            // it.
            activity.setLogLevel(Level.ERROR);
            assertFalse(logger.isInfoEnabled());
            // With no activity level, the logger's level applies again.
            activity.setLogLevel(null);
            assertTrue(logger.isInfoEnabled());
        }
        finally
        {
            activity.exit();
        }
    }

    @Test
    public void fatalStoreHandsOutFatalLinesOnce()
    {
        // Drains lines left by earlier tests, since test order is not fixed.
        FatalLogStore.getInstance().getFatalLogs();
        KernelLogger.getSystemLogger("test").error("not fatal");
        KernelLogger.getSystemLogger("test").fatal("disk full");

        String fatal = FatalLogStore.getInstance().getFatalLogs();
        assertTrue(fatal.contains("disk full"));
        assertFalse(fatal.contains("not fatal"));
        // A second call returns null: each fatal line is handed out only once.
        assertNull(FatalLogStore.getInstance().getFatalLogs());
    }
}
