/*
 * Starts one server for the whole class on a temporary copy of the home, with the pipelines,
 * templates and data files each test needs written into that copy. Each test then requests
 * pipeline URLs and checks the status line and HTML fragments of the answer, which TestServer.get
 * returns as status, line feed and body. All tests share that server and its database, so objects
 * they create or change stay for the later tests of the run.
 */
package com.dralelor.beehive.core.internal.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs pipelines of the demo cartridge through the running server that call the search pipelets over the search
 * definitions, the product type code and value conditions, the meta data pipelets over the system object types the
 * database init creates, the business manager module pipelets over the demo cartridge's bm_extensions.xml, the customer
 * list pipelets, the URL redirect pipelets and the upload pipelets GetFile and CreateZipFile over the demo site's static
 * content. The pipelines are system pipelines (the test's copy of the demo cartridge is not treated as custom), so they
 * may read the objects they pass on; their templates are named test*, which a site may use.
 */
public class SiteDataPipeletsTest
{
    /**
     * Home-relative prefix of the demo cartridge, used to build the keys of the files map.
     */
    private static final String CARTRIDGE = "system/resources/cartridges/demo/cartridge/";

    /**
     * URL prefix that a pipeline name and start node, such as Search-Start, are appended to.
     */
    private static final String SITE = "/on/dralelor.store/Sites-Demo-Site/default/";

    /**
     * As a class rule the folder exists before start runs and is deleted after stop, so the home
     * copy lives as long as the shared server.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static content of the demo site below the copied home, which the Files pipelines read from
     * and write their archives into.
     */
    private static final String STATIC = "sharedata/sites/Sites-Demo-Site/1/units/Sites-Demo-Site/static/default/";

    /**
     * Set once in start and shared by every test.
     */
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        // Maps a path relative to the home to its content; TestServer writes these after copying
        // the home, so an entry replaces a copied file of the same path, as bm_extensions.xml
        // does.
        Map<String, String> files = new HashMap<>();
        files.put(CARTRIDGE + "demo.properties", "dralelor.cartridges.demo.treatAsCustom=false\n");
        for (String pipeline : new String[] { "Search", "Meta", "Modules", "Redirects", "Files" })
        {
            // Each pipeline XML comes from a classpath resource next to this class, for example
            // Search.xml becomes pipelines/Search.xml.
            files.put(CARTRIDGE + "pipelines/" + pipeline + ".xml", resource(pipeline + ".xml"));
        }
        for (String template : new String[] { "testsearch", "testmeta", "testmetaupdated", "testmodules", "testredirects", "testredirectlist", "testfiles", "testtypecode", "testvaluesinvalid" })
        {
            // Templates the pipelines render; their names start with test, as the class comment
            // requires.
            files.put(CARTRIDGE + "templates/default/" + template + ".isml", resource(template + ".isml"));
        }
        // a dialog action whose menu action reference names no menu action
        String extensions = new String(Files.readAllBytes(Paths.get(System.getProperty("IS_HOME"), CARTRIDGE, "bm_extensions.xml")),
            StandardCharsets.UTF_8);
        // The dialog action is inserted just before the closing tag, so it becomes the last
        // extension; the file is read from IS_HOME before TestServer.start points that property at
        // the copy.
        files.put(CARTRIDGE + "bm_extensions.xml", extensions.replace("</extensions>", "<dialogaction id=\"demo_dialog\" xp_ref=\"demo\">"
            + "<exec pipeline=\"DemoDialog\" node=\"Start\"/><menuactions><menuaction-ref action-id=\"demo_missing\"/></menuactions>"
            + "</dialogaction>\n</extensions>"));
        // Modules-Check renders one of these two templates, so the tests can tell the permission
        // outcome from the class of the paragraph.
        files.put(CARTRIDGE + "templates/default/testgranted.isml", "<p class=\"permission\">granted</p>\n");
        files.put(CARTRIDGE + "templates/default/testdenied.isml", "<p class=\"permission\">denied</p>\n");
        files.put(CARTRIDGE + "pipelines/CustomerLists.xml", resource("CustomerLists.xml"));
        // the new customer gets an external identity; the session is the anonymous customer's
        files.put(CARTRIDGE + "templates/default/testexternal.isml", "${pdict.Customer.setExternalId('ext-1')}"
            + "${pdict.Customer.setAuthenticationProviderId('idp')}<p class=\"external\">${pdict.Customer.getExternalId()}:"
            + "${pdict.Customer.isExternallyAuthenticated()}</p>\n");
        // Shows the customer list's ID and the domain name of the site its organization belongs
        // to.
        files.put(CARTRIDGE + "templates/default/testcustomerlist.isml",
            "<p class=\"list\">${pdict.CustomerList.ID}:${pdict.CurrentOrganization.getOrganizationDomain().getSite().getDomainName()}</p>\n");
        // Writes 1, the name of the directory STATIC lies below.
        files.put("sharedata/sites/Sites-Demo-Site/.active", "1");
        // Two files at different depths, so the zip test can check both a top-level and a nested
        // entry name.
        files.put(STATIC + "images/logo.gif", "GIF89a");
        files.put(STATIC + "images/icons/cart.gif", "GIF89a");
        // a folder named as the archive, so the archive cannot be written there
        files.put(STATIC + "taken/images.zip/readme.txt", "");
        // The server must run before any test; it sees all files written above.
        server = TestServer.start(folder.newFolder("home").toPath(), files);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        // Shuts the shared server down once all tests are done.
        server.stop();
    }

    @Test
    public void queryTaskOverDomainsAndBeanSearchFindTheDemoSiteAndItsCartridges() throws Exception
    {
        String page = server.get(SITE + "Search-Start?Name=Sites-Demo-Site&Pref=Cartridges");
        assertTrue(page, page.startsWith("200\n"));
        assertTrue(page, page.contains("<p class=\"domain\">Sites-Demo-Site</p>"));
        // Exactly one domain paragraph: the search by name matches no other domain.
        assertEquals(page, 1, count(page, "class=\"domain\""));
        assertTrue(page, page.contains("<p class=\"preference\">Cartridges=demo</p>"));
    }

    @Test
    public void typeCodeConditionTakesTheConfiguredTypesAndLeavesTheOthersOut() throws Exception
    {
        String page = server.get(SITE + "Search-TypeCode");
        assertTrue(page, page.contains("<p class=\"typecode\">2/16</p>"));
    }

    @Test
    public void numberThatDoesNotParseTakesTheErrorExitOfTheValueCondition() throws Exception
    {
        // The value ten does not parse as the Integer type given, so the condition takes its error
        // exit.
        String page = server.get(SITE + "Search-Values?Name_1=rank&Value_1=ten&Op_1=EQ&Loc_1=NATIVE_ATTRIBUTE&Type_1=Integer");
        assertTrue(page, page.contains("<p class=\"invalid\">ParseError</p>"));
    }

    @Test
    public void siteTypeIsFoundAndUpdateObjectSetsTheSiteDisplayName() throws Exception
    {
        String page = server.get(SITE + "Meta-Type?ID=Site");
        assertTrue(page, page.startsWith("200\n"));
        assertTrue(page, page.contains("<p class=\"type\">Site</p>"));
        // The metadata page names the displayName attribute before a semicolon; the captured name,
        // made only of word characters, becomes the request parameter of the update.
        Matcher attribute = Pattern.compile("displayName=(\\w+);").matcher(page);
        assertTrue(page, attribute.find());

        // Demo+Shop is form-encoded, so the stored value is Demo Shop.
        page = server.get(SITE + "Meta-Update?" + attribute.group(1) + "=Demo+Shop");
        assertTrue(page, page.startsWith("200\n"));
        // An empty errors paragraph means the update reported no errors.
        assertTrue(page, page.contains("<p class=\"errors\"></p>"));
        // Reading the type again shows that the update was stored, not only rendered.
        page = server.get(SITE + "Meta-Type?ID=Site");
        assertTrue(page, page.contains("<p class=\"name\">Demo Shop</p>"));
    }

    @Test
    public void modulePipeletsReturnTheDemoModuleItsActionAndItsPermissionForTheAdministrator() throws Exception
    {
        // Selected=demo_module makes the page show that module as selected.
        String page = server.get(SITE + "Modules-Modules?ActionID=BUSINESSMGR/SystemMenu/Sites/-/demo_greeting"
            + "&Role=Administrator&Selected=demo_module");
        assertTrue(page, page.startsWith("200\n"));
        assertTrue(page, page.contains("<p class=\"menu\">demo_module:Demo</p>"));
        assertTrue(page, page.contains("<p class=\"module\">demo_greeting:Greeting:Hello-Start</p>"));
        assertTrue(page, page.contains("<p class=\"action\">demo_greeting</p>"));
        assertTrue(page, page.contains("<p class=\"permitted\">demo_greeting</p>"));
        // the anonymous storefront user has no role, so its menu is empty
        assertTrue(page, page.contains("<p class=\"adminmenu\"></p>"));
        assertTrue(page, page.contains("<p class=\"selected\">demo_module</p>"));
        page = server.get(SITE + "Modules-Unselect");
        // After Modules-Unselect the selected paragraph is empty.
        assertTrue(page, page.contains("<p class=\"selected\"></p>"));
    }

    @Test
    public void pipelineOfADialogActionWithAMissingMenuActionIsDenied() throws Exception
    {
        // DemoDialog is the pipeline of the dialog action added to bm_extensions.xml in start.
        String page = server.get(SITE + "Modules-Check?Pipeline=DemoDialog&Node=Start");
        assertTrue(page, page.startsWith("200\n"));
        assertTrue(page, page.contains("<p class=\"permission\">denied</p>"));
    }

    @Test
    public void assigningACustomerListToTheOrganizationSiteDoesNothing() throws Exception
    {
        // the organization's site (root) is no custom site, so it takes no customer list
        String page = server.get(SITE + "CustomerLists-Assign");
        assertTrue(page, page.startsWith("200\n"));
        // The list is still Shoppers, and the site is named root.
        assertTrue(page, page.contains("<p class=\"list\">Shoppers:root</p>"));
    }

    @Test
    public void customerWithAnExternalIdentityIsNotExternallyAuthenticatedInTheSessionOfAnother() throws Exception
    {
        String page = server.get(SITE + "CustomerLists-External");
        assertTrue(page, page.startsWith("200\n"));
        // ext-1 shows the external ID was set; false shows the customer is not externally
        // authenticated in this session.
        assertTrue(page, page.contains("<p class=\"external\">ext-1:false</p>"));
    }

    @Test
    public void twoRedirectsAreCreatedOneUpdatedAndBothRemoved() throws Exception
    {
        String first = uuid(server.get(SITE + "Redirects-Create?Uri=/old-a"));
        String second = uuid(server.get(SITE + "Redirects-Create?Uri=/old-b"));
        // Each create makes a new redirect with its own UUID.
        assertFalse(first.equals(second));

        // Only the first redirect gets a destination and status.
        String page = server.get(SITE + "Redirects-Update?UUID=" + first + "&Uri=/old-a&Destination=http://localhost/new-a&Status=301");
        assertTrue(page, page.contains("<p class=\"redirect\">" + first + ";/old-a;http://localhost/new-a</p>"));

        page = server.get(SITE + "Redirects-List");
        // Both redirects are listed; each UUID is followed by a semicolon in the list.
        assertTrue(page, page.contains(first + ";") && page.contains(second + ";"));

        // the second redirect was never updated: it has no redirect type
        for (String uuid : new String[] { first, second })
        {
            page = server.get(SITE + "Redirects-Remove?UUID=" + uuid);
            assertTrue(page, page.startsWith("200\n"));
        }
        page = server.get(SITE + "Redirects-List");
        // An empty redirects paragraph shows that both removals took effect.
        assertTrue(page, page.contains("<p class=\"redirects\"></p>"));
    }

    @Test
    public void fileOfTheStaticContentGivesItsPathBelowTheLocale() throws Exception
    {
        String page = server.get(SITE + "Files-Start?Path=images&Name=logo.gif");
        // The path is relative to the locale directory (default); the template prints a space
        // after it.
        assertTrue(page, page.contains("<p class=\"file\">images/logo.gif </p>"));
    }

    @Test
    public void zipOfAStaticContentDirectoryNamesItsEntriesRelativeToIt() throws Exception
    {
        String page = server.get(SITE + "Files-Zip?Dir=archives");
        assertTrue(page, page.contains("<p class=\"file\">archives/images.zip </p>"));
        List<String> entries = new ArrayList<>();
        // The archive lies in the server's home copy, below STATIC.
        try (ZipFile zip = new ZipFile(server.getHome().resolve(STATIC + "archives/images.zip").toFile()))
        {
            zip.stream().forEach(entry -> entries.add(entry.getName()));
        }
        // The list comparison also checks the order in which the entries appear in the archive.
        assertEquals(Arrays.asList("logo.gif", "icons/cart.gif"), entries);
    }

    @Test
    public void zipThatCannotBeWrittenIsNoArchive() throws Exception
    {
        String page = server.get(SITE + "Files-Zip?Dir=taken");
        // taken/images.zip already exists as a folder, so no file paragraph appears.
        assertFalse(page, page.contains("<p class=\"file\">"));
    }

    /**
     * Returns the UUID of the first redirect paragraph on the page and fails the test if there is
     * none.
     */
    private static String uuid(String page)
    {
        Matcher redirect = Pattern.compile("<p class=\"redirect\">(\\w+);").matcher(page);
        assertTrue(page, redirect.find());
        return redirect.group(1);
    }

    private static int count(String text, String part)
    {
        // The limit -1 keeps trailing empty pieces, so the piece count is always the number of
        // occurrences plus one: "a,b," split on "," gives three pieces, count 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /**
     * Resolves the name against this class's package on the classpath and reads it as UTF-8.
     */
    private static String resource(String name) throws Exception
    {
        return IOUtils.toString(SiteDataPipeletsTest.class.getResourceAsStream(name), StandardCharsets.UTF_8);
    }
}
