/*
 * Writes a DLoopNode as XML text and reads it back from a DOM element. Encoding emits a root
 * tagged with dbo.type and an id attribute, then iteratorKey and elementKey elements. It adds a
 * descriptions wrapper only when the list is non-empty, and a display wrapper only when a display
 * is set. Decoding reads the same pieces, leaving a field unset when its element is absent, and
 * passes nested descriptions and the display to the XMLReader as objects.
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

public class DLoopNodeXMLCodec
implements XMLCodec
{

    public void encodeAsElement(Object object, XMLWriter xmlwriter, boolean flag)
        throws EncodeException
    {
        encodeAsElement("DLoopNode", object, xmlwriter, flag);
    }

    public void encodeAsElement(String name, Object object, XMLWriter xmlwriter, boolean flag)
        throws EncodeException
    {
        // A null object writes a self-closing element with dbo.null="1" when flag is true and
        // nothing at all when it is false; decodeAsElement maps that marker back to null.
        if(object != null)
        {
            com.dralelor.beehive.core.rapi.pipeline.DLoopNode instance = (com.dralelor.beehive.core.rapi.pipeline.DLoopNode)object;
            xmlwriter.print('<');
            xmlwriter.print(name);
            xmlwriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DLoopNode\"");
            String data = instance.getId();
            xmlwriter.printAsAttribute("id", data);
            xmlwriter.println('>');
            data = null;
            data = instance.getIteratorKey();
            xmlwriter.printAsElement("iteratorKey", data, false);
            data = null;
            data = instance.getElementKey();
            xmlwriter.printAsElement("elementKey", data, false);
            Enumeration entries = null;
            entries = java.util.Collections.enumeration(instance.getDescriptions());
            // An empty descriptions collection skips the wrapper entirely, so decoding finds no
            // descriptions element and adds nothing.
            if(entries.hasMoreElements())
            {
                xmlwriter.println("<descriptions>");
                while(entries.hasMoreElements())
                {
                    xmlwriter.printAsElement("DDescription", entries.nextElement(), false);
                }
                xmlwriter.println("</descriptions>");
            }
            com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay display = null;
            display = instance.getDisplay();
            if(display != null)
            {
                xmlwriter.println("<display>");
                xmlwriter.printAsElement("DNodeDisplay", display, false);
                xmlwriter.println("</display>");
            }
            xmlwriter.print('<');
            xmlwriter.print('/');
            xmlwriter.print(name);
            xmlwriter.println('>');
        } else if(flag)
        {
            xmlwriter.print("<" + name + " dbo.null=\"1\"/>");
        }
    }

    public Object decodeAsElement(Element element, XMLReader xmlreader)
        throws DecodeException
    {
        com.dralelor.beehive.core.rapi.pipeline.DLoopNode instance = null;
        NodeList list = null;
        Element first = null;
        String value = null;
        Node node = null;
        if(element != null)
        {
            // DOM getAttribute returns an empty string for a missing attribute, so only an
            // explicit "1" yields null.
            value = element.getAttribute("dbo.null");
            if(value.equals("1"))
            {
                return null;
            }
            instance = new com.dralelor.beehive.core.rapi.pipeline.DLoopNode();
            value = xmlreader.readStringAsAttribute(element, "id");
            instance.setId(value);
            // getElementsByTagName searches all descendants in document order, so the first
            // iteratorKey anywhere below the root is the one read.
            list = element.getElementsByTagName("iteratorKey");
            if(list != null)
            {
                first = null;
                first = (Element)list.item(0);
                if(first != null)
                {
                    value = null;
                    value = xmlreader.readStringAsElement(first);
                    instance.setIteratorKey(value);
                }
            }
            list = element.getElementsByTagName("elementKey");
            if(list != null)
            {
                first = null;
                first = (Element)list.item(0);
                if(first != null)
                {
                    value = null;
                    value = xmlreader.readStringAsElement(first);
                    instance.setElementKey(value);
                }
            }
            // Only direct children are scanned, by node name, so the whitespace text nodes written
            // between elements (named #text) are passed over until descriptions is found. If it is
            // missing, the loop ends with null and no descriptions are added.
            node = element.getFirstChild();
            if(node != null)
            {
                while(!"descriptions".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if(node == null)
                    {
                        break;
                    }
                }
                if(node != null)
                {
                    node = node.getFirstChild();
                    for(; node != null; node = node.getNextSibling())
                    {
                        // The cast requires the object returned by the XMLReader for each
                        // DDescription child to be a DDescription.
                        if(node.getNodeName().equals("DDescription"))
                        {
                            instance.addToDescriptions((DDescription)xmlreader.readObjectAsElement((Element)node));
                        }
                    }
                }
            }
            // The search restarts from the first child, so descriptions and display may appear in
            // either order.
            node = element.getFirstChild();
            if(node != null)
            {
                while(!"display".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if(node == null)
                    {
                        break;
                    }
                }
                if(node != null)
                {
                    // Walks the children of display up to the first one named DNodeDisplay,
                    // passing over text nodes, and reads it as the node's display.
                    for(node = node.getFirstChild(); !"DNodeDisplay".equals(node.getNodeName()); node = node.getNextSibling());
                    if(node != null)
                    {
                        instance.setDisplay((DNodeDisplay)xmlreader.readObjectAsElement((Element)node));
                        return instance;
                    }
                }
            }
        } else
        {
            throw new DecodeException("DLoopNodeXMLCodec");
        }
        return instance;
    }
}
