/*
 * Sends StagingService_SOAPSkeleton call elements built from name and value pairs, with each value
 * Java-serialized and Base64-encoded. The arguments a proxy service gets are recorded in received.
 * Pipeline arguments that nest a StagingContext must decode intact. A foreign class inside the
 * argument map, or in place of a string, must instead end in a SOAP client fault without the
 * service being called.
 */
package com.dralelor.beehive.core.rapi.staging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.capi.staging.process.StagingContext;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Decodes staging service calls as the SOAP stub encodes them.
 */
public class StagingService_SOAPSkeletonTest
{
    private Object[] received;

    private final Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { StagingService.class },
        (proxy, method, args) -> {
            received = args;
            // Boolean methods get TRUE, since a proxy must not return null for a primitive type;
            // every other method gets an empty HashMap.
            return method.getReturnType() == boolean.class ? Boolean.TRUE : new HashMap();
        });

    private static String encode(Object value) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.flush();
        return Base64.encode(bytes.toByteArray());
    }

    /** Calls the method with the named arguments, given as name and value in turn. */
    private void call(String method, Object... namesAndValues) throws Exception
    {
        StringBuilder xml = new StringBuilder("<m:" + method + " xmlns:m=\"urn:test\">");
        // Names sit at even indexes and values at odd ones, so an odd count throws at
        // namesAndValues[i + 1].
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            xml.append("<" + namesAndValues[i] + ">" + encode(namesAndValues[i + 1]) + "</" + namesAndValues[i] + ">");
        }
        xml.append("</m:" + method + ">");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.toString()))).getDocumentElement();
        new StagingService_SOAPSkeleton().dispatch(service, element, method);
    }

    /**
     * Checks both the client fault code and that received is still null, so a fault raised after
     * the service ran would fail too.
     */
    private void assertRefused(String method, Object... namesAndValues) throws Exception
    {
        try
        {
            call(method, namesAndValues);
            fail("decoded");
        }
        catch (SOAPException e)
        {
            assertEquals("SOAP-ENV:Client", e.getFaultCode());
        }
        assertEquals(null, received);
    }

    @Test
    public void pipelineArgumentsAreDecoded() throws Exception
    {
        StagingContext context = new StagingContext();
        context.put("SwitchedSites", new ArrayList<String>());
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("StagingProcessID", "P1");
        args.put("StagingContext", context);

        // Parameters are positional: pipelineName lands at index 2 of received and args at index
        // 4.
        call("executePipeline", "id", "ID", "domainName", "Sites", "pipelineName", "StagingProcess", "startNode", "Full", "args", args);

        assertEquals("StagingProcess", received[2]);
        Map<?, ?> decoded = (Map<?, ?>)received[4];
        assertEquals("P1", decoded.get("StagingProcessID"));
        assertEquals(new ArrayList<String>(), ((StagingContext)decoded.get("StagingContext")).get("SwitchedSites"));
    }

    @Test
    public void otherClassInArgumentsIsRefused() throws Exception
    {
        HashMap<String, Object> args = new HashMap<String, Object>();
        // A single File among the map's values must get the whole call refused.
        args.put("StagingProcessMode", new File("Full"));
        assertRefused("processStaging", "id", "ID", "pipelineDomainName", "Sites", "args", args);
    }

    @Test
    public void otherClassInStringArgumentIsRefused() throws Exception
    {
        // The id parameter carries an ArrayList instead of a String.
        assertRefused("doesDomainExists", "id", new ArrayList<String>(), "domainID", "D1");
    }
}
