package com.dralelor.component.organization.pipelet.account;

import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.environment.TestServer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Storefront pipelines on a new database: two account transactions whose amounts are given as input text
 * (UpdateAccountTransaction parses them in the money input style) and the balance GetAccountBalance sums from the
 * columns the ORM created; two customer numbers of a site without a customer list of its own, from the series the
 * database init creates in the organization Sites.
 */
public class AccountBalanceAndCustomerNumberTest
{
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    private static final String SITE = "/on/dralelor.store/Sites-Demo-Site/default/";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        Map<String, String> files = new HashMap<>();
        files.put(CARTRIDGE + "demo.properties", "dralelor.cartridges.demo.treatAsCustom=false\n");
        // The pipelines are read from the Accounts.xml resource next to this class.
        files.put(CARTRIDGE + "pipelines/Accounts.xml",
            IOUtils.toString(AccountBalanceAndCustomerNumberTest.class.getResourceAsStream("Accounts.xml"), StandardCharsets.UTF_8));
        // Prints the balance and the two customer numbers, separated by ';'.
        files.put(CARTRIDGE + "templates/default/testaccounts.isml",
            "<p class=\"balance\">${pdict.Balance}</p><p class=\"numbers\">${pdict.N1};${pdict.N2}</p>");
        server = TestServer.start(folder.newFolder("home").toPath(), files);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        server.stop();
    }

    @Test
    public void balanceOfTwoTransactionsIsTheirSum() throws Exception
    {
        // 10.00 + 2.50 = 12.50, shown with the currency USD.
        String page = server.get(SITE + "Accounts-Balance?A=10.00&B=2.50");
        assertTrue(page, page.contains("<p class=\"balance\">USD 12.50</p>"));
    }

    @Test
    public void unreadableAmountFailsTheRequest() throws Exception
    {
        String page = server.get(SITE + "Accounts-Balance?A=ten&B=2.50");
        // A failed request comes back from server.get as its status code followed by a newline.
        assertTrue(page, page.startsWith("500\n"));
    }

    @Test
    public void customerNumbersComeInSequence() throws Exception
    {
        String page = server.get(SITE + "Accounts-Number");
        // The first two numbers of the new series, padded to eight digits. Only this test draws
        // from it, and the database is new for the class.
        assertTrue(page, page.contains("<p class=\"numbers\">00000001;00000002</p>"));
    }
}
