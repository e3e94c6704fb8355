/*
 * Parses hand-written DPipelet descriptors with DPipeletSAXCodec set as the content handler of a
 * SAX XMLReader. It checks the plain fields, the en_US DPipeletDesc, and the internal, deprecated
 * and obsolete flags, which the tests expect to follow from the words of the description's group
 * text. The descriptor helper varies only the group, and the parse helper returns the codec's
 * result.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Pipelet descriptors are read through DPipeletSAXCodec; the group of the en_US pipelet
 * description marks a pipelet internal or deprecated.
 */
public class DPipeletSAXCodecTest
{
    @Test
    public void readsDescriptorAndMarkersOfItsGroup() throws Exception
    {
        // In "Common internal deprecated", the words after the first are expected to set internal
        // and deprecated; the word obsolete does not appear, so isObsolete must stay false.
        DPipelet pipelet = parse(descriptor("Common internal deprecated"));

        assertEquals("SetDictionaryValue", pipelet.getPipeletName());
        assertEquals("supported", pipelet.getTransactionMode());
        DPipeletDesc description = (DPipeletDesc)pipelet.getDescription("en_US");
        assertEquals("Set Dictionary Value", description.getDisplayName());
        assertEquals("Stores a value.", description.getDescription());
        assertTrue(pipelet.isInternal());
        assertTrue(pipelet.isDeprecated());
        assertFalse(pipelet.isObsolete());
    }

    @Test
    public void firstWordOfTheGroupIsNoMarker() throws Exception
    {
        // When "Internal" is the only and so the first word of the group, it is taken as the group
        // itself, and isInternal stays false.
        DPipelet pipelet = parse(descriptor("Internal"));

        assertFalse(pipelet.isInternal());
    }

    /**
     * The dbo.type attribute names the concrete description class, which is what makes the cast to
     * DPipeletDesc in the first test valid; localeId en_US is the key used with getDescription.
     */
    private static String descriptor(String group)
    {
        return "<DPipelet><pipeletName>SetDictionaryValue</pipeletName><transactionMode>supported</transactionMode>"
            + "<descriptions><DDescription dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc\" id=\"d1\" localeId=\"en_US\">"
            + "<group>" + group + "</group><description>Stores a value.</description>"
            + "<displayName>Set Dictionary Value</displayName></DDescription></descriptions></DPipelet>";
    }

    /**
     * The codec is installed with setContentHandler on the underlying XMLReader, so it only needs
     * to be a ContentHandler.
     */
    private static DPipelet parse(String xml) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
        DPipeletSAXCodec codec = new DPipeletSAXCodec();
        reader.setContentHandler(codec);
        reader.parse(new InputSource(new StringReader(xml)));
        return (DPipelet)codec.getResult();
    }
}
