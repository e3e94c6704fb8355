package com.dralelor.beehive.foundation.xmlutil;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Handles the encoding and decoding of the 
 * {@code java.util.Hashtable} and all its subtypes.
 */
public class HashtableXMLCodec implements XMLCodec {
    /**
     * Written as dbo.type so a decoder can recognise the type.
     */
    public static final String TYPE_NAME = "java.util.Hashtable";

    private static final String DEFAULT_ELEMENT_NAME = "Map";

    /*
     * (non-Javadoc)
     * @see XMLCodec#encodeAsElement
     */
    public void encodeAsElement(Object obj, XMLWriter out, boolean nilIfNull) throws EncodeException {
        encodeAsElement(DEFAULT_ELEMENT_NAME, obj, out, nilIfNull);
    }

    public void encodeAsElement(String elementName, Object obj, XMLWriter out, boolean nilIfNull)
        throws EncodeException {
        //
        // Handle the default value and exceptions
        //
        if (obj==null && nilIfNull) {
            out.print("<" + elementName + " dbo.null=\"1\"/>"
            );
            return;
        }

        if (obj != null) {
			// get elements
			Hashtable h = (Hashtable) obj;
			// keys() and elements() are walked in step; this relies on both enumerating the same
			// entry order of one unmodified table.
			Enumeration keys = h.keys();
			Enumeration elements = h.elements();
			
		    // write out element tag
			out.print("<" + elementName + " dbo.type=\"" + TYPE_NAME + "\">");
			
			// for each hashtable entry, encode a new pair element
			while (keys.hasMoreElements()) {
		        // open our pair tag
				out.print("<pair>");
				
				// add a key and a value
				out.printAsElement(keys.nextElement(), false);			    			    
			    out.printAsElement(elements.nextElement(), false);
			    
			    // close our pair tag
				out.print("</pair>");
			}
			
			// close the element tag
			out.print("</" + elementName + ">");
        }
    }

    /**
     * Each pair child must hold a key element followed by a value element; extra children of a
     * pair are ignored.
     */
    public Object decodeAsElement(Element rootElement, XMLReader xmlReader) throws DecodeException {
        Element pairElement = null;
        Element keyElement = null;
        Element valueElement = null;
        Object key = null;
        Object value = null;
        String nilAttributeValue = null;
        
        Hashtable h = new Hashtable();

        //
        // Handle the null value
        //
        if (rootElement != null) {
            // An absent attribute gives an empty string, so a missing dbo.null is treated as
            // non-null.
            nilAttributeValue = rootElement.getAttribute("dbo.null");

            if (nilAttributeValue.equals("1")) {
                return null;
            }
            else  {
                pairElement = XMLUtils.getFirstChildElement(rootElement);

                // each pair element holds a key element followed by a value element
                while (pairElement != null) {
                    keyElement = XMLUtils.getFirstChildElement(pairElement);

                    if (keyElement == null) {
                            throw new DecodeException("Key element expected.");
                    }

                    key = xmlReader.readObjectAsElement(keyElement);

                    valueElement = XMLUtils.getNextSiblingElement(keyElement);

                    if (valueElement != null) {
                            value = xmlReader.readObjectAsElement(valueElement);
                    }
                    else {
                            throw new DecodeException("Value element expected.");
                    }

                    // Duplicate keys keep the last value; a null key or value from the reader
                    // makes Hashtable.put throw.
                    h.put(key,value);					

                    pairElement = XMLUtils.getNextSiblingElement(pairElement);
                }
            }

            return h;

        }  
        // Only a null root element reaches this point.
        throw new DecodeException("HashtableXMLCodec");
		
    }
}
