/*
 * Starts one test server per class with a URL alias file for the demo site and a MakeRedirect
 * pipeline with its template. Tests send requests to /s/ site paths, the shared session redirect
 * and the configuration poll. Through open a request can carry a Host header, so a second hop
 * appears to reach the alias host. Java only sends that header because a JVM property is set
 * before the first connection. The URL redirect test runs MakeRedirect-Start itself, so the
 * redirect exists however JUnit orders the tests.
 */
package com.dralelor.beehive.core.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.beehive.core.internal.environment.TestServer;

/**
 * The public site URLs /s/&lt;site&gt;/... through the front web server stand-in on the running server: storefront
 * routing with its fallback pipeline (not found, or the site's URL redirect) and the shared session redirect.
 */
public class SiteURLTest
{
    /** the site's alias the shared session redirect goes to */
    private static final String ALIAS = "www.demo-alias.com";

    /**
     * Cartridge path under the server home where the pipeline and template are written.
     */
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    /**
     * A class rule, so the home folder outlives every test and is removed after stop.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // the redirect's second request asks for the alias host
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        Map<String, String> files = new HashMap<>();
        // Lists the alias host for the site; the 301 Location and the shared session redirect both
        // point at this host.
        files.put("sharedata/sites/Sites-Demo-Site/config/url/aliases", ALIAS + "\n");
        // The pipeline XML is read from a test resource next to this class.
        files.put(CARTRIDGE + "pipelines/MakeRedirect.xml",
            IOUtils.toString(SiteURLTest.class.getResourceAsStream("MakeRedirect.xml"), StandardCharsets.UTF_8));
        files.put(CARTRIDGE + "templates/default/made.isml", "<html><body>made</body></html>");
        server = TestServer.start(folder.newFolder("home").toPath(), files);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    @Test
    public void sitePathReachesTheRoutingWhoseFallbackPipelineAnswersNotFound() throws Exception
    {
        // A path under the site that no pipeline or alias handles.
        HttpURLConnection connection = open("/s/Sites-Demo-Site/no/such/page", null, null);
        assertEquals(404, connection.getResponseCode());
        // The header shows that routing handed the request to RedirectURL-Start, with the original
        // site path as its query.
        assertEquals("/Sites-Demo-Site/-/RedirectURL-Start?/Sites-Demo-Site/no/such/page",
            connection.getHeaderField("X-IS-INTERNAL-PIPELINE"));
        // The 404 body can only be read from the error stream.
        String page = new String(connection.getErrorStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("<h1>Page not found</h1>"));
    }

    @Test
    public void urlRedirectOfTheSiteIsFollowed() throws Exception
    {
        // Creates the site's URL redirect, which the /s/ request below depends on.
        String made = server.get("/on/dralelor.store/Sites-Demo-Site/default/MakeRedirect-Start");
        assertTrue(made, made.startsWith("200\n") && made.contains("made"));
        HttpURLConnection connection = open("/s/Sites-Demo-Site/old/page", null, null);
        assertEquals(301, connection.getResponseCode());
        // The old path is sent permanently to the alias host with the new path.
        assertEquals("http://www.demo-alias.com/new/page", connection.getHeaderField("Location"));
    }

    @Test
    public void sharedSessionRedirectCarriesTheSessionCookiesToTheAliasOnce() throws Exception
    {
        String target = "http://" + ALIAS + "/on/dralelor.store/Sites-Demo-Site/default/Hello-Start";
        // The target becomes the URL-encoded url parameter of the redirect endpoint.
        String path = "/s/Sites-Demo-Site/dw/shared_session_redirect?url=" + URLEncoder.encode(target, "UTF-8");
        // Three cookies: sid and dwanonymous_x are to be carried to the alias, other is not.
        HttpURLConnection first = open(path, "sid=s1; dwanonymous_x=a1; other=o1", null);
        assertEquals(302, first.getResponseCode());
        String location = first.getHeaderField("Location");
        String prefix = "http://" + ALIAS + "/s/Sites-Demo-Site/dw/shared_session_redirect?url=";
        // The first hop sends the browser to the same endpoint on the alias host, adding a token.
        assertTrue(location, location.startsWith(prefix) && location.contains("&token="));

        // Cuts the scheme and alias host off the Location and asks the test server for the rest
        // with Host set to the alias, as a browser at the alias would.
        HttpURLConnection second = open(location.substring(("http://" + ALIAS).length()), null, ALIAS);
        assertEquals(302, second.getResponseCode());
        assertEquals(target, second.getHeaderField("Location"));
        List<String> cookies = second.getHeaderFields().get("Set-Cookie");
        assertTrue(cookies.toString(), cookies.stream().anyMatch(c -> c.startsWith("sid=s1;")));
        assertTrue(cookies.toString(), cookies.stream().anyMatch(c -> c.startsWith("dwanonymous_x=a1;")));
        // Only the session cookies are set again on the alias; other is dropped.
        assertTrue(cookies.toString(), cookies.stream().noneMatch(c -> c.startsWith("other=")));

        HttpURLConnection again = open(location.substring(("http://" + ALIAS).length()), null, ALIAS);
        // Using the same token a second time is refused with 400, so a token works once.
        assertEquals(400, again.getResponseCode());
    }

    @Test
    public void sharedSessionRedirectKeepsAnEncodedTarget() throws Exception
    {
        // URLEncoder turns the % of %2B into %25, so after both hops the Location must still read
        // %2B and not a decoded '+'.
        String target = "http://" + ALIAS + "/on/dralelor.store/Sites-Demo-Site/default/Hello-Start?q=a%2Bb";
        String path = "/s/Sites-Demo-Site/dw/shared_session_redirect?url=" + URLEncoder.encode(target, "UTF-8");
        String location = open(path, "sid=s2", null).getHeaderField("Location");
        HttpURLConnection second = open(location.substring(("http://" + ALIAS).length()), null, ALIAS);
        assertEquals(302, second.getResponseCode());
        assertEquals(target, second.getHeaderField("Location"));
    }

    @Test
    public void configurationPollAnswersTheServerGroupsOfEachCaller() throws Exception
    {
        String path = "/on/dralelor.servlet/configuration?configID=0";
        // The connection is not yet open, so the version header can still be set before
        // getInputStream sends it.
        HttpURLConnection versioned = open(path, null, null);
        versioned.setRequestProperty("X-WA-VERSION", "1");
        String page = new String(versioned.getInputStream().readAllBytes(), "ISO-8859-1");
        // The newlines on both sides make this match a whole line: a caller sending X-WA-VERSION
        // gets WFS only, a caller without it gets WFS,BOS.
        assertTrue(page, page.contains("\nserver.groups=WFS\n"));
        page = new String(open(path, null, null).getInputStream().readAllBytes(), "ISO-8859-1");
        assertTrue(page, page.contains("\nserver.groups=WFS,BOS\n"));
    }

    /**
     * Returns an unconnected connection with redirects off; cookies and host are only sent when
     * they are not null.
     */
    private static HttpURLConnection open(String path, String cookies, String host) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(server.getBaseURL() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookies != null)
        {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (host != null)
        {
            // Host is a restricted header, so it only goes out because start set
            // sun.net.http.allowRestrictedHeaders.
            connection.setRequestProperty("Host", host);
        }
        return connection;
    }
}
