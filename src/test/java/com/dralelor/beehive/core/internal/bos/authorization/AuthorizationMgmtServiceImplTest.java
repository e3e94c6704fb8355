/*
 * Starts a test server in a temporary home and asks its authorization SOAP service, through the
 * generated stub, for the domains where a user holds a permission. The user ID and the domain UUID
 * are first looked up through the user and domain stubs on the same endpoint. The server is
 * stopped whether or not the assertions pass.
 */
package com.dralelor.beehive.core.internal.bos.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralelor.beehive.core.internal.bos.domain.DomainService_SOAPStub;
import com.dralelor.beehive.core.internal.bos.user.UserMgmtService_SOAPStub;
import com.dralelor.beehive.core.internal.environment.TestServer;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The authorization service of the running server answers the domains in which a user has a permission.
 */
public class AuthorizationMgmtServiceImplTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void permittedDomainsAreThoseWhereTheUserHasThePermission() throws Exception
    {
        // An empty map puts no extra files into the home.
        TestServer server = TestServer.start(folder.newFolder("home").toPath(), new HashMap<String, String>());
        try
        {
            // The port is read from the server's base URL, so the test needs no fixed port.
            ConnectionProperties endpoint = new ConnectionProperties("http", "localhost",
                            new URL(server.getBaseURL()).getPort(), "/on/servlet/SOAP");
            AuthorizationMgmtService_SOAPStub authorization = new AuthorizationMgmtService_SOAPStub(endpoint);
            String admin = new UserMgmtService_SOAPStub(endpoint).getUserID("admin", "Sites");
            String demo = new DomainService_SOAPStub(endpoint).getDomainByName("Sites-Demo-Site").getUUID();
            // the organization's administrator has the organization's permission in its site
            assertTrue(Arrays.asList(authorization.getPermittedDomains(admin, "WebDAV_Manage_Customization")).contains(demo));
            // a user without roles has it nowhere
            assertEquals(0, authorization.getPermittedDomains("nobody", "WebDAV_Manage_Customization").length);
        }
        finally
        {
            // Stopping in finally keeps a failed assertion from leaving the server running.
            server.stop();
        }
    }
}
