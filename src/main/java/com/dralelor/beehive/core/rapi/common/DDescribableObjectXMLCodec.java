/*
 * Converts a describable object to and from an XML element, with the id as an attribute and the
 * descriptions as DDescription children of a descriptions wrapper. Encoding writes each
 * description through the writer's own element encoding; decoding passes each DDescription element
 * back to the reader, which returns the decoded object. Null values follow the dbo.null="1"
 * convention in both directions.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DDescribableObjectXMLCodec implements XMLCodec
{

    public void encodeAsElement(Object aValue, XMLWriter aWriter, boolean aWriteNull) throws EncodeException
    {
        encodeAsElement("DDescribableObject", aValue, aWriter, aWriteNull);
    }

    public void encodeAsElement(String aTagName, Object aValue, XMLWriter aWriter, boolean aWriteNull) throws EncodeException
    {
        if (aValue != null) 
        {
            DDescribableObject value = (DDescribableObject)aValue;
            aWriter.print('<');
            aWriter.print(aTagName);
            aWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DDescribableObject\"");

            String attribute = value.getId();
            aWriter.printAsAttribute("id", attribute);            

            aWriter.println('>');

            Enumeration  value_2  = java.util.Collections.enumeration(value.getDescriptions());
            // The descriptions wrapper is written only when there is at least one description, so
            // an object without any produces just its start and end tags.
            if (value_2.hasMoreElements())
            {
                aWriter.println("<descriptions>");
                while (value_2.hasMoreElements())
                {
                    aWriter.printAsElement("DDescription", value_2.nextElement(), false);
                }
                aWriter.println("</descriptions>");
            }

            aWriter.print('<');
            aWriter.print('/');
            aWriter.print(aTagName);
            aWriter.println('>');
        }
        else if (aWriteNull)
        {
            aWriter.print("<" + aTagName + " dbo.null=\"1\"/>");
        }
    }

    public Object decodeAsElement(Element aWrapper, XMLReader aReader) throws DecodeException
    {
        DDescribableObject   value    = null;
        NodeList	list  	 = null;
        Element		element  = null;
        String		attrName = null;

        if (aWrapper != null)
        {
            attrName = aWrapper.getAttribute("dbo.null");
            // An explicit dbo.null of "1" returns null; a missing attribute reads as an empty
            // string and decodes normally.
            if (attrName.equals("1")) return null;

            value = new DDescribableObject();

            String id = aReader.readStringAsAttribute(aWrapper, "id");    
            value.setId(id);

            // Only direct children are scanned, and the first one named descriptions is used;
            // without such a child the object keeps an empty description list.
            Node descriptions = aWrapper.getFirstChild();
            if (descriptions != null)
            {
                while (!"descriptions".equals(descriptions.getNodeName()))
                {
                    descriptions = descriptions.getNextSibling();
                    if (descriptions == null) break;
                }
                if (descriptions != null)
                {
                    // Text and other children fail the name check and are skipped, so only
                    // DDescription elements are decoded, in document order, which keeps the order
                    // the encoder wrote.
                    for (Node description = descriptions.getFirstChild(); description != null; description = description.getNextSibling())
                    {
                        if (description.getNodeName().equals("DDescription"))
                        {
                            value.addToDescriptions((DDescription)aReader.readObjectAsElement((Element)description));
                        }
                    }
                }
            }
        }
        else throw new DecodeException("DDescribableObjectXMLCodec");
        return(value);
    }

}
