/*
 * Drives WebdavServlet with Spring mock requests against a directory created under the custom
 * cartridges directory for each test and deleted afterwards, together with any zip beside it. Most
 * tests use SignedInServlet, which skips the credential check, to exercise PROPFIND, GET with
 * ranges and ETags, PUT with and without Content-Range, DELETE, MOVE, ZIP, UNZIP and a refused
 * tunnelled PUT. The last test uses the plain servlet to check that requests without valid
 * credentials or leaving the root are refused.
 */
package com.dralelor.beehive.core.internal.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * WebDAV requests through WebdavServlet on its base FileServlet: the path info
 * /&lt;organization&gt;/&lt;root&gt;/&lt;path&gt; maps the root segment "Cartridges" to the custom
 * cartridges directory of the home tree.
 */
public class WebdavServletTest
{
    /**
     * Servlet path before the WebDAV path info; it also prefixes the hrefs that PROPFIND returns.
     */
    private static final String SERVLET_PATH = "/on/dralelor.servlet/webdav";

    private File dir;

    private String name;

    /**
     * Sets IS_HOME only when it was not already given, so a home passed on the command line wins.
     */
    @BeforeClass
    public static void setUpHome()
    {
        if (System.getProperty("IS_HOME") == null)
        {
            System.setProperty("IS_HOME", new File("home").getAbsolutePath());
        }
    }

