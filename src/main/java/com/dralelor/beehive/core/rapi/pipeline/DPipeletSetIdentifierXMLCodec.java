package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DPipeletSetIdentifierXMLCodec provides XML marshalling and unmarshalling of {@link DPipeletSetIdentifier}
 * objects.
 */
public class DPipeletSetIdentifierXMLCodec implements XMLCodec {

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
        // The default element name is the simple class name, which is also the tag the SAX codec
        // closes its root on.
        encodeAsElement("DPipeletSetIdentifier", object, writer, isForceNull);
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
            DPipeletSetIdentifier value = (DPipeletSetIdentifier) object;

            /* Write the start element tag. */
            writer.print('<');
            writer.print(name);

            // The dbo.type attribute names the concrete class, so a SAX reader can choose the
            // codec for it by appending "SAXCodec".
            writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletSetIdentifier\"");
            writer.println('>');
            /* Write the members of the object. */

            /* Write member 'id'. */
            String _id = value.getId();
            // The final false argument is passed as isForceNull, so whether a null id writes any
            // element depends on printAsElement.
            writer.printAsElement("id", _id, false);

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

        DPipeletSetIdentifier returnValue = null;
        NodeList nodeList = null;
        Element element = null;
        String attr = null;

        if (rootElement == null) {
            /* rootElement cannot be NULL! */
            throw new DecodeException("DPipeletSetIdentifierXMLCodec");
        }

        // getAttribute returns an empty string rather than null for an absent attribute, so equals
        // is safe here.
        attr = rootElement.getAttribute("dbo.null");
        if (attr.equals("1")) {
            /* The object is null so return null. */
            return null;
        }

        /* Create the object instance to return. */
        returnValue = new DPipeletSetIdentifier();
        /* Decode member 'id' as a String */
        nodeList = rootElement.getElementsByTagName("id");
        if (nodeList != null) {
            element = (Element) nodeList.item(0);
            // A missing id element leaves the field unset rather than failing.
            if (element != null) {
                String _childValue = reader.readStringAsElement(element);
                returnValue.setId(_childValue);
            }
        }

        return returnValue;
    }
}
