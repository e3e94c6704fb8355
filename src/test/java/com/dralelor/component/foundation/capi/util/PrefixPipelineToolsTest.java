/*
 * Runs two tools on the same pipeline resource, Secured.xml, loaded from the classpath next to
 * this class. The analyzer runs through its command-line entry point over a temporary folder that
 * holds a copy of the resource, and the test searches its captured standard output. The remover
 * works on the in-memory pipeline model, and the test checks the nodes and transitions it leaves.
 */
package com.dralelor.component.foundation.capi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.pipeline.persist.PipelineImporter_2_0;
import com.dralelor.beehive.core.rapi.pipeline.DNode;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DTransition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The prefix pipeline tools on a secured pipeline (a PermissionID set, then the prefix call) whose first
 * SetDictionaryValue has no config properties; the remover takes the adjacent PermissionID setting and prefix call out.
 */
public class PrefixPipelineToolsTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void analyzerFindsThePermissionBehindASetDictionaryValueWithoutProperties() throws Exception
    {
        // The old stream is kept so it can be put back, and standard output is swapped for a UTF-8
        // buffer because main reports only by printing.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        File pipeline = folder.newFile("Secured.xml");
        try (InputStream in = getClass().getResourceAsStream("Secured.xml"))
        {
            // REPLACE_EXISTING is needed because newFile has already created the empty target
            // file, and without it the copy would throw.
            Files.copy(in, pipeline.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try
        {
            // The analyzer takes a directory through -in, so it scans the whole temporary folder
            // holding the copied resource.
            PipelineSecurityAnalyzer.main(new String[] { "-in", folder.getRoot().getPath(), "-prefix", "CheckApplicationContext" });
        }
        finally
        {
            // Restoring in finally stops a failing main from leaving later tests printing into the
            // buffer.
            System.setOut(out);
        }
        // The buffer's content is also the failure message, so a mismatch shows everything the
        // analyzer printed.
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("Secure   : Start [public node with checks for 'ACCESS_ADMIN']"));
    }

    @Test
    public void removerBypassesThePermissionAndThePrefixCall() throws Exception
    {
        // The remover gets a freshly parsed model, and nothing is written back to the resource.
        DPipeline pipeline = new PrefixPipelineRemover().transformPipeline(read());

        // Node ids are kept in model order, and the asserts below depend on that order; index 0 is
        // not checked.
        List<String> nodes = new ArrayList<String>();
        for (DNode node : pipeline.getNodes())
        {
            nodes.add(node.getId());
        }
        // Three nodes remain: the kept SetDictionaryValue at index 1 and the end node at index 2.
        assertEquals(3, nodes.size());
        assertTrue(nodes.toString(), nodes.get(1).contains("SetDictionaryValue"));
        assertTrue(nodes.toString(), nodes.get(2).contains("DEndNode"));
        // the two removed nodes are next to each other: the remaining transitions lead to nodes that are still there
        assertEquals(2, pipeline.getTransitions().size());
        for (DTransition transition : pipeline.getTransitions())
        {
            // Every transition target must still be a node of the pipeline, and the message names
            // the dangling transition if one is not.
            assertTrue(transition.getFromId() + " -> " + transition.getToId(), nodes.contains(transition.getToId()));
        }
    }

    /**
     * Opens a new stream on each call, so each caller parses its own pipeline model.
     */
    private DPipeline read() throws Exception
    {
        try (InputStream in = getClass().getResourceAsStream("Secured.xml"))
        {
            return PipelineImporter_2_0.readPipeline(in, "Secured.xml");
        }
    }
}
