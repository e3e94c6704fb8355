/*
 * Converts a DPlaceholderNode to and from XML through DOM. Encoding writes a root with dbo.type
 * and id, then a proposedPipeletName child. When the list is non-empty it adds a descriptions
 * container with one DDescription per entry, and when a display is set it adds a display container
 * with one DNodeDisplay. Decoding rebuilds a fresh instance from the same layout. The id comes
 * from the attribute and proposedPipeletName from a descendant lookup. Descriptions and display
 * are found by scanning root's direct children for their containers. The element names match those
 * DPlaceholderNodeSAXCodec looks for.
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

public class DPlaceholderNodeXMLCodec implements XMLCodec
{
    public void encodeAsElement(Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        // The default root name is also the closing tag that DPlaceholderNodeSAXCodec watches for
        // to leave the root.
        encodeAsElement("DPlaceholderNode", obj, out, inclNull);
    }

    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        if (null != obj)
        {
            DPlaceholderNode instance = (DPlaceholderNode)obj;

            out.print('<');
            out.print(elementName);
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPlaceholderNode\"");
            {
                String id = instance.getId();
                // The id is written as an attribute and read back by readStringAsAttribute.
                out.printAsAttribute("id", id);
            }
            out.println('>');

            String proposedPipeletName = instance.getProposedPipeletName();
            out.printAsElement("proposedPipeletName", proposedPipeletName, false);
            {
                // The emptiness check runs first, so a node with no descriptions writes no
                // descriptions container.
                Enumeration enum_descriptions = java.util.Collections.enumeration(instance.getDescriptions());
                if (enum_descriptions.hasMoreElements())
                {
                    out.println("<descriptions>");
                    while (enum_descriptions.hasMoreElements())
                    {
                        out.printAsElement("DDescription", enum_descriptions.nextElement(), false);
                    }
                    out.println("</descriptions>");
                }
            }
            {
                DNodeDisplay display = instance.getDisplay();
                // The display container is optional; on decode its absence leaves display unset.
                if (display != null)
                {
                    out.println("<display>");
                    out.printAsElement("DNodeDisplay", display, false);
                    out.println("</display>");
                }
            }

            out.print('<');
            out.print('/');
            out.print(elementName);
            out.println('>');
        }
        else if (inclNull)
        {
            // The null marker is written only when the caller asks for nulls with inclNull.
            out.print("<" + elementName + " dbo.null=\"1\"/>");
        }
    }

    public Object decodeAsElement(Element root, XMLReader in) throws DecodeException
    {
        DPlaceholderNode instance = null;
        NodeList ndList = null;
        Element elem = null;
        Node node = null;
        String attrValue = null;

        if (null != root)
        {
            attrValue = root.getAttribute("dbo.null");
            // A missing dbo.null attribute yields an empty string from DOM, so decoding continues.
            if (attrValue.equals("1"))
            {
                return null;
            }

            instance = new DPlaceholderNode();

            {
                String value_id = in.readStringAsAttribute(root, "id");
                instance.setId(value_id);
            }

            // This lookup searches all descendants, but proposedPipeletName is written first, so
            // with encoder output item(0) is the node's own element.
            ndList = root.getElementsByTagName("proposedPipeletName");
                if ((null != ndList) && (null != (elem = (Element)ndList.item(0))))
                {
                    String value_proposedPipeletName = in.readStringAsElement(elem);

                    instance.setProposedPipeletName(value_proposedPipeletName);
                }
            // The scan walks only root's direct children until it finds the descriptions container
            // or runs out, which leaves node null.
            node = root.getFirstChild();
            if (node != null)
            {
                while (!"descriptions".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if (node == null)
                    {
                            break;
                    }
                }
                if (node != null)
                {
                    // Only DDescription children are decoded, in document order; whitespace text
                    // and other nodes are skipped.
                    for(Node dboElem = node.getFirstChild(); dboElem != null; dboElem = dboElem.getNextSibling())
                    {
                        if (dboElem.getNodeName().equals("DDescription"))
                        {
                            instance.addToDescriptions((DDescription)in.readObjectAsElement((Element)dboElem));
                        }
                    }

                }
            }
            // The display search restarts from the first child, so the containers' relative order
            // does not matter.
            node = root.getFirstChild();
            if (node != null)
            {
                while (!"display".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if (node == null)
                    {
                            break;
                    }
                }
                if (node != null)
                {
                    Node dboElem;
                    // The empty-bodied loop stops at the first DNodeDisplay child; only that one
                    // is decoded and any later ones are ignored.
                    for(dboElem = node.getFirstChild(); dboElem != null && !"DNodeDisplay".equals(dboElem.getNodeName()); dboElem = dboElem.getNextSibling())
                        ;
                    if(dboElem != null)
                    {
                        instance.setDisplay((DNodeDisplay)in.readObjectAsElement((Element)dboElem));
                    }
                }
            }
        }
        else
        {
            // A null root raises DecodeException rather than decoding to null.
            throw new DecodeException("DPlaceholderNodeXMLCodec");
        }

        return instance;
    }
}
