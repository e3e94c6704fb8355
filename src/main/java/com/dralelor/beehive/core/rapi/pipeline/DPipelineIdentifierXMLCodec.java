package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM-based codec for DPipelineIdentifier. pipelineName is a child element. The pipeline set is
 * written as a typed DPipelineSetIdentifier element nested in a pipelineSetIdentifier wrapper.
 */
public class DPipelineIdentifierXMLCodec
    implements XMLCodec
{
    /**
     * Encode (as a XML element)
     * @param object The object to encode.
     * @param writer The XML writer to write to.
     * @param printNull prints a placeholder for null values.
     */
    public void encodeAsElement(Object object,
                                XMLWriter writer,
                                boolean printNull)
        throws EncodeException
    {
        encodeAsElement("DPipelineIdentifier", object, writer, printNull);
    }

    /**
     * Encode (as a XML element)
     * @param elementName The name of the containing element.
     * @param object The object to encode.
     * @param writer The XML writer to write to.
     * @param printNull prints a placeholder for null values.
     */
    public void encodeAsElement(String elementName,
                                Object object,
                                XMLWriter writer,
                                boolean printNull)
        throws EncodeException
    {
        if (object == null)
        {
            if (printNull)
                writer.print("<" + elementName + " dbo.null=\"1\"/>");
            return;
        }

        DPipelineIdentifier instance = (DPipelineIdentifier)object;
        writer.print('<');
        writer.print(elementName);
        writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelineIdentifier\"");
        writer.println('>');

        String pipelineName = instance.getPipelineName();
        writer.printAsElement("pipelineName", pipelineName, false);

        DPipelineSetIdentifier pipelineSetIdentifier = instance.getPipelineSetIdentifier();
        // A null pipeline set leaves out the whole wrapper, so on decode the field stays null.
        if (pipelineSetIdentifier != null)
        {
            writer.println("<pipelineSetIdentifier>");
            // Passing the object rather than a string lets the writer encode it as a nested typed
            // element, which the decoder reads back with readObjectAsElement.
            writer.printAsElement("DPipelineSetIdentifier", pipelineSetIdentifier, false);
            writer.println("</pipelineSetIdentifier>");
        }

        writer.print('<');
        writer.print('/');
        writer.print(elementName);
        writer.println('>');
    }

    /**
     * Decode (from a XML element)
     * @param element The DOM element to decode.
     *        It is assumed to be the expected type.
     * @param reader The persistence mechanism to read from.
     */
    public Object decodeAsElement(Element element, XMLReader reader)
        throws DecodeException
    {
        DPipelineIdentifier instance = null;
        NodeList nodeList = null;
        Element subElement = null;
        if (element != null)
        {
            String nullDBO = element.getAttribute("dbo.null");
            if (nullDBO.equals("1")) return null;

            instance = new DPipelineIdentifier();

            nodeList = element.getElementsByTagName("pipelineName");
            if (nodeList != null)
            {
                subElement = (Element)nodeList.item(0);
                if (subElement != null)
                {
                    String pipelineName = reader.readStringAsElement(subElement);
                    instance.setPipelineName(pipelineName);
                }
            }

            // Only the direct children are scanned for the wrapper, unlike the descendant search
            // used for pipelineName.
            Node node = element.getFirstChild();
            if (node != null)
            {
                while (!("pipelineSetIdentifier".equals(node.getNodeName())))
                {
                    node = node.getNextSibling();
                    if (node == null) break;
                }
                if (node != null)
                {
                    // This loop has no end condition. If the wrapper has no DPipelineSetIdentifier
                    // child, typeNode becomes null and getNodeName throws a NullPointerException.
                    for (Node typeNode = node.getFirstChild();;
                             typeNode = typeNode.getNextSibling())
                    {
                        if ("DPipelineSetIdentifier".equals(typeNode.getNodeName()))
                        {
                            subElement = (Element)typeNode;
                            break;
                        }
                    }
                    if (subElement != null)
                    {
                        Object pipelineSetIdentifier =
                            reader.readObjectAsElement(subElement);
                        instance.setPipelineSetIdentifier(
                            (DPipelineSetIdentifier)pipelineSetIdentifier);
                    }
                }
            }
            return instance;
        }
        throw new DecodeException("DPipelineIdentifierXMLCodec");
    }
}
