package com.dralelor.beehive.core.internal.pipeline;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dralelor.beehive.core.internal.environment.TestServer;

/**
 * Runs a pipeline of the demo cartridge through the running server that calls pipelets of three packages by the
 * core pipelet set: a common helper (iterator from configuration values), the paging chain (pageable from the
 * iterator, RegisterPageable, GetPageable) and a localization Verify pipelet that parses "2.5" with the regional
 * settings of the locale the database init creates.
 */
public class CorePipeletSetTest
{
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pipelineCallsPipeletsOfTheCoreSet() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        // The pipeline and template go into the demo cartridge of a fresh home in the temporary
        // folder.
        files.put(CARTRIDGE + "pipelines/Pipelets.xml",
            IOUtils.toString(getClass().getResourceAsStream("Pipelets.xml"), StandardCharsets.UTF_8));
        files.put(CARTRIDGE + "templates/default/pipelets.isml",
            "<html><body><p>first=${pdict.First} number=${pdict.Number}</p></body></html>");
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/Pipelets-Start");
            assertTrue(page, page.startsWith("200\n"));
            // first=a comes from the configuration values. number=2.5 appears only if the Verify
            // pipelet parsed "2.5" and put it into Number.
            assertTrue(page, page.contains("<p>first=a number=2.5</p>"));
        }
        finally
        {
            server.stop();
        }
    }
}
