/*
 * Writes a DNodeDesc as an element with dbo.type, id and localeId attributes and a description
 * child, and reads that shape back from a DOM element. A null object is written as a dbo.null
 * marker only when flag is true.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DNodeDescXMLCodec
implements XMLCodec
{

    public void encodeAsElement(Object object, XMLWriter xmlwriter, boolean flag)
        throws EncodeException
    {
        encodeAsElement("DNodeDesc", object, xmlwriter, flag);
    }

    /**
     * Each attribute and the description are handed to the XMLWriter as they are, including null
     * values.
     */
    public void encodeAsElement(String name, Object object, XMLWriter xmlwriter, boolean flag)
        throws EncodeException
    {
        if(object != null)
        {
            com.dralelor.beehive.core.rapi.pipeline.DNodeDesc instance = (com.dralelor.beehive.core.rapi.pipeline.DNodeDesc)object;
            xmlwriter.print('<');
            xmlwriter.print(name);
            xmlwriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DNodeDesc\"");
            String data = instance.getId();
            xmlwriter.printAsAttribute("id", data);
            data = null;
            data = instance.getLocaleId();
            xmlwriter.printAsAttribute("localeId", data);
            xmlwriter.println('>');
            data = null;
            data = instance.getDescription();
            xmlwriter.printAsElement("description", data, false);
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
        com.dralelor.beehive.core.rapi.pipeline.DNodeDesc instance = null;
        NodeList list = null;
        Element first = null;
        String value = null;
        if(element != null)
        {
            // DOM getAttribute returns an empty string when the attribute is absent, so only an
            // explicit "1" decodes to null.
            value = element.getAttribute("dbo.null");
            if(value.equals("1"))
            {
                return null;
            }
            instance = new com.dralelor.beehive.core.rapi.pipeline.DNodeDesc();
            value = xmlreader.readStringAsAttribute(element, "id");
            instance.setId(value);
            value = xmlreader.readStringAsAttribute(element, "localeId");
            instance.setLocaleId(value);
            // The first description element anywhere below the root is used, since
            // getElementsByTagName searches all descendants. Without one, the description is left
            // unset.
            list = element.getElementsByTagName("description");
            if(list != null)
            {
                first = null;
                first = (Element)list.item(0);
                if(first != null)
                {
                    value = null;
                    value = xmlreader.readStringAsElement(first);
                    instance.setDescription(value);
                }
            }
        } else
        {
            // A null element is an error here rather than a null result, unlike an element marked
            // dbo.null.
            throw new DecodeException("DNodeDescXMLCodec");
        }
        return instance;
    }
}
