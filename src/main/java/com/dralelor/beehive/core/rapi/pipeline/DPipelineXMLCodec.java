/*
 * Converts a DPipeline to and from XML. Encoding writes the root element with dbo.type and an id
 * attribute, then name and type child elements, then the descriptions, nodes and transitions
 * lists. Each list is wrapped in a container element holding one child per entry, and an empty
 * list writes no container at all. Decoding mirrors this layout. The id comes from the attribute
 * and name and type come from a descendant lookup. Each list is rebuilt by finding its container
 * among root's direct children and appending every matching child through the instance's addTo
 * methods. Null objects are written as dbo.null="1" only when inclNull is set and decode back to
 * null.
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

public class DPipelineXMLCodec implements XMLCodec
{
    public void encodeAsElement(Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        // Delegates with the default root name DPipeline.
        encodeAsElement("DPipeline", obj, out, inclNull);
    }

    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        if (null != obj)
        {
            DPipeline instance = (DPipeline)obj;

            out.print('<');
            out.print(elementName);
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeline\"");
            {
                String id = instance.getId();
                // The id travels as an attribute, not a child element, and is read back with
                // readStringAsAttribute.
                out.printAsAttribute("id", id);
            }
            out.println('>');

            String name = instance.getName();
            out.printAsElement("name", name, false);
            String type = instance.getType();
            out.printAsElement("type", type, false);
            {
                // The emptiness check runs before anything is printed, so an empty list produces
                // no container; for example, zero descriptions write nothing, while two write a
                // descriptions element with two DDescription children.
                Enumeration enum_descriptions = java.util.Collections.enumeration(instance.getDescriptions());
                if (enum_descriptions.hasMoreElements())
                {
                    out.println("<descriptions>");
                    while (enum_descriptions.hasMoreElements())
                    {
                        // Each entry is encoded by the XMLWriter under the element name
                        // DDescription, and the writer decides its inner format.
                        out.printAsElement("DDescription", enum_descriptions.nextElement(), false);
                    }
                    out.println("</descriptions>");
                }
            }
            {
                // Same pattern as descriptions: the nodes container appears only when the pipeline
                // has at least one node.
                Enumeration enum_nodes = java.util.Collections.enumeration(instance.getNodes());
                if (enum_nodes.hasMoreElements())
                {
                    out.println("<nodes>");
                    while (enum_nodes.hasMoreElements())
                    {
                        out.printAsElement("DNode", enum_nodes.nextElement(), false);
                    }
                    out.println("</nodes>");
                }
            }
            {
                // Same pattern again for transitions, written last and before the closing tag.
                Enumeration enum_transitions = java.util.Collections.enumeration(instance.getTransitions());
                if (enum_transitions.hasMoreElements())
                {
                    out.println("<transitions>");
                    while (enum_transitions.hasMoreElements())
                    {
                        out.printAsElement("DTransition", enum_transitions.nextElement(), false);
                    }
                    out.println("</transitions>");
                }
            }

            out.print('<');
            out.print('/');
            out.print(elementName);
            out.println('>');
        }
        else if (inclNull)
        {
            // The null marker is printed without a trailing newline.
            out.print("<" + elementName + " dbo.null=\"1\"/>");
        }
    }

    public Object decodeAsElement(Element root, XMLReader in) throws DecodeException
    {
        DPipeline instance = null;
        NodeList ndList = null;
        Element elem = null;
        Node node = null;
        String attrValue = null;

        if (null != root)
        {
            attrValue = root.getAttribute("dbo.null");
            // A missing dbo.null attribute gives an empty string from DOM, so decoding continues.
            if (attrValue.equals("1"))
            {
                return null;
            }

            instance = new DPipeline();

            {
                String value_id = in.readStringAsAttribute(root, "id");
                instance.setId(value_id);
            }

            // getElementsByTagName searches every descendant. The encoder writes the pipeline's
            // own name before any nested list, so with encoder output the first match in document
            // order is the pipeline's name.
            ndList = root.getElementsByTagName("name");
                if ((null != ndList) && (null != (elem = (Element)ndList.item(0))))
                {
                    String value_name = in.readStringAsElement(elem);

                    instance.setName(value_name);
                }
            // type is likewise written before the descriptions, nodes and transitions, so item(0)
            // picks the pipeline's own type element when the input came from the encoder.
            ndList = root.getElementsByTagName("type");
                if ((null != ndList) && (null != (elem = (Element)ndList.item(0))))
                {
                    String value_type = in.readStringAsElement(elem);

                    instance.setType(value_type);
                }
            // Each container search restarts from root's first child, so descriptions, nodes and
            // transitions are found whatever their order among root's children.
            node = root.getFirstChild();
            if (node != null)
            {
                while (!"descriptions".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if (node == null)
                    {
                            // Reaching the end without a match leaves node null, and the list
                            // stays empty.
                            break;
                    }
                }
                if (node != null)
                {
                    // All children of the container are visited. Text nodes such as whitespace and
                    // elements with other names are skipped, and entries are appended in document
                    // order.
                    for(Node dboElem = node.getFirstChild(); dboElem != null; dboElem = dboElem.getNextSibling())
                    {
                        if (dboElem.getNodeName().equals("DDescription"))
                        {
                            instance.addToDescriptions((DDescription)in.readObjectAsElement((Element)dboElem));
                        }
                    }

                }
            }
            node = root.getFirstChild();
            if (node != null)
            {
                while (!"nodes".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if (node == null)
                    {
                            break;
                    }
                }
                if (node != null)
                {
                    for(Node dboElem = node.getFirstChild(); dboElem != null; dboElem = dboElem.getNextSibling())
                    {
                        if (dboElem.getNodeName().equals("DNode"))
                        {
                            // The cast accepts any DNode subclass, such as DPlaceholderNode, that
                            // the reader returns for the element.
                            instance.addToNodes((DNode)in.readObjectAsElement((Element)dboElem));
                        }
                    }

                }
            }
            node = root.getFirstChild();
            if (node != null)
            {
                while (!"transitions".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if (node == null)
                    {
                            break;
                    }
                }
                if (node != null)
                {
                    for(Node dboElem = node.getFirstChild(); dboElem != null; dboElem = dboElem.getNextSibling())
                    {
                        if (dboElem.getNodeName().equals("DTransition"))
                        {
                            // Transitions are appended in the order their DTransition elements
                            // appear inside the transitions container.
                            instance.addToTransitions((DTransition)in.readObjectAsElement((Element)dboElem));
                        }
                    }

                }
            }
        }
        else
        {
            // A null root raises DecodeException instead of returning null.
            throw new DecodeException("DPipelineXMLCodec");
        }

        return instance;
    }
}
