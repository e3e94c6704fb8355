package com.dralelor.beehive.core.internal.soap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.internal.bos.cartridge.CartridgeCtnr;
import com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService;
import com.dralelor.beehive.core.internal.bos.cartridge.CartridgeMgmtService_SOAPStub;
import com.dralelor.beehive.core.rapi.soap.ConnectException;
import com.dralelor.beehive.core.rapi.soap.ConnectionProperties;
import com.dralelor.beehive.core.rapi.soap.SOAPException;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.loading.MLet;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Calls the cartridge management service with its SOAP stub through the SOAP endpoint, served by an
 * embedded Tomcat on the loopback interface: at the default path with a test service, at /server with
 * the server's implementation.
 */
public class SOAPServletTest
{
    /** The service behind the endpoint: answers from its arguments. */
    public static class Cartridges implements CartridgeMgmtService
    {
        public CartridgeCtnr[] getStartedCartridges()
        {
            // An empty array, so a call succeeds without any cartridge data.
            return new CartridgeCtnr[0];
        }

        public CartridgeCtnr[] getStartedSiteCartridges(String aSiteID)
        {
            CartridgeCtnr ctnr = new CartridgeCtnr();
            // Echoes the argument so the caller can check it crossed the endpoint, e.g. "S1" comes
            // back as "site_S1".
            ctnr.name = "site_" + aSiteID;
            return new CartridgeCtnr[] { ctnr };
        }

        public String[] getValidatedCartridgeList(String[] cartridgeIDs)
        {
            // An empty list throws here, which failuresComeBackAsSOAPFaults expects back as a
            // SOAP-ENV:Server fault.
            if (cartridgeIDs.length == 0)
            {
                throw new IllegalArgumentException("no cartridges");
            }
            String[] reversed = new String[cartridgeIDs.length];
            for (int i = 0; i < cartridgeIDs.length; i++)
            {
                // Mirrors the index so the result is reversed, e.g. {"a","b","c"}: i=0 takes index
                // 2 "c", i=1 takes "b", i=2 takes "a".
                reversed[i] = cartridgeIDs[cartridgeIDs.length - 1 - i];
            }
            return reversed;
        }
    }

    /** A stub that also calls a method the service does not have. */
    static class Stub extends CartridgeMgmtService_SOAPStub
    {
        Stub(ConnectionProperties props)
        {
            super(props);
        }

        void callMissing(String service) throws SOAPException
        {
            // Sends a call element for a method absent on every service, so the reply is a fault;
            // the test relies on this chain throwing SOAPException for it.
            getResultElement(getPayload(dispatchMethodCall(service,
                new StringBuffer("<m:noSuchMethod xmlns:m=\"urn:test\"/>"))));
        }
    }

    private static Tomcat tomcat;
    /**
     * Built once after the server has started, and shared by all tests against the default
     * endpoint.
     */
    private static Stub stub;
    private static ConnectionProperties endpoint;
    private static ConnectionProperties serverEndpoint;

    @BeforeClass
    public static void startEndpoint() throws Exception
    {
        // the server's services start the ORM engine (through the naming manager) on an in-memory database
        System.setProperty("dralelor.jdbc.url", "jdbc:h2:mem:soaptest;MODE=Oracle;DB_CLOSE_DELAY=-1");
        System.setProperty("dralelor.jdbc.user", "dral_s01");
        System.setProperty("dralelor.jdbc.password", "");
        // the host's common class loader, which the launcher registers: the endpoint's request gets the dummy response
        MBeanServer mbeans = MBeanServerFactory.findMBeanServer(null).isEmpty() ? ManagementFactory.getPlatformMBeanServer()
            : MBeanServerFactory.findMBeanServer(null).get(0);
        // Wraps the servlet's own class loader in an MLet under the Catalina common-loader name,
        // so the servlet finds a loader registered there.
        mbeans.registerMBean(new MLet(new URL[0], SOAPServlet.class.getClassLoader()),
                        new ObjectName("Catalina:type=ServerClassLoader,name=common"));
        File base = Files.createTempDirectory("soaptest").toFile();
        tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        // Port 0 lets the OS choose a free port; the real port is known only after start().
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context ctx = tomcat.addContext("", base.getPath());
        Wrapper wrapper = Tomcat.addServlet(ctx, "soap", new SOAPServlet());
        // Selects the "soaptest" service map; the "server" servlet below gets no map parameter.
        wrapper.addInitParameter(SOAPServlet.SERVICE_MAP_TYPE_PARAMETER, "soaptest");
        // Mapped under ConnectionProperties.DEFAULT_PATH so a stub built from host and port alone
        // reaches this servlet.
        ctx.addServletMappingDecoded(ConnectionProperties.DEFAULT_PATH + "/*", "soap");
        // a second endpoint with the server's own service map (resources/ri/soap.properties)
        Tomcat.addServlet(ctx, "server", new SOAPServlet());
        ctx.addServletMappingDecoded("/server/*", "server");
        tomcat.start();
        // Must follow start(), because getLocalPort reports the bound port only once the connector
        // is listening.
        endpoint = new ConnectionProperties("127.0.0.1", tomcat.getConnector().getLocalPort());
        serverEndpoint = new ConnectionProperties("http", "127.0.0.1", tomcat.getConnector().getLocalPort(), "/server");
        stub = new Stub(endpoint);
    }

