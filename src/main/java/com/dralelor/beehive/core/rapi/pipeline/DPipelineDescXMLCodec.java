package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DOM-based codec for DPipelineDesc. It writes id and localeId as attributes and displayName,
 * group and description as child elements, and it is the counterpart of the SAX decoder.
 */
public class DPipelineDescXMLCodec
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
        encodeAsElement("DPipelineDesc", object, writer, printNull);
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
        // A null object writes nothing, unless printNull is set. In that case it writes a
        // self-closing element with dbo.null="1", which both decoders read back as null.
        if (object == null)
        {
            if (printNull)
                writer.print("<" + elementName + " dbo.null=\"1\"/>");
            return;
        }

        DPipelineDesc instance = (DPipelineDesc)object;
        writer.print('<');
        writer.print(elementName);
        // The fully qualified type is written so that a reader that picks codecs from dbo.type can
        // find this class's codecs.
        writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelineDesc\"");
        String id = instance.getId();
        writer.printAsAttribute("id", id);
        String localeId = instance.getLocaleId();
        writer.printAsAttribute("localeId", localeId);
        writer.println('>');

        String displayName = instance.getDisplayName();
        writer.printAsElement("displayName", displayName, false);

        String group = instance.getGroup();
        writer.printAsElement("group", group, false);

        String description = instance.getDescription();
        writer.printAsElement("description", description, false);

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
        DPipelineDesc instance = null;
        NodeList nodeList = null;
        Element subElement = null;
        // A null element is an error, not a null result. Only an explicit dbo.null="1" decodes to
        // null.
        if (element != null)
        {
            String nullDBO = element.getAttribute("dbo.null");
            // getAttribute returns an empty string for a missing attribute, so this comparison
            // cannot throw on a missing attribute.
            if (nullDBO.equals("1")) return null;

            instance = new DPipelineDesc();
            String id = reader.readStringAsAttribute(element, "id");
            instance.setId(id);
            String localeId = reader.readStringAsAttribute(element, "localeId");
            instance.setLocaleId(localeId);

            // getElementsByTagName searches all descendants, not just direct children. The first
            // match in document order is used, so a nested element with the same name that comes
            // earlier would be picked instead.
            nodeList = element.getElementsByTagName("displayName");
            if (nodeList != null)
            {
                subElement = (Element)nodeList.item(0);
                if (subElement != null)
                {
                    String displayName = reader.readStringAsElement(subElement);
                    instance.setDisplayName(displayName);
                }
            }

            nodeList = element.getElementsByTagName("group");
            if (nodeList != null)
            {
                subElement = (Element)nodeList.item(0);
                if (subElement != null)
                {
                    String group = reader.readStringAsElement(subElement);
                    instance.setGroup(group);
                }
            }

            nodeList = element.getElementsByTagName("description");
            if (nodeList != null)
            {
                subElement = (Element)nodeList.item(0);
                if (subElement != null)
                {
                    String description = reader.readStringAsElement(subElement);
                    instance.setDescription(description);
                }
            }

            return instance;
        }
        throw new DecodeException("DPipelineDescXMLCodec");
    }
}
