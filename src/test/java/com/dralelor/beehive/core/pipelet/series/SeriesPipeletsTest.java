package com.dralelor.beehive.core.pipelet.series;

import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CreateSeries and GetSeriesNumber through a storefront pipeline: the series' Oracle sequence is created
 * (create sequence ... noorder, run through executeQuery) and read (user_sequences, nextval as NUMBER) on the
 * database stand-in.
 */
public class SeriesPipeletsTest
{
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void createdSeriesHandsOutConsecutiveNumbers() throws Exception
    {
        Map<String, String> files = new HashMap<String, String>();
        files.put(CARTRIDGE + "pipelines/Series.xml", PIPELINE);
        files.put(CARTRIDGE + "templates/default/series.isml",
            "<html><body><p>Number=${pdict.SeriesNumber} Next=${pdict.SeriesNumber2}</p></body></html>");
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/Series-Start");
            assertTrue(page, page.startsWith("200\n"));
            assertTrue(page, page.contains("Number=00000001 Next=00000002"));
        }
        finally
        {
            server.stop();
        }
    }

    private static final String PIPELINE = ""
        + "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
        + "<?dralelor-pipeline version=\"2.0\"?>\n"
        + "<pipeline type=\"view\">\n"
        + "  <branch basename=\"Start\">\n"
        + "    <segment>\n"
        + "      <node>\n"
        + "        <start-node name=\"Start\" secure=\"false\"/>\n"
        + "        <node-display x=\"0\" y=\"0\"/>\n"
        + "      </node>\n"
        + "      <simple-transition/>\n"
        + "      <node>\n"
        + "        <pipelet-node pipelet-name=\"SetDictionaryValue\" pipelet-set-identifier=\"core\">\n"
        + "          <config-property key=\"Name\" value=\"SeriesID\"/>\n"
        + "          <config-property key=\"Value\" value=\"OrderNo\"/>\n"
        + "        </pipelet-node>\n"
        + "        <node-display x=\"1\" y=\"0\"/>\n"
        + "      </node>\n"
        + "      <simple-transition/>\n"
        + "      <node>\n"
        + "        <pipelet-node pipelet-name=\"CreateSeries\" pipelet-set-identifier=\"core\">\n"
        + "          <key-binding alias=\"CurrentDomain\" key=\"Domain\"/>\n"
        + "          <key-binding alias=\"SeriesID\" key=\"ID\"/>\n"
        + "          <key-binding alias=\"Series\" key=\"Series\"/>\n"
        + "        </pipelet-node>\n"
        + "        <node-display x=\"0\" y=\"1\"/>\n"
        + "      </node>\n"
        + "      <simple-transition/>\n"
        + "      <node>\n"
        + "        <pipelet-node pipelet-name=\"GetSeriesNumber\" pipelet-set-identifier=\"core\">\n"
        + "          <key-binding alias=\"CurrentDomain\" key=\"Domain\"/>\n"
        + "          <key-binding alias=\"SeriesID\" key=\"SeriesID\"/>\n"
        + "          <key-binding alias=\"SeriesNumber\" key=\"SeriesNumber\"/>\n"
        + "        </pipelet-node>\n"
        + "        <node-display x=\"0\" y=\"2\"/>\n"
        + "      </node>\n"
        + "      <simple-transition/>\n"
        + "      <node>\n"
        + "        <pipelet-node pipelet-name=\"GetSeriesNumber\" pipelet-set-identifier=\"core\">\n"
        + "          <key-binding alias=\"CurrentDomain\" key=\"Domain\"/>\n"
        + "          <key-binding alias=\"SeriesID\" key=\"SeriesID\"/>\n"
        + "          <key-binding alias=\"SeriesNumber2\" key=\"SeriesNumber\"/>\n"
        + "        </pipelet-node>\n"
        + "        <node-display x=\"0\" y=\"3\"/>\n"
        + "      </node>\n"
        + "      <simple-transition/>\n"
        + "      <node>\n"
        + "        <interaction-node transaction-required=\"false\">\n"
        + "          <template buffered=\"false\" dynamic=\"false\" name=\"series\"/>\n"
        + "        </interaction-node>\n"
        + "        <node-display x=\"0\" y=\"4\"/>\n"
        + "      </node>\n"
        + "    </segment>\n"
        + "  </branch>\n"
        + "</pipeline>\n";
}
