/*
 * Starts one server for the whole class, with an SMTP listener and a free HTTP port, then drives
 * replication processes through the ReplicationTry pipeline and checks them through the managers
 * looked up from NamingMgr inside ORMCallable. The run helper starts a process over HTTP and
 * expects the page "tried". assertCompletedStaging checks the states and the staged group@domain
 * list, and assertMail polls the listener's buffer. The server, its database and the mail buffer
 * are shared by all tests, so mails and processes from earlier tests remain visible to later ones.
 */
package com.dralelor.beehive.core.internal.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.capi.common.Status;
import com.dralelor.beehive.core.capi.lockmanager.LockMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.replication.ReplicationProcess;
import com.dralelor.beehive.core.capi.replication.ReplicationProcessMgr;
import com.dralelor.beehive.core.capi.request.RequestMgr;
import com.dralelor.beehive.core.capi.staging.StagingProcess;
import com.dralelor.beehive.core.capi.staging.StagingProcessComponent;
import com.dralelor.beehive.core.capi.staging.process.ReplicationProcessLauncher;
import com.dralelor.beehive.core.internal.environment.TestServer;
import com.dralelor.beehive.core.internal.environment.TestSmtpServer;
import com.dralelor.beehive.core.internal.resource.NamedResources;
import com.dralelor.beehive.core.internal.resource.Resource;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Replication processes on the server of the README's start (editing system and its own target system), as an
 * instance of type STAGING (database user dral_stg): the test pipeline ReplicationTry creates one with a task of the
 * demo site and runs it through TriggerReplicationProcess-Start.
 * Its tasks decide the staging process's content, its state follows the staging process's end, its notification mail
 * reaches the SMTP server of the setting dralelor.SMTPServer (a listener of this test) and a completed recurring one
 * recurs, its copy staging the same; ReplicationProcessLauncher runs one for a site's replication groups; of two at
 * once, at most one runs and the other is refused its locks (or both are), and no lock stays.
 */
public class ReplicationProcessTest
{
    /**
     * Used both in request URLs and as the domain part of the expected staged entries such as
     * "SiteStaticFiles@Sites-Demo-Site".
     */
    private static final String SITE = "Sites-Demo-Site";

    /**
     * One temporary home for the class, because the server is started once in startServer.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestSmtpServer smtp;

    private static TestServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Started first, because its port is written into cluster.properties below.
        smtp = new TestSmtpServer();
        int port;
        // Binding port 0 picks a free port; the socket is closed at once so the server can take
        // that port.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        String staging = "sharedata/config/cluster/staging.properties";
        String cluster = "sharedata/config/cluster/cluster.properties";
        Map<String, String> files = new HashMap<>();
        // Points the target system's URL in the copied staging.properties at this server's chosen
        // port.
        files.put(staging, homeFile(staging).replace("http://localhost:8080", "http://localhost:" + port));
        // The SMTP address and the database user are appended after the copied cluster settings.
        files.put(cluster, homeFile(cluster) + "\ndralelor.SMTPServer=localhost:" + smtp.getPort()
            + "\ndralelor.jdbc.user=dral_stg\ndralelor.jdbc.password=dral_stg\n");
        try (InputStream pipeline = ReplicationProcessTest.class.getResourceAsStream("ReplicationTry.xml"))
        {
            files.put("system/resources/cartridges/core/cartridge/pipelines/ReplicationTry.xml",
                IOUtils.toString(pipeline, StandardCharsets.UTF_8));
        }
        // Every ReplicationTry page renders this template, which gives the "200\ntried" that run
        // and the trigger call compare against.
        files.put("system/resources/cartridges/demo/cartridge/templates/default/replicationtried.isml", "tried");
        server = TestServer.start(folder.newFolder("home").toPath(), files, port);
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        // Stops the server before closing the listener, so mails sent during shutdown can still be
        // delivered.
        server.stop();
        smtp.close();
    }

    @Test
    public void processOfOneGroupStagesOnlyThatGroupIsCompletedMailedAndRecursAndItsCopyStagesTheSame() throws Exception
    {
        // Recur=1 makes the completed process schedule a copy, and NOTIFICATION_TYPE_END leads run
        // to send the mail to end@shop-try.com.
        run("OneGroup", "ReplicationPublication", "SiteStaticFiles", "NOTIFICATION_TYPE_END", "&Recur=1");
        // Returns the copy's UUID out of the transaction so it can be triggered over HTTP.
        String copy = ORMCallable.call(() -> {
            ReplicationProcess process = getReplicationProcessMgr().findReplicationProcessByID("OneGroup");
            assertCompletedStaging(process, "[SiteStaticFiles@" + SITE + "]");

            // The ChildProcess attribute holds the UUID of the copy made when the process
            // recurred.
            ReplicationProcess next = getReplicationProcessMgr().findReplicationProcessByUUID(process.getString("ChildProcess"));
            assertNotNull("recurred", next);
            assertEquals("WAITING", next.getState());
            assertEquals(Integer.valueOf(1), next.getInteger("RecurInterval"));
            // The copy waits for a future time, so it is triggered at once below instead of
            // waiting.
            assertTrue(next.getScheduledAt().after(new Date()));
            return next.getUUID();
        });
        assertEquals("200\ntried", server.get("/on/dralelor.store/" + SITE + "/default/ReplicationTry-Trigger?UUID=" + copy));
        ORMCallable.call(() -> assertCompletedStaging(getReplicationProcessMgr().findReplicationProcessByUUID(copy),
            "[SiteStaticFiles@" + SITE + "]"));
        assertMail("RCPT TO:<end@shop-try.com>", "Subject: Data replication process to target system 'LiveSystem' completed",
            "Type: Data Transfer & Publishing");
    }

    /** The launcher's task names the site's unit and the replication group, whose staging group is staged in the site. */
    @Test
    public void processLaunchedForAReplicationGroupOfASiteStagesItsStagingGroupAndIsCompleted() throws Exception
    {
        RequestMgr requestMgr = (RequestMgr)NamingMgr.getInstance().lookupManager("RequestMgr");
        Status status = ORMCallable.call(() -> {
            requestMgr.createTemporaryRequest("ReplicationProcessTest");
            try
            {
                // Maps the site to its replication group names, targeting LiveSystem; it runs
                // inside a temporary request that is removed in finally, even when triggerProcess
                // throws.
                return new ReplicationProcessLauncher(Collections.singletonMap(SITE,
                    new ArrayList<>(Arrays.asList("SiteStaticFiles"))), "LiveSystem").triggerProcess();
            }
            finally
            {
                requestMgr.removeRequest();
            }
        });
        // The status detail processID is the ID later used to find the launched process.
        assertEquals("ProcessTriggered", status.getCode());
        ORMCallable.call(() -> assertCompletedStaging(getReplicationProcessMgr()
            .findReplicationProcessByID((String)status.getDetail("processID")), "[SiteStaticFiles@" + SITE + "]"));
    }

