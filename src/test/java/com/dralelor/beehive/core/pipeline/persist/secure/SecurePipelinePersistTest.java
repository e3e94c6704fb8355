/*
 * Checks that the PipelineImporter_2_0 and PipelineExporter_2_0 of this package read and write the
 * bundled Greeting.xml the same way the core importer in the parent package reads it. Each test
 * opens the resource anew, optionally changes the model, exports it into a temporary file and then
 * either reads that file back or searches its text. Models are compared through
 * PipelinePersistTest.describe, which turns a pipeline into a list of strings, so two lists being
 * equal stands for two models being equal.
 */
package com.dralelor.beehive.core.pipeline.persist.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.pipeline.persist.PipelinePersistTest;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeletNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DStartNode;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The secure importer and exporter read and write the same 2.0 pipelines as the core ones.
 */
public class SecurePipelinePersistTest
{
    /**
     * The leading slash makes getResourceAsStream resolve the path from the classpath root rather
     * than from this class's package, so the file lies beside the core persist tests.
     */
    private static final String GREETING = "/com/dralelor/beehive/core/pipeline/persist/Greeting.xml";

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so several tests can each
     * call newFile("Greeting.xml") without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void importsAndExportsTheModelTheCoreImporterReads() throws Exception
    {
        List<String> expected;
        DPipeline pipeline;
        try (InputStream in = getClass().getResourceAsStream(GREETING))
        {
            // The fully qualified name picks the core importer, because the bare name
            // PipelineImporter_2_0 in this package resolves to the secure class; its result is the
            // reference the secure classes must match.
            expected = PipelinePersistTest.describe(
                com.dralelor.beehive.core.pipeline.persist.PipelineImporter_2_0.readPipeline(in, "Greeting.xml"));
        }
        // A second stream is opened because the first one was read to the end and closed by the
        // try block.
        try (InputStream in = getClass().getResourceAsStream(GREETING))
        {
            pipeline = PipelineImporter_2_0.readPipeline(in, "Greeting.xml");
        }
        assertEquals(expected, PipelinePersistTest.describe(pipeline));

        File exported = folder.newFile("Greeting.xml");
        PipelineExporter_2_0 exporter = new PipelineExporter_2_0(exported, pipeline, null, null);
        // The exporter first converts the model with convertToNewFormat, and writePipelineFile
        // then writes the result into the same file the exporter was built with.
        PipelineExporter_2_0.writePipelineFile(exporter.convertToNewFormat(), exported);

        // Reading the file back through its URI string checks the whole round trip: the name must
        // be "Greeting" and the description must still equal the core importer's.
        DPipeline reread = PipelineImporter_2_0.readPipeline(exported.toURI().toString());
        assertEquals("Greeting", reread.getName());
        assertEquals(expected, PipelinePersistTest.describe(reread));
    }

    @Test
    public void exportsAStartNodeWithoutDisplay() throws Exception
    {
        DPipeline pipeline;
        try (InputStream in = getClass().getResourceAsStream(GREETING))
        {
            pipeline = PipelineImporter_2_0.readPipeline(in, "Greeting.xml");
        }
        // Every start node loses its display, so the export must handle a start node with no
        // display and still write a start-node element named Start.
        for (DNode node : pipeline.getNodes())
        {
            if (node instanceof DStartNode)
            {
                node.setDisplay(null);
            }
        }

        File exported = folder.newFile("Greeting.xml");
        PipelineExporter_2_0.writePipelineFile(new PipelineExporter_2_0(exported, pipeline, null, null).convertToNewFormat(), exported);
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("<start-node name=\"Start\""));
    }

    @Test
    public void exportsAPipeletNodeWithoutSetIdentifierThroughAResolver() throws Exception
    {
        DPipeline pipeline;
        try (InputStream in = getClass().getResourceAsStream(GREETING))
        {
            pipeline = PipelineImporter_2_0.readPipeline(in, "Greeting.xml");
        }
        for (DNode node : pipeline.getNodes())
        {
            // Clearing the pipelet set identifier of every pipelet node forces the exporter to
            // look the pipelet up through its resolver instead.
            if (node instanceof DPipeletNode)
            {
                ((DPipeletNode)node).setPipeletSetIdentifier(null);
            }
        }

        File exported = folder.newFile("Greeting.xml");
        PipelineExporter_2_0 exporter = new PipelineExporter_2_0(exported, pipeline, null, null);
        // This resolver returns null for every group and name, yet the test expects a pipelet-node
        // element with the name SetDictionaryValue in the output.
        exporter.setPipeletResolver((group, name) -> null);
        PipelineExporter_2_0.writePipelineFile(exporter.convertToNewFormat(), exported);
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8)
            .contains("<pipelet-node pipelet-name=\"SetDictionaryValue\""));
    }

    @Test
    public void relativePathFromBranchOneLeadsToBranchTen()
    {
        // Both paths begin with the text "main.1", so branch 10 must not be taken for a part of
        // branch 1; merging the computed relative path onto main.1 has to yield exactly main.10.
        String path = PipelineExporter_2_0.computeRelativePath("main.1", "main.10");
        assertEquals("main.10", PipelineExporter_2_0.mergePaths("main.1", path));
    }

    @Test
    public void mainDigestsTheTwoZeroPipelinesOfAFolder() throws Exception
    {
        File pipeline = folder.newFile("Greeting.xml");
        try (InputStream in = getClass().getResourceAsStream(GREETING))
        {
            Files.copy(in, pipeline.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // main is given the folder that holds the copied file; the test expects a
        // digested/Greeting.xml below it whose description equals that of the original.
        PipelineImporter_2_0.main(new String[] { folder.getRoot().getPath() });

        File digested = new File(folder.getRoot(), "digested/Greeting.xml");
        assertEquals(PipelinePersistTest.describe(PipelineImporter_2_0.readPipeline(pipeline.toURI().toString())),
            PipelinePersistTest.describe(PipelineImporter_2_0.readPipeline(digested.toURI().toString())));
    }
}
