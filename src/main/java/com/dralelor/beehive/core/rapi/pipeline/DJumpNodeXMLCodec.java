/*
 * Converts DJumpNode objects to and from XML elements. Encoding writes an element with a fixed
 * dbo.type and an id attribute, then startNameRef and startNameKey as string child elements, then
 * optional descriptions and display wrappers. Decoding reads the id, takes each string from the
 * first matching descendant, and finds the descriptions and display wrappers among the direct
 * children. A null object is written as a self-closing element with dbo.null set to 1 when
 * emitNullTags is true, and the decoder returns null for that marker.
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
 * XML codec for <code>DJumpNode</code> objects.
 */
public class DJumpNodeXMLCodec implements XMLCodec
{
    public void encodeAsElement(Object object, XMLWriter out, boolean emitNullTags) throws EncodeException
    {
        // Defaults the tag name to DJumpNode; the decoder does not check the tag name, so any name
        // reads back the same.
        encodeAsElement("DJumpNode", object, out, emitNullTags);
    }

    public void encodeAsElement(String tagName, Object object, XMLWriter out, boolean emitNullTags) throws EncodeException
    {
        if (object != null)
        {
            DJumpNode instance = (DJumpNode) object;
            out.print('<');
            out.print(tagName);
            // The class name goes into dbo.type whatever tagName was given.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DJumpNode\"");
                      // id
            String id = instance.getId();
            out.printAsAttribute("id", id);
            out.println('>');
           // startNameRef String
           String startNameRef = instance.getStartNameRef();
           // Both string fields are written in this fixed order before descriptions and display;
           // the decoder finds them by tag name, so reading does not depend on the order.
           out.printAsElement("startNameRef", startNameRef, false);
           // startNameKey String
           String startNameKey = instance.getStartNameKey();
           out.printAsElement("startNameKey", startNameKey, false);
            Enumeration<DDescription> descriptions = java.util.Collections.enumeration(instance.getDescriptions());
            // The descriptions wrapper is written only when at least one description exists; an
            // empty collection leaves no element.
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
            // A null display produces no display element, and decoding then leaves the display
            // unset.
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
        DJumpNode instance = null;
        NodeList list = null;
        Element tmpElement = null;
        String tmpString = null;

        if (element != null)
        {
            // getAttribute yields an empty string, not null, when dbo.null is absent, so only the
            // exact value 1 returns null here.
            tmpString = element.getAttribute("dbo.null");
            if (tmpString.equals("1"))
                return null;
            instance = new DJumpNode();
                       // id
            String id = reader.readStringAsAttribute(element, "id");
            instance.setId(id);
            // startNameRef String
            list = element.getElementsByTagName("startNameRef");
            // getElementsByTagName searches all descendants in document order, and item(0) gives
            // null when nothing matches, so a missing startNameRef leaves the field null.
            if (list != null)
            {
                tmpElement = (Element)list.item(0);
                if (tmpElement != null)
                {
                    String startNameRef = reader.readStringAsElement(tmpElement);
                    instance.setStartNameRef(startNameRef);
                }
            }
            // startNameKey String
            list = element.getElementsByTagName("startNameKey");
            if (list != null)
            {
                // Same lookup as for startNameRef: the first startNameKey anywhere below the
                // element is the one used.
                tmpElement = (Element)list.item(0);
                if (tmpElement != null)
                {
                    String startNameKey = reader.readStringAsElement(tmpElement);
                    instance.setStartNameKey(startNameKey);
                }
            }
            // descriptions Collection
            Node descriptionsNode = element.getFirstChild();
            if (descriptionsNode != null)
            {
                // Walks the direct children from the first one until a node is named descriptions,
                // passing over whitespace text and the string field elements.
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
                        // Only DDescription children are read; each is appended in document order.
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
            // The display search restarts from the first child, independent of where descriptions
            // was found.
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
        // A null element fails with a DecodeException rather than decoding to null.
        throw new DecodeException("DJumpNodeXMLCodec");
    }
}
