package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a DPipelineInfo as XML and reads it back from a DOM element, in the element layout its SAX
 * codec (DPipelineInfoSAXCodec) reads: the arrays startNodeNames and endNodeNames, the wrappers
 * description and pipelineIdentifier around their typed elements.
 */
public class DPipelineInfoXMLCodec implements XMLCodec
{
    public void encodeAsElement(Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        // The SAX decoder clears its root flag only on an end tag named DPipelineInfo.
        encodeAsElement("DPipelineInfo", obj, out, inclNull);
    }

    /**
     * A null object with inclNull false writes nothing at all.
     */
    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean inclNull) throws EncodeException
    {
        if (null != obj)
        {
            DPipelineInfo instance = (DPipelineInfo)obj;

            out.print('<');
            out.print(elementName);
            // A literal, so a subclass instance is still written as DPipelineInfo.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelineInfo\"");
            out.println('>');

            // The info's inclNull is not passed down. The arrays and inner objects are always
            // written with false.
            out.printAsElement("startNodeNames", instance.getStartNodeNames(), false);
            out.printAsElement("endNodeNames", instance.getEndNodeNames(), false);
            // A wrapper is written only for a non-null value. Decoding leaves an absent field
            // unset.
            if (instance.getDescription() != null)
            {
                out.println("<description>");
                out.printAsElement("DPipelineDesc", instance.getDescription(), false);
                out.println("</description>");
            }
            if (instance.getPipelineIdentifier() != null)
            {
                out.println("<pipelineIdentifier>");
                out.printAsElement("DPipelineIdentifier", instance.getPipelineIdentifier(), false);
                out.println("</pipelineIdentifier>");
            }

            out.print('<');
            out.print('/');
            out.print(elementName);
            out.println('>');
        }
        else if (inclNull)
        {
            // No dbo.type and no trailing line break, unlike the full form.
            out.print("<" + elementName + " dbo.null=\"1\"/>");
        }
    }

    /**
     * A null root throws DecodeException, while a root with dbo.null="1" decodes to null. Only the
     * direct children of the root are read, so the description's own elements are never taken for
     * the info's.
     */
    public Object decodeAsElement(Element root, XMLReader in) throws DecodeException
    {
        if (null == root)
        {
            throw new DecodeException("DPipelineInfoXMLCodec");
        }
        // A root marked this way decodes to null even if it has children.
        if (root.getAttribute("dbo.null").equals("1"))
        {
            return null;
        }

        DPipelineInfo instance = new DPipelineInfo();
        // Each element is optional. A missing one leaves the field as a new DPipelineInfo has it.
        Element elem = child(root, "startNodeNames");
        if (elem != null)
        {
            instance.setStartNodeNames((String[])in.readObjectAsElement(elem));
        }
        elem = child(root, "endNodeNames");
        if (elem != null)
        {
            instance.setEndNodeNames((String[])in.readObjectAsElement(elem));
        }
        elem = child(root, "description");
        // elem is reused for the inner element. A wrapper without DPipelineDesc leaves the
        // description unset.
        if (elem != null && (elem = child(elem, "DPipelineDesc")) != null)
        {
            instance.setDescription((DPipelineDesc)in.readObjectAsElement(elem));
        }
        elem = child(root, "pipelineIdentifier");
        if (elem != null && (elem = child(elem, "DPipelineIdentifier")) != null)
        {
            instance.setPipelineIdentifier((DPipelineIdentifier)in.readObjectAsElement(elem));
        }
        return instance;
    }

    /**
     * The first child element of the given name, or null.
     */
    private static Element child(Element parent, String name)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            // getNodeName is the qualified name, so a prefixed element does not match. Text nodes
            // are named "#text" and never match.
            if (name.equals(node.getNodeName()))
            {
                return (Element)node;
            }
        }
        return null;
    }
}
