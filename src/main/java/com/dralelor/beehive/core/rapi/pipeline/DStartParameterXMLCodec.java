/*
 * Writes a DStartParameter as XML and reads it back from a DOM element through XMLWriter and
 * XMLReader. Encoding puts the class name in dbo.type and the id in an attribute of the root,
 * writes key as a child element, and lists each description as a DDescription element inside a
 * descriptions wrapper that is left out when the list is empty. Decoding reads the id attribute
 * and the first key element, then walks the root's direct children to the descriptions wrapper and
 * decodes every DDescription child in order.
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

public class DStartParameterXMLCodec implements XMLCodec {

    @Override
    public void encodeAsElement(Object obj, XMLWriter out, boolean dounion) throws EncodeException {
        // DStartParameter is the default element name.
        encodeAsElement("DStartParameter", obj, out, dounion);
    }

    @Override
    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean dounion)
            throws EncodeException {
        // A null object produces a dbo.null="1" element only when dounion is set; otherwise
        // nothing is written.
        if (obj != null) {
            DStartParameter object = (DStartParameter) obj;
            out.print('<');
            out.print(elementName);
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DStartParameter\"");
            String id = object.getId();

            out.printAsAttribute("id", id);
            out.println('>');
            String key = object.getKey();

            out.printAsElement("key", key, false);

            // Empty descriptions produce no wrapper, which decodes the same as an empty list: no
            // descriptions are added.
            Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
            if (descriptions.hasMoreElements()) {
                out.println("<descriptions>");
                while (descriptions.hasMoreElements()) {
                    out.printAsElement("DDescription", descriptions.nextElement(), false);
                }
                out.println("</descriptions>");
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
        DStartParameter instance = null;
        NodeList nl = null;
        Element el = null;
        String objectAtt = null;
        if (rootNode != null) {
            objectAtt = rootNode.getAttribute("dbo.null");
            // A missing dbo.null attribute reads as an empty string from DOM getAttribute, so only
            // "1" gives a null result.
            if (objectAtt.equals("1")) {
                return null;
            }
            instance = new DStartParameter();
            String id = reader.readStringAsAttribute(rootNode, "id");
            instance.setId(id);
            // Takes the first key element anywhere below the root in document order; with none,
            // the key stays unset.
            nl = rootNode.getElementsByTagName("key");
            if (nl != null) {
                el = (Element) nl.item(0);
                if (el != null) {
                    String result = reader.readStringAsElement(el);
                    instance.setKey(result);
                }
            }
            // Only direct children of the root are searched, and the loop stops at the first one
            // named descriptions or runs off the end leaving e null.
            Node e = rootNode.getFirstChild();
            if (e != null) {

                while (!"descriptions".equals(e.getNodeName())) {

                    e = e.getNextSibling();
                    if (e == null) {
                        break;
                    }
                }
                if (e != null) {

                    e = e.getFirstChild();
                    while (e != null) {
                        // The name test skips whitespace text nodes and any other children in the
                        // wrapper.
                        if (e.getNodeName().equals("DDescription")) {
                            instance.addToDescriptions((DDescription) reader.readObjectAsElement((Element) e));
                        }
                        e = e.getNextSibling();
                    }

                }

            }

            return instance;
        } else {
            // A null root is an error; only the dbo.null marker yields null.
            throw new DecodeException("DStartParameterXMLCodec");
        }

    }

}