    @Test
    public void processWithoutStagingContentRunsNothingFailsAndIsMailed() throws Exception
    {
        // NoSuchGroup gives no staging content, and NOTIFICATION_TYPE_ERROR sends the mail to
        // error@shop-try.com.
        run("NoContent", "Replication", "NoSuchGroup", "NOTIFICATION_TYPE_ERROR", "");
        ORMCallable.call(() -> {
            ReplicationProcess process = getReplicationProcessMgr().findReplicationProcessByID("NoContent");
            assertEquals("FAILED", process.getState());
            // Shows that no staging process was created at all, not just that one failed.
            assertNull(process.getStagingProcess());
            return null;
        });
        assertMail("RCPT TO:<error@shop-try.com>", "Subject: Data replication process to target system 'LiveSystem' failed",
            "Error Details: Could not create staging process.");
    }

    /**
     * Each process locks its resources and the staging resource all or nothing, each resource once and without waiting
     * (LockMgrImpl.lockGroup): of two at once one may win one resource and the other another, and both are refused.
     */
    @Test
    public void ofTwoProcessesOfAGroupAtOnceAtMostOneIsCompletedTheOthersAreRefusedTheirLocksAndNoLockStays() throws Exception
    {
        LockMgr lockMgr = (LockMgr)NamingMgr.getInstance().lookupManager("LockMgr");
        // Ten pairs with distinct IDs each, so every lookup finds its own pair's processes and
        // repeated tries can expose a race.
        for (int pair = 0; pair < 10; pair++)
        {
            List<String> ids = Arrays.asList("First" + pair, "Second" + pair);
            // Even pairs use SiteCustomObjects and odd pairs SiteStaticFiles, so both groups are
            // tried under contention.
            String group = pair % 2 == 0 ? "SiteCustomObjects" : "SiteStaticFiles";
            // Two threads send both requests at once; invokeAll returns only after both have
            // finished.
            ExecutorService threads = Executors.newFixedThreadPool(2);
            for (Future<Object> run : threads.invokeAll(Arrays.<Callable<Object>>asList(
                () -> run(ids.get(0), "Replication", group, "NOTIFICATION_TYPE_NONE", ""),
                () -> run(ids.get(1), "Replication", group, "NOTIFICATION_TYPE_NONE", ""))))
            {
                // get rethrows a failure inside run, wrapped in ExecutionException, so a wrong
                // page fails the test.
                run.get();
            }
            threads.shutdown();
            ORMCallable.call(() -> {
                List<String> states = new ArrayList<>();
                for (String id : ids)
                {
                    ReplicationProcess process = getReplicationProcessMgr().findReplicationProcessByID(id);
                    // Assumes every process has a staging process, which lock refusal still
                    // leaves.
                    states.add(process.getState() + " " + process.getStagingProcess().getState());
                    List<Resource> resources = new ArrayList<>(process.getStagingProcess().getRequiredResources());
                    // The STAGING resource is checked along with the group's own resources, since
                    // each process locks both.
                    resources.add(new Resource(NamedResources.STAGING));
                    for (Resource resource : resources)
                    {
                        assertFalse(resource + " locked after " + id, lockMgr.isLocked(resource));
                    }
                }
                // remove drops at most one COMPLETED entry: [COMPLETED, FAILED] leaves [FAILED]
                // and passes, [FAILED, FAILED] passes, and two COMPLETED leave one, which fails
                // allMatch.
                states.remove("COMPLETED ReplicationProcessCompleted");
                // size > 0 rejects an empty list, which would mean both processes completed.
                assertTrue(states.toString(),
                    states.size() > 0 && states.stream().allMatch("FAILED ErrorAcquiringEditingLocks"::equals));
                return null;
            });
        }
    }

