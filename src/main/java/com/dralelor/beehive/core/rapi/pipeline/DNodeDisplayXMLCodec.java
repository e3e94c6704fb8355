/*
 * Writes a DNodeDisplay as XML text and reads it back from a DOM element. The root carries
 * dbo.type, and orientation is always written as a child element. Center and size each appear as a
 * wrapper around a DPoint element only when set. Decoding finds orientation by tag name and
 * locates center and size among the root's direct children, handing each DPoint to the XMLReader.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DNodeDisplayXMLCodec
implements XMLCodec
{

    public void encodeAsElement(Object object, XMLWriter xmlwriter, boolean flag)
        throws EncodeException
    {
        encodeAsElement("DNodeDisplay", object, xmlwriter, flag);
    }

    public void encodeAsElement(String name, Object object, XMLWriter xmlwriter, boolean flag)
        throws EncodeException
    {
        // A null object gives a self-closing dbo.null="1" element when flag is true and no output
        // when it is false.
        if(object != null)
        {
            com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay instance = (com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay)object;
            xmlwriter.print('<');
            xmlwriter.print(name);
            xmlwriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay\"");
            xmlwriter.println('>');
            String data = null;
            data = instance.getOrientation();
            // Orientation is written even when null; only the two points are optional.
            xmlwriter.printAsElement("orientation", data, false);
            data = null;
            DPoint point = null;
            point = instance.getCenter();
            if(point != null)
            {
                xmlwriter.println("<center>");
                // The point is written under the name DPoint, so decoding can find it by that name
                // inside the wrapper.
                xmlwriter.printAsElement("DPoint", point, false);
                xmlwriter.println("</center>");
            }
            point = null;
            point = instance.getSize();
            if(point != null)
            {
                xmlwriter.println("<size>");
                xmlwriter.printAsElement("DPoint", point, false);
                xmlwriter.println("</size>");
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
        com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay instance = null;
        NodeList list = null;
        Element first = null;
        String value = null;
        Node node = null;
        if(element != null)
        {
            value = element.getAttribute("dbo.null");
            // getAttribute yields an empty string for a missing attribute, so only dbo.null="1"
            // returns null.
            if(value.equals("1"))
            {
                return null;
            }
            instance = new com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay();
            // getElementsByTagName looks at all descendants, so the first orientation anywhere
            // below the root is read.
            list = element.getElementsByTagName("orientation");
            if(list != null)
            {
                first = null;
                first = (Element)list.item(0);
                if(first != null)
                {
                    value = null;
                    value = xmlreader.readStringAsElement(first);
                    instance.setOrientation(value);
                }
            }
            // Direct children are compared by node name, which passes over the whitespace text
            // nodes written between elements. When no center child exists, the loop ends with null
            // and the center stays unset.
            node = element.getFirstChild();
            if(node != null)
            {
                while(!"center".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if(node == null)
                    {
                        break;
                    }
                }
                if(node != null)
                {
                    // Inside the wrapper, the children are walked to the first one named DPoint,
                    // which is read as an object and cast to DPoint.
                    for(node = node.getFirstChild(); !"DPoint".equals(node.getNodeName()); node = node.getNextSibling());
                    if(node != null)
                    {
                        instance.setCenter((DPoint)xmlreader.readObjectAsElement((Element)node));
                    }
                }
            }
            // The scan restarts at the first child, so center and size may come in either order.
            node = element.getFirstChild();
            if(node != null)
            {
                while(!"size".equals(node.getNodeName()))
                {
                    node = node.getNextSibling();
                    if(node == null)
                    {
                        break;
                    }
                }
                if(node != null)
                {
                    for(node = node.getFirstChild(); !"DPoint".equals(node.getNodeName()); node = node.getNextSibling());
                    if(node != null)
                    {
                        instance.setSize((DPoint)xmlreader.readObjectAsElement((Element)node));
                        return instance;
                    }
                }
            }
        } else
        {
            throw new DecodeException("DNodeDisplayXMLCodec");
        }
        return instance;
    }
}
