/*
 * Starts one test server for the class. Its home gets a cluster.properties copied from IS_HOME
 * (default home) with a limit of one concurrent request appended, plus demo-cartridge pipelines
 * and templates built by the helpers pipeline, setup and substitution. Tests send GET requests
 * through server.get, whose answer starts with the status and a line feed, and check the page
 * text. Some also use the SOAP PipelineService to reload or save pipelines, then inspect files or
 * logs in the server home. All tests share the server, so files one test writes stay for the
 * others.
 */
package com.dralelor.beehive.core.internal.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;
import com.dralelor.beehive.core.rapi.pipeline.PipelineService_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Requests of the demo site through the running server: its Error and Default pipelines, the request throttle at
 * one concurrent request per session, the query's charset (_ie=) and the demo site setup that PrepareDemoSiteSetup
 * copies. The test adds the pipelines Param (shows the parameter q), Setup and Fail (PrepareDemoSiteSetup with and
 * without its Domain), Subst (GetStringSubstitution, which reads the undeclared key of its substitution pattern), Marks
 * (GetStringSubstitution with an optional group and with a pattern that matches empty text) and,
 * once the server runs, Added (loaded through the SOAP PipelineService's reloads); Saved is saved back through that
 * service with a description.
 */
public class DemoSiteRequestTest
{
    /**
     * A path relative to the server home.
     */
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    /**
     * A pipeline name followed by -Start is appended to address a start node.
     */
    private static final String SITE = "/on/dralelor.store/Sites-Demo-Site/default/";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        String cluster = "sharedata/config/cluster/cluster.properties";
        Map<String, String> files = new HashMap<>();
        // The existing file is read from the launching home, and the limit line is appended after
        // its last line.
        files.put(cluster, new String(Files.readAllBytes(Paths.get(System.getProperty("IS_HOME", "home"), cluster)),
            StandardCharsets.UTF_8) + "\ndralelor.concurrent.requests.max=1\n");
        files.put(CARTRIDGE + "pipelines/Param.xml", pipeline("", "testparam"));
        files.put(CARTRIDGE + "templates/default/testparam.isml", "<p>[${pdict.CurrentHttpParameterMap.q.stringValue}]</p>");
        // Setup binds CurrentDomain to the pipelet's Domain input. Fail below omits that binding,
        // which produces the mandatory-parameter error the error-page test expects.
        files.put(CARTRIDGE + "pipelines/Setup.xml", pipeline(setup("<key-binding alias=\"CurrentDomain\" key=\"Domain\"/>"), "testsetup"));
        files.put(CARTRIDGE + "templates/default/testsetup.isml", "<p>prepared</p>");
        files.put(CARTRIDGE + "pipelines/Fail.xml", pipeline(setup(""), "testsetup"));
        files.put(CARTRIDGE + "pipelines/Saved.xml", pipeline("", "testsetup"));
        // Subst sets Greeting to Hello, then replaces each run of l with [${Greeting}] and writes
        // the result back into Greeting. Hello has one run, ll, so the page shows He[Hello]o.
        files.put(CARTRIDGE + "pipelines/Subst.xml", pipeline("<node><pipelet-node pipelet-name=\"SetDictionaryValue\" "
            + "pipelet-set-identifier=\"core\"><config-property key=\"Name\" value=\"Greeting\"/><config-property key=\"Value\" "
            + "value=\"Hello\"/></pipelet-node><node-display x=\"0\" y=\"1\"/></node><simple-transition/><node><pipelet-node "
            + "pipelet-name=\"GetStringSubstitution\" pipelet-set-identifier=\"core\"><config-property key=\"DefaultPattern\" "
            + "value=\"l+\"/><config-property key=\"DefaultSubstitutionPattern\" value=\"[${Greeting}]\"/><key-binding "
            + "alias=\"Greeting\" key=\"InputString\"/><key-binding alias=\"Greeting\" key=\"OutputString\"/></pipelet-node>"
            + "<node-display x=\"1\" y=\"1\"/></node><simple-transition/>", "testsubst"));
        files.put(CARTRIDGE + "templates/default/testsubst.isml", "<p>${pdict.Greeting}</p>");
        // Groups replaces each l with [\1]; group 1 never matches in Hello, so each l becomes []
        // and the result is He[][]o. Gaps matches x* once at each of the six positions around the
        // five letters, giving -H-e-l-l-o-.
        files.put(CARTRIDGE + "pipelines/Marks.xml", pipeline("<node><pipelet-node pipelet-name=\"SetDictionaryValue\" "
            + "pipelet-set-identifier=\"core\"><config-property key=\"Name\" value=\"Greeting\"/><config-property key=\"Value\" "
            + "value=\"Hello\"/></pipelet-node><node-display x=\"0\" y=\"1\"/></node><simple-transition/>" + substitution("(x)?l", "[\\1]", "Groups")
            + substitution("x*", "-", "Gaps"), "testmarks"));
        files.put(CARTRIDGE + "templates/default/testmarks.isml", "<p>${pdict.Groups} ${pdict.Gaps}</p>");
        server = TestServer.start(folder.newFolder("home").toPath(), files);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    @Test
    public void missingPipelineAndFailingPipeletShowTheErrorPage() throws Exception
    {
        String page = server.get(SITE + "Missing-Start");
        // An unknown pipeline answers 500 with an error page naming it.
        assertTrue(page, page.startsWith("500\n") && page.contains("<h1>Error in pipeline Missing</h1>")
            && page.contains("Pipeline not found (Missing)"));
        page = server.get(SITE + "Fail-Start");
        assertTrue(page, page.contains("<h1>Error in pipeline Fail</h1>") && page.contains("Mandatory input parameter 'Domain'"));
    }

    @Test
    public void siteURLWithoutPipelineShowsTheDemoPage() throws Exception
    {
        // SITE alone, with no pipeline, renders the demo page with status 200.
        String page = server.get(SITE);
        assertTrue(page, page.startsWith("200\n") && page.contains("<h1>Hello from the demo pipeline</h1>"));
    }

    @Test
    public void siteURLIsCountedOnceAgainstTheConcurrentRequests() throws Exception
    {
        String page = server.get("/s/Sites-Demo-Site/nowhere");
        // With the limit at one, this request to an unknown path still reaches the 404 page
        // instead of being throttled.
        assertTrue(page, page.startsWith("404\n") && page.contains("Page not found"));
    }

    @Test
    public void queryIsReadInTheEncodingOfIe() throws Exception
    {
        // %E4 read as ISO-8859-1 is ä, which the template prints escaped as &auml;.
        String page = server.get(SITE + "Param-Start?_ie=ISO-8859-1&q=%E4");
        assertTrue(page, page.contains("<p>[&auml;]</p>"));
    }

    @Test
    public void prepareDemoSiteSetupCopiesTheZip() throws Exception
    {
        String page = server.get(SITE + "Setup-Start");
        assertTrue(page, page.contains("<p>prepared</p>"));
        Path zip = server.getHome().resolve("sharedata/sites/Sites-Demo-Site/units/Sites-Demo-Site/impex/src/instance/demosite-creation.zip");
        // The copy must have the same size as the zip shipped in the system resources.
        assertTrue(Files.size(zip) == Files.size(server.getHome().resolve("system/resources/demosite/demosite-creation.zip")));
    }

    @Test
    public void pipelineServiceReloadsAnAddedAndAChangedPipeline() throws Exception
    {
        Path added = server.getHome().resolve(CARTRIDGE + "pipelines/Added.xml");
        // Before the file exists, the pipeline is not found.
        assertTrue(server.get(SITE + "Added-Start").contains("Pipeline not found (Added)"));
        Files.write(added, pipeline("", "testsetup").getBytes(StandardCharsets.UTF_8));
        PipelineService_SOAPStub service = new PipelineService_SOAPStub(new ConnectionProperties("http", "localhost",
            new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP"));
        DPipelineSetIdentifier demo = new DPipelineSetIdentifier();
        demo.setId("demo");
        // Reloading the whole demo set picks up the new file, so Added-Start renders testsetup.
        service.reloadPipelines(demo);
        String page = server.get(SITE + "Added-Start?q=x");
        assertTrue(page, page.contains("<p>prepared</p>"));
        Files.write(added, pipeline("", "testparam").getBytes(StandardCharsets.UTF_8));
        DPipelineIdentifier identifier = new DPipelineIdentifier();
        identifier.setPipelineSetIdentifier(demo);
        identifier.setPipelineName("Added");
        // Reloading only Added picks up the rewrite, and the page now shows the q parameter as
        // [x].
        service.reloadPipeline(identifier);
        page = server.get(SITE + "Added-Start?q=x");
        assertTrue(page, page.contains("<p>[x]</p>"));
    }

    @Test
    public void pipelineServiceSavesADescribedPipelineWithItsDescriptionsInTheLocaleFile() throws Exception
    {
        PipelineService_SOAPStub service = new PipelineService_SOAPStub(new ConnectionProperties("http", "localhost",
            new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP"));
        DPipelineSetIdentifier demo = new DPipelineSetIdentifier();
        demo.setId("demo");
        DPipelineIdentifier identifier = new DPipelineIdentifier();
        identifier.setPipelineSetIdentifier(demo);
        identifier.setPipelineName("Saved");
        DPipeline pipeline = service.getPipeline(identifier);
        DDescription description = new DDescription();
        description.setId("Saved");
        description.setLocaleId("de");
        // A description in locale de is added to the pipeline read from the service before it is
        // saved back.
        pipeline.addToDescriptions(description);
        service.setPipeline(identifier, pipeline);
        Path saved = server.getHome().resolve(CARTRIDGE + "pipelines/Saved.xml");
        String structure = new String(Files.readAllBytes(saved), StandardCharsets.UTF_8);
        // Saving rewrote Saved.xml, which now names DStartNode, and the German descriptions went
        // into the sibling Saved-de.xml.
        assertTrue(structure, structure.contains("DStartNode"));
        assertTrue(Files.exists(saved.resolveSibling("Saved-de.xml")));
        // After the reload, the saved structure still runs and renders testsetup.
        service.reloadPipeline(identifier);
        String page = server.get(SITE + "Saved-Start");
        assertTrue(page, page.contains("<p>prepared</p>"));
    }

    @Test
    public void dictionaryCheckReportsOnlyTheUndeclaredKeyAPipeletReads() throws Exception
    {
        String page = server.get(SITE + "Subst-Start");
        assertTrue(page, page.contains("<p>He[Hello]o</p>"));
        List<String> reported = Files.readAllLines(server.getHome().resolve("sharedata/log/special.log")).stream()
            .filter(line -> line.contains("declaration for") && line.contains("GetStringSubstitution")).collect(Collectors.toList());
        // Exactly one such line may appear, and it must name get() and the key Greeting, which the
        // substitution pattern reads without a declaration.
        assertEquals(1, reported.size());
        assertTrue(reported.get(0), reported.get(0).contains("missing input parameter declaration for get()")
            && reported.get(0).contains("KEY: Greeting"));
    }

    @Test
    public void substitutionSkipsUnmatchedGroupsAndMarksEveryEmptyMatch() throws Exception
    {
        String page = server.get(SITE + "Marks-Start");
        assertTrue(page, page.contains("<p>He[][]o -H-e-l-l-o-</p>"));
    }

    private static String substitution(String pattern, String substitution, String output)
    {
        // The node reads Greeting as input and writes to the given output key. It ends with a
        // simple-transition, so several calls can be chained before the closing interaction node.
        return "<node><pipelet-node pipelet-name=\"GetStringSubstitution\" pipelet-set-identifier=\"core\"><config-property "
            + "key=\"DefaultPattern\" value=\"" + pattern + "\"/><config-property key=\"DefaultSubstitutionPattern\" value=\""
            + substitution + "\"/><key-binding alias=\"Greeting\" key=\"InputString\"/><key-binding alias=\"" + output
            + "\" key=\"OutputString\"/></pipelet-node><node-display x=\"1\" y=\"1\"/></node><simple-transition/>";
    }

    private static String setup(String bindings)
    {
        // bindings go inside the pipelet node; an empty string gives a node with no key bindings.
        return "<node><pipelet-node pipelet-name=\"PrepareDemoSiteSetup\" pipelet-set-identifier=\"core\">" + bindings
            + "</pipelet-node><node-display x=\"0\" y=\"1\"/></node><simple-transition/>";
    }

    private static String pipeline(String nodes, String template)
    {
        // One Start branch: start node, transition, the given nodes, then an interaction node
        // rendering the template. An empty nodes string links the start directly to the template,
        // and every nodes string passed here ends with a simple-transition.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<?dralelor-pipeline version=\"2.0\"?>\n<pipeline type=\"view\">"
            + "<branch basename=\"Start\"><segment><node><start-node name=\"Start\" secure=\"false\"/><node-display x=\"0\" y=\"0\"/>"
            + "</node><simple-transition/>" + nodes + "<node><interaction-node transaction-required=\"false\"><template buffered=\"false\""
            + " dynamic=\"false\" name=\"" + template + "\"/></interaction-node><node-display x=\"0\" y=\"2\"/></node></segment></branch></pipeline>";
    }
}
