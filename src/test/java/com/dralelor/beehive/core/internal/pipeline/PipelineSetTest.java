/*
 * Starts a server whose home holds a default-locale descriptor file for pipeline Hello of the demo
 * pipeline set, then creates that pipeline through PipelineSet. The descriptor's display name must
 * appear on the pipeline's default description. createDPipeline must also add the files it read to
 * the given list, with the descriptor second.
 */
package com.dralelor.beehive.core.internal.pipeline;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.beehive.core.internal.environment.TestServer;
import com.dralelor.beehive.core.rapi.pipeline.DPipeline;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc;
import com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier;

/**
 * Loads a pipeline of the demo cartridge on the running server together with its localized descriptor file.
 */
public class PipelineSetTest
{
    /**
     * A path inside the server home, used as the prefix of the file keys below.
     */
    private static final String PIPELINES = "system/resources/cartridges/demo/cartridge/pipelines/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadMergesTheDescriptorFileOfTheLocale() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        // The descriptor is named after the pipeline and the locale, default. It describes id
        // Pipeline1 with the display name Greeting.
        files.put(PIPELINES + "Hello-default.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<DDescriptionContainer><localeId>default</localeId><descriptions>"
            + "<DDescription dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc\" id=\"Pipeline1\""
            + " localeId=\"default\"><displayName>Greeting</displayName></DDescription>"
            + "</descriptions></DDescriptionContainer>\n");
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            DPipelineSetIdentifier setId = new DPipelineSetIdentifier();
            setId.setId("demo");
            // Starts empty, and createDPipeline appends the files it loads.
            List<File> resources = new ArrayList<File>();

            DPipeline pipeline = new PipelineSet(setId).createDPipeline("Hello", resources);

            assertEquals("Greeting", ((DPipelineDesc)pipeline.getDescription("default")).getDisplayName());
            // Two files are expected; only the second one's name is checked, and it must be the
            // descriptor.
            assertEquals(2, resources.size());
            assertEquals("Hello-default.xml", resources.get(1).getName());
        }
        finally
        {
            server.stop();
        }
    }
}
