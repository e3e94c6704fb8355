/*
 * Feeds DPipelineIdentifier XML to DPipelineIdentifierSAXCodec through a namespace-aware SAX
 * XMLReader and checks the nested pipeline set identifier. One case expects a populated
 * DPipelineSetIdentifier, and the other expects the dbo.null marker to produce null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * A pipeline identifier names its pipeline set through a nested DPipelineSetIdentifier element.
 */
public class DPipelineIdentifierSAXCodecTest
{
    @Test
    public void readsThePipelineSetIdentifier() throws Exception
    {
        // The set identifier arrives as a DPipelineSetIdentifier element wrapped in a
        // pipelineSetIdentifier property element, so the codec has to decode an object nested
        // inside a field.
        DPipelineIdentifier identifier = (DPipelineIdentifier)parse(
            "<DPipelineIdentifier><pipelineName>Account</pipelineName><pipelineSetIdentifier>"
            + "<DPipelineSetIdentifier><id>demo</id></DPipelineSetIdentifier>"
            + "</pipelineSetIdentifier></DPipelineIdentifier>");

        assertEquals("Account", identifier.getPipelineName());
        DPipelineSetIdentifier expected = new DPipelineSetIdentifier();
        expected.setId("demo");
        // The decoded identifier is compared by both equals and hashCode with a new one built from
        // id "demo", so it behaves the same as a hand-built key, for example in a hash map.
        assertEquals(expected, identifier.getPipelineSetIdentifier());
        assertEquals(expected.hashCode(), identifier.getPipelineSetIdentifier().hashCode());
    }

    @Test
    public void readsANullPipelineSetIdentifier() throws Exception
    {
        // dbo.null="1" on the nested element must yield null for the field rather than an empty
        // identifier.
        DPipelineIdentifier identifier = (DPipelineIdentifier)parse(
            "<DPipelineIdentifier><pipelineName>Account</pipelineName><pipelineSetIdentifier>"
            + "<DPipelineSetIdentifier dbo.null=\"1\"/></pipelineSetIdentifier></DPipelineIdentifier>");

        assertNull(identifier.getPipelineSetIdentifier());
    }

    /**
     * The helper returns Object, and each caller casts the result to what it expects.
     */
    private static Object parse(String xml) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
        DPipelineIdentifierSAXCodec codec = new DPipelineIdentifierSAXCodec();
        reader.setContentHandler(codec);
        reader.parse(new InputSource(new StringReader(xml)));
        return codec.getResult();
    }
}
