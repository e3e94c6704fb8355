/*
 * Drives PXIService_SOAPSkeleton with two-parameter call elements whose values are the Base64 of
 * Java-serialized data, and records in received the arguments the proxy service gets. An Integer
 * value travels as a raw int in block data; every other value travels as a serialized object. One
 * test checks that a breakpoint array arrives intact. The other checks that an array whose
 * declared length exceeds its data ends in a client fault before the service is called.
 */
package com.dralelor.beehive.core.internal.bos.pxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Decodes debugger calls as the SOAP stub encodes them.
 */
public class PXIService_SOAPSkeletonTest
{
    private Object[] received;

    private final Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { PXIService.class },
        (proxy, method, args) -> {
            received = args;
            // A proxy must not return null from a method with a primitive return type, so int
            // methods get 1 and all others get null.
            return method.getReturnType() == int.class ? Integer.valueOf(1) : null;
        });

    /** Serializes the object, or the number as block data when given an Integer. */
    private static byte[] serialize(Object value) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        if (value instanceof Integer)
        {
            // writeInt puts the 4 bytes into block data after the stream header, not as an Integer
            // object.
            out.writeInt((Integer)value);
        }
        else
        {
            out.writeObject(value);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private void call(String method, String first, byte[] firstValue, String second, byte[] secondValue) throws Exception
    {
        String xml = "<m:" + method + " xmlns:m=\"urn:test\"><" + first + ">" + Base64.encode(firstValue) + "</" + first + "><"
            + second + ">" + Base64.encode(secondValue) + "</" + second + "></m:" + method + ">";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element element = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        new PXIService_SOAPSkeleton().dispatch(service, element, method);
    }

    @Test
    public void breakpointArrayIsDecoded() throws Exception
    {
        call("setBreakpoints", "clientId", serialize(7), "breakpoints",
             serialize(new BreakpointCtnr[] { new BreakpointCtnr("Hello", "Start", 1), new BreakpointCtnr("Hello", "End", 1) }));

        // The 7 sent as block data comes back boxed as an Integer in the first argument.
        assertEquals(7, received[0]);
        assertEquals("End", ((BreakpointCtnr[])received[1])[1].getNodeId());
    }

    @Test
    public void arrayLongerThanItsDataIsRefused() throws Exception
    {
        // an int[1] whose declared length is raised to nearly 2^31
        byte[] data = serialize(new int[] { 1 });
        // An int[1] ends with its 4-byte length and its single 4-byte int, so the length sits at
        // data.length - 8 and is raised to 2147483631.
        ByteBuffer.wrap(data).putInt(data.length - 8, Integer.MAX_VALUE - 16);
        try
        {
            // Only clientName is damaged; the timeout of 30 is well formed, so the fault comes
            // from the array alone.
            call("registerClient", "clientName", data, "timeout", serialize(30));
            fail("decoded");
        }
        catch (SOAPException e)
        {
            assertEquals("SOAP-ENV:Client", e.getFaultCode());
        }
        assertEquals(null, received);
    }
}