    /**
     * A global lock of two resources is taken at once and released (LockMgrImpl.lockGlobalResource).
     */
    @Test
    public void globalLockOfTwoResourcesIsTakenAndReleased() throws Exception
    {
        LockMgr lockMgr = (LockMgr)NamingMgr.getInstance().lookupManager("LockMgr");
        Resource test = new Resource(NamedResources.TESTRESOURCE);
        Resource link = new Resource(NamedResources.SHORTLINK);
        ORMCallable.call(() -> {
            // Both calls must report success, and between them both resources must be locked.
            assertTrue(lockMgr.lockGlobalResource(test, link));
            assertTrue(lockMgr.isLocked(test) && lockMgr.isLocked(link));
            assertTrue(lockMgr.unlockGlobalResource(test, link));
            assertFalse(lockMgr.isLocked(test) || lockMgr.isLocked(link));
            return null;
        });
    }

    /**
     * Runs the test pipeline ReplicationTry-Start: a replication process of the demo site with one task of the given
     * staging group, notification to &lt;kind&gt;@shop-try.com, run to its end.
     */
    private static Object run(String processID, String type, String group, String notification, String more) throws Exception
    {
        // Takes the text after the last underscore in lower case: NOTIFICATION_TYPE_END gives
        // end@shop-try.com, and NOTIFICATION_TYPE_NONE gives none@shop-try.com.
        String email = notification.substring(notification.lastIndexOf('_') + 1).toLowerCase() + "@shop-try.com";
        // Parameters go into the URL unencoded, and more is appended as is, so it must be empty or
        // begin with "&".
        String page = server.get("/on/dralelor.store/" + SITE + "/default/ReplicationTry-Start?ProcessID=" + processID
            + "&Type=" + type + "&Group=" + group + "&Notify=" + notification + "&Email=" + email + more);
        assertEquals("200\ntried", page);
        // Returns null so it can serve as the body of a Callable in the concurrency test.
        return null;
    }

    /**
     * Returns null so it can be an expression lambda for ORMCallable.call, which needs a value.
     */
    private static Object assertCompletedStaging(ReplicationProcess process, String components)
    {
        assertEquals("COMPLETED", process.getState());
        StagingProcess staging = process.getStagingProcess();
        assertEquals("StagingProcessCompleted", staging.getState());
        List<String> staged = new ArrayList<>();
        for (StagingProcessComponent component : staging.getComponents())
        {
            // Entries are compared as the list's toString, so their order and count must match
            // exactly.
            staged.add(component.getStagingGroup().getName() + "@" + component.getStagingDomain().getDomainName());
        }
        assertEquals(components, staged.toString());
        return null;
    }

    private static void assertMail(String... lines) throws Exception
    {
        StringBuffer mails = smtp.mails;
        // Waits up to 20 times 500 ms, that is 10 seconds, for the first line to appear.
        for (int i = 0; i < 20 && mails.indexOf(lines[0]) < 0; i++)
        {
            Thread.sleep(500);
        }
        // Searches from the first match of the first line; if there is none, indexOf gives -1 and
        // the whole buffer is searched.
        String mail = mails.substring(Math.max(0, mails.indexOf(lines[0])));
        for (String line : lines)
        {
            // The message shows the whole buffer, so a failure shows every mail received.
            assertTrue(line + " in " + mails, mail.contains(line));
        }
    }

    private static ReplicationProcessMgr getReplicationProcessMgr()
    {
        return (ReplicationProcessMgr)NamingMgr.getInstance().lookupManager("ReplicationProcessMgr");
    }

    private static String homeFile(String path) throws Exception
    {
        // Reads the configured home, or "home" in the working directory, as UTF-8 so tests can
        // append to or replace its settings.
        return new String(Files.readAllBytes(Paths.get(System.getProperty("IS_HOME", "home"), path)), StandardCharsets.UTF_8);
    }
}