    @AfterClass
    public static void stopEndpoint() throws Exception
    {
        // stop() halts the connector and context, and destroy() then releases the server's
        // components.
        tomcat.stop();
        tomcat.destroy();
    }

    @Test
    public void stubCallsServiceThroughEndpoint() throws Exception
    {
        assertArrayEquals(new String[] { "c", "b", "a" },
                          stub.getValidatedCartridgeList(new String[] { "a", "b", "c" }));
        CartridgeCtnr[] site = stub.getStartedSiteCartridges("S1");
        assertEquals(1, site.length);
        assertEquals("site_S1", site[0].name);
    }

    @Test
    public void stubCallsServerImplementationThroughEndpoint() throws Exception
    {
        // the server's cartridge list (home/system/resources/cartridges) orders the names; unknown ones drop out
        assertArrayEquals(new String[] { "core", "demo" }, new CartridgeMgmtService_SOAPStub(serverEndpoint)
            .getValidatedCartridgeList(new String[] { "demo", "nosuch", "core" }));
    }

    @Test
    public void failuresComeBackAsSOAPFaults() throws Exception
    {
        try
        {
            // A known service with an unknown method is the caller's error, so the fault code is
            // Client.
            stub.callMissing("CartridgeMgmtService");
            fail("unknown method answered");
        }
        catch (SOAPException e)
        {
            assertEquals("SOAP-ENV:Client", e.getFaultCode());
            assertTrue(e.getMessage(), e.getMessage().contains("noSuchMethod"));
        }
        try
        {
            stub.callMissing("NoSuchService");
            fail("unknown service answered");
        }
        catch (SOAPException e)
        {
            assertEquals("SOAP-ENV:Client", e.getFaultCode());
        }
        try
        {
            // Here the service itself throws, so the fault code is Server, not Client.
            stub.getValidatedCartridgeList(new String[0]);
            fail("service exception lost");
        }
        catch (SOAPException e)
        {
            assertEquals("SOAP-ENV:Server", e.getFaultCode());
        }
    }

    @Test
    public void malformedRequestsAreRefusedWithClientFault() throws Exception
    {
        String[] requests = { "not a SOAP message",
                              "<?xml version=\"1.0\"?><!DOCTYPE x [<!ENTITY e SYSTEM \"file:///etc/passwd\">]>"
                              + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                              + "<SOAP-ENV:Body><m:getStartedCartridges xmlns:m=\"urn:x\">&e;</m:getStartedCartridges>"
                              + "</SOAP-ENV:Body></SOAP-ENV:Envelope>" };
        for (String request : requests)
        {
            // A raw POST without the stub, so bodies the stub could never build reach the servlet.
            HttpURLConnection c = (HttpURLConnection)endpoint.getServiceURL("CartridgeMgmtService").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream())
            {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // Both bodies must be refused with HTTP 500 and a Client fault.
            assertEquals(500, c.getResponseCode());
            // For a status of 400 or more, HttpURLConnection gives the body through
            // getErrorStream, not getInputStream.
            try (InputStream in = c.getErrorStream())
            {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(answer, answer.contains("<faultcode>SOAP-ENV:Client</faultcode>"));
                // The second body declares an external entity; the answer must not contain text
                // from the file it names.
                assertTrue(answer, !answer.contains("root:"));
            }
        }
    }

    @Test(expected = ConnectException.class)
    public void unreachableEndpointIsConnectException() throws Exception
    {
        // Expects nothing to accept connections on loopback port 1, and the stub reports the
        // refused connection as ConnectException.
        new CartridgeMgmtService_SOAPStub(new ConnectionProperties("127.0.0.1", 1)).getStartedCartridges();
    }
}
