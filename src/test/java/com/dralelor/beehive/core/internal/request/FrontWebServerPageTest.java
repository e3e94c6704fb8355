/*
 * Starts one test server for the whole class and sends HTTP requests to it. The server gets a
 * cluster setting that admits one concurrent request, a demo pipeline, four templates and a slow
 * script. Inside a transaction it then switches on storefront URLs and two pipeline aliases for
 * the demo site. Requests go out through open, which keeps redirects visible, or through
 * server.get for whole pages. All tests share the one server, its site setup and the one-request
 * limit, so the slow-page checks assume no other request of the same session is in flight.
 */
package com.dralelor.beehive.core.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.domain.DomainProvider;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.url.StorefrontURLMgr;
import com.dralelor.beehive.core.capi.util.TransactionHelper;
import com.dralelor.beehive.core.internal.environment.TestServer;
import com.dralelor.beehive.orm.capi.transaction.ORMRunnable;

/**
 * Pages through the front web server stand-in on the running server, with at most one request of a session at once:
 * the headers an unbuffered template sets, a site URL the server writes with the site's short name, the throttle on
 * page requests and SOAP calls, the port of absolute web-root URLs.
 */
public class FrontWebServerPageTest
{
    /**
     * Path under the new server home where the pipeline, templates and script are written; keys of
     * the files map are relative to that home.
     */
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    /**
     * Pipeline URL prefix of the demo site in its default locale; a pipeline name such as
     * Hello-Start is appended to it.
     */
    private static final String STORE = "/on/dralelor.store/Sites-Demo-Site/default/";

