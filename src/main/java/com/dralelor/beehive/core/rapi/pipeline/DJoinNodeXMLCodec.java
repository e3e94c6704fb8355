/*
 * Converts DJoinNode objects to and from XML elements for the xmlutil codec framework. Encoding
 * writes the node as one element with a fixed dbo.type attribute and an id attribute, followed by
 * optional descriptions and display wrappers; each entry in them is written through the XMLWriter
 * under its own tag name. Decoding reverses this from a DOM element, finding each wrapper among
 * the element's direct children and reading its entries through the XMLReader. A null object
 * becomes a self-closing element with dbo.null set to 1 when emitNullTags is true, and the decoder
 * turns that marker back into null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML codec for <code>DJoinNode</code> objects.
 */
public class DJoinNodeXMLCodec implements XMLCodec
{
    public void encodeAsElement(Object object, XMLWriter out, boolean emitNullTags) throws EncodeException
    {
        // Defaults the tag name to DJoinNode; the decoder never checks the tag name, so an element
        // written under any name reads back the same.
        encodeAsElement("DJoinNode", object, out, emitNullTags);
    }

    public void encodeAsElement(String tagName, Object object, XMLWriter out, boolean emitNullTags) throws EncodeException
    {
        if (object != null)
        {
            DJoinNode instance = (DJoinNode) object;
            out.print('<');
            out.print(tagName);
            // The class name goes into dbo.type whatever tagName was given.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DJoinNode\"");
                      // id
            String id = instance.getId();
            out.printAsAttribute("id", id);
            out.println('>');

            Enumeration<DDescription> descriptions = java.util.Collections.enumeration(instance.getDescriptions());
            // The descriptions wrapper is written only when there is at least one description, so
            // an empty collection leaves no element and decodes back to no additions.
            if (descriptions.hasMoreElements())
            {
                out.println("<descriptions>");
                while (descriptions.hasMoreElements()) 
                {
                    out.printAsElement("DDescription", descriptions.nextElement(), false);
                }
                out.println("</descriptions>");
            }

            DNodeDisplay display = instance.getDisplay();
            // A null display produces no display element at all, and the decoder then leaves the
            // display unset.
            if (display != null)
            {
                out.println("<display>");
                out.printAsElement("DNodeDisplay", display, false);
                out.println("</display>");
            }

            out.print('<');
            out.print('/');
            out.print(tagName);
            out.println('>');
        }
        else if (emitNullTags)
            out.print("<" + tagName + " dbo.null=\"1\"/>");
    }

    public Object decodeAsElement(Element element, XMLReader reader) throws DecodeException
    {
        DJoinNode instance = null;
        NodeList list = null;
        Element tmpElement = null;
        String tmpString = null;

        if (element != null)
        {
            // getAttribute yields an empty string, not null, when the attribute is absent, so
            // calling equals on it cannot hit null; only the exact value 1 marks a null object.
            tmpString = element.getAttribute("dbo.null");
            if (tmpString.equals("1"))
                return null;
            instance = new DJoinNode();
                       // id
            String id = reader.readStringAsAttribute(element, "id");
            instance.setId(id);
            // descriptions Collection
            Node descriptionsNode = element.getFirstChild();
            if (descriptionsNode != null)
            {
                // Walks the direct children from the first one until a node is named descriptions;
                // text nodes such as whitespace between tags are passed over by name.
                while (!"descriptions".equals(descriptionsNode.getNodeName()))
                {
                    descriptionsNode = descriptionsNode.getNextSibling();
                    if (descriptionsNode == null)
                        break;
                }

                if (descriptionsNode != null)
                {
                    Node descriptionNode = descriptionsNode.getFirstChild();
                    while (descriptionNode != null)
                    {
                        // Only DDescription children are read; other nodes such as whitespace text
                        // are skipped, and each object read is appended in document order.
                        if (descriptionNode.getNodeName().equals("DDescription"))
                        {
                            instance.addToDescriptions((DDescription) reader.readObjectAsElement((Element) descriptionNode));
                        }
                        descriptionNode = descriptionNode.getNextSibling();
                    }
                }
            }
            // display object
            Node displayNode = element.getFirstChild();
            // The display search restarts from the first child, so its position relative to
            // descriptions does not matter.
            if (displayNode != null)
            {
                while (!"display".equals(displayNode.getNodeName()))
                {
                    displayNode = displayNode.getNextSibling();
                    if (displayNode == null)
                        break;
                }
            }
            if (displayNode != null)
            {
                Node displayElement = displayNode.getFirstChild();
                // Only the first DNodeDisplay inside display is read; any later ones are ignored.
                while (displayElement != null && !"DNodeDisplay".equals(displayElement.getNodeName()))
                    displayElement = displayElement.getNextSibling();
                if (displayElement != null)
                    instance.setDisplay((DNodeDisplay) reader.readObjectAsElement((Element) displayElement));
            }
            
            return instance;
        }
        // A null element is not read as a null object: it fails with a DecodeException, unlike the
        // dbo.null marker, which returns null.
        throw new DecodeException("DJoinNodeXMLCodec");
    }
}
