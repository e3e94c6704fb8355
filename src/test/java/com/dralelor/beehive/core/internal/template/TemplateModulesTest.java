/*
 * Starts one test server for the whole class, with the home tree's cluster properties extended to
 * turn template source checking on, and with small pipelines and templates written into the demo
 * cartridge. Each test requests the Start branch of one pipeline and checks the rendered markup.
 * The tests cover custom tags declared through nested includes, a template recompiled after a
 * module template it includes changes, numbers printed by expressions, and the DECIMAL print style
 * for an integer and a double. The server is shared, so a file one test rewrites stays changed for
 * the tests after it.
 */
package com.dralelor.beehive.core.internal.template;

import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Templates of the demo cartridge on the running server (template source checking on): custom tags declared in
 * included templates, a change of such a template, and numbers as template expressions print them.
 */
public class TemplateModulesTest
{
    /**
     * Path prefix of the demo site's pipeline calls; a pipeline branch is addressed by appending
     * Pipeline-Branch, as in Tags-Start.
     */
    private static final String SITE = "/on/dralelor.store/Sites-Demo-Site/default/";

    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    private static final String TEMPLATES = CARTRIDGE + "templates/default/";

    /**
     * Class-level folder, so the one server home lives for all tests and is removed after them.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // The cluster properties are copied from the home tree named by IS_HOME (or "home" when
        // unset) and the CheckSource line is appended, so the server keeps its usual settings plus
        // source checking.
        String cluster = "sharedata/config/cluster/cluster.properties";
        Map<String, String> files = new HashMap<>();
        files.put(cluster, new String(Files.readAllBytes(Paths.get(System.getProperty("IS_HOME", "home"), cluster)),
            StandardCharsets.UTF_8) + "\ndralelor.template.CheckSource=true\n");
        files.put(CARTRIDGE + "pipelines/Tags.xml", pipeline("", "tags"));
        // isheading and isfooter come from util/modules, which test/outer includes, and isbold is
        // declared in test/outer itself; who="${1 + 1}" is expected to print as 2.
        files.put(TEMPLATES + "tags.isml", "<isinclude template=\"test/outer\"><p><isheading text=\"${'Nested'}\"><isbold who=\"${1 + 1}\"><isfooter></p>");
        files.put(TEMPLATES + "test/outer.isml", "<isinclude template=\"util/modules\"><ismodule template=\"test/bold\" name=\"bold\" attribute=\"who\">");
        files.put(TEMPLATES + "test/bold.isml", "<b>${pdict.who}</b>");
        files.put(TEMPLATES + "test/italic.isml", "<i>${pdict.who}</i>");
        files.put(CARTRIDGE + "pipelines/Changed.xml", pipeline("", "changed"));
        // changed.isml gets its styled tag from test/changing, which the change test later
        // rewrites to point at test/italic.
        files.put(TEMPLATES + "changed.isml", "<isinclude template=\"test/changing\"><p><isstyled who=\"x\"></p>");
        files.put(TEMPLATES + "test/changing.isml", "<ismodule template=\"test/bold\" name=\"styled\" attribute=\"who\">");
        // The Numbers pipeline runs VerifyMoney with amount 12.5 and currency "USD" before the
        // template and binds the result as Price; the quotes in the alias are written as XML
        // entities.
        files.put(CARTRIDGE + "pipelines/Numbers.xml", pipeline("<node><pipelet-node pipelet-name=\"VerifyMoney\" "
            + "pipelet-set-identifier=\"core\"><key-binding alias=\"12.5\" key=\"Amount\"/><key-binding alias=\"&quot;USD&quot;\" "
            + "key=\"CurrencyMnemonic\"/><key-binding alias=\"Price\" key=\"MoneyValue\"/></pipelet-node>"
            + "<node-display x=\"0\" y=\"1\"/></node><simple-transition/>", "numbers"));
        // Expected output is 25|12.5|1797105854102|2.5. 12.5*2 and 12.5-10 print without a
        // trailing .0, and the long literal prints in full digits. The isset value n=50 goes into
        // request scope and is read back through request.custom.
        files.put(TEMPLATES + "numbers.isml", "<p>${pdict.Price.value * 2}|${pdict.Price.value}|${new Date(1797105854102).getTime()}|"
            + "${pdict.Price.value - 10}</p><isset name=\"label\" value=\"n=${pdict.Price.value * 4}\" scope=\"request\">"
            + "<p>${request.custom.label}</p>");
        // PutValuesIntoPipelineDictionary puts Count as an Integer 7 and Amount as a Double 12.5,
        // so styles.isml prints one of each type with the same DECIMAL style.
        files.put(CARTRIDGE + "pipelines/Styles.xml", pipeline("<node><pipelet-node pipelet-name=\"PutValuesIntoPipelineDictionary\" "
            + "pipelet-set-identifier=\"core\"><config-property key=\"key.1\" value=\"Count\"/><config-property key=\"value.1\" "
            + "value=\"&quot;(Integer)7&quot;\"/><config-property key=\"key.2\" value=\"Amount\"/><config-property key=\"value.2\" "
            + "value=\"&quot;(Double)12.5&quot;\"/></pipelet-node><node-display x=\"0\" y=\"1\"/></node><simple-transition/>", "styles"));
        files.put(TEMPLATES + "styles.isml", "<p><isprint value=\"${pdict.Count}\" style=\"DECIMAL\">|<isprint value=\"${pdict.Amount}\" "
            + "style=\"DECIMAL\"></p>");
        server = TestServer.start(folder.newFolder("home").toPath(), files);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Stops the shared server after the last test.
        server.stop();
    }

    @Test
    public void demoPageUsesTheTagsOfItsModulesTemplate() throws Exception
    {
        String page = server.get(SITE + "Hello-Start");
        // Hello-Start belongs to the demo cartridge itself, not to the files written above; its
        // page must render through the tags of its modules template.
        assertTrue(page, page.startsWith("200\n")
            && page.contains("\n<html><body><h1>Hello from the demo pipeline</h1><p>A page of the demo cartridge</p>"));
    }

    @Test
    public void tagsOfNestedIncludesAreDeclared() throws Exception
    {
        String page = server.get(SITE + "Tags-Start");
        // Both the heading tag from the included modules template and the bold tag declared in
        // test/outer render, with ${1 + 1} printed as 2.
        assertTrue(page, page.startsWith("200\n") && page.contains("<p><h1>Nested</h1><b>2</b><p>A page of the demo cartridge</p></p>"));
    }

    @Test
    public void changedModulesTemplateRecompilesTheIncludingTemplate() throws Exception
    {
        String page = server.get(SITE + "Changed-Start");
        assertTrue(page, page.contains("<p><b>x</b></p>"));
        // The module template is rewritten in the server's home. The loop then polls once a
        // second, up to 20 times, which outlasts the 4 second check cycle, and stops as soon as
        // the italic output appears.
        Path changing = server.getHome().resolve(TEMPLATES + "test/changing.isml");
        Files.write(changing, "<ismodule template=\"test/italic\" name=\"styled\" attribute=\"who\">".getBytes(StandardCharsets.UTF_8));
        // the template manager and the JSP engine look for changes every 4 seconds
        for (int i = 0; i < 20 && !page.contains("<p><i>x</i></p>"); i++)
        {
            Thread.sleep(1000);
            page = server.get(SITE + "Changed-Start");
        }
        assertTrue(page, page.contains("<p><i>x</i></p>"));
    }

    @Test
    public void numbersPrintAsTheScriptPrintsThem() throws Exception
    {
        String page = server.get(SITE + "Numbers-Start");
        assertTrue(page, page.contains("<p>25|12.5|1797105854102|2.5</p><p>n=50</p>"));
    }

    @Test
    public void integerAndDecimalPrintedInOneStyleKeepTheirOwnFormats() throws Exception
    {
        String page = server.get(SITE + "Styles-Start");
        // 7 keeps its integer form while 12.5 gets two decimals, so the one style formats each
        // value by its own type.
        assertTrue(page, page.contains("<p>7|12.50</p>"));
    }

    /**
     * Builds a view pipeline with a Start branch: a start node, the given nodes, then an
     * interaction node that renders the named template unbuffered. The nodes string is placed
     * right before the interaction node, so a non-empty one must end with its own transition.
     */
    private static String pipeline(String nodes, String template)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<?dralelor-pipeline version=\"2.0\"?>\n<pipeline type=\"view\">"
            + "<branch basename=\"Start\"><segment><node><start-node name=\"Start\" secure=\"false\"/><node-display x=\"0\" y=\"0\"/>"
            + "</node><simple-transition/>" + nodes + "<node><interaction-node transaction-required=\"false\"><template buffered=\"false\""
            + " dynamic=\"false\" name=\"" + template + "\"/></interaction-node><node-display x=\"0\" y=\"2\"/></node></segment></branch></pipeline>";
    }
}
