/*
 * Converts a DStartParameterDesc to and from XML: encoding writes id and localeId as attributes of
 * a root element tagged with its dbo.type, plus the description text as a child element, and
 * decoding reads the same attributes and the description element back through the XMLReader. A
 * null object is written as an element marked dbo.null="1" only when dounion is set, and such an
 * element decodes to null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DStartParameterDescXMLCodec implements XMLCodec {

    @Override
    public void encodeAsElement(Object obj, XMLWriter out, boolean dounion) throws EncodeException {
        // Default element name when the caller gives none.
        encodeAsElement("DStartParameterDesc", obj, out, dounion);
    }

    @Override
    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean dounion)
            throws EncodeException {
        // With obj null and dounion false nothing at all is written.
        if (obj != null) {
            DStartParameterDesc object = (DStartParameterDesc) obj;
            out.print('<');
            out.print(elementName);
            // Full class name; appending SAXCodec gives DStartParameterDescSAXCodec, the SAX-side
            // counterpart.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DStartParameterDesc\"");
            String id = object.getId();

            out.printAsAttribute("id", id);
            String localeId = object.getLocaleId();

            out.printAsAttribute("localeId", localeId);
            out.println('>');
            String description = object.getDescription();

            out.printAsElement("description", description, false);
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
        DStartParameterDesc instance = null;
        NodeList nl = null;
        Element el = null;
        String objectAtt = null;
        if (rootNode != null) {
            objectAtt = rootNode.getAttribute("dbo.null");
            // getAttribute gives an empty string for an absent attribute, so only an explicit "1"
            // returns null.
            if (objectAtt.equals("1")) {
                return null;
            }
            instance = new DStartParameterDesc();
            String id = reader.readStringAsAttribute(rootNode, "id");
            instance.setId(id);
            String localeId = reader.readStringAsAttribute(rootNode, "localeId");
            instance.setLocaleId(localeId);
            // The first description element anywhere under the root, in document order, is used;
            // when none exists the description stays unset.
            nl = rootNode.getElementsByTagName("description");
            if (nl != null) {
                el = (Element) nl.item(0);
                if (el != null) {
                    String result = reader.readStringAsElement(el);
                    instance.setDescription(result);
                }
            }

            return instance;
        } else {
            // A null root is treated as an error, not as a null object.
            throw new DecodeException("DStartParameterDescXMLCodec");
        }

    }

}
