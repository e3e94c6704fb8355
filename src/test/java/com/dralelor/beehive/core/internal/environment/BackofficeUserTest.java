/*
 * Runs end-to-end checks against one test server started for the whole class in a temporary home.
 * Its core cartridge gains a Ping pipeline that only renders a page, and a Roles pipeline whose
 * Add and Remove start nodes grant or revoke a role for the signed-in user. startServer must run
 * first, since it sets the shared server and the admin password every test reads. Traffic goes
 * over HTTP through request (Basic authentication) and post (a form in an optional session), or
 * through SOAP stubs aimed at the server's port. Managers looked up via NamingMgr supply IDs
 * in-process. Because all tests share the server, the role test restores the role it removes.
 */
package com.dralelor.beehive.core.internal.environment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.staging.StagingMgr;
import com.dralelor.beehive.core.capi.user.UserMgr;
import com.dralelor.beehive.core.internal.bos.authorization.PermissionCtnr;
import com.dralelor.beehive.core.internal.bos.authorization.PermissionMgmtService_SOAPStub;
import com.dralelor.beehive.core.internal.bos.domain.DomainCtnr;
import com.dralelor.beehive.core.internal.bos.domain.DomainService_SOAPStub;
import com.dralelor.beehive.core.internal.bos.domain.PreferenceCtnr;
import com.dralelor.beehive.core.internal.bos.session.SessionMgmtService_SOAPStub;
import com.dralelor.beehive.core.internal.bos.user.UserMgmtService_SOAPStub;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.PipelineService_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;
import com.dralelor.beehive.core.rapi.staging.StagingService_SOAPStub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.io.IOUtils;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The back-office user the database init creates (login and password from
 * resources/core/dbinit/Users.properties) signs in to WebDAV and the studio service of the running
 * server; the back-office SOAP services answer for it. A request to the back-office site opens a
 * back-office session; the user signs in to it through Login-Start.
 */
public class BackofficeUserTest
{
    /**
     * The rule creates the folder before startServer and deletes it after stopServer, so the
     * server home lasts for the class's run.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set once by startServer and read by every helper and test.
     */
    private static TestServer server;

