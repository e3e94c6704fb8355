package com.dralelor.beehive.core.internal.environment;

import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the server the way the README's start command does (database init on a new database, Tomcat, the
 * listener's startup) on a copy of the server's home and requests the demo page.
 */
public class ServerLauncherTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startServesTheDemoPageRenderedFromThePipeletsValue() throws Exception
    {
        // The empty map leaves the home copy as it is.
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), Collections.emptyMap());
        try
        {
            // The Hello pipeline of the demo cartridge.
            String page = server.get("/on/dralelor.store/Sites-Demo-Site/default/Hello-Start");
            assertTrue(page, page.startsWith("200\n"));
            assertTrue(page, page.contains("<h1>Hello from the demo pipeline</h1>"));
        }
        finally
        {
            // The stop is in finally, so a failed assertion does not leave Tomcat running.
            server.stop();
        }
    }
}
