/*
 * Converts a DTemplateDirectory to and from XML through the DOM. Encoding writes the element with
 * a dbo.type attribute, then name, then the subdirectories and templateInfos wrappers, leaving out
 * a wrapper whose list is empty; a null object becomes a dbo.null="1" element or nothing at all.
 * Decoding reverses this and reads nested items through the XMLReader, so an absent wrapper simply
 * yields an empty list.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTemplateDirectoryXMLCodec implements XMLCodec
{
    public void encodeAsElement(Object obj, XMLWriter out, boolean encodeAsNull)
                throws EncodeException
    {
        // Uses DTemplateDirectory as the element tag; the four-argument form takes any tag.
        encodeAsElement("DTemplateDirectory", obj, out, encodeAsNull);
    }


    public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean encodeAsNull)
                throws EncodeException
    {
        // With obj null and encodeAsNull false nothing is written, so the element is absent from
        // the output.
        if (obj == null)
        {
            if (encodeAsNull)
            {
                out.print("<"+tag+" "+"dbo.null"+"=\"1\"/>");
            }
        } else {
            DTemplateDirectory object = (com.dralelor.beehive.core.rapi.template.DTemplateDirectory)obj;

            out.print('<');
            out.print(tag);

            // The type written is always this fixed class name, whatever the runtime class of obj.
            out.print(" "+"dbo.type"+"=\""+"com.dralelor.beehive.core.rapi.template.DTemplateDirectory"+"\"");

            out.println('>');

            String name = object.getName();
            out.printAsElement("name", name, false);

            Enumeration subdirectories = object.getSubdirectories();
            // hasMoreElements is checked first so an empty list writes no empty subdirectories
            // wrapper.
            if (subdirectories.hasMoreElements())
            {
                out.println("<"+"subdirectories"+">");
                while (subdirectories.hasMoreElements())
                {
                    // Each child is written by the writer's printAsElement under the
                    // DTemplateDirectory tag, which the decoder below looks for.
                    out.printAsElement("DTemplateDirectory", subdirectories.nextElement(), false);
                }
                out.println("</"+"subdirectories"+">");
            }

            Enumeration templateInfos = object.getTemplateInfos();
            if (templateInfos.hasMoreElements())
            {
                out.println("<"+"templateInfos"+">");
                while (templateInfos.hasMoreElements())
                {
                    out.printAsElement("DTemplateInfo", templateInfos.nextElement(), false);
                }
                out.println("</"+"templateInfos"+">");
            }

            out.print('<');
            out.print('/');
            out.print(tag);
            out.println('>');
        }
    }

    public Object decodeAsElement(Element root, XMLReader reader) 
                throws DecodeException
    {
        com.dralelor.beehive.core.rapi.template.DTemplateDirectory instance = null;
        NodeList list = null;
        Element elem = null;
        String elemValStr = null;

        if (root != null)
        {
            // Only the value "1" marks a null element; any other value, or no attribute, decodes
            // normally.
            elemValStr = root.getAttribute("dbo.null");
            if (elemValStr.equals("1")) 
            {
                return null;
            }

            instance = new com.dralelor.beehive.core.rapi.template.DTemplateDirectory();
            java.lang.String result = null;
            

            // getElementsByTagName searches all descendants in document order; since the encoder
            // writes name before any nested directory, the first match in its output is the
            // directory's own name.
            NodeList nameList = root.getElementsByTagName("name");
            if (nameList != null) 
            {
                Element nameElement = (Element)nameList.item(0);
                if (nameElement != null) 
                    {
                    result = reader.readStringAsElement(nameElement);
                    instance.setName(result);
                }
            }
            Node subdirectoriesElement = root.getFirstChild();
            if (subdirectoriesElement != null)
            {
                // Walks only the root's direct children until one is named subdirectories; if none
                // is, the loop breaks with null and the list stays empty.
                while (!"subdirectories".equals(subdirectoriesElement.getNodeName()))
                {
                    subdirectoriesElement = subdirectoriesElement.getNextSibling();
                    if (subdirectoriesElement == null) break;
                }
                if (subdirectoriesElement != null) 
                {
                    for (Node componentElement = subdirectoriesElement.getFirstChild(); componentElement != null; componentElement = componentElement.getNextSibling())
                    {
                        // Whitespace text nodes and other tags fail the name check and are
                        // skipped; each DTemplateDirectory child is decoded by the reader and
                        // appended in order.
                        if (componentElement.getNodeName().equals("DTemplateDirectory"))
                        {
                            com.dralelor.beehive.core.rapi.template.DTemplateDirectory objectResult = (com.dralelor.beehive.core.rapi.template.DTemplateDirectory)reader.readObjectAsElement((Element)componentElement);
                            instance.addToSubdirectories(objectResult);
                        }
                    }
                }
            }

            Node templateInfosElement = root.getFirstChild();
            if (templateInfosElement != null)
            {
                // Same direct-child scan, restarted from the first child, for the templateInfos
                // wrapper.
                while (!"templateInfos".equals(templateInfosElement.getNodeName()))
                {
                    templateInfosElement = templateInfosElement.getNextSibling();
                    if (templateInfosElement == null) break;
                }
                if (templateInfosElement != null) 
                {
                    for (Node componentElement = templateInfosElement.getFirstChild(); componentElement != null; componentElement = componentElement.getNextSibling())
                    {
                        if (componentElement.getNodeName().equals("DTemplateInfo"))
                        {
                            com.dralelor.beehive.core.rapi.template.DTemplateInfo objectResult = (com.dralelor.beehive.core.rapi.template.DTemplateInfo)reader.readObjectAsElement((Element)componentElement);
                            instance.addToTemplateInfos(objectResult);
                        }
                    }
                }
            }

            return instance;
        } else {
            // A missing root element is an error rather than a null result.
            throw new DecodeException("DTemplateDirectoryXMLCodec");
        }
    }
}
