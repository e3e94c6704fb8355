package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DPipeletSetInfoXMLCodec provides XML marshalling and unmarshalling of {@link DPipeletSetInfo}
 * objects.
 */
public class DPipeletSetInfoXMLCodec implements XMLCodec {

    /**
    * Encodes the object instance as a default XML element. The value may later be
    * retrieved by decodeAsElement().
    *
    * @param   object  A reference to the object being marshalled.
    * @param   writer  A reference to the XMLWriter repository where the
    *          element is being stored.
    * @param   isForceNull  A boolean.  When true, the class should explicitly mark
    *          an object as null when that object is being encoded as a null value.
    *          If false, the class should not encode this information explicitly.
    * @exception  EncodeException.
    * @throws  com.dralelor.beehive.foundation.xmlutil.EncodeException
    *          when XML marshalling fails.
    */
    public void encodeAsElement(Object object, XMLWriter writer, boolean isForceNull)
            throws EncodeException {
        // The default tag name must match the root name that DPipeletSetInfoSAXCodec looks for.
        encodeAsElement("DPipeletSetInfo", object, writer, isForceNull);
    }


    /**
    * Encodes the object instance as an XML element with the specified name. The value
    * may later be retrieved by decodeAsElement().
    *
    * @param   name  A String representing the name of the element being marshalled.
    * @param   object  A reference to the object being marshalled.
    * @param   writer  A reference to the XMLWriter repository where the
    *          element is being stored.
    * @param   isForceNull  A boolean.  When true, the class should explicitly mark
    *          an object as null when that object is being encoded as a null value.
    *          If false, the class should not encode this information explicitly.
    * @exception  EncodeException.
    * @throws  com.dralelor.beehive.foundation.xmlutil.EncodeException
    *          when XML marshalling fails.
    */
    public void encodeAsElement(String name, Object object, XMLWriter writer, boolean isForceNull)
            throws EncodeException {
        if (object != null) {
            DPipeletSetInfo value = (DPipeletSetInfo) object;

            /* Write the start element tag. */
            writer.print('<');
            writer.print(name);

            writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletSetInfo\"");
            writer.println('>');
            /* Write the members of the object. */

            /* Write member 'name'. */
            String _name = value.getName();
            writer.printAsElement("name", _name, false);

            DPipeletSetIdentifier _pipeletSetIdentifier = value.getPipeletSetIdentifier();
            // A null identifier leaves out the wrapper entirely, and decoding then leaves the
            // field null.
            if (_pipeletSetIdentifier != null) {
                writer.println("<pipeletSetIdentifier>");
                // The identifier is written through the writer's generic object path under the tag
                // DPipeletSetIdentifier, inside the pipeletSetIdentifier wrapper the decoders
                // search for.
                writer.printAsElement("DPipeletSetIdentifier", _pipeletSetIdentifier, false);
                writer.println("</pipeletSetIdentifier>");
            }

            /* Write the end element tag. */
            writer.print('<');
            writer.print('/');
            writer.print(name);
            writer.println('>');
        } else if (isForceNull) {
            /* Write null. */
            writer.print("<" + name + " dbo.null=\"1\"/>");
        }
    }


    /**
    * Decodes the object instance from the specified XML element in the underlying repository
    * in this XMLReader. This should only be called on an element previously encoded using
    * encodeAsElement().
    *
    * @param   rootElement  The Element being unmarshalled.
    * @param   reader  A reference to the XMLReader repository where the
    *          element is being read.
    * @return  The decoded object instance, or null if the element is marked as null.
    * @exception  DecodeException.
    * @throws  com.dralelor.beehive.foundation.xmlutil.DecodeException
    *          when XML unmarshalling fails.
    */
    public Object decodeAsElement(Element rootElement, XMLReader reader)
            throws DecodeException {

        DPipeletSetInfo returnValue = null;
        NodeList nodeList = null;
        Element element = null;
        String attr = null;

        if (rootElement == null) {
            /* rootElement cannot be NULL! */
            throw new DecodeException("DPipeletSetInfoXMLCodec");
        }

        attr = rootElement.getAttribute("dbo.null");
        if (attr.equals("1")) {
            /* The object is null so return null. */
            return null;
        }

        /* Create the object instance to return. */
        returnValue = new DPipeletSetInfo();
        /* Decode member 'name' as a String */
        nodeList = rootElement.getElementsByTagName("name");
        if (nodeList != null) {
            element = (Element) nodeList.item(0);
            if (element != null) {
                String _childValue = reader.readStringAsElement(element);
                returnValue.setName(_childValue);
            }
        }

        /* Decode member 'pipeletSetIdentifier' as a DPipeletSetIdentifier */
        Node _parent = rootElement.getFirstChild();
        Node _node = null;
        if (_parent != null) {
            // The loop walks siblings until the wrapper is found; _parent ends as null when there
            // is none.
            while (!"pipeletSetIdentifier".equals(_parent.getNodeName())) {
                if ((_parent = _parent.getNextSibling()) == null) {
                    break;
                }
            }
            if (_parent != null) {
                _node = _parent.getFirstChild();
                // Whitespace text nodes between tags are skipped by matching on the node name.
                while (_node != null && !"DPipeletSetIdentifier".equals(_node.getNodeName())) {
                    if ((_node = _node.getNextSibling()) == null) {
                        break;
                    }
                }
                if (_node != null) {
                    // The reader chooses the decoder for this element, so the cast fails if it
                    // yields some other type.
                    returnValue.setPipeletSetIdentifier((DPipeletSetIdentifier)
                            reader.readObjectAsElement((Element) _node));
                }
            }
        }
        return returnValue;
    }
}