    @Before
    public void setUp() throws Exception
    {
        // A random name keeps runs apart, and the asserted mkdirs makes setup fail if the
        // directory already exists.
        name = "webdavtest-" + UUID.randomUUID();
        dir = new File(com.dralelor.beehive.core.capi.file.FileUtils.getCustomCartridgesDirectory(), name);
        assertTrue(dir.mkdirs());
        // a.txt holds 11 bytes, the length PROPFIND reports and the range tests count against.
        Files.write(new File(dir, "a.txt").toPath(), "hello world".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception
    {
        FileUtils.deleteDirectory(dir);
        // Removes the archive a ZIP test may leave beside the directory; in the error test it is
        // an empty directory, which File.delete also removes.
        new File(dir.getParentFile(), name + ".zip").delete();
    }

    /** The servlet with a signed in user; the real access check is the subject of its own test. */
    private static class SignedInServlet extends WebdavServlet
    {
        private static final long serialVersionUID = 1L;

        /** true as the access check gives it below the read-only realmdata root */
        private final boolean readOnlyAccess;

        SignedInServlet()
        {
            // Full access unless read-only access is asked for.
            this(false);
        }

        SignedInServlet(boolean readOnlyAccess)
        {
            this.readOnlyAccess = readOnlyAccess;
        }

        @Override
        protected UserInfo checkAccess(HttpServletRequest req, HttpServletResponse resp)
        {
            // No credentials are read; the user is stored under the UserInfo class name as a
            // request attribute and returned.
            UserInfo userInfo = new UserInfo("Sites", "admin", readOnlyAccess);
            req.setAttribute(UserInfo.class.getName(), userInfo);
            return userInfo;
        }
    }

    private static MockHttpServletResponse call(WebdavServlet servlet, MockHttpServletRequest req) throws Exception
    {
        // Each call initializes the servlet with a new config and then services exactly one
        // request.
        servlet.init(new MockServletConfig("WebdavServlet"));
        MockHttpServletResponse resp = new MockHttpServletResponse();
        servlet.service(req, resp);
        return resp;
    }

    private static MockHttpServletRequest request(String method, String pathInfo)
    {
        // The URI is the servlet path plus the path info, and both parts are also set on their own
        // because the mock does not split the URI.
        MockHttpServletRequest req = new MockHttpServletRequest(method, SERVLET_PATH + pathInfo);
        req.setServletPath(SERVLET_PATH);
        req.setPathInfo(pathInfo);
        return req;
    }

    @Test
    public void propfindListsTheFilesOfAMappedRoot() throws Exception
    {
        MockHttpServletRequest req = request("PROPFIND", "/Sites/Cartridges/" + name);
        // Depth 1 asks for the directory and its direct children.
        req.addHeader("Depth", "1");
        MockHttpServletResponse resp = call(new SignedInServlet(), req);

        assertEquals(WebdavStatus.SC_MULTI_STATUS, resp.getStatus());
        String xml = resp.getContentAsString();
        // The directory's href ends in a slash, and a.txt is listed with its 11 bytes.
        assertTrue(xml, xml.contains("<href>" + SERVLET_PATH + "/Sites/Cartridges/" + name + "/</href>"));
        assertTrue(xml, xml.contains("<href>" + SERVLET_PATH + "/Sites/Cartridges/" + name + "/a.txt</href>"));
        assertTrue(xml, xml.contains("<getcontentlength>11</getcontentlength>"));
    }

    @Test
    public void getServesAFileAndAByteRange() throws Exception
    {
        MockHttpServletResponse whole = call(new SignedInServlet(), request("GET", "/Sites/Cartridges/" + name + "/a.txt"));
        assertEquals(HttpServletResponse.SC_OK, whole.getStatus());
        assertEquals("hello world", whole.getContentAsString());

        MockHttpServletRequest req = request("GET", "/Sites/Cartridges/" + name + "/a.txt");
        // bytes=6-10 is inclusive, so it covers 5 bytes, "world", reported as 6-10 of 11.
        req.addHeader("Range", "bytes=6-10");
        MockHttpServletResponse part = call(new SignedInServlet(), req);
        assertEquals(HttpServletResponse.SC_PARTIAL_CONTENT, part.getStatus());
        assertEquals("bytes 6-10/11", part.getHeader("Content-Range"));
        assertEquals("world", part.getContentAsString());

        MockHttpServletRequest beyond = request("GET", "/Sites/Cartridges/" + name + "/a.txt");
        // Start 20 lies past the end of the 11-byte file, so the range cannot be satisfied.
        beyond.addHeader("Range", "bytes=20-");
        assertEquals(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE, call(new SignedInServlet(), beyond).getStatus());

        MockHttpServletRequest unchanged = request("GET", "/Sites/Cartridges/" + name + "/a.txt");
        // Sending back the ETag of the full GET while the file is unchanged gets 304.
        unchanged.addHeader("If-None-Match", whole.getHeader("ETag"));
        assertEquals(HttpServletResponse.SC_NOT_MODIFIED, call(new SignedInServlet(), unchanged).getStatus());
    }

    @Test
    public void putWritesAFileOrAContentRangeAndDeleteRemovesIt() throws Exception
    {
        MockHttpServletRequest put = request("PUT", "/Sites/Cartridges/" + name + "/b.txt");
        put.setContent("new content".getBytes(StandardCharsets.UTF_8));
        // Creating a new file answers 201.
        assertEquals(HttpServletResponse.SC_CREATED, call(new SignedInServlet(), put).getStatus());
        File b = new File(dir, "b.txt");
        assertEquals("new content", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));

        MockHttpServletRequest part = request("PUT", "/Sites/Cartridges/" + name + "/b.txt");
        // Content-Range bytes 0-2/11 overwrites only the first three bytes, turning "new content"
        // into "old content"; the existing file answers 204.
        part.addHeader("Content-Range", "bytes 0-2/11");
        part.setContent("old".getBytes(StandardCharsets.UTF_8));
        assertEquals(HttpServletResponse.SC_NO_CONTENT, call(new SignedInServlet(), part).getStatus());
        assertEquals("old content", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));

        // A PUT into the missing directory "no" is a 409 conflict, and no parent is created.
        MockHttpServletRequest missingParent = request("PUT", "/Sites/Cartridges/" + name + "/no/c.txt");
        missingParent.setContent("x".getBytes(StandardCharsets.UTF_8));
        assertEquals(HttpServletResponse.SC_CONFLICT, call(new SignedInServlet(), missingParent).getStatus());

        assertEquals(HttpServletResponse.SC_NO_CONTENT,
                        call(new SignedInServlet(), request("DELETE", "/Sites/Cartridges/" + name + "/b.txt")).getStatus());
        assertFalse(b.exists());
    }