    /**
     * A class rule, so the folder lives as long as the static server and is removed after stop.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // Maps a path relative to the new home to its file content; TestServer.start writes these
        // files.
        Map<String, String> files = new HashMap<>();
        String cluster = "sharedata/config/cluster/cluster.properties";
        // Copies cluster.properties from the IS_HOME installation ("home" if the property is
        // unset) and appends a limit of one concurrent request. The slow-page test relies on that
        // limit to get a 503. The leading newline keeps the setting on its own line when the file
        // has no trailing newline.
        files.put(cluster, new String(Files.readAllBytes(Paths.get(System.getProperty("IS_HOME", "home"), cluster)),
            StandardCharsets.UTF_8) + "\ndralelor.concurrent.requests.max=1\n");
        files.put(CARTRIDGE + "pipelines/FrontPage.xml",
            IOUtils.toString(FrontWebServerPageTest.class.getResourceAsStream("FrontPage.xml"), StandardCharsets.UTF_8));
        // The template sets status 404 itself; the test finds the body text "gone" through the
        // error stream.
        files.put(CARTRIDGE + "templates/default/frontstatus.isml", "<isstatus value=\"404\">\n<html><body>gone</body></html>");
        // The redirect target is built by URLUtils.url, so the test expects STORE + "Hello-Start"
        // as the Location.
        files.put(CARTRIDGE + "templates/default/frontredirect.isml", "<isredirect location=\"${URLUtils.url('Hello-Start')}\">");
        files.put(CARTRIDGE + "templates/default/frontcookie.isml", "<iscookie name=\"flavour\" value=\"oat\">\n<html><body>cookie</body></html>");
        // Prints its own pipeline URL and the absolute web root inside <p> tags, which the links
        // test pulls out by regex.
        files.put(CARTRIDGE + "templates/default/frontlinks.isml",
            "<html><body><p>url=${URLUtils.url('FrontPage-Links')}</p><p>webroot=${URLUtils.absWebRoot()}</p></body></html>");
        // Busy-waits 4000 ms, so the first slow request is still running when the second one
        // arrives 1500 ms later.
        files.put(CARTRIDGE + "scripts/slow.ds",
            "/**\n */\nfunction execute(args)\n{\n    var end = new Date().getTime() + 4000;\n"
                + "    while (new Date().getTime() < end) {}\n    return PIPELET_NEXT;\n}\n");
        // The server must be running before the lambda below, because the managers are looked up
        // in it.
        server = TestServer.start(folder.newFolder("home").toPath(), files);
        // storefront URLs of the site with pipeline aliases: written as /s/<short name>/<alias> on localhost
        ORMRunnable.run(() -> {
            TransactionHelper transaction = new TransactionHelper();
            // The site changes only take effect through the commit at the end; if an alias cannot
            // be created, the exception leaves before the commit.
            transaction.beginTransaction();
            Domain site = ((DomainMgr)NamingMgr.getInstance().lookupManager("DomainMgr")).getSiteByName("Sites-Demo-Site");
            StorefrontURLMgr urls = (StorefrontURLMgr)NamingMgr.getInstance().lookupManager("StorefrontURLMgr");
            Domain siteData = DomainProvider.getSiteDataDomain(site);
            // Storefront URLs are switched on for the site's data domain, taken from
            // DomainProvider, not for the site domain itself.
            urls.setStorefrontURLsEnabled(siteData, true);
            try
            {
                // With this alias, URLUtils.url('FrontPage-Links') is expected to be written as
                // /s/Demo/links-page.
                urls.createPipelineAlias(siteData, "links-page", "FrontPage-Links");
                urls.createPipelineAlias(siteData, "slow-page", "FrontPage-Slow");
            }
            catch (Exception e)
            {
                // Checked exceptions cannot leave the lambda, so they are wrapped and class setup
                // fails.
                throw new IllegalStateException(e);
            }
            transaction.commitTransaction();
        });
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    @Test
    public void unbufferedPageKeepsTheHeadersItsTemplateSets() throws Exception
    {
        // A plain page serves as the baseline for the content type header.
        HttpURLConnection hello = open(STORE + "Hello-Start", null);
        assertEquals(200, hello.getResponseCode());
        assertEquals("text/html;charset=UTF-8", hello.getContentType());

        // For status 400 and above HttpURLConnection gives the body only through getErrorStream;
        // getInputStream would throw.
        HttpURLConnection status = open(STORE + "FrontPage-Status", null);
        assertEquals(404, status.getResponseCode());
        assertTrue(new String(status.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("gone"));

        HttpURLConnection redirect = open(STORE + "FrontPage-Redirect", null);
        assertEquals(302, redirect.getResponseCode());
        assertEquals(STORE + "Hello-Start", redirect.getHeaderField("Location"));

        HttpURLConnection cookie = open(STORE + "FrontPage-Cookie", null);
        assertEquals(200, cookie.getResponseCode());
        // Set-Cookie may carry several cookies, so only one entry starting with flavour=oat is
        // required; attributes after the value are ignored.
        List<String> cookies = cookie.getHeaderFields().get("Set-Cookie");
        assertTrue(cookies.toString(), cookies.stream().anyMatch(c -> c.startsWith("flavour=oat")));
    }

    @Test
    public void siteURLWithTheShortSiteNameAndAbsoluteWebRootOpen() throws Exception
    {
        String page = server.get(STORE + "FrontPage-Links");
        Matcher url = Pattern.compile("<p>url=([^<]+)</p>").matcher(page);
        assertTrue(page, url.find());
        // The site Sites-Demo-Site is written with its short name Demo and the alias links-page.
        assertEquals("/s/Demo/links-page", url.group(1));
        // Opening the written URL must reach the same pipeline, whose page shows the same URL
        // again.
        String again = server.get(url.group(1));
        assertTrue(again, again.startsWith("200\n") && again.contains("<p>url=/s/Demo/links-page</p>"));

        Matcher webRoot = Pattern.compile("<p>webroot=([^<]+)</p>").matcher(page);
        // The absolute web root must start with the base URL of the test server, so host and port
        // match the ones the request used.
        assertTrue(page, webRoot.find() && webRoot.group(1).startsWith(server.getBaseURL() + "/on/dralelor.static/"));
        // A static file under that web root must be served, which shows the port in the URL
        // answers.
        HttpURLConnection script = (HttpURLConnection)new URL(webRoot.group(1) + "/internal/jscript/dwanalytics.js").openConnection();
        assertEquals(200, script.getResponseCode());
    }

    @Test
    public void secondConcurrentPageRequestOfASessionIsRefusedAndSOAPCallsAnswer() throws Exception
    {
        // The limit is checked both for the pipeline URL and for the alias URL of the same slow
        // pipeline.
        for (String path : new String[] { STORE + "FrontPage-Slow", "/s/Demo/slow-page" })
        {
            // A fresh session per path, so the second round is not refused because of a request
            // left over from the first.
            String session = "sid=" + UUID.randomUUID().toString().replace("-", "");
            // The first request runs on the common pool; its 4-second script keeps the session
            // busy.
            CompletableFuture<Integer> first = CompletableFuture.supplyAsync(() -> {
                try
                {
                    return open(path, session).getResponseCode();
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            });
            // 1500 ms lets the first request start, and still ends well before its 4000 ms are
            // over.
            Thread.sleep(1500);
            assertEquals(path, 503, open(path, session).getResponseCode());
            // Waits for the first request, which must still finish with 200.
            assertEquals(path, 200, first.get().intValue());
            // Once the first request has finished, the same session is served again, so the
            // refusal does not stick.
            assertEquals(path, 200, open(STORE + "Hello-Start", session).getResponseCode());
        }

        // The SOAP call is sent after the loop and must answer 200 under the one-request limit.
        HttpURLConnection soap = open("/on/servlet/SOAP/CartridgeMgmtService", null);
        soap.setRequestMethod("POST");
        soap.setRequestProperty("Content-Type", "text/xml");
        // Must be set before getOutputStream; writing a body is what makes the POST go out.
        soap.setDoOutput(true);
        soap.getOutputStream().write(("<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<SOAP-ENV:Body><m:getStartedCartridges xmlns:m=\"urn:x\"/></SOAP-ENV:Body></SOAP-ENV:Envelope>")
            .getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request body and reads the answer.
        assertEquals(200, soap.getResponseCode());
        assertTrue(IOUtils.toString(soap.getInputStream(), StandardCharsets.UTF_8).contains("getStartedCartridgesResponse"));
    }

    /**
     * Returns an unconnected connection. The request only goes out on the first read, such as
     * getResponseCode, so callers can still set the method and headers, as the SOAP call does.
     */
    private static HttpURLConnection open(String path, String cookies) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection)new URL(server.getBaseURL() + path).openConnection();
        // Not following redirects lets the tests see the 302 status and its Location as the server
        // sent them.
        connection.setInstanceFollowRedirects(false);
        if (cookies != null)
        {
            // The cookie string is sent unchanged, for example "sid=" plus 32 hex characters.
            connection.setRequestProperty("Cookie", cookies);
        }
        return connection;
    }
}
