/*
 * Converts a DEndNode to and from XML. The id becomes an attribute and the name a child element.
 * Descriptions and display are written inside descriptions and display wrapper elements, holding
 * DDescription and DNodeDisplay children. The default tag is end-node, the same root name
 * DEndNodeSAXCodec closes on, so both readers expect this layout. A null object is written as a
 * self-closed dbo.null element only when writeNull is set, and such an element decodes to null.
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

public class DEndNodeXMLCodec implements XMLCodec
{
    /**
     * @see XMLCodec#encodeAsElement(Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull) throws EncodeException
    {
        encodeAsElement("end-node", obj, out, writeNull);
    }

    /**
     * @see XMLCodec#encodeAsElement(String, Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNull) throws EncodeException
    {
        if ( obj != null )
        {
            DEndNode object = (DEndNode) obj;
            out.print('<');
            out.print(tag);
            // Attributes are printed before the closing '>' so that id lands on the opening tag.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DEndNode\"");

            String id = object.getId();
            out.printAsAttribute("id", id);

            out.println('>');

            String name = object.getName();
            out.printAsElement("name", name, false);

            Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
            // The descriptions wrapper is written only when at least one description exists, so an
            // empty collection leaves no descriptions element.
            if ( descriptions.hasMoreElements() )
            {
                out.println("<descriptions>");
                while ( descriptions.hasMoreElements() )
                {
                    out.printAsElement("DDescription", descriptions.nextElement(), false);
                }
                out.println("</descriptions>");
            }

            DNodeDisplay display = object.getDisplay();
            // A null display writes no display wrapper at all.
            if ( display != null )
            {
                out.println("<display>");
                out.printAsElement("DNodeDisplay", display, false);
                out.println("</display>");
            }

            out.print('<');
            out.print('/');
            out.print(tag);
            out.println('>');
        }
        else if ( writeNull )
        {
            // No newline follows the self-closed null form, unlike the println after a normal
            // closing tag.
            out.print("<" + tag + " dbo.null=\"1\"/>");
        }
    }

    /**
     * @see XMLCodec#decodeAsElement(Element , XMLReader )
     */
    @Override
    public Object decodeAsElement(Element root, XMLReader reader) throws DecodeException
    {
        DEndNode instance = null;
        NodeList list = null;
        Element first = null;
        String rootAttribute = null;

        if ( root != null )
        {
            // DOM getAttribute returns an empty string for a missing attribute, so equals always
            // has a value to compare.
            rootAttribute = root.getAttribute("dbo.null");
            if ( rootAttribute.equals("1") )
            {
                return null;
            }

            instance = new DEndNode();

            // id node
            String id = reader.readStringAsAttribute(root, "id");
            instance.setId(id);

            // Only direct children are scanned, so a name element nested inside a description or
            // display is not picked up.
            NodeList nameList = root.getChildNodes();

            if ( nameList != null )
            {
                Element nameElement = null;
                // The loop stops at the first match because its condition also tests nameElement.
                // Text nodes, such as whitespace, report the name #text and are skipped.
                for ( int i = 0; i < nameList.getLength() && nameElement == null; i++ )
                    if ( "name".equals(nameList.item(i).getNodeName()) )
                        nameElement = (Element) nameList.item(i);
                if ( nameElement != null )
                {
                    String result = reader.readStringAsElement(nameElement);
                    instance.setName(result);
                }
            }

            Node descriptions = root.getFirstChild();
            if ( descriptions != null )
            {
                // Walks the root's direct children until one is named descriptions. If none is,
                // the loop breaks with null and no descriptions are read.
                while ( !"descriptions".equals(descriptions.getNodeName()) )
                {
                    descriptions = descriptions.getNextSibling();
                    if ( descriptions == null )
                        break;
                }
                if ( descriptions != null )
                {
                    Node descriptionsElement;
                    descriptionsElement = descriptions.getFirstChild();
                    while ( descriptionsElement != null )
                    {
                        // Only DDescription children are decoded; text nodes and other elements
                        // between them are passed over. The reader's result is cast, so it must be
                        // a DDescription.
                        if ( descriptionsElement.getNodeName().equals("DDescription") )
                        {
                            instance.addToDescriptions((DDescription) reader.readObjectAsElement((Element) descriptionsElement));
                        }
                        descriptionsElement = descriptionsElement.getNextSibling();
                    }
                }
            }

            // The scan restarts from the first child, so display is found whether it comes before
            // or after descriptions.
            Node display = root.getFirstChild();
            if ( display != null )
            {
                while ( !"display".equals(display.getNodeName()) )
                {
                    display = display.getNextSibling();
                    if ( display == null )
                        break;
                }
                if ( display != null )
                {
                    Node displayElement;
                    displayElement = display.getFirstChild();
                    // Only the first DNodeDisplay under display is read; any later ones are
                    // ignored.
                    while ( displayElement != null && !"DNodeDisplay".equals(displayElement.getNodeName()) )
                        displayElement = displayElement.getNextSibling();
                    if ( displayElement != null )
                    {
                        instance.setDisplay((DNodeDisplay) reader.readObjectAsElement((Element) displayElement));
                    }
                }
            }
            return instance;
        }

        // A null root raises DecodeException, with this codec's name as the message, instead of
        // returning null.
        throw new DecodeException("DEndNodeXMLCodec");
    }
}
