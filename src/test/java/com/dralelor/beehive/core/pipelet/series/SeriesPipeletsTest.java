/*
 * Starts a TestServer with two pipelines and their templates: Series, built from the PIPELINE
 * string, and Customer, read from a resource next to this class. Series-Start puts "OrderNo" into
 * SeriesID, creates that series in the current domain, draws two numbers into SeriesNumber and
 * SeriesNumber2 and renders both. Customer-Start and then Customer-Again run on the same server in
 * this order, since the second request depends on the customer the first one created.
 */
package com.dralelor.beehive.core.pipelet.series;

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
 * CreateSeries and GetSeriesNumber through a storefront pipeline: the series' Oracle sequence is created
 * (create sequence ... noorder, run through executeQuery) and read (user_sequences, nextval as NUMBER) on the
 * database stand-in. CreateCustomerList and CreateCustomer: the list's customer number series, and a customer
 * whose change hook queries its list while its factory is still setting its values; a second customer with the
 * same login takes the error exit.
 */
public class SeriesPipeletsTest
{
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void seriesHandOutNumbersAndCustomersAreCreatedInTheirList() throws Exception
    {
        Map<String, String> files = new HashMap<String, String>();
        // The pipeline text is handed over as a file under the demo cartridge, like the
        // resource-based Customer pipeline below.
        files.put(CARTRIDGE + "pipelines/Series.xml", PIPELINE);
        files.put(CARTRIDGE + "templates/default/series.isml",
            "<html><body><p>Number=${pdict.SeriesNumber} Next=${pdict.SeriesNumber2}</p></body></html>");
        files.put(CARTRIDGE + "pipelines/Customer.xml",
            IOUtils.toString(getClass().getResourceAsStream("Customer.xml"), StandardCharsets.UTF_8));
        files.put(CARTRIDGE + "templates/default/customer.isml",
            "<p>Customer=${pdict.Customer != null} Error=${pdict.CustomerError}</p>");
        // folder.newFolder gives each run a fresh, empty server home, so the series and customers
        // start from nothing.
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), files);
        try
        {
            String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/Series-Start");
            assertTrue(page, page.startsWith("200\n"));
            // Numbers come zero-padded to eight digits starting at 1; both draws happen in one
            // request, so 00000001 followed by 00000002 shows the series advances between calls.
            assertTrue(page, page.contains("Number=00000001 Next=00000002"));
            page = server.get("/on/dralelor.store/Sites-Demo-Site/default/Customer-Start");
            // An empty Error means CustomerError was unset or empty, so the customer was created
            // through the normal exit.
            assertTrue(page, page.contains("<p>Customer=true Error=</p>"));
            page = server.get("/on/dralelor.store/Sites-Demo-Site/default/Customer-Again");
            // The repeated attempt yields no Customer and the error code LoginNotUnique.
            assertTrue(page, page.contains("<p>Customer=false Error=LoginNotUnique</p>"));
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * One view branch, Start, whose nodes are chained by simple-transitions in order: set
     * SeriesID, CreateSeries, GetSeriesNumber twice, render series. CreateSeries reads SeriesID
     * under its key ID while GetSeriesNumber reads it under SeriesID; the second GetSeriesNumber
     * binds its output to SeriesNumber2 so it does not overwrite the first number.
     */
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
