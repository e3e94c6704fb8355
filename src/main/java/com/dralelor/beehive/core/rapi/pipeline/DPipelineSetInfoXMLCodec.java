/*
 * Converts a DPipelineSetInfo to and from an XML element. Encoding writes a root element carrying
 * a dbo.type attribute, then name and readonly child elements, then a pipelineSetIdentifier
 * wrapper holding a nested DPipelineSetIdentifier element when one is set. Decoding reads a DOM
 * element back into a new instance. The two-argument encode passes the default element name to the
 * named variant. A null object is written as a self-closing element with dbo.null="1" only when
 * inclNull is set, and decoding turns that marker back into null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DPipelineSetInfoXMLCodec implements XMLCodec
{
    public void encodeAsElement(Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        encodeAsElement("DPipelineSetInfo", obj, out, inclNull);
    }

    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        if (null != obj)
        {
            DPipelineSetInfo instance = (DPipelineSetInfo)obj;

            out.print('<');
            out.print(elementName);
            // The fully qualified class name is recorded here; the SAX codecs in this package
            // append SAXCodec to a dbo.type value and load that class by reflection.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelineSetInfo\"");
            out.println('>');

            String name = instance.getName();
            out.printAsElement("name", name, false);
            boolean readonly = instance.isReadonly();
            out.printAsElement("readonly", readonly, false);
            DPipelineSetIdentifier pipelineSetIdentifier = instance.getPipelineSetIdentifier();
            // The wrapper is emitted only for a non-null identifier, so on decode a missing
            // wrapper leaves the field unset.
            if (pipelineSetIdentifier != null)
            {
                out.println("<pipelineSetIdentifier>");
                out.printAsElement("DPipelineSetIdentifier", pipelineSetIdentifier, false);
                out.println("</pipelineSetIdentifier>");

            }

            out.print('<');
            out.print('/');
            out.print(elementName);
            out.println('>');
        }
        else if (inclNull)
        {
            // Uses print rather than println, so no newline follows the null marker, unlike the
            // closing tag of a non-null object.
            out.print("<" + elementName + " dbo.null=\"1\"/>");
        }
    }

    public Object decodeAsElement(Element root, XMLReader in) throws DecodeException
    {
        DPipelineSetInfo instance = null;
        NodeList ndList = null;
        Element elem = null;
        Node node = null;
        String attrValue = null;

        if (null != root)
        {
            // DOM getAttribute yields an empty string, not null, for a missing attribute, so only
            // an explicit "1" returns null here.
            attrValue = root.getAttribute("dbo.null");
            if (attrValue.equals("1"))
            {
                return null;
            }

            instance = new DPipelineSetInfo();

            // getElementsByTagName searches all descendants, not just direct children, and item(0)
            // is the first match in document order; if there is none, item(0) is null and the
            // setter is skipped.
            ndList = root.getElementsByTagName("name");
                if ((null != ndList) && (null != (elem = (Element)ndList.item(0))))
                {
                    String value_name = in.readStringAsElement(elem);

                    instance.setName(value_name);
                }
            ndList = root.getElementsByTagName("readonly");
                if ((null != ndList) && (null != (elem = (Element)ndList.item(0))))
                {
                    boolean value_readonly = in.readPrimitiveBooleanAsElement(elem);

                    instance.setReadonly(value_readonly);
                }
            {
                // Unlike the name and readonly lookups, the identifier is found by walking only
                // root's direct children for a pipelineSetIdentifier element and then taking its
                // first DPipelineSetIdentifier child.
                node = root.getFirstChild();
                if (node != null)
                {
                    while (!"pipelineSetIdentifier".equals(node.getNodeName()))
                    {
                        node = node.getNextSibling();
                        if (node == null)
                        {
                                // Running past the last sibling leaves node null, which skips
                                // decoding the identifier.
                                break;
                        }
                    }
                    if (node != null)
                    {
                        Node dboElem;
                        for(dboElem = node.getFirstChild(); dboElem != null && !"DPipelineSetIdentifier".equals(dboElem.getNodeName()); dboElem = dboElem.getNextSibling())
                            ;
                        if(dboElem != null)
                        {
                            // The nested element is decoded by the XMLReader and cast, so the
                            // reader must return a DPipelineSetIdentifier for this element.
                            instance.setPipelineSetIdentifier((DPipelineSetIdentifier)in.readObjectAsElement((Element)dboElem));
                        }
                    }
                }
            }
        }
        else
        {
            // A null root is an error, whereas a root marked dbo.null="1" decodes to null.
            throw new DecodeException("DPipelineSetInfoXMLCodec");
        }

        return instance;
    }
}
