/*
 * Starts a TestServer in a temporary home seeded with two script files and a pipeline assembled as
 * a string, requests one branch per script and checks the rendered page. branch, set and show
 * build the pipeline XML: each branch sets X and Y, hands them to the Script pipelet as A and B,
 * and renders the hello template either from the normal exit with the script's Sum bound to
 * Greeting, or from the error exit after setting Greeting to "error exit". The server is stopped
 * in finally so a failed assertion does not leave it running.
 */
package com.dralelor.beehive.core.pipelet.common;

import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs script files of the demo cartridge through the Script pipelet of a demo pipeline on the running server.
 */
public class ScriptTest
{
    /**
     * Keys of the files map are paths relative to the server home, placing each file inside the
     * demo cartridge.
     */
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void scriptReadsTheDictionaryAndWritesItsResultAndAScriptErrorTakesTheErrorExit() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        // sum.ds declares A, B and Sum in its doc comment; with A=40 and B=2 it sets Sum to "Sum:
        // 42" and returns PIPELET_NEXT, the normal exit.
        files.put(CARTRIDGE + "scripts/sum.ds", "/**\n * @input A : String\n * @input B : String\n * @output Sum : String\n */\n"
                        + "function execute(args)\n{\n    args.Sum = 'Sum: ' + (parseInt(args.A, 10) + parseInt(args.B, 10));\n"
                        + "    return PIPELET_NEXT;\n}\n");
        // broken.ds calls a function that is not defined, so it fails at run time; the pipelet
        // must then take its error connector, and the page still comes back with status 200.
        files.put(CARTRIDGE + "scripts/broken.ds", "/**\n * @input A : String\n */\nfunction execute(args)\n{\n"
                        + "    return undefinedFunction(args.A);\n}\n");
        files.put(CARTRIDGE + "pipelines/ScriptRun.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<?dralelor-pipeline version=\"2.0\"?>\n"
                        + "<pipeline type=\"view\">" + branch("Sum", "sum.ds") + branch("Broken", "broken.ds") + "</pipeline>");
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/ScriptRun-Sum");
            // The text from server.get starts with the status code on its own line, so both the
            // status and the heading produced from Greeting are checked.
            assertTrue(page, page.startsWith("200\n") && page.contains("<h1>Sum: 42</h1>"));
            page = server.get("/on/dralelor.store/Sites-Demo-Site/default/ScriptRun-Broken");
            assertTrue(page, page.startsWith("200\n") && page.contains("<h1>error exit</h1>"));
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * A start node that sets X=40 and Y=2, runs the script with A=X, B=Y, Sum=Greeting and shows Greeting; the
     * error exit shows "error exit".
     */
    private static String branch(String start, String script)
    {
        // The error branch is nested inside the pipelet node with source-connector "error" and
        // basename "e" plus the start name, e.g. "eSum"; the key bindings map the dictionary
        // aliases X, Y and Greeting to the script's keys A, B and Sum.
        return "<branch basename=\"" + start + "\"><segment>"
                        + "<node><start-node name=\"" + start + "\" secure=\"false\"/><node-display x=\"0\" y=\"0\"/></node><simple-transition/>"
                        + set("X", "40") + set("Y", "2")
                        + "<node><pipelet-node pipelet-name=\"Script\" pipelet-set-identifier=\"core\">"
                        + "<config-property key=\"ScriptFile\" value=\"" + script + "\"/><key-binding alias=\"X\" key=\"A\"/>"
                        + "<key-binding alias=\"Y\" key=\"B\"/><key-binding alias=\"Greeting\" key=\"Sum\"/></pipelet-node>"
                        + "<node-display x=\"0\" y=\"2\"/><branch basename=\"e" + start + "\" source-connector=\"error\">"
                        + "<transition target-connector=\"in\"/><segment>" + set("Greeting", "error exit") + show() + "</segment></branch></node>"
                        + "<simple-transition/>" + show() + "</segment></branch>";
    }

    private static String set(String name, String value)
    {
        // Each SetDictionaryValue node ends with a simple-transition, so calls to set can be
        // concatenated and run in sequence.
        return "<node><pipelet-node pipelet-name=\"SetDictionaryValue\" pipelet-set-identifier=\"core\">"
                        + "<config-property key=\"Name\" value=\"" + name + "\"/><config-property key=\"Value\" value=\"" + value + "\"/>"
                        + "</pipelet-node><node-display x=\"0\" y=\"1\"/></node><simple-transition/>";
    }

    private static String show()
    {
        // The interaction node has no transition after it, so show always ends its segment.
        return "<node><interaction-node transaction-required=\"false\"><template buffered=\"false\" dynamic=\"false\" name=\"hello\"/>"
                        + "</interaction-node><node-display x=\"0\" y=\"3\"/></node>";
    }
}
