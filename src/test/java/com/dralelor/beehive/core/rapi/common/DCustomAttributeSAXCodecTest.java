/*
 * Writes a DCustomAttribute with DCustomAttributeXMLCodec through an XMLWriter into a string,
 * parses that string with a namespace-aware SAX parser that uses DCustomAttributeSAXCodec as its
 * handler, and checks that getResult returns the same name and value.
 */
package com.dralelor.beehive.core.rapi.common;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Reading back a custom attribute written by its XML codec.
 */
public class DCustomAttributeSAXCodecTest
{
    @Test
    public void decodedAttributeHasTheWrittenNameAndValue() throws Exception
    {
        DCustomAttribute attribute = new DCustomAttribute();
        attribute.setName("color");
        // The blank inside the value checks that a space survives both writing and reading.
        attribute.setValue("dark blue");
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out);
        new DCustomAttributeXMLCodec().encodeAsElement(attribute, writer, true);
        // Flushing before toString makes sure nothing the writer still holds is missing from the
        // text that gets parsed.
        writer.flush();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        DCustomAttributeSAXCodec codec = new DCustomAttributeSAXCodec();
        // This overload of SAXParser.parse takes the codec itself as the handler, so its getResult
        // can be read once parsing returns.
        factory.newSAXParser().parse(new InputSource(new StringReader(out.toString())), codec);

        DCustomAttribute decoded = (DCustomAttribute) codec.getResult();
        assertEquals("color", decoded.getName());
        assertEquals("dark blue", decoded.getValue());
    }
}
