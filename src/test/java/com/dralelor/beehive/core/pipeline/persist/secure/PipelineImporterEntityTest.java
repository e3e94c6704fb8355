/*
 * Reads the Greeting resource, inserts a DOCTYPE naming an external DTD and an external entity,
 * both pointing at files that do not exist in the temporary folder, and references the entity
 * inside the pipeline element. The importer then parses the text, and getting the name Greeting
 * back shows the parse finished without fetching either file.
 */
package com.dralelor.beehive.core.pipeline.persist.secure;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.core.rapi.pipeline.DPipeline;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The secure importer reads pipelines without loading external DTDs or entities named in them.
 */
public class PipelineImporterEntityTest
{
    /**
     * An absolute classpath path to the resource the persist tests use, so it resolves from this
     * package too.
     */
    private static final String GREETING = "/com/dralelor/beehive/core/pipeline/persist/Greeting.xml";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void externalDtdAndEntitiesAreNotLoaded() throws Exception
    {
        String xml;
        try (InputStream in = getClass().getResourceAsStream(GREETING))
        {
            xml = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        // Both targets are missing: loading either one would fail the parse.
        String missing = new File(folder.getRoot(), "missing").toURI().toString();
        String doctype = "<!DOCTYPE pipeline SYSTEM \"" + missing + ".dtd\" [ <!ENTITY ext SYSTEM \"" + missing
                        + ".txt\"> ]>\n";
        // &ext; sits right after the opening pipeline tag, so a parser that expanded external
        // entities would have to open the missing .txt file.
        xml = xml.replace("<pipeline type=\"process\">", doctype + "<pipeline type=\"process\">&ext;");

        DPipeline pipeline = PipelineImporter_2_0.readPipeline(
                        new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "Greeting.xml");

        // Reaching this line means neither the DTD nor the entity was loaded, since both targets
        // are absent.
        assertEquals("Greeting", pipeline.getName());
    }
}