    private static String password;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The dotted bundle name resolves to resources/core/dbinit/Users.properties on the class
        // path, and the key Sites.admin holds the admin's password.
        password = ResourceBundle.getBundle("resources.core.dbinit.Users").getString("Sites.admin");
        Map<String, String> files = new HashMap<String, String>();
        // Keys of files are paths relative to the server home and values are file contents; the
        // map goes to TestServer.start with the home folder.
        String cartridge = "system/resources/cartridges/core/cartridge/";
        // Ping has a single Start node leading straight to an interaction node for the template
        // ping, so Ping-Start runs no pipelet and answers with the pong paragraph.
        files.put(cartridge + "pipelines/Ping.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                        + "<?dralelor-pipeline version=\"2.0\"?>\n<pipeline type=\"view\"><branch basename=\"Start\"><segment>"
                        + "<node><start-node name=\"Start\" secure=\"false\"/><node-display x=\"0\" y=\"0\"/></node>"
                        + "<simple-transition/><node><interaction-node transaction-required=\"false\">"
                        + "<template buffered=\"false\" dynamic=\"false\" name=\"ping\"/></interaction-node>"
                        + "<node-display x=\"0\" y=\"1\"/></node></segment></branch></pipeline>\n");
        files.put(cartridge + "templates/default/ping.isml", "<p>pong</p>\n");
        // Roles-Add and Roles-Remove bind or unbind the signed-in user and the role of the parameter Role; each
        // start node then shows the user's roles (GetAccessRoles)
        String roles = "<node><pipelet-node pipelet-name=\"GetAccessRoles\" pipelet-set-identifier=\"core\">"
                        + "<key-binding alias=\"CurrentUser\" key=\"User\"/><key-binding alias=\"null\" key=\"Domain\"/>"
                        + "<key-binding alias=\"AccessRoles\" key=\"AccessRoles\"/></pipelet-node><node-display x=\"0\" y=\"3\"/></node>"
                        + "<simple-transition/><node><interaction-node transaction-required=\"false\"><template buffered=\"false\" "
                        + "dynamic=\"false\" name=\"roles\"/></interaction-node><node-display x=\"0\" y=\"4\"/></node></segment></branch>";
        // The builder holds the header and the opening pipeline element. Each loop pass appends
        // one branch, and the closing tag is added when the file is stored.
        StringBuilder pipeline = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<?dralelor-pipeline version=\"2.0\"?>\n<pipeline type=\"view\">");
        for (String mode : new String[] { "Add", "Remove" })
        {
            // Each branch looks up the role whose ID is in the Role parameter, in the current
            // organization's domain. It then runs UpdateAccessRoleMembers on that role and the
            // current user, with Mode Create for Add and Remove for Remove.
            pipeline.append("<branch basename=\"" + mode + "\"><segment><node><start-node name=\"" + mode + "\" secure=\"false\"/>"
                            + "<node-display x=\"0\" y=\"0\"/></node><simple-transition/><node><pipelet-node pipelet-name=\"GetAccessRole\" "
                            + "pipelet-set-identifier=\"core\"><key-binding alias=\"CurrentHttpParameterMap.Role.stringValue\" key=\"RoleID\"/>"
                            + "<key-binding alias=\"CurrentOrganization:OrganizationDomain\" key=\"Domain\"/><key-binding alias=\"AccessRole\" "
                            + "key=\"AccessRole\"/></pipelet-node><node-display x=\"0\" y=\"1\"/></node><simple-transition/><node><pipelet-node "
                            + "pipelet-name=\"UpdateAccessRoleMembers\" pipelet-set-identifier=\"core\"><config-property key=\"Mode\" value=\""
                            + (mode.equals("Add") ? "Create" : "Remove") + "\"/><key-binding alias=\"AccessRole\" key=\"AccessRole\"/>"
                            + "<key-binding alias=\"CurrentUser\" key=\"User\"/></pipelet-node><node-display x=\"0\" y=\"2\"/></node>"
                            + "<simple-transition/>" + roles);
        }
        files.put(cartridge + "pipelines/Roles.xml", pipeline.append("</pipeline>\n").toString());
        // The template prints every role ID followed by a semicolon, so one role gives
        // "roles=Administrator;" and none gives "roles=".
        files.put(cartridge + "templates/default/roles.isml",
                        "<p>roles=<isloop items=\"${pdict.AccessRoles}\" var=\"role\">${role.ID};</isloop></p>\n");
        server = TestServer.start(folder.newFolder("home").toPath(), files);
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    /**
     * Sends a request signed in with Basic authentication.
     *
     * @return the status code, a line feed and the body of the answer
     */
    private static String request(String method, String path, String login, String secret, String body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(server.getBaseURL() + path).openConnection();
        connection.setRequestMethod(method);
        // The credentials are login and secret joined by a colon, UTF-8 encoded, then Base64
        // encoded. They go with the first request, without waiting for a challenge.
        connection.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString((login + ":" + secret).getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("x-is-server_port_secure", "1");
        // Output is enabled only when there is a body, because HttpURLConnection turns a GET with
        // output enabled into a POST.
        if (body != null)
        {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request and waits for the status line.
        int status = connection.getResponseCode();
        // For status 400 and above getInputStream throws, so the error stream is read instead. It
        // can be null when the answer has no body, which leaves only the status line, e.g.
        // "401\n".
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return status + "\n" + (in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8));
    }

    /**
     * Posts a form, in the session of the given ID if it is not null.
     *
     * @return the connection, answered
     */
    private static HttpURLConnection post(String path, String sessionID, String form) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(server.getBaseURL() + path).openConnection();
        connection.setRequestMethod("POST");
        // Header names are case-insensitive in HTTP, so this is the same flag that request sends.
        connection.setRequestProperty("X-IS-SERVER_PORT_SECURE", "1");
        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        if (sessionID != null)
        {
            // The session ID travels both as the X-IS-SESSION_ID header and as the sid cookie;
            // with a null ID neither is sent.
            connection.setRequestProperty("X-IS-SESSION_ID", sessionID);
            connection.setRequestProperty("Cookie", "sid=" + sessionID);
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Asking for the status forces the request out. The caller gets an answered connection,
        // and later getResponseCode or header calls return the stored answer.
        connection.getResponseCode();
        return connection;
    }

    private static String body(HttpURLConnection connection) throws IOException
    {
        // Picks the stream by status as request does, since getInputStream throws for 400 and
        // above.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }

    @Test
    public void userSignsInAndReloginUserChecksThePassword() throws Exception
    {
        String login = "/on/dralelor.store/Sites-Site/default/Login-Start";
        // A wrong password, made by appending x, must be refused with 401 and the
        // IncorrectPassword message.
        HttpURLConnection wrong = post(login, null, "LoginForm_Login=admin&LoginForm_Password=" + password + "x");
        assertEquals(401, wrong.getResponseCode());
        assertTrue(body(wrong).contains("IncorrectPassword"));
        HttpURLConnection signIn = post(login, null, "LoginForm_Login=admin&LoginForm_Password=" + password);
        assertTrue(body(signIn).contains("Signed in"));
        // The regex keeps the value after sid= up to the first semicolon, e.g. "sid=abc; Path=/"
        // gives "abc".
        String sessionID = signIn.getHeaderField("Set-Cookie").replaceAll("^sid=([^;]*).*", "$1");
        // The site's UUID comes from the in-process DomainMgr, because the relogin form names the
        // site by ID.
        String siteID = ((DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr")).getDomainByName("Sites-Site").getUUID();
        String relogin = "method=ReloginUser&LoginForm_SiteID=" + siteID + "&LoginForm_Password=";
        // the server stores the session once the sign-in page is sent: ask again until it is stored
        String refused = body(post("/on/dralelor.servlet/bmsession", sessionID, relogin + "wrong"));
        // At most 50 retries 100 ms apart, about five seconds, while the answer still reports an
        // expired session.
        for (int i = 0; i < 50 && refused.contains("Session_Expired"); i++)
        {
            Thread.sleep(100);
            refused = body(post("/on/dralelor.servlet/bmsession", sessionID, relogin + "wrong"));
        }
        // A refused relogin answers success false and names the password field.
        assertTrue(refused, refused.contains("\"success\":false") && refused.contains("LoginForm_Password"));
        HttpURLConnection accepted = post("/on/dralelor.servlet/bmsession", sessionID, relogin + password);
        assertEquals("{\"success\":true}", body(accepted));
        // The accepted relogin sets a new sid cookie, and the requests below use that ID instead
        // of the first one.
        String newSessionID = accepted.getHeaderField("Set-Cookie").replaceAll("^sid=([^;]*).*", "$1");
        DomainMgr domainMgr = (DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr");
        // The admin's user ID is looked up in the Sites domain, since the log console form needs
        // it.
        String userID = ((UserMgr)NamingMgr.getInstance().lookupManager("UserMgr")).getUserByLogin("admin",
                        domainMgr.getDomainByName("Sites")).getID();
        // The Ping request in the new session gives the log console an entry to report.
        post("/on/dralelor.store/Sites-Site/default/Ping-Start", newSessionID, "");
        // lastIndex=0 asks for the entries from the start. The answer must hold a non-empty
        // logEntries array mentioning Ping-Start.
        String log = body(post("/on/dralelor.servlet/logconsole", newSessionID, "clientID=1&userID=" + userID
                        + "&siteID=" + siteID + "&lastIndex=0"));
        assertTrue(log, log.contains("\"logEntries\":[\"") && log.contains("Ping-Start"));
    }

    @Test
    public void userSignsInToWebdavAndWritesAndReadsAFile() throws Exception
    {
        String file = "/on/dralelor.servlet/webdav/Sites/Impex/src/note.txt";
        // A PUT that creates the file answers 201. Splitting on the line feed keeps only the
        // status.
        assertEquals("201", request("PUT", file, "admin", password, "written through WebDAV").split("\n")[0]);
        assertEquals("200\nwritten through WebDAV", request("GET", file, "admin", password, null));
        // The same file is refused with 401 when the password is wrong.
        assertTrue(request("GET", file, "admin", password + "x", null).startsWith("401\n"));
    }

    @Test
    public void studioServiceListsTheSitesAndKeepsABreakpoint() throws Exception
    {
        String studio = "/on/dralelor.servlet/studiosvc/Sites";
        String sites = request("POST", studio, "admin", password, "{\"getSitesReq\":{}}");
        // The list must hold both the back-office site and the demo site.
        assertTrue(sites, sites.startsWith("200\n") && sites.contains("Sites-Site") && sites.contains("Sites-Demo-Site"));
        String client = request("POST", studio, "admin", password, "{\"registerClientReq\":{\"clientName\":\"test\",\"timeout\":60000}}");
        // The (?s) flag lets the dot cross line breaks, so the whole answer is replaced by the
        // digits after the cientId key. If the key is absent, the answer stays unchanged.
        String clientId = client.replaceAll("(?s).*\"cientId\":(\\d+).*", "$1");
        request("POST", studio, "admin", password, "{\"setBreakpointsReq\":{\"clientId\":" + clientId
                        + ",\"breakpoints\":[{\"breakpoint\":[{\"state\":0,\"pipelineName\":\"Hello\",\"nodeId\":\"Start\"}]}]}}");
        request("POST", studio, "admin", password, "{\"disableAllBreakpointsReq\":{\"clientId\":" + clientId + "}}");
        String breakpoints = request("POST", studio, "admin", password, "{\"getBreakpointsReq\":{\"clientId\":" + clientId + "}}");
        // After disableAllBreakpoints, the breakpoint set with state 0 comes back with state 1.
        assertTrue(breakpoints, breakpoints.contains("\"state\":1,\"pipelineName\":\"Hello\",\"nodeId\":\"Start\""));
    }

    @Test
    public void studioServiceShowsTheDictionaryOfAHaltedPipeline() throws Exception
    {
        String studio = "/on/dralelor.servlet/studiosvc/Sites";
        String client = request("POST", studio, "admin", password, "{\"registerClientReq\":{\"clientName\":\"halt\",\"timeout\":60000}}");
        String clientId = client.replaceAll("(?s).*\"cientId\":(\\d+).*", "$1");
        // The client works on the demo site and halts at the top-level pipeline, so the Hello
        // request below stops before it runs.
        request("POST", studio, "admin", password, "{\"setCurrentSiteReq\":{\"clientId\":" + clientId + ",\"siteName\":\"Sites-Demo-Site\"}}");
        request("POST", studio, "admin", password, "{\"setBreakOnTopLevelPipelineReq\":{\"clientId\":" + clientId + ",\"breakOnTopLevel\":true}}");
        // The page request runs on its own thread because it blocks while halted. The IOException
        // is wrapped because a Runnable cannot throw it.
        Thread page = new Thread(() -> {
            try
            {
                server.get("/on/dralelor.store/Sites-Demo-Site/default/Hello-Start?name=Ann");
            }
            catch (IOException ex)
            {
                throw new IllegalStateException(ex);
            }
        });
        page.start();
        String position = "";
        // Polls up to 50 times 200 ms apart, about ten seconds, until the halted position names
        // Hello.
        for (int i = 0; i < 50 && !position.contains("Hello"); i++)
        {
            Thread.sleep(200);
            position = request("POST", studio, "admin", password, "{\"getHaltedPipelinePositionReq\":{\"clientId\":" + clientId + "}}");
        }
        String dictionary = request("POST", studio, "admin", password, "{\"getDictionaryContentsReq\":{\"clientId\":" + clientId + "}}");
        String value = request("POST", studio, "admin", password, "{\"getExpressionValueReq\":{\"clientId\":" + clientId
                        + ",\"expression\":\"CurrentHttpParameterMap:name:stringValue\"}}");
        // An empty expression with mode 0 asks for the top-level members of the dictionary, which
        // must include CurrentHttpParameterMap.
        String members = request("POST", studio, "admin", password, "{\"getObjectMembersReq\":{\"clientId\":" + clientId
                        + ",\"expression\":\"\",\"mode\":0}}");
        // The client is unregistered and the thread joined before any assertion, so a failing
        // check still leaves the client unregistered.
        request("POST", studio, "admin", password, "{\"unregisterClientReq\":{\"clientId\":" + clientId + "}}");
        // join waits at most ten seconds and does not fail if the thread is still running.
        page.join(10000);
        assertTrue(dictionary, dictionary.contains("\"itemKey\":\"CurrentHttpParameterMap\""));
        // The expression reads the halted request's name parameter, sent as Ann.
        assertTrue(value, value.contains("\"toStringValue\":\"Ann\""));
        assertTrue(members, members.contains("\"key\":\"CurrentHttpParameterMap\""));
    }

    @Test
    public void webdavListsTheRealmDataReadOnly() throws Exception
    {
        // The file goes into realmdata/data under the home. The listing below expects it directly
        // under the realmdata WebDAV folder.
        Files.write(server.getHome().resolve("realmdata/data/realm.txt"), "realm".getBytes(StandardCharsets.UTF_8));
        String realmdata = "/on/dralelor.servlet/webdav/Sites/realmdata/";
        HttpClient http = new HttpClient();
        // Preemptive authentication sends the credentials with the first request instead of after
        // a 401 challenge.
        http.getParams().setAuthenticationPreemptive(true);
        http.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials("admin", password));
        // PROPFIND of all properties at depth 1 covers the folder and its direct children. 207 is
        // the Multi-Status answer.
        PropFindMethod listing = new PropFindMethod(server.getBaseURL() + realmdata, DavConstants.PROPFIND_ALL_PROP, 1);
        assertEquals(207, http.executeMethod(listing));
        assertTrue(Arrays.stream(listing.getResponseBodyAsMultiStatus().getResponses())
                        .anyMatch(file -> file.getHref().equals(realmdata + "realm.txt")));
        // A write into the same folder is refused with 403, so the realm data is listed but not
        // writable.
        assertEquals("403", request("PUT", realmdata + "other.txt", "admin", password, "x").split("\n")[0]);
    }

    @Test
    public void backOfficeSiteOpensABackOfficeSession() throws Exception
    {
        // This request carries neither credentials nor a session, so its 200 answer sets a fresh
        // sid cookie.
        HttpURLConnection page = (HttpURLConnection)new URL(server.getBaseURL()
                        + "/on/dralelor.store/Sites-Site/default/Ping-Start").openConnection();
        assertEquals(200, page.getResponseCode());
        String sessionID = page.getHeaderField("Set-Cookie").replaceAll("^sid=([^;]*).*", "$1");
        String siteID = ((DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr")).getDomainByName("Sites-Site").getUUID();
        HttpURLConnection connection = (HttpURLConnection)new URL(server.getBaseURL() + "/on/dralelor.servlet/bmsession").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-IS-SERVER_PORT_SECURE", "1");
        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        // Only the session header is sent here, with no cookie.
        connection.setRequestProperty("X-IS-SESSION_ID", sessionID);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(("method=GetSessionTimeout&siteID=" + siteID).getBytes(StandardCharsets.UTF_8));
        }
        String answer = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        // The answer must be a single expirationtime holding a positive integer with no leading
        // zero, so 0 would not match.
        assertTrue(answer, answer.matches("\\{\"expirationtime\":[1-9][0-9]*\\}"));
    }

    @Test
    public void soapServicesAnswerForTheUser() throws Exception
    {
        // The SOAP endpoint uses the port of the test server's base URL and the path
        // /on/servlet/SOAP.
        ConnectionProperties endpoint = new ConnectionProperties("http", "localhost",
                        new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP");
        assertNotNull(new UserMgmtService_SOAPStub(endpoint).getUserID("admin", "Sites"));
        // An unknown login yields null rather than an error.
        assertNull(new UserMgmtService_SOAPStub(endpoint).getUserID("nobody", "Sites"));
        PermissionCtnr[] permissions = new PermissionMgmtService_SOAPStub(endpoint).getPermissionsByID(
                        new String[] { "WebDAV_Manage_Customization" }, null);
        // The first container returned carries the requested permission ID.
        assertEquals("WebDAV_Manage_Customization", permissions[0].getID());
        new SessionMgmtService_SOAPStub(endpoint).closeSession();
        DPipelineSetIdentifier demo = new DPipelineSetIdentifier();
        demo.setId("demo");
        // With the demo set ID and a null second argument, the first pipeline returned must be
        // Hello with the single start node Start.
        DPipelineInfo[] pipelines = new PipelineService_SOAPStub(endpoint).getPipelineInfos(demo, null);
        assertEquals("Hello", pipelines[0].getPipelineIdentifier().getPipelineName());
        assertArrayEquals(new String[] { "Start" }, pipelines[0].getStartNodeNames());
    }

    @Test
    public void domainServiceAnswersTheDemoSiteWithItsPreferences() throws Exception
    {
        ConnectionProperties endpoint = new ConnectionProperties("http", "localhost",
                        new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP");
        DomainService_SOAPStub domains = new DomainService_SOAPStub(endpoint);
        // getDomainByName supplies the UUID that getDomain takes together with "default".
        DomainCtnr demo = domains.getDomain(domains.getDomainByName("Sites-Demo-Site").getUUID(), "default");
        Map<String, String> preferences = new HashMap<String, String>();
        // Preferences are collected by name, so a repeated name keeps its last value.
        for (PreferenceCtnr preference : demo.getPreferences())
        {
            preferences.put(preference.preferenceName, preference.value);
        }
        assertEquals("demo:core", preferences.get("Cartridges"));
        assertEquals("0", preferences.get("CustomerRetentionDays"));
    }

    @Test
    public void stagingServiceRunsAPipelineThatEndsInATemplate() throws Exception
    {
        ConnectionProperties endpoint = new ConnectionProperties("http", "localhost",
                        new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP");
        // A permission ID created in-process by StagingMgr identifies the call to the staging
        // service.
        String identification = ((StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr")).createPermissionID();
        Map<?, ?> result = new StagingService_SOAPStub(endpoint).executePipeline(identification, "Sites-Demo-Site", "Hello",
                        "Start", new HashMap<String, Object>());
        // The result map must carry the Greeting value of the run.
        assertEquals("Hello from the demo pipeline", result.get("Greeting"));
    }

    @Test
    public void stagingServiceRunsAPipelineAsynchronouslyInItsDomain() throws Exception
    {
        ConnectionProperties endpoint = new ConnectionProperties("http", "localhost",
                        new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP");
        String identification = ((StagingMgr)NamingMgr.getInstance().lookupManager("StagingMgr")).createPermissionID();
        new StagingService_SOAPStub(endpoint).executeAsyncPipeline(identification, "Sites-Demo-Site", "Hello", "Start",
                        new HashMap<String, Object>());
        // Every live thread whose name starts with PipelineExecutor is joined for up to 30 seconds
        // before the log is read.
        for (Thread executor : Thread.getAllStackTraces().keySet())
        {
            if (executor.getName().startsWith("PipelineExecutor"))
            {
                executor.join(30000);
            }
        }
        String log = new String(Files.readAllBytes(server.getHome().resolve("sharedata/log/system.log")), StandardCharsets.UTF_8);
        assertTrue(log.contains("(Template 'hello' found in 'demo')"));
        // The log must report the template lookup and contain neither of the two message codes.
        assertFalse(log, log.contains("ISH-CORE-2367") || log.contains("ISH-CORE-2443"));
    }

    @Test
    public void userRemovedFromARoleLosesItAndItsPermissions() throws Exception
    {
        HttpURLConnection signIn = post("/on/dralelor.store/Sites-Site/default/Login-Start", null,
                        "LoginForm_Login=admin&LoginForm_Password=" + password);
        String sessionID = signIn.getHeaderField("Set-Cookie").replaceAll("^sid=([^;]*).*", "$1");
        String roles = "/on/dralelor.store/Sites-Site/default/Roles-";
        String file = "/on/dralelor.servlet/webdav/Sites/Impex/src/role.txt";
        try
        {
            // Removing Administrator twice in a row answers with an empty role list both times, so
            // removing a role the user no longer holds is accepted.
            assertEquals("<p>roles=</p>", body(post(roles + "Remove", sessionID, "Role=Administrator")).trim());
            assertEquals("<p>roles=</p>", body(post(roles + "Remove", sessionID, "Role=Administrator")).trim());
            // Without the role, the WebDAV write is refused with 401.
            assertEquals("401", request("PUT", file, "admin", password, "refused").split("\n")[0]);
        }
        finally
        {
            // The role is added back in finally, so later tests on the shared server keep the
            // admin's rights even when a check above fails.
            assertEquals("<p>roles=Administrator;</p>", body(post(roles + "Add", sessionID, "Role=Administrator")).trim());
        }
        // Once the role is back, the same write succeeds with 201.
        assertEquals("201", request("PUT", file, "admin", password, "written").split("\n")[0]);
    }
}
