package com.dralelor.beehive.core.internal.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.beehive.core.internal.environment.TestServer;
import com.dralelor.beehive.core.internal.environment.TestSmtpServer;

/**
 * Runs a site job with status notification through the running server (pipeline BatchLog, a pipeline of the core
 * cartridge, creates and runs the job BatchLogJob-Start, then logs a FATAL line): the job's two LogMessage lines are
 * in its batch log file; its status mail (template job/jobstatusemail) and the fatal error mail (email/FatalLogEmail,
 * to the receiver the database init wrote into the custom log configuration), both rendered in a request without a
 * client, reach the SMTP server of the setting dralelor.SMTPServer, a listener of this test.
 */
public class JobMailsAndBatchLogTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jobWritesItsBatchLogAndStatusAndFatalLinesAreMailed() throws Exception
    {
        // The SMTP listener starts before the server so its port can be written into the server's
        // settings.
        try (TestSmtpServer smtp = new TestSmtpServer())
        {
            StringBuffer mails = smtp.mails;
            String settings = "sharedata/config/cluster/cluster.properties";
            String dbinit = "system/resources/cartridges/core/cartridge/dbinit.properties";
            Map<String, String> files = new HashMap<>();
            // These lines are added after the home's own settings.
            files.put(settings, homeFile(settings) + "\ndralelor.SMTPServer=localhost:" + smtp.getPort()
                + "\ndralelor.job.notification.enabled=true\n");
            // The log configuration class is derived from this class's name, e.g.
            // ...internal.job.BatchLogReceivers, so it follows a package move.
            files.put(dbinit, homeFile(dbinit).replace("resources.core.dbinit.LogConfig", getClass().getName()
                .replace("JobMailsAndBatchLogTest", "BatchLogReceivers")));
            files.put("system/resources/cartridges/core/cartridge/pipelines/BatchLog.xml", resource("BatchLog.xml"));
            files.put("system/resources/cartridges/demo/cartridge/pipelines/BatchLogJob.xml", resource("BatchLogJob.xml"));
            files.put("system/resources/cartridges/demo/cartridge/templates/default/jobscheduled.isml", "scheduled");
            TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
            try
            {
                String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/BatchLog-Start");
                // server.get returns the status code, a newline, then the body.
                assertTrue(page, page.startsWith("200\n") && page.contains("scheduled"));
                // the fatal error mail daemon runs 30 seconds after the start, then every 60
                for (int i = 0; i < 180 && mails.indexOf("a fatal test line") < 0; i++)
                {
                    // Up to 180 waits of half a second, 90 seconds in all: enough for the daemon's
                    // first run at 30 seconds and reaching its next at 90.
                    Thread.sleep(500);
                }
                // Only the fatal line is waited for. The status mail must be there by then.
                assertTrue(mails.toString(), mails.indexOf("RCPT TO:<jobs@shop-try.com>") >= 0
                    && mails.indexOf("Subject: Job batchlog: SUCCESS") >= 0 && mails.indexOf("Status: SUCCESS") >= 0);
                assertTrue(mails.toString(), mails.indexOf("RCPT TO:<admin@shop-try.com>") >= 0
                    && mails.indexOf("Fatal log messages available!") >= 0 && mails.indexOf("FATAL [system.core]") >= 0);
                try (Stream<Path> tree = Files.walk(server.getHome().resolve("sharedata/sites")))
                {
                    // The batch log is found by its name prefix anywhere below the sites; if there
                    // are several, any one is taken.
                    Optional<Path> log = tree.filter(p -> p.getFileName().toString().startsWith("Batch-batchlog-")).findFirst();
                    assertTrue(log.isPresent());
                    List<String> lines = Files.readAllLines(log.get());
                    // Exactly the job's two lines: the FATAL line must not land in the batch log.
                    assertEquals(2, lines.size());
                    assertTrue(lines.get(0), lines.get(0).endsWith("] ERROR first batch line"));
                    assertTrue(lines.get(1), lines.get(1).endsWith("] WARN second batch line"));
                }
            }
            finally
            {
                server.stop();
            }
        }
    }

    private static String homeFile(String path) throws Exception
    {
        // Without IS_HOME, "home" in the working directory is used.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("IS_HOME", "home"), path)), StandardCharsets.UTF_8);
    }

    private String resource(String name) throws Exception
    {
        return IOUtils.toString(getClass().getResourceAsStream(name), StandardCharsets.UTF_8);
    }
}
