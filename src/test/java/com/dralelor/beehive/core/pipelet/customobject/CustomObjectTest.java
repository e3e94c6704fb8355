/*
 * Seeds a TestServer with the Notes pipeline, read from a resource next to this class, and a notes
 * template, then calls the pipeline's start nodes in order: Type, Create twice, List, Remove,
 * List. Every step relies on state left by the previous ones on the same server, so the order of
 * requests cannot change. The template prints whether a type definition is in the dictionary, the
 * key of a created object, and the key of each listed object followed by ";".
 */
package com.dralelor.beehive.core.pipelet.customobject;

import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Creates a custom object type and two custom objects of it through a pipeline of the demo cartridge on the running
 * server, lists them and removes them.
 */
public class CustomObjectTest
{
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    private static final String SITE = "/on/dralelor.store/Sites-Demo-Site/default/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typeAndTwoObjectsAreCreatedListedAndRemoved() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        // IOUtils reads the resource as UTF-8 text before it is handed to the server as a file.
        files.put(CARTRIDGE + "pipelines/Notes.xml", IOUtils.toString(getClass().getResourceAsStream("Notes.xml"), StandardCharsets.UTF_8));
        files.put(CARTRIDGE + "templates/default/notes.isml", "<html><body><p>type=${pdict.ObjectTypeDefinition != null}</p>"
                        + "<p>created=<isif condition=\"${pdict.CustomObject != null}\">${pdict.CustomObject.keyValue}</isif></p>"
                        + "<p>list=<isif condition=\"${pdict.CustomObjects != null}\"><isloop items=\"${pdict.CustomObjects}\" var=\"note\">"
                        + "${note.keyValue};</isloop></isif></p></body></html>");
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            // key type 3 (string), storage scope 2 (site), staging mode 0 (none)
            assertTrue(server.get(SITE + "Notes-Type?keytype=3&scope=2&staging=0").contains("<p>type=true</p>"));
            // The id parameter becomes the object's key, which the template echoes back as
            // keyValue.
            assertTrue(server.get(SITE + "Notes-Create?id=first").contains("<p>created=first</p>"));
            assertTrue(server.get(SITE + "Notes-Create?id=second").contains("<p>created=second</p>"));
            String list = server.get(SITE + "Notes-List");
            assertTrue(list, list.contains("first;") && list.contains("second;"));
            // The response to Remove is not checked; the List that follows shows its effect.
            server.get(SITE + "Notes-Remove");
            list = server.get(SITE + "Notes-List");
            // Whether CustomObjects is then null or an empty collection, nothing follows "list="
            // in the page.
            assertTrue(list, list.contains("<p>list=</p>"));
        }
        finally
        {
            server.stop();
        }
    }
}
