/*
 * Starts one test server for the class from a home folder holding a demo cartridge built from
 * strings. The cartridge has a view pipeline Upload whose Start node runs ProcessMultipartRequest
 * with unit directory IMPEX_SRC_DIR and then renders the uploaded template. That template prints
 * each entry of FileNames followed by a semicolon. The test posts a raw multipart body over HTTP
 * and reads the rendered page, which exercises the path from request parsing through the pipelet
 * to the template.
 */
package com.dralelor.component.foundation.pipelet.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A storefront pipeline takes a multipart form into the site's import directory with ProcessMultipartRequest.
 */
public class ProcessMultipartRequestTest
{
    /**
     * This is the cartridge path inside the server home, and the pipeline and template paths are
     * built on it.
     */
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    /**
     * It is a class rule because the server home must outlive every test and is created in the
     * static setup.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        // The Start node is marked secure=false and is followed by the pipelet, whose key bindings
        // map CurrentDomain to UnitDomain and FileNames to FileNames, and then by the interaction
        // node rendering uploaded.
        files.put(CARTRIDGE + "pipelines/Upload.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<?dralelor-pipeline version=\"2.0\"?>\n"
            + "<pipeline type=\"view\"><branch basename=\"Start\"><segment>"
            + "<node><start-node name=\"Start\" secure=\"false\"/><node-display x=\"0\" y=\"0\"/></node><simple-transition/>"
            + "<node><pipelet-node pipelet-name=\"ProcessMultipartRequest\" pipelet-set-identifier=\"core\">"
            + "<config-property key=\"UnitDirectory\" value=\"IMPEX_SRC_DIR\"/><key-binding alias=\"CurrentDomain\" key=\"UnitDomain\"/>"
            + "<key-binding alias=\"FileNames\" key=\"FileNames\"/>"
            + "</pipelet-node><node-display x=\"0\" y=\"1\"/></node><simple-transition/>"
            + "<node><interaction-node transaction-required=\"false\"><template buffered=\"false\" dynamic=\"false\" name=\"uploaded\"/>"
            + "</interaction-node><node-display x=\"0\" y=\"2\"/></node></segment></branch></pipeline>\n");
        // The loop writes name; for each file name, so the page shows both which names arrived and
        // how many.
        files.put(CARTRIDGE + "templates/default/uploaded.isml",
            "<p>files=<isloop items=\"${pdict.FileNames}\" var=\"name\">${name};</isloop></p>");
        // The server gets the home folder plus the relative cartridge paths with their contents.
        server = TestServer.start(folder.newFolder("home").toPath(), files);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // The server is stopped once, after all tests of the class.
        server.stop();
    }

    @Test
    public void formWithAnEmptyFileFieldUploadsTheChosenFile() throws Exception
    {
        String boundary = "----upload";
        // The first part carries notes.txt with content, and the second is a file field with an
        // empty filename and an empty body.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"first\"; filename=\"notes.txt\"\r\n"
            + "Content-Type: text/plain\r\n\r\nsome notes\r\n"
            + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"second\"; filename=\"\"\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n\r\n--" + boundary + "--\r\n";
        // The URL names the storefront site, the default locale and the Start node of the Upload
        // pipeline.
        HttpURLConnection post = (HttpURLConnection)new URL(server.getBaseURL()
            + "/on/dralelor.store/Sites-Demo-Site/default/Upload-Start").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // setDoOutput must be set before getOutputStream is called, or that call throws.
        post.setDoOutput(true);
        post.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        String page = IOUtils.toString(post.getInputStream(), StandardCharsets.UTF_8);
        // Only notes.txt is listed, so the empty file field contributes no file name.
        assertTrue(page, page.contains("<p>files=notes.txt;</p>"));
    }
}
