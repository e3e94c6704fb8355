/*
 * Writes a DStartNode out as an XML element and reads one back from a DOM tree, using XMLWriter
 * and XMLReader for the scalar and nested values. Encoding prints a root tag carrying dbo.type and
 * id, then name, sessionMode and callMode as child elements, and wraps descriptions, display and
 * startParameters in container elements that appear only when they have content. Decoding reverses
 * this: it reads id from the root attribute, finds the three string children, and then walks the
 * root's direct children to locate each container and decode its items through the reader. The
 * root's dbo.type holds the full class name, the form the SAX codecs in this package extend with
 * SAXCodec to pick a decoder.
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

public class DStartNodeXMLCodec implements XMLCodec {

    /**
     * Uses DStartNode as the element name when the caller gives none.
     */
    @Override
    public void encodeAsElement(Object obj, XMLWriter out, boolean dounion) throws EncodeException {
        encodeAsElement("DStartNode", obj, out, dounion);
    }

    @Override
    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean dounion)
            throws EncodeException {
        // A null object writes nothing unless dounion is set, in which case a self-closing element
        // marked dbo.null="1" stands for it, which decodeAsElement turns back into null.
        if (obj != null) {
            DStartNode object = (DStartNode) obj;
            out.print('<');
            out.print(elementName);
            // With "SAXCodec" appended, this class name names DStartNodeSAXCodec.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DStartNode\"");
            String id = object.getId();

            out.printAsAttribute("id", id);
            out.println('>');
            String name = object.getName();

            out.printAsElement("name", name, false);
            String sessionMode = object.getSessionMode();

            out.printAsElement("sessionMode", sessionMode, false);
            String callMode = object.getCallMode();

            out.printAsElement("callMode", callMode, false);

            // The descriptions wrapper is written only when the list has at least one entry, so an
            // empty list and a missing wrapper both decode to no added descriptions.
            Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
            if (descriptions.hasMoreElements()) {
                out.println("<descriptions>");
                while (descriptions.hasMoreElements()) {
                    // Each item is written under the name DDescription, the exact name the decoder
                    // matches.
                    out.printAsElement("DDescription", descriptions.nextElement(), false);
                }
                out.println("</descriptions>");
            }

            DNodeDisplay display = object.getDisplay();

            // A null display leaves out the display wrapper entirely.
            if (display != null) {
                out.println("<display>");
                out.printAsElement("DNodeDisplay", display, false);
                out.println("</display>");
            }

            Enumeration startParameters = java.util.Collections.enumeration(object.getStartParameters());
            if (startParameters.hasMoreElements()) {
                out.println("<startParameters>");
                while (startParameters.hasMoreElements()) {
                    out.printAsElement("DStartParameter", startParameters.nextElement(), false);
                }
                out.println("</startParameters>");
            }
            out.print('<');
            out.print('/');
            out.print(elementName);
            out.println('>');
        } else if (dounion) {
            out.print("<" + elementName + " dbo.null=\"1\"/>");
        }
    }

    @Override
    public Object decodeAsElement(Element rootNode, XMLReader reader) throws DecodeException {
        DStartNode instance = null;
        NodeList nl = null;
        Element el = null;
        String objectAtt = null;
        // A null root is an error rather than a null result; only the dbo.null marker yields null.
        if (rootNode != null) {
            // DOM getAttribute returns an empty string for a missing attribute, so a missing
            // marker never throws here and simply fails the comparison.
            objectAtt = rootNode.getAttribute("dbo.null");
            if (objectAtt.equals("1")) {
                return null;
            }
            instance = new DStartNode();
            String id = reader.readStringAsAttribute(rootNode, "id");
            instance.setId(id);
            // getElementsByTagName searches every descendant in document order, so only a
            // "name" element that is a direct child of rootNode is used here.
            nl = rootNode.getElementsByTagName("name");
            if (nl != null) {
                el = null;
                for (int i = 0; i < nl.getLength() && el == null; i++) {
                    if (nl.item(i).getParentNode() == rootNode) {
                        el = (Element) nl.item(i);
                    }
                }
                if (el != null) {
                    String result = reader.readStringAsElement(el);
                    instance.setName(result);
                }
            }
            // Unlike name, the first sessionMode element anywhere under the root, in document
            // order, is taken without checking its parent.
            nl = rootNode.getElementsByTagName("sessionMode");
            if (nl != null) {
                el = (Element) nl.item(0);
                if (el != null) {
                    String result = reader.readStringAsElement(el);
                    instance.setSessionMode(result);
                }
            }
            nl = rootNode.getElementsByTagName("callMode");
            if (nl != null) {
                el = (Element) nl.item(0);
                if (el != null) {
                    String result = reader.readStringAsElement(el);
                    instance.setCallMode(result);
                }
            }
            // The containers are found by walking only the root's direct children; with children
            // name, sessionMode, descriptions the loop below advances twice and stops on
            // descriptions.
            Node e = rootNode.getFirstChild();
            if (e != null) {

                // Ends either on the first child named descriptions or with e null when none
                // exists.
                while (!"descriptions".equals(e.getNodeName())) {

                    e = e.getNextSibling();
                    if (e == null) {
                        break;
                    }
                }
                if (e != null) {

                    e = e.getFirstChild();
                    while (e != null) {
                        // Only children named DDescription are decoded; text nodes such as
                        // whitespace between items fail this name test and are skipped.
                        if (e.getNodeName().equals("DDescription")) {
                            instance.addToDescriptions((DDescription) reader.readObjectAsElement((Element) e));
                        }
                        e = e.getNextSibling();
                    }

                }

            }
            e = rootNode.getFirstChild();
            if (e != null) {

                while (!"display".equals(e.getNodeName())) {

                    e = e.getNextSibling();
                    if (e == null) {
                        break;
                    }
                }
                if (e != null) {

                    e = e.getFirstChild();
                    // Only the first DNodeDisplay inside the display wrapper is decoded.
                    while (e != null && !"DNodeDisplay".equals(e.getNodeName()))
                        e = e.getNextSibling();
                    if (e != null) {
                        instance.setDisplay((DNodeDisplay) reader.readObjectAsElement((Element) e));
                    }
                }

            }
            e = rootNode.getFirstChild();
            if (e != null) {

                while (!"startParameters".equals(e.getNodeName())) {

                    e = e.getNextSibling();
                    if (e == null) {
                        break;
                    }
                }
                if (e != null) {
                    e = e.getFirstChild();
                    while (e != null) {
                        if (e.getNodeName().equals("DStartParameter")) {
                            // Each DStartParameter child is decoded through the reader and
                            // appended in document order.
                            instance.addToStartParameters((DStartParameter) reader.readObjectAsElement((Element) e));
                        }
                        e = e.getNextSibling();
                    }

                }
            }
            return instance;
        } else {
            throw new DecodeException("DStartNodeXMLCodec");
        }

    }

}
