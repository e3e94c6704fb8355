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

/**
 * DPipeletXMLCodec provides XML marshalling and unmarshalling of {@link DPipelet}
 * objects.
 */
public class DPipeletXMLCodec implements XMLCodec {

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
        // DPipeletSAXCodec closes its root only on the tag DPipelet, so the SAX path expects this
        // default name.
        encodeAsElement("DPipelet", object, writer, isForceNull);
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
            DPipelet value = (DPipelet) object;

            /* Write the start element tag. */
            writer.print('<');
            writer.print(name);

            writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipelet\"");
            /* Write attribute 'id'. */
            String _id = value.getId();
            // The id goes out as an attribute, which both decoders read from the root tag.
            writer.printAsAttribute("id", _id);
            writer.println('>');
            /* Write the members of the object. */

            /* Write member 'pipeletName'. */
            String _pipeletName = value.getPipeletName();
            writer.printAsElement("pipeletName", _pipeletName, false);

            /* Write member 'pipeletClass'. */
            String _pipeletClass = value.getPipeletClass();
            writer.printAsElement("pipeletClass", _pipeletClass, false);

            /* Write member 'errorConnector'. */
            boolean _errorConnector = value.isErrorConnector();
            // The primitive overload is used, so an element is always written for this member,
            // even when it is false.
            writer.printAsElement("errorConnector", _errorConnector, false);

            /* Write member 'transactionMode'. */
            String _transactionMode = value.getTransactionMode();
            writer.printAsElement("transactionMode", _transactionMode, false);

            /* Write member 'descriptions', which is an Enumeration. */
            Enumeration _descriptions = java.util.Collections.enumeration(value.getDescriptions());
            // Empty collections write no wrapper, and decoding then adds nothing, leaving the
            // lists empty.
            if (_descriptions.hasMoreElements()) {
                writer.println("<descriptions>");
                while (_descriptions.hasMoreElements()) {
                    // Each element is written under the tag the decoders look for, DDescription;
                    // its concrete type goes in its own dbo.type.
                    writer.printAsElement("DDescription", _descriptions.nextElement(), false);
                }
                writer.println("</descriptions>");
            }

            /* Write member 'properties', which is an Enumeration. */
            Enumeration _properties = java.util.Collections.enumeration(value.getProperties());
            if (_properties.hasMoreElements()) {
                writer.println("<properties>");
                while (_properties.hasMoreElements()) {
                    writer.printAsElement("DPipeletProperty", _properties.nextElement(), false);
                }
                writer.println("</properties>");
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

        DPipelet returnValue = null;
        NodeList nodeList = null;
        Element element = null;
        String attr = null;

        if (rootElement == null) {
            /* rootElement cannot be NULL! */
            throw new DecodeException("DPipeletXMLCodec");
        }

        attr = rootElement.getAttribute("dbo.null");
        if (attr.equals("1")) {
            /* The object is null so return null. */
            return null;
        }

        /* Create the object instance to return. */
        returnValue = new DPipelet();
        /* Decode attribute 'id' as a String */
        String _id = reader.readStringAsAttribute(rootElement, "id");
        returnValue.setId(_id);

        /* Decode member 'pipeletName' as a String */
        nodeList = rootElement.getElementsByTagName("pipeletName");
        if (nodeList != null) {
            element = (Element) nodeList.item(0);
            if (element != null) {
                String _pipeletName = reader.readStringAsElement(element);
                returnValue.setPipeletName(_pipeletName);
            }
        }

        /* Decode member 'pipeletClass' as a String */
        nodeList = rootElement.getElementsByTagName("pipeletClass");
        if (nodeList != null) {
            element = (Element) nodeList.item(0);
            if (element != null) {
                String _pipeletClass = reader.readStringAsElement(element);
                returnValue.setPipeletClass(_pipeletClass);
            }
        }

        /* Decode member 'errorConnector' as a primitive boolean */
        nodeList = rootElement.getElementsByTagName("errorConnector");
        if (nodeList != null) {
            element = (Element) nodeList.item(0);
            if (element != null) {
                // An absent errorConnector element leaves the DPipelet default in place.
                boolean _errorConnector = reader.readPrimitiveBooleanAsElement(element);
                returnValue.setErrorConnector(_errorConnector);
            }
        }

        /* Decode member 'transactionMode' as a String */
        nodeList = rootElement.getElementsByTagName("transactionMode");
        if (nodeList != null) {
            element = (Element) nodeList.item(0);
            if (element != null) {
                String _transactionMode = reader.readStringAsElement(element);
                returnValue.setTransactionMode(_transactionMode);
            }
        }

        /* Decode member 'descriptions' as a Collection */
        Node _parent = rootElement.getFirstChild();
        Node _node = null;
        if (_parent != null) {
            while (!"descriptions".equals(_parent.getNodeName())) {
                if ((_parent = _parent.getNextSibling()) == null) {
                    break;
                }
            }
            if (_parent != null) {
                _node = _parent.getFirstChild();
                while (_node != null) {
                    // Text and other child nodes are skipped by name, so only DDescription
                    // elements are cast to Element and decoded.
                    if (_node.getNodeName().equals("DDescription")) {
                        returnValue.addToDescriptions(
                                (DDescription) reader.readObjectAsElement((Element) _node));
                    }
                    _node = _node.getNextSibling();
                }
            }
        }
        /* Decode member 'properties' as a Collection */
        _parent = rootElement.getFirstChild();
        _node = null;
        if (_parent != null) {
            while (!"properties".equals(_parent.getNodeName())) {
                if ((_parent = _parent.getNextSibling()) == null) {
                    break;
                }
            }
            if (_parent != null) {
                _node = _parent.getFirstChild();
                while (_node != null) {
                    // Items are added in document order; duplicates are passed to addToProperties
                    // as they appear.
                    if (_node.getNodeName().equals("DPipeletProperty")) {
                        returnValue.addToProperties(
                                (DPipeletProperty) reader.readObjectAsElement((Element) _node));
                    }
                    _node = _node.getNextSibling();
                }
            }
        }
        return returnValue;
    }
}
