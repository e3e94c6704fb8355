package com.dralelor.beehive.core.internal.environment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.internal.bos.authorization.PermissionCtnr;
import com.dralelor.beehive.core.internal.bos.authorization.PermissionMgmtService_SOAPStub;
import com.dralelor.beehive.core.internal.bos.session.SessionMgmtService_SOAPStub;
import com.dralelor.beehive.core.internal.bos.user.UserMgmtService_SOAPStub;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.PipelineService_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The back-office user the database init creates (login and password from
 * resources/core/dbinit/Users.properties) signs in to WebDAV and the studio service of the running
 * server; the back-office SOAP services answer for it. A request to the back-office site opens a
 * back-office session.
 */
public class BackofficeUserTest
{
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    private static String password;

    @BeforeClass
    public static void startServer() throws Exception
    {
        password = ResourceBundle.getBundle("resources.core.dbinit.Users").getString("Sites.admin");
        Map<String, String> files = new HashMap<String, String>();
        String cartridge = "system/resources/cartridges/core/cartridge/";
        files.put(cartridge + "pipelines/Ping.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
                        + "<?dralelor-pipeline version=\"2.0\"?>\n<pipeline type=\"view\"><branch basename=\"Start\"><segment>"
                        + "<node><start-node name=\"Start\" secure=\"false\"/><node-display x=\"0\" y=\"0\"/></node>"
                        + "<simple-transition/><node><interaction-node transaction-required=\"false\">"
                        + "<template buffered=\"false\" dynamic=\"false\" name=\"ping\"/></interaction-node>"
                        + "<node-display x=\"0\" y=\"1\"/></node></segment></branch></pipeline>\n");
        files.put(cartridge + "templates/default/ping.isml", "<p>pong</p>\n");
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
        connection.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString((login + ":" + secret).getBytes(StandardCharsets.UTF_8)));
        connection.setRequestProperty("x-is-server_port_secure", "1");
        if (body != null)
        {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        return status + "\n" + (in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8));
    }

    @Test
    public void userSignsInToWebdavAndWritesAndReadsAFile() throws Exception
    {
        String file = "/on/dralelor.servlet/webdav/Sites/Impex/src/note.txt";
        assertEquals("201", request("PUT", file, "admin", password, "written through WebDAV").split("\n")[0]);
        assertEquals("200\nwritten through WebDAV", request("GET", file, "admin", password, null));
        assertTrue(request("GET", file, "admin", password + "x", null).startsWith("401\n"));
    }

    @Test
    public void studioServiceListsTheSitesAndKeepsABreakpoint() throws Exception
    {
        String studio = "/on/dralelor.servlet/studiosvc/Sites";
        String sites = request("POST", studio, "admin", password, "{\"getSitesReq\":{}}");
        assertTrue(sites, sites.startsWith("200\n") && sites.contains("Sites-Site") && sites.contains("Sites-Demo-Site"));
        String client = request("POST", studio, "admin", password, "{\"registerClientReq\":{\"clientName\":\"test\",\"timeout\":60000}}");
        String clientId = client.replaceAll("(?s).*\"cientId\":(\\d+).*", "$1");
        request("POST", studio, "admin", password, "{\"setBreakpointsReq\":{\"clientId\":" + clientId
                        + ",\"breakpoints\":[{\"breakpoint\":[{\"state\":0,\"pipelineName\":\"Hello\",\"nodeId\":\"Start\"}]}]}}");
        request("POST", studio, "admin", password, "{\"disableAllBreakpointsReq\":{\"clientId\":" + clientId + "}}");
        String breakpoints = request("POST", studio, "admin", password, "{\"getBreakpointsReq\":{\"clientId\":" + clientId + "}}");
        assertTrue(breakpoints, breakpoints.contains("\"state\":1,\"pipelineName\":\"Hello\",\"nodeId\":\"Start\""));
    }

    @Test
    public void backOfficeSiteOpensABackOfficeSession() throws Exception
    {
        HttpURLConnection page = (HttpURLConnection)new URL(server.getBaseURL()
                        + "/on/dralelor.store/Sites-Site/default/Ping-Start").openConnection();
        assertEquals(200, page.getResponseCode());
        String sessionID = page.getHeaderField("Set-Cookie").replaceAll("^sid=([^;]*).*", "$1");
        String siteID = ((DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr")).getDomainByName("Sites-Site").getUUID();
        HttpURLConnection connection = (HttpURLConnection)new URL(server.getBaseURL() + "/on/dralelor.servlet/bmsession").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-IS-SERVER_PORT_SECURE", "1");
        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
        connection.setRequestProperty("X-IS-SESSION_ID", sessionID);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(("method=GetSessionTimeout&siteID=" + siteID).getBytes(StandardCharsets.UTF_8));
        }
        String answer = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.matches("\\{\"expirationtime\":[1-9][0-9]*\\}"));
    }

    @Test
    public void soapServicesAnswerForTheUser() throws Exception
    {
        ConnectionProperties endpoint = new ConnectionProperties("http", "localhost",
                        new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP");
        assertNotNull(new UserMgmtService_SOAPStub(endpoint).getUserID("admin", "Sites"));
        assertNull(new UserMgmtService_SOAPStub(endpoint).getUserID("nobody", "Sites"));
        PermissionCtnr[] permissions = new PermissionMgmtService_SOAPStub(endpoint).getPermissionsByID(
                        new String[] { "WebDAV_Manage_Customization" }, null);
        assertEquals("WebDAV_Manage_Customization", permissions[0].getID());
        new SessionMgmtService_SOAPStub(endpoint).closeSession();
        DPipelineSetIdentifier demo = new DPipelineSetIdentifier();
        demo.setId("demo");
        DPipelineInfo[] pipelines = new PipelineService_SOAPStub(endpoint).getPipelineInfos(demo, null);
        assertEquals("Hello", pipelines[0].getPipelineIdentifier().getPipelineName());
        assertArrayEquals(new String[] { "Start" }, pipelines[0].getStartNodeNames());
    }
}