    @Test
    public void moveTakesADestinationThatStartsWithTheHostName() throws Exception
    {
        MockHttpServletRequest move = request("MOVE", "/Sites/Cartridges/" + name + "/a.txt");
        // The destination starts with the host name and then the servlet path, with no scheme.
        move.addHeader("Destination", "localhost" + SERVLET_PATH + "/Sites/Cartridges/" + name + "/c.txt");
        assertEquals(HttpServletResponse.SC_CREATED, call(new SignedInServlet(), move).getStatus());
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals("hello world", new String(Files.readAllBytes(new File(dir, "c.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void zipPacksADirectoryBesideItAndUnzipRestoresIt() throws Exception
    {
        // ZIP on a directory writes name.zip beside it and answers 201.
        assertEquals(HttpServletResponse.SC_CREATED,
                        call(new SignedInServlet(), request("ZIP", "/Sites/Cartridges/" + name)).getStatus());
        File zip = new File(dir.getParentFile(), name + ".zip");
        assertTrue(zip.isFile());

        File a = new File(dir, "a.txt");
        // a.txt is deleted so the UNZIP, addressed to the archive, must restore it from the zip.
        assertTrue(a.delete());
        assertEquals(HttpServletResponse.SC_NO_CONTENT,
                        call(new SignedInServlet(), request("UNZIP", "/Sites/Cartridges/" + name + ".zip")).getStatus());
        assertEquals("hello world", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void zipThatCannotWriteItsArchiveAnswersAnError() throws Exception
    {
        // A directory already standing at the archive path makes writing the zip fail, which must
        // answer 500.
        assertTrue(new File(dir.getParentFile(), name + ".zip").mkdir());
        assertEquals(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        call(new SignedInServlet(), request("ZIP", "/Sites/Cartridges/" + name)).getStatus());
    }

    @Test
    public void tunnelledPutIsRefusedBelowTheReadOnlyRoot() throws Exception
    {
        // A POST with method=PUT is handled as a PUT; below realmdata with read-only access it
        // must answer 403.
        MockHttpServletRequest put = request("POST", "/Sites/realmdata/" + name + ".txt");
        put.addParameter("method", "PUT");
        put.setContent("x".getBytes(StandardCharsets.UTF_8));
        assertEquals(HttpServletResponse.SC_FORBIDDEN, call(new SignedInServlet(true), put).getStatus());
    }

    @Test
    public void requestsWithoutCredentialsOrLeavingTheRootAreRefused() throws Exception
    {
        // The plain servlet answers a request without an Authorization header with 401, a
        // WWW-Authenticate challenge and no listing.
        MockHttpServletResponse resp = call(new WebdavServlet(), request("PROPFIND", "/Sites/Cartridges/" + name));
        assertEquals(HttpServletResponse.SC_UNAUTHORIZED, resp.getStatus());
        assertNotNull(resp.getHeader("WWW-Authenticate"));
        assertFalse(resp.getContentAsString().contains("multistatus"));

        MockHttpServletRequest garbled = request("GET", "/Sites/Cartridges/" + name + "/a.txt");
        // A Basic value that is not valid Base64 also gets 401.
        garbled.addHeader("Authorization", "Basic %%%");
        assertEquals(HttpServletResponse.SC_UNAUTHORIZED, call(new WebdavServlet(), garbled).getStatus());

        // A path that uses .. to climb above the mapped root answers 403.
        MockHttpServletRequest escape = request("GET", "/Sites/Cartridges/" + name + "/../../../a.txt");
        escape.addHeader("Authorization", "Basic YWRtaW46c2VjcmV0");
        assertEquals(HttpServletResponse.SC_FORBIDDEN, call(new WebdavServlet(), escape).getStatus());
    }
}
