/*
 * Feeds DomainService_SOAPSkeleton hand-built call elements that carry Java-serialized,
 * Base64-encoded arguments, and checks what reaches a proxy service. serialize turns an argument
 * into bytes, and call wraps those bytes into a namespaced method element with one parameter child
 * and dispatches it. The proxy stores the container it receives in received. A decoded container
 * must keep its nested values. A foreign class inside it, or an array whose declared length
 * exceeds its data, must end in a SOAP client fault.
 */
package com.dralelor.beehive.core.internal.bos.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dralelor.beehive.core.bos.util.AttributeCtnr;
import com.dralelor.beehive.core.bos.util.EntityResultCtnr;
import com.dralelor.beehive.core.rapi.soap.SOAPException;
import com.dralelor.beehive.foundation.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Decodes updateDomain calls as the SOAP stub encodes them.
 */
public class DomainService_SOAPSkeletonTest
{
    /**
     * Stays null unless the skeleton gets as far as calling the service, which the refusal tests
     * rely on.
     */
    private DomainCtnr received;

    /**
     * Every method invoked on the proxy stores its first argument as a DomainCtnr and answers with
     * an EntityResultCtnr built from 0.
     */
    private final Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { DomainService.class },
        (proxy, method, args) -> {
            received = (DomainCtnr)args[0];
            return new EntityResultCtnr(0);
        });

    private static byte[] serialize(Object value) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.flush();
        return bytes.toByteArray();
    }

    private void call(String method, String parameter, byte[] data) throws Exception
    {
        // The element's text is the Base64 of the serialized bytes, and the method element lives
        // in the m namespace, which is why the factory is made namespace-aware.
        String xml = "<m:" + method + " xmlns:m=\"urn:test\"><" + parameter + ">" + Base64.encode(data)
            + "</" + parameter + "></m:" + method + ">";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element call = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        new DomainService_SOAPSkeleton().dispatch(service, call, method);
    }

    private void updateDomain(DomainCtnr ctnr) throws Exception
    {
        call("updateDomain", "aDomainCtnr", serialize(ctnr));
    }

    @Test
    public void domainContainerIsDecoded() throws Exception
    {
        DomainCtnr ctnr = new DomainCtnr();
        ctnr.setDisplayName("Demo", "default");
        AttributeCtnr attribute = new AttributeCtnr();
        attribute.setName("color");
        attribute.setValue("blue");
        Hashtable attributes = new Hashtable();
        attributes.put("color", attribute);
        ctnr.setAttributes(attributes);
        PreferenceCtnr preference = new PreferenceCtnr();
        preference.preferenceName = "Cartridges";
        ctnr.setPreferences(new PreferenceCtnr[] { preference });
        ctnr.setInboundRelations(new RelationCtnr[] { new RelationCtnr() });
        ctnr.setCartridges(new String[] { "demo", "core" });

        updateDomain(ctnr);

        assertEquals("Demo", received.getDisplayName("default"));
        assertEquals("blue", ((AttributeCtnr)received.getAttributes().get("color")).getValue());
        assertEquals("Cartridges", received.getPreferences()[0].preferenceName);
        assertEquals(1, received.getInboundRelations().length);
        assertEquals("core", received.getCartridges()[1]);
    }

    @Test
    public void otherClassInContainerIsRefused() throws Exception
    {
        DomainCtnr ctnr = new DomainCtnr();
        Hashtable attributes = new Hashtable();
        // An ArrayList sits where an AttributeCtnr belongs, and the skeleton must refuse that
        // class.
        attributes.put("color", new ArrayList());
        ctnr.setAttributes(attributes);
        try
        {
            updateDomain(ctnr);
            fail("decoded");
        }
        catch (SOAPException e)
        {
            assertEquals("SOAP-ENV:Client", e.getFaultCode());
        }
        assertEquals(null, received);
    }

    @Test
    public void arrayLongerThanItsDataIsRefused() throws Exception
    {
        // a String[1] whose declared length is raised to nearly 2^31
        byte[] data = serialize(new String[] { "x" });
        // In Java serialization a String[1] holding "x" ends with the 4-byte array length and then
        // the 4-byte element (TC_STRING, a 2-byte length, 'x'). So data.length - 8 is where the
        // length sits, and it becomes 2147483631 while only one element follows.
        ByteBuffer.wrap(data).putInt(data.length - 8, Integer.MAX_VALUE - 16);
        try
        {
            call("getDomains", "domainUUIDs", data);
            fail("decoded");
        }
        catch (SOAPException e)
        {
            assertEquals("SOAP-ENV:Client", e.getFaultCode());
        }
    }
}
