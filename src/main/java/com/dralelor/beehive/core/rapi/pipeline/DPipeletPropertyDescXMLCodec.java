/*
 * Converts a DPipeletPropertyDesc to and from DOM-style XML. Encoding writes an element that
 * carries the class name as dbo.type, id and localeId as attributes, and the description as a
 * child element; decoding reads the same shape back through XMLReader.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DPipeletPropertyDescXMLCodec implements XMLCodec { 
    /**
     * Uses DPipeletPropertyDesc as the element name, the same name the SAX codec resets its root
     * state on.
     */
    public void encodeAsElement(Object obj, XMLWriter writer, boolean writeNull) throws EncodeException { 
        encodeAsElement("DPipeletPropertyDesc", obj, writer, writeNull); 
    } 

    public void encodeAsElement(String name, Object obj, XMLWriter writer, boolean writeNull) throws EncodeException {  
        if (obj != null) { 
            DPipeletPropertyDesc propertyDesc = (DPipeletPropertyDesc)obj; 
            writer.print('<');  
            writer.print(name); 
            writer.print(" dbo.type=\"" + "com.dralelor.beehive.core.rapi.pipeline" + '.' + "DPipeletPropertyDesc" +  "\""); 
            String stmp = propertyDesc.getId();
            writer.printAsAttribute("id",stmp);
            stmp = propertyDesc.getLocaleId();
            writer.printAsAttribute("localeId",stmp);
            writer.println('>');  
            String tmpString = propertyDesc.getDescription();
            writer.printAsElement("description", tmpString, false);
			writer.print('<'); 
            writer.print('/'); 
            writer.print(name); 
            writer.println('>'); 
        } else if ( writeNull ) { 
            writer.print("<" + name + " dbo.null=\"1\"/>"); 
        } 
    } 

    public Object decodeAsElement(Element node, XMLReader reader) throws DecodeException { 
        DPipeletPropertyDesc ret = null; 
        NodeList nl = null; 
        Element ele = null; 
        String val = null; 
        if (node != null) { 
            // DOM getAttribute returns an empty string, not null, for a missing attribute, so the
            // equals call needs no null check.
            val = node.getAttribute("dbo.null"); 
            if ( val.equals("1") ) { 
                return null; 
            } 
            ret = new DPipeletPropertyDesc();
			val = reader.readStringAsAttribute(node, "id");
            ret.setId(val); 

			val = reader.readStringAsAttribute(node, "localeId");
            ret.setLocaleId(val); 

			// getElementsByTagName matches at any depth below node, in document order; only the
			// first match is read, and a missing description leaves the field unset.
			nl = node.getElementsByTagName("description");
            if (nl != null) { 
                ele = (Element)nl.item(0);
                if (ele != null) { 
                	java.lang.String tmp = reader.readStringAsElement(ele); 
                    ret.setDescription(tmp);
                } 
            }

            return ret;
            
        } 
        // A null node is an error here, unlike a dbo.null element, which decodes to null.
        throw new DecodeException("DPipeletPropertyDescXMLCodec"); 
    } 

}
