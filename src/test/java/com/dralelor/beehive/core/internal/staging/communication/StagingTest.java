package com.dralelor.beehive.core.internal.staging.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.capi.jdbc.JDBCUtils;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.internal.environment.TestServer;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.AbstractStagingRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.CompareViewRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.CopyProcessRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.CustomerListDeletionStatusRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.DomainExistsRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessInitialStagingRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessLockingRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessRunningRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceRequest.ProcessStagingRequest;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.DomainExistsResponse;
import com.dralelor.beehive.core.internal.staging.communication.StagingServiceResponse.ProcessLockingResponse;
import com.dralelor.beehive.orm.capi.transaction.ORMCallable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Staging between two systems as the README runs them on one H2 database in mixed mode: the editing system (in this
 * JVM, the home's sharedata/config/staging/editing.properties as its instance settings: its tables in the schema
 * DRAL_STG) and the live system (a JVM of its own, live.properties: its tables in PUBLIC, the editing system's read
 * in DRAL_STG). A replication process of the demo site runs as a staging process of the staging groups
 * SiteStaticFiles and SiteCustomObjects (custom objects of a stageable type, created and changed with the demo
 * cartridge's pipeline Notes) from the editing pipeline through the live system's StagingProcess pipeline to its
 * final state in the modes Init, ReplicationPublication, Undo, Replication, Publication and CodeReplication, and the
 * live system's staging servlet answers each request type.
 */
public class StagingTest
{
    private static final String SITE = "Sites-Demo-Site";

    /**
     * The custom attribute text of the custom object with the given key (its rows of STAGEABLECUSTOMOBJECT and
     * STAGEABLECUSTOMOBJEC_AV).
     */
    private static final String OBJECT = "SELECT a.STRINGVALUE FROM STAGEABLECUSTOMOBJECT o JOIN STAGEABLECUSTOMOBJEC_AV a "
        + "ON a.OWNERID=o.UUID AND a.NAME='text' WHERE o.KEYSTRINGVALUE=?";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    private static TestServer live;

    private static String stagingProcessID;

    @BeforeClass
    public static void startServers() throws Exception
    {
        // Both ports are picked up front because each is written into a staging.properties file
        // before its server starts. freePort closes its socket, so the port is free only when it
        // is picked.
        int port = freePort();
        int livePort = freePort();
        Path home = Paths.get(System.getProperty("IS_HOME", "home"));
        Map<String, String> files = new HashMap<>();
        // The chosen port replaces the default URL in the editing system's staging settings; the
        // live settings get the same treatment below with 8081.
        files.put("localdata/config/cluster/staging.properties", read(home.resolve("sharedata/config/staging/editing.properties"))
            .replace("http://localhost:8080", "http://localhost:" + port));
        try (InputStream pipeline = StagingTest.class.getResourceAsStream("StagingTry.xml"))
        {
            files.put("system/resources/cartridges/core/cartridge/pipelines/StagingTry.xml",
                IOUtils.toString(pipeline, StandardCharsets.UTF_8));
        }
        // trigger reads the process ID from this page and asserts the closing text, so both must
        // stay in the template.
        files.put("system/resources/cartridges/demo/cartridge/templates/default/replicationremoved.isml",
            "StagingProcessID=${pdict.StagingProcessID} Replication process removed");
        try (InputStream pipeline = StagingTest.class.getResourceAsStream("/com/dralelor/beehive/core/pipelet/customobject/Notes.xml"))
        {
            files.put("system/resources/cartridges/demo/cartridge/pipelines/Notes.xml",
                IOUtils.toString(pipeline, StandardCharsets.UTF_8));
        }
        // notes only checks the status line, so the template content does not matter.
        files.put("system/resources/cartridges/demo/cartridge/templates/default/notes.isml", "notes");
        // the editing system first: its start creates the database, and the live system registers in its tables
        server = TestServer.start(folder.newFolder("editing").toPath(), files, port);
        // the live system begins with the editing system's tables (live.sql: copied into PUBLIC) and site files
        sql("RUNSCRIPT FROM '" + home.resolve("sharedata/config/staging/live.sql").toAbsolutePath() + "'");
        Path liveHome = folder.newFolder("live").toPath();
        // The live home starts with the editing system's site folders, so both systems begin with
        // the same files.
        FileUtils.copyDirectory(server.getHome().resolve("sharedata/sites").toFile(), liveHome.resolve("sharedata/sites").toFile());
        live = TestServer.startInstance(liveHome, Collections.singletonMap(
            "localdata/config/cluster/staging.properties", read(home.resolve("sharedata/config/staging/live.properties"))
                .replace("http://localhost:8081", "http://localhost:" + livePort)), livePort);
    }

    @AfterClass
    public static void stopServers() throws Exception
    {
        // If the live system failed to start, the editing system is still stopped.
        if (live != null)
        {
            live.stop();
        }
        server.stop();
    }

    @Test
    public void initialStagingPublishesTheEditingSystemsSiteFilesOnTheLiveSystem() throws Exception
    {
        Path site = server.getHome().resolve("sharedata/sites/" + SITE);
        Path liveSite = live.getHome().resolve("sharedata/sites/" + SITE);
        // Each site folder names its active subfolder in .active. After Init the editing system
        // keeps its folder, and the live system switches to a new one that holds the staged file.
        String active = active(site);
        String liveActive = active(liveSite);
        Files.write(site.resolve(active + "/static/staged.txt"), "staged".getBytes(StandardCharsets.UTF_8));

        assertEquals("StagingInitialized", waitForFinalState(trigger("Init", "Init")));
        assertEquals(active, active(site));
        assertNotEquals(liveActive, active(liveSite));
        assertEquals("staged", read(liveSite.resolve(active(liveSite) + "/static/staged.txt")));
    }

    @Test
    public void editsShowOnTheLiveSystemAfterPublicationAndUndoBringsBackItsEarlierStateWhileTheEditingSystemKeepsThem()
        throws Exception
    {
        // Test order is not fixed, so this test makes sure an Init process has run first.
        waitForFinalState(stagedProcess());
        Path file = server.getHome().resolve("sharedata/sites/" + SITE + "/" + active(server.getHome()
            .resolve("sharedata/sites/" + SITE)) + "/static/published.txt");
        Files.write(file, "before".getBytes(StandardCharsets.UTF_8));
        // a stageable custom object type (key type 3: string, storage scope 2: site, staging mode 1) and its objects
        notes("Type?keytype=3&scope=2&staging=1");
        notes("Create?id=first");
        notes("Update?id=first&text=before");
        assertEquals("StagingProcessCompleted", waitForFinalState(trigger("ReplicationPublication", "First")));
        assertEquals("before", liveObject("first"));
        assertEquals("before", liveFile());

        // edited on the editing system: not live yet
        Files.write(file, "changed".getBytes(StandardCharsets.UTF_8));
        notes("Update?id=first&text=changed");
        notes("Create?id=second");
        notes("Update?id=second&text=created");
        // Edits on the editing system stay off the live system until the next publication.
        assertEquals("before", liveObject("first"));
        assertNull(liveObject("second"));
        assertEquals("before", liveFile());

        assertEquals("StagingProcessCompleted", waitForFinalState(trigger("ReplicationPublication", "Second")));
        assertEquals("changed", liveObject("first"));
        assertEquals("created", liveObject("second"));
        assertEquals("changed", liveFile());

        // Undo brings the live system back to its state before the last publication. The editing
        // system's tables and files keep the edits.
        assertEquals("StagingUndoCompleted", waitForFinalState(trigger("Undo", "Undo")));
        assertEquals("before", liveObject("first"));
        assertNull(liveObject("second"));
        assertEquals("before", liveFile());
        assertEquals("changed", sql(OBJECT, "first"));
        assertEquals("created", sql(OBJECT, "second"));
        assertEquals("changed", read(file));

        assertEquals("StagingProcessCompleted", waitForFinalState(trigger("ReplicationPublication", "Third")));
        assertEquals("changed", liveObject("first"));
        assertEquals("created", liveObject("second"));
        assertEquals("changed", liveFile());

        // Replication alone copies without publishing, so the live object stays "changed" until
        // Publication shows "again".
        notes("Update?id=first&text=again");
        assertEquals("ReplicationProcessCompleted", waitForFinalState(trigger("Replication", "Replication")));
        assertEquals("changed", liveObject("first"));
        assertEquals("StagingProcessCompleted", waitForFinalState(trigger("Publication", "Publication")));
        assertEquals("again", liveObject("first"));
    }

    @Test
    public void codeReplicationStagesTheActiveCodeVersion() throws Exception
    {
        assertEquals("ReplicationProcessCompleted", waitForFinalState(trigger("CodeReplication", "Code")));
    }

    @Test
    public void stagingServletAnswersEachRequestType() throws Exception
    {
        final String process = stagedProcess();
        waitForFinalState(process);
        ORMCallable.call(() -> {
            // the live system began with the editing system's domains (live.sql): it knows the site by its ID
            String liveSite = sql("SELECT DOMAINID FROM DOMAININFORMATION WHERE DOMAINNAME=?", SITE);
            StagingContext ctx = context();
            StagingServiceClient client = new StagingServiceClient(ctx);
            try
            {
                // the editing pipeline copied the process to the live system already: a second copy meets its row
                client.dispatch(new CopyProcessRequest(permissionID(), process));
                fail("copy answered");
            }
            catch (StagingServiceException answer)
            {
                assertTrue(answer.getMessage(), answer.getMessage().contains("Unable to copy staging process."));
            }
            // Each request gets a fresh permission ID, because an ID is accepted only once.
            List<AbstractStagingRequest> requests = Arrays.asList(
                new DomainExistsRequest(permissionID(), liveSite),
                new CompareViewRequest(permissionID(), "UNKNOWN$S", "SELECT 1 FROM DUAL"),
                new CustomerListDeletionStatusRequest(permissionID(), "UnknownCustomerList"),
                new ProcessRunningRequest(permissionID(), process),
                new ProcessLockingRequest(permissionID(), process, SITE, true),
                new ProcessLockingRequest(permissionID(), process, SITE, false),
                new ProcessStagingRequest(permissionID(), process, ctx, SITE, "Replication"),
                new ProcessInitialStagingRequest(permissionID(), process, ctx, SITE));
            for (AbstractStagingRequest request : requests)
            {
                // dispatch throws on an error response
                Object response = client.dispatch(request);
                // The response class name is the request's with Request replaced, e.g.
                // DomainExistsRequest gives DomainExistsResponse. The request name serves as the
                // message.
                assertEquals(request.getClass().getSimpleName(),
                    request.getClass().getSimpleName().replace("Request", "Response"), response.getClass().getSimpleName());
                if (request instanceof DomainExistsRequest)
                {
                    assertTrue(((DomainExistsResponse)response).result);
                }
                if (request instanceof ProcessLockingRequest)
                {
                    assertTrue("LockResult", ((ProcessLockingResponse)response).result);
                }
            }
            return null;
        });
    }

    @Test
    public void stagingServletTakesAPermissionIDOnceAndReadsNoTypesBeyondTheStagingClasses() throws Exception
    {
        ORMCallable.call(() -> {
            StagingServiceClient client = new StagingServiceClient(context());
            String id = permissionID();
            client.dispatch(new DomainExistsRequest(id, "AnyDomain"));
            try
            {
                // Reusing the ID of the call above must be refused.
                client.dispatch(new DomainExistsRequest(id, "AnyDomain"));
                fail("a permission ID passed twice");
            }
            catch (StagingServiceException expected)
            {
                assertTrue(expected.getMessage(), expected.getMessage().contains("Unable to authorize Request."));
            }
            return null;
        });

        HttpURLConnection connection = (HttpURLConnection)new URL(live.getBaseURL() + "/on/dralelor.servlet/staging/")
            .openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // A body whose root element is StagingContext instead of a request type must not be read:
        // the servlet answers 500.
        connection.getOutputStream().write(("<" + StagingContext.class.getName() + "/>").getBytes(StandardCharsets.UTF_8));
        assertEquals(500, connection.getResponseCode());
    }

    /**
     * Runs the test pipeline StagingTry-Start once: a replication process of the demo site run as staging process of
     * mode Init.
     */
    private static synchronized String stagedProcess() throws Exception
    {
        // synchronized with the cached ID, so Init runs at most once per class run, whichever test
        // asks first.
        if (stagingProcessID == null)
        {
            stagingProcessID = trigger("Init", "StagingTest");
        }
        return stagingProcessID;
    }

    /**
     * Runs the test pipeline StagingTry-Start: a replication process of the demo site with both staging groups run as
     * staging process of the given mode.
     *
     * @return the ID of the staging process
     */
    private static String trigger(String type, String processID) throws Exception
    {
        String page = server.get("/on/dralelor.store/" + SITE + "/default/StagingTry-Start?ProcessID=" + processID
            + "&Type=" + type);
        // server.get answers the status code on its first line, followed by the page.
        assertTrue(page, page.startsWith("200\n"));
        assertTrue(page, page.contains("Replication process removed"));
        Matcher id = Pattern.compile("StagingProcessID=(\\w+)").matcher(page);
        assertTrue(page, id.find());
        return id.group(1);
    }

    private static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs the demo cartridge's pipeline Notes (CustomObjectTest) on the editing system: start node and parameters.
     */
    private static void notes(String startAndParameters) throws Exception
    {
        String page = server.get("/on/dralelor.store/" + SITE + "/default/Notes-" + startAndParameters);
        assertTrue(page, page.startsWith("200\n"));
    }

    /**
     * The custom attribute text of a custom object on the live system (its tables in the schema PUBLIC).
     */
    private static String liveObject(String key) throws Exception
    {
        // Puts PUBLIC. in front of both tables, which OBJECT names once each, e.g. "FROM
        // STAGEABLECUSTOMOBJECT o" becomes "FROM PUBLIC.STAGEABLECUSTOMOBJECT o". Unqualified
        // names reach the editing system's tables.
        return sql(OBJECT.replace("FROM ", "FROM PUBLIC.").replace("JOIN ", "JOIN PUBLIC."), key);
    }

    /**
     * The content of the file static/published.txt in the live system's active folder of the demo site.
     */
    private static String liveFile() throws Exception
    {
        Path site = live.getHome().resolve("sharedata/sites/" + SITE);
        return read(site.resolve(active(site) + "/static/published.txt"));
    }

    private static String active(Path site) throws Exception
    {
        return read(site.resolve(".active"));
    }

    private static String read(Path file) throws Exception
    {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Runs a statement on the editing system's database connection (the editing system's tables; the live system's
     * in the schema PUBLIC): a query answers the first column of its first row.
     */
    private static String sql(String statement, String... values) throws Exception
    {
        try (Connection con = JDBCUtils.getConnection(); PreparedStatement stmt = con.prepareStatement(statement))
        {
            for (int i = 0; i < values.length; i++)
            {
                // JDBC parameters are 1-based.
                stmt.setString(i + 1, values[i]);
            }
            // A statement without a result set, such as RUNSCRIPT, is committed before the
            // connection closes and answers null.
            if (!stmt.execute())
            {
                con.commit();
                return null;
            }
            try (ResultSet rs = stmt.getResultSet())
            {
                // An empty result answers null, as for an object that is not on the live system.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Polls the state of the staging process until it is a final one (its name ends in Completed, Initialized or
     * starts with Error), for at most 30 seconds.
     */
    private static String waitForFinalState(String process) throws Exception
    {
        String state = null;
        // 60 polls 500 ms apart give the 30 seconds.
        for (int i = 0; i < 60; i++)
        {
            try (Connection con = JDBCUtils.getConnection();
                PreparedStatement stmt = con.prepareStatement("SELECT STATE FROM PROCESS WHERE UUID=?"))
            {
                stmt.setString(1, process);
                try (ResultSet rs = stmt.executeQuery())
                {
                    // The process row must exist from the first poll on; a missing row fails at
                    // once instead of waiting.
                    assertTrue(process, rs.next());
                    state = rs.getString(1);
                }
            }
            // A null state keeps polling.
            if (state != null && (state.endsWith("Completed") || state.endsWith("Initialized") || state.startsWith("Error")))
            {
                return state;
            }
            Thread.sleep(500);
        }
        fail("staging process " + process + " still in state " + state);
        // Not reached, since fail throws; it only satisfies the return type.
        return null;
    }

    private static StagingContext context()
    {
        StagingContext ctx = new StagingContext();
        ctx.setTargetSystemName("LiveSystem");
        ctx.setStagingProcessMode("Replication");
        return ctx;
    }

    private static String permissionID() throws Exception
    {
        // Every call creates a new ID, which the servlet then accepts once.
        return ((StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr")).createPermissionID();
    }
}
