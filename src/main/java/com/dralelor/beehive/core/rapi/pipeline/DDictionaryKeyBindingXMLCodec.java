/*
 * Writes a DDictionaryKeyBinding as an XML element with key and alias children, and reads one back
 * from a DOM element. Encoding uses DDictionaryKeyBinding as the tag unless a tag is given. A null
 * object becomes a self-closed element carrying dbo.null="1" when writeNull is set, and decoding
 * turns such an element back into null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DDictionaryKeyBindingXMLCodec implements XMLCodec
{
    /**
     * @see XMLCodec#encodeAsElement(Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull) throws EncodeException
    {
        encodeAsElement("DDictionaryKeyBinding", obj, out, writeNull);
    }

    /**
     * @see XMLCodec#encodeAsElement(String, Object , XMLWriter , boolean )
     */
    @Override
    public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNull) throws EncodeException
    {
        if ( obj != null )
        {
            DDictionaryKeyBinding object = (DDictionaryKeyBinding) obj;
            out.print('<');
            out.print(tag);
            // The fully qualified class name goes into dbo.type; the SAX codecs in this package
            // append SAXCodec to such a value to choose the codec for a nested element.
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DDictionaryKeyBinding\"");
            out.println('>');

            String key = object.getKey();

            out.printAsElement("key", key, false);

            String alias = object.getAlias();

            out.printAsElement("alias", alias, false);

            out.print('<');
            out.print('/');
            out.print(tag);
            out.println('>');
        }
        else if ( writeNull )
        {
            // No newline follows this self-closed form, unlike the println after the closing tag
            // of a non-null object.
            out.print("<" + tag + " dbo.null=\"1\"/>");
        }
    }

    /**
     * @see XMLCodec#decodeAsElement(Element , XMLReader )
     */
    @Override
    public Object decodeAsElement(Element root, XMLReader reader) throws DecodeException
    {
        DDictionaryKeyBinding instance = null;
        NodeList list = null;
        Element first = null;
        String rootAttribute = null;

        if ( root != null )
        {
            // DOM getAttribute returns an empty string rather than null when the attribute is
            // absent, so equals always has a value to compare.
            rootAttribute = root.getAttribute("dbo.null");
            if ( rootAttribute.equals("1") )
            {
                return null;
            }

            instance = new DDictionaryKeyBinding();

            // getElementsByTagName searches all descendants in document order, and item(0) takes
            // the first match, wherever it sits under the root.
            NodeList keyList = root.getElementsByTagName("key");

            if ( keyList != null )
            {
                Element keyElement = (Element) keyList.item(0);
                // item(0) returns null on an empty list, so a missing key element leaves the key
                // unset rather than failing.
                if ( keyElement != null )
                {
                    String result = reader.readStringAsElement(keyElement);
                    instance.setKey(result);
                }
            }

            NodeList aliasList = root.getElementsByTagName("alias");

            if ( aliasList != null )
            {
                Element aliasElement = (Element) aliasList.item(0);
                if ( aliasElement != null )
                {
                    String result = reader.readStringAsElement(aliasElement);
                    instance.setAlias(result);
                }
            }

            return instance;
        }

        // A null root is not treated as a null value; instead it raises DecodeException, with this
        // codec's name as the message.
        throw new DecodeException("DDictionaryKeyBindingXMLCodec");
    }
}
