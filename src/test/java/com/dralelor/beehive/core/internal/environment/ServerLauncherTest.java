package com.dralelor.beehive.core.internal.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server the way the README's start command does (database init on a new database, Tomcat, the
 * listener's startup) on a copy of the server's home and requests the demo page.
 */
public class ServerLauncherTest
{
    /** what a run leaves in the home tree: not copied, so the start finds a new database */
    private static final List<String> RUN_DATA = Arrays.asList("database", "tomcat", "isml2jsp", "sites", "log");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startServesTheDemoPageRenderedFromThePipeletsValue() throws Exception
    {
        Path home = folder.newFolder("home").toPath();
        Path source = new File(System.getProperty("IS_HOME", "home")).toPath();
        try (Stream<Path> files = Files.walk(source))
        {
            for (Path file : (Iterable<Path>)files::iterator)
            {
                Path relative = source.relativize(file);
                if (relative.toString().length() > 0 && RUN_DATA.stream().noneMatch(name -> containsName(relative, name)))
                {
                    Files.copy(file, home.resolve(relative.toString()));
                }
            }
        }
        System.setProperty("IS_HOME", home.toString());

        Tomcat tomcat = ServerLauncher.start(0);
        try
        {
            URL url = new URL("http://localhost:" + tomcat.getConnector().getLocalPort()
                + "/on/dralelor.store/Sites-Demo-Site/default/Hello-Start");
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            assertEquals(200, connection.getResponseCode());
            String page = IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<h1>Hello from the demo pipeline</h1>"));
        }
        finally
        {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    private static boolean containsName(Path path, String name)
    {
        for (Path part : path)
        {
            if (part.toString().equals(name))
            {
                return true;
            }
        }
        return false;
    }
}
