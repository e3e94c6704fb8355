/*
 * Starts a test server whose home folder holds a demo cartridge built from the storefront/ test
 * resources, requests the Storefront-Page pipeline and checks pieces of the rendered page. It then
 * follows the absolute URL the page prints and the tracking URL in the page's script. The first
 * must render the demo greeting, and the second must answer a GIF image. The server is stopped in
 * finally, whatever the outcome.
 */
package com.dralelor.beehive.core.internal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Renders a storefront page of the demo cartridge on the running server: a script using the script API, the ISML
 * elements, the front web server's includes, absolute URLs and the page's analytics tracking call.
 */
public class StorefrontPageTest
{
    /**
     * Path of the demo cartridge relative to the server home; the pipeline, script and templates
     * below are written beneath it.
     */
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    /**
     * A fresh folder for each test; the server home is created inside it and removed with it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageRendersScriptElementsIncludesAndTracking() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        files.put(CARTRIDGE + "pipelines/Storefront.xml", resource("Storefront.xml"));
        files.put(CARTRIDGE + "scripts/price.ds", resource("price.ds"));
        files.put(CARTRIDGE + "templates/default/storefront.isml", resource("storefront.isml"));
        files.put(CARTRIDGE + "templates/default/greet.isml", resource("greet.isml"));
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/Storefront-Page");
            // The text from server.get starts with the status code and a newline, so this requires
            // status 200; the page is passed as the message so a failure shows it.
            assertTrue(page, page.startsWith("200\n"));
            assertTrue(page, page.contains("<p>script=ab  |25|25</p>"));
            assertTrue(page, page.contains("<p>money=$ 12.50/12.50</p>"));
            assertTrue(page, page.contains("<p>loop=1aF 2b 3cL </p>"));
            assertTrue(page, page.contains("<p>request=yes</p>"));
            // The included greeting page follows a newline, so the expected text starts with one.
            assertTrue(page, page.contains("<p>include=\n<html><body><h1>Hello from the demo pipeline</h1>"));
            assertTrue(page, page.contains("<p>object=in object</p>"));
            assertTrue(page, page.contains("<p>component=\n<html><body><h1>Hello from the demo pipeline</h1>"));
            assertTrue(page, page.contains("<p>tag=<b>Hi World</b>"));
            // No raw wainclude tag may be left in the page sent out.
            assertFalse(page, page.contains("<wainclude"));
            Matcher abs = Pattern.compile("<p>abs=(http://[^<]+)</p>").matcher(page);
            // The absolute URL must start with this server's base URL, and opening it must render
            // the greeting.
            assertTrue(page, abs.find() && abs.group(1).startsWith(server.getBaseURL() + "/on/"));
            assertTrue(open(abs.group(1)).contains("Hello from the demo pipeline"));
            Matcher tracking = Pattern.compile("var trackingUrl = \"([^\"]+)\"").matcher(page);
            assertTrue(page, tracking.find());
            // The tracking URL must answer 200 with a GIF body; ISO-8859-1 maps each byte to one
            // char, so the GIF89a signature reads intact.
            HttpURLConnection gif = (HttpURLConnection)new URL(tracking.group(1)).openConnection();
            assertEquals(200, gif.getResponseCode());
            assertEquals("image/gif", gif.getContentType());
            assertTrue(IOUtils.toString(gif.getInputStream(), StandardCharsets.ISO_8859_1).startsWith("GIF89a"));
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Reads a test resource from the storefront folder beside this class as UTF-8 text.
     */
    private String resource(String name) throws Exception
    {
        try (InputStream in = getClass().getResourceAsStream("storefront/" + name))
        {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Fetches the body of a URL as UTF-8 text; the response status is not checked here.
     */
    private static String open(String url) throws Exception
    {
        try (InputStream in = new URL(url).openStream())
        {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
