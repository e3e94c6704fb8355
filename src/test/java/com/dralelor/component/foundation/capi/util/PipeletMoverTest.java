/*
 * Builds a temporary cartridge tree with one pipeline and two property files, and runs
 * PipeletMover's main method on them. It then reads the converted pipeline and checks which
 * pipelet set id each pipelet node carries. The migrate properties name one pipelet, and the
 * cartridge properties name the cartridges root, the cartridge to migrate and the source and
 * output subdirectory names.
 */
package com.dralelor.component.foundation.capi.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PipeletMover's command line on a cartridge whose pipeline has two pipelets of one set, only one of them mapped
 * to a new cartridge.
 */
public class PipeletMoverTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void onlyTheMappedPipeletMoves() throws Exception
    {
        // The pipeline sits at cartridges/shop/pipelines, matching cartridges.path,
        // cartridges.migrate and pipelines.original below.
        File pipelines = folder.newFolder("cartridges", "shop", "pipelines");
        Files.write(new File(pipelines, "Shop.xml").toPath(), PIPELINE.getBytes(StandardCharsets.UTF_8));
        File migrate = folder.newFile("migrate.properties");
        // Only GetAccountBalance is listed, under the key accounts.
        Files.write(migrate.toPath(), "accounts=GetAccountBalance\n".getBytes(StandardCharsets.UTF_8));
        File cartridges = folder.newFile("cartridges.properties");
        // Output goes to the "converted" subdirectory of the same cartridge, which is read back
        // below.
        Files.write(cartridges.toPath(), ("cartridges.path=" + new File(folder.getRoot(), "cartridges").getPath()
            + "\ncartridges.migrate=shop\npipelines.original=pipelines\npipelines.converted=converted\n").getBytes(StandardCharsets.UTF_8));

        PipeletMover.main(new String[] { "-is_home", folder.getRoot().getPath(), "-migrate_properties", migrate.getPath(),
            "-cartridges_properties", cartridges.getPath() });

        String converted = new String(Files.readAllBytes(new File(folder.getRoot(), "cartridges/shop/converted/Shop.xml").toPath()),
            StandardCharsets.UTF_8);
        // Splitting on "<DNode " leaves one piece per node, so each pipelet name is checked
        // together with the id in its own node.
        for (String node : converted.split("<DNode "))
        {
            if (node.contains("<pipeletName>GetAccountBalance</pipeletName>"))
            {
                // The listed pipelet now carries the id accounts.
                assertTrue(node, node.contains("<id>accounts</id>"));
            }
            else if (node.contains("<pipeletName>"))
            {
                // Any other pipelet node keeps the id core from the source pipeline.
                assertTrue(node, node.contains("<id>core</id>"));
            }
        }
        // The unlisted pipelet is still in the output, so the move did not drop it.
        assertTrue(converted, converted.contains("<pipeletName>SetDictionaryValue</pipeletName>"));
    }

    /**
     * A start node, two pipelets of the set core and an end node, joined by simple transitions.
     */
    private static final String PIPELINE = ""
        + "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
        + "<?dralelor-pipeline version=\"2.0\"?>\n"
        + "<pipeline type=\"view\">\n"
        + "  <branch basename=\"Start\">\n"
        + "    <segment>\n"
        + "      <node><start-node name=\"Start\" secure=\"false\"/><node-display x=\"0\" y=\"0\"/></node>\n"
        + "      <simple-transition/>\n"
        + "      <node><pipelet-node pipelet-name=\"SetDictionaryValue\" pipelet-set-identifier=\"core\"/><node-display x=\"0\" y=\"1\"/></node>\n"
        + "      <simple-transition/>\n"
        + "      <node><pipelet-node pipelet-name=\"GetAccountBalance\" pipelet-set-identifier=\"core\"/><node-display x=\"0\" y=\"2\"/></node>\n"
        + "      <simple-transition/>\n"
        + "      <node><end-node/><node-display x=\"0\" y=\"3\"/></node>\n"
        + "    </segment>\n"
        + "  </branch>\n"
        + "</pipeline>\n";
}
