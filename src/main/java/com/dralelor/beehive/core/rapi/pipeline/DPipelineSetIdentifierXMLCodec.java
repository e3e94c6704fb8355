/*
 * Writes a DPipelineSetIdentifier as an element with a dbo.type attribute and one id child, and
 * reads it back from a DOM element. A null object writes a dbo.null="1" element only when
 * isForceNull is set, and such an element decodes to null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DOM codec for {@link DPipelineSetIdentifier}: a typed element with one id element, the layout
 * DPipelineSetIdentifierSAXCodec reads.
 */
public class DPipelineSetIdentifierXMLCodec implements XMLCodec
{
    /**
     * @see XMLCodec#encodeAsElement(Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(Object object, XMLWriter writer, boolean isForceNull) throws EncodeException
    {
        // Uses DPipelineSetIdentifier as the element name.
        encodeAsElement("DPipelineSetIdentifier", object, writer, isForceNull);
    }

    /**
     * @see XMLCodec#encodeAsElement(String, Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(String name, Object object, XMLWriter writer, boolean isForceNull) throws EncodeException
    {
        if (object != null)
        {
            DPipelineSetIdentifier value = (DPipelineSetIdentifier)object;
            writer.print('<');
            writer.print(name);
            // The class name in dbo.type lets readers that add "SAXCodec" to it, as
            // DPipelineSAXCodec.codecFor does, reach DPipelineSetIdentifierSAXCodec.
            writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelineSetIdentifier\"");
            writer.println('>');
            writer.printAsElement("id", value.getId(), false);
            writer.print('<');
            writer.print('/');
            writer.print(name);
            writer.println('>');
        }
        else if (isForceNull)
        {
            // A null object with isForceNull false writes nothing at all.
            writer.print("<" + name + " dbo.null=\"1\"/>");
        }
    }

    /**
     * @see XMLCodec#decodeAsElement(Element , XMLReader )
     */
    @Override
    public Object decodeAsElement(Element rootElement, XMLReader reader) throws DecodeException
    {
        if (rootElement == null)
        {
            throw new DecodeException("DPipelineSetIdentifierXMLCodec");
        }
        // DOM getAttribute returns an empty string rather than null when the attribute is absent,
        // so a missing dbo.null reads as not null.
        if (rootElement.getAttribute("dbo.null").equals("1"))
        {
            return null;
        }
        DPipelineSetIdentifier returnValue = new DPipelineSetIdentifier();
        // getElementsByTagName searches all descendants in document order, so item(0) is the first
        // id element at any depth; with none, item(0) is null and the id stays null.
        NodeList nodeList = rootElement.getElementsByTagName("id");
        Element element = (Element)nodeList.item(0);
        if (element != null)
        {
            returnValue.setId(reader.readStringAsElement(element));
        }
        return returnValue;
    }
}
