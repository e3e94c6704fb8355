/*
 * Checks pipeline persistence on classpath resources (Greeting.xml in the 2.0 format, Legacy.xml
 * in 1.0) and on the core cartridge's pipelines under IS_HOME: import, export, upgrade, the
 * command-line entry points and the branch path helpers. Models are compared through describe,
 * which flattens a pipeline into sorted lines, one per transition, so a model read back after
 * export can be compared for equality with the one read first. read parses a resource, copy places
 * one in the temporary folder for the file-based calls, and startNodes reduces a file to its
 * sorted start node names.
 */
package com.dralelor.beehive.core.pipeline.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.rapi.pipeline.DDecisionNode;
import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.beehive.core.rapi.pipeline.DJoinNode;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;
import com.dralelor.tools.PipelineUpgrade_2_0;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads pipelines in the 2.0 format through PipelineImporter_2_0, writes them back through
 * PipelineExporter_2_0, and reads the legacy (1.0) format through the DPipelineSAXCodec the
 * exporter uses.
 */
public class PipelinePersistTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void importsTwoZeroPipelineAndExportsItToAnEqualModel() throws Exception
    {
        DPipeline pipeline = read("Greeting.xml");

        assertEquals("Greeting", pipeline.getName());
        assertEquals("process", pipeline.getType());
        List<String> model = describe(pipeline);
        // Five nodes: Start, the SetDictionaryValue pipelet, the decision and two end nodes; the
        // model is passed as the message so a failure prints every transition.
        assertEquals(model.toString(), 5, pipeline.getNodes().size());
        assertTrue(model.toString(), model.contains("DStartNode[Start]@0,0 next -> DPipeletNode[SetDictionaryValue demo Name=Greeting Value=Hello]@0,1 in"));
        assertTrue(model.toString(), model.contains("DPipeletNode[SetDictionaryValue demo Name=Greeting Value=Hello]@0,1 next -> DDecisionNode[Greeting def]@0,2 in"));
        // A decision node is described by its key and operator, "Greeting def"; its yes connector
        // leads to Found, its no connector to Missing.
        assertTrue(model.toString(), model.contains("DDecisionNode[Greeting def]@0,2 yes -> DEndNode[Found]@1,3 in"));
        assertTrue(model.toString(), model.contains("DDecisionNode[Greeting def]@0,2 no -> DEndNode[Missing]@0,3 in"));

        File exported = folder.newFile("Greeting.xml");
        PipelineExporter_2_0 exporter = new PipelineExporter_2_0(exported, pipeline, null, null);
        // convertToNewFormat builds the 2.0 document from the model and writePipelineFile writes
        // it over the empty file just created.
        PipelineExporter_2_0.writePipelineFile(exporter.convertToNewFormat(), exported);

        // getPipelineVersion reads the format version from the file's head; the same call tells
        // 1.0 apart in readsLegacyPipelineThroughSAXCodec.
        assertEquals("2.0", PipelineExporter_2_0.getPipelineVersion(Files.newInputStream(exported.toPath())));
        DPipeline reread = PipelineImporter_2_0.readPipeline(exported.toURI().toString());
        assertEquals("Greeting", reread.getName());
        assertEquals("process", reread.getType());
        // Equal describe lists show that node types, positions, config properties and connectors
        // survived the round trip, whatever ids the second import assigned.
        assertEquals(model, describe(reread));
    }

    @Test
    public void mainDigestsTheTwoZeroPipelinesOfAFolder() throws Exception
    {
        List<String> model = describe(read("Greeting.xml"));
        // Both files go into the folder root, but only the 2.0 one is expected to be digested.
        copy("Greeting.xml");
        copy("Legacy.xml");

        PipelineImporter_2_0.main(new String[] { folder.getRoot().getPath() });

        File digested = new File(folder.getRoot(), "digested");
        // The digested subfolder holds Greeting.xml alone; Legacy.xml, in the 1.0 format, is not
        // taken.
        assertEquals(Collections.singletonList("Greeting.xml"), Arrays.asList(digested.list()));
        assertEquals(model, describe(PipelineImporter_2_0.readPipeline(new File(digested, "Greeting.xml").toURI().toString())));
    }

    @Test
    public void exporterAndUpgradeKeepEveryStartNodeOfTheCorePipelines() throws Exception
    {
        // Requires the IS_HOME system property to point at a server home that contains the core
        // cartridge's pipelines.
        File core = new File(System.getProperty("IS_HOME"), "system/resources/cartridges/core/cartridge/pipelines");
        File exported = folder.newFolder("exported");
        File upgraded = folder.newFolder("upgraded");
        // Each core pipeline is copied into two folders so the exporter and the upgrade tool each
        // work on their own copy.
        for (File file : core.listFiles())
        {
            Files.copy(file.toPath(), new File(exported, file.getName()).toPath());
            Files.copy(file.toPath(), new File(upgraded, file.getName()).toPath());
        }

        PipelineExporter_2_0.main(new String[] { "-noexit", exported.getPath() });
        // After both tools run, the checks below read the same file names back from their folders.
        PipelineUpgrade_2_0.main(new String[] { "-pipelineDirs", upgraded.getPath(), "-noExit" });

        for (File file : core.listFiles())
        {
            List<String> starts = startNodes(file);
            // A file without any start node would make the comparisons trivially equal, so each
            // must have at least one.
            assertTrue(file.getName(), starts.size() > 0);
            // Names are sorted, so a reordered start node still matches while a dropped, renamed
            // or added one fails.
            assertEquals(file.getName(), starts, startNodes(new File(exported, file.getName())));
            assertEquals(file.getName(), starts, startNodes(new File(upgraded, file.getName())));
        }
    }

    @Test
    public void exportsAStartNodeWithoutDisplay() throws Exception
    {
        DPipeline pipeline = read("Greeting.xml");
        // Only start nodes lose their display; every other node keeps its position.
        for (DNode node : pipeline.getNodes())
        {
            if (node instanceof DStartNode)
            {
                node.setDisplay(null);
            }
        }

        File exported = folder.newFile("Greeting.xml");
        PipelineExporter_2_0.writePipelineFile(new PipelineExporter_2_0(exported, pipeline, null, null).convertToNewFormat(), exported);
        // The raw text is searched instead of re-reading the file, checking only that the start
        // node was still written with its name.
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("<start-node name=\"Start\""));
    }

    @Test
    public void relativePathFromBranchOneLeadsToBranchTen()
    {
        // As strings, "main.1" is a prefix of "main.10", so the relative path computed between
        // them, merged back onto main.1, has to give exactly main.10.
        String path = PipelineExporter_2_0.computeRelativePath("main.1", "main.10");
        assertEquals("main.10", PipelineExporter_2_0.mergePaths("main.1", path));
    }

    @Test
    public void keepsDisplayNameAndDescriptionOfAPipelineInOneDescription() throws Exception
    {
        // File(URI) accepts only file: URIs, so this needs the resource on the file system rather
        // than inside a jar.
        String xml = new String(Files.readAllBytes(new File(getClass().getResource("Greeting.xml").toURI()).toPath()),
            StandardCharsets.UTF_8).replace("<pipeline type=\"process\">",
                "<pipeline type=\"process\" display-name=\"Greeting\"><description>Says hello</description>");

        // The replace adds a display-name attribute and a description element to the pipeline tag;
        // both must end up in a single DPipelineDesc.
        DPipeline pipeline = PipelineImporter_2_0.readPipeline(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "Greeting.xml");

        assertEquals(1, pipeline.getDescriptions().size());
        DPipelineDesc description = (DPipelineDesc)pipeline.getDescriptions().get(0);
        assertEquals("Greeting", description.getDisplayName());
        assertEquals("Says hello", description.getDescription());
    }

    private static List<String> startNodes(File file) throws Exception
    {
        List<String> result = new ArrayList<String>();
        // Each file is parsed with the 2.0 importer, which the exported and upgraded copies must
        // satisfy too.
        for (DNode node : PipelineImporter_2_0.readPipeline(file.toURI().toString()).getNodes())
        {
            if (node instanceof DStartNode)
            {
                result.add(((DStartNode)node).getName());
            }
        }
        Collections.sort(result);
        return result;
    }

    @Test
    public void readsLegacyPipelineThroughSAXCodec() throws Exception
    {
        File file = copy("Legacy.xml");
        assertEquals("1.0", PipelineExporter_2_0.getPipelineVersion(Files.newInputStream(file.toPath())));

        // The version string "1.0" selects the SAX codec path for reading.
        DPipeline pipeline = PipelineExporter_2_0.getDPipeline(file, "1.0");

        assertEquals("Legacy", pipeline.getId());
        assertEquals("Legacy", pipeline.getName());
        assertEquals("view", pipeline.getType());
        assertEquals(3, pipeline.getNodes().size());
        DStartNode start = (DStartNode)pipeline.getNodes().get(0);
        assertEquals("Start", start.getName());
        // The start node's display center is read from the legacy markup, here with x equal to 2.
        assertEquals(2, start.getDisplay().getCenter().getX());
        assertTrue(pipeline.getNodes().get(1) instanceof DJoinNode);
        assertEquals("Done", ((DEndNode)pipeline.getNodes().get(2)).getName());

        assertEquals(2, pipeline.getTransitions().size());
        DTransition first = pipeline.getTransitions().get(0);
        // Node ids from the legacy file, such as StartNode1 and JoinNode1, are kept as they are.
        assertEquals("StartNode1", first.getFromId());
        assertEquals("next", first.getFromConnector());
        assertEquals("JoinNode1", first.getToId());
        assertEquals("in", first.getToConnector());
        // Transaction control, marker index and both display points are carried over from the
        // legacy transition, the second point at y 7.
        assertEquals("begin", first.getTransactionControl());
        assertEquals(1, first.getDisplay().getMarkerIndex());
        assertEquals(2, first.getDisplay().getDisplayPoints().size());
        assertEquals(7, first.getDisplay().getDisplayPoints().get(1).getY());
        assertEquals("EndNode1", pipeline.getTransitions().get(1).getToId());

        // The exporter keeps one codec for all files: a second read starts from scratch.
        DPipeline again = PipelineExporter_2_0.getDPipeline(file, "1.0");
        assertEquals(3, again.getNodes().size());
        assertEquals(2, again.getTransitions().size());
    }

    private DPipeline read(String name) throws Exception
    {
        InputStream in = getClass().getResourceAsStream(name);
        // getResourceAsStream returns null for a missing resource, so the assertion names it
        // instead of failing later in the parser.
        assertNotNull(name, in);
        try
        {
            return PipelineImporter_2_0.readPipeline(in, name);
        }
        finally
        {
            // The stream is closed even when parsing throws.
            in.close();
        }
    }

    private File copy(String name) throws Exception
    {
        File file = new File(folder.getRoot(), name);
        try (InputStream in = getClass().getResourceAsStream(name))
        {
            // REPLACE_EXISTING lets the same name be copied twice without a
            // FileAlreadyExistsException.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * One line per transition, naming both nodes by their type, attributes and position, so
     * that two models compare equal whatever internal ids the importer gave them.
     */
    public static List<String> describe(DPipeline pipeline)
    {
        // Node ids are used only to join transitions to their nodes and do not appear in the
        // result.
        Map<String, String> nodes = new HashMap<String, String>();
        for (DNode node : pipeline.getNodes())
        {
            nodes.put(node.getId(), describe(node));
        }
        List<String> result = new ArrayList<String>();
        for (DTransition transition : pipeline.getTransitions())
        {
            // Example line: "DStartNode[Start]@0,0 next -> DPipeletNode[SetDictionaryValue demo
            // Name=Greeting Value=Hello]@0,1 in"; an id missing from the map prints as "null".
            result.add(nodes.get(transition.getFromId()) + " " + transition.getFromConnector() + " -> "
                + nodes.get(transition.getToId()) + " " + transition.getToConnector());
        }
        // Sorting makes the list independent of the order in which transitions are stored.
        Collections.sort(result);
        return result;
    }

    private static String describe(DNode node)
    {
        // Node types not handled below, such as DJoinNode, get empty brackets after their class
        // name.
        StringBuilder result = new StringBuilder(node.getClass().getSimpleName()).append('[');
        if (node instanceof DStartNode)
        {
            result.append(((DStartNode)node).getName());
        }
        else if (node instanceof DPipeletNode)
        {
            DPipeletNode pipeletNode = (DPipeletNode)node;
            // Pipelet name, set identifier id, then each config property as key=value in model
            // order, e.g. "SetDictionaryValue demo Name=Greeting Value=Hello".
            result.append(pipeletNode.getPipeletName()).append(' ').append(pipeletNode.getPipeletSetIdentifier().getId());
            for (DPipeletConfigProperty property : pipeletNode.getConfigProperties())
            {
                result.append(' ').append(property.getKey()).append('=').append(property.getValue());
            }
        }
        else if (node instanceof DDecisionNode)
        {
            DDecisionNode decision = (DDecisionNode)node;
            result.append(decision.getConditionKey()).append(' ').append(decision.getConditionOperator());
        }
        else if (node instanceof DEndNode)
        {
            result.append(((DEndNode)node).getName());
        }
        // The position comes from the display center as "@x,y"; a node without a display throws a
        // NullPointerException here, so describe cannot follow setDisplay(null).
        return result.append("]@").append(node.getDisplay().getCenter().getX()).append(',')
            .append(node.getDisplay().getCenter().getY()).toString();
    }
}
