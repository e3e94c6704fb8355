/*
 * Converts a custom attribute to and from an XML element whose name attribute holds the
 * attribute's name and whose text holds its value. The encoder tags the element with the class in
 * dbo.type. A null value is written as a dbo.null="1" element only when aWriteNull is set, and the
 * decoder maps that flag back to null.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DCustomAttributeXMLCodec implements XMLCodec
{

    public void encodeAsElement(Object aValue, XMLWriter aWriter, boolean aWriteNull) throws EncodeException
    {
        // The default tag, custom-attribute, is the element name the SAX decoder for this type
        // checks before it sets the value.
        encodeAsElement("custom-attribute", aValue, aWriter, aWriteNull);
    }

    public void encodeAsElement(String aTagName, Object aValue, XMLWriter aWriter, boolean aWriteNull) throws EncodeException
    {
        if (aValue != null) 
        {
            DCustomAttribute value = (DCustomAttribute)aValue;
            aWriter.print('<');
            aWriter.print(aTagName);
            aWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DCustomAttribute\"");

            String attribute = value.getName();
            // The name is written inside the start tag, so it must come before the closing '>'
            // printed below.
            aWriter.printAsAttribute("name", attribute);            

            aWriter.println('>');

            String  value_2  = value.getValue();            
            aWriter.printAsText(value_2);

            aWriter.print('<');
            aWriter.print('/');
            aWriter.print(aTagName);
            aWriter.println('>');
        }
        else if (aWriteNull)
        {
            aWriter.print("<" + aTagName + " dbo.null=\"1\"/>");
        }
    }

    public Object decodeAsElement(Element aWrapper, XMLReader aReader) throws DecodeException
    {
        DCustomAttribute   value    = null;
        NodeList	list  	 = null;
        Element		element  = null;
        String		attrName = null;

        if (aWrapper != null)
        {
            attrName = aWrapper.getAttribute("dbo.null");
            // DOM gives an empty string for a missing attribute, so only an explicit "1" is
            // treated as null.
            if (attrName.equals("1")) return null;

            value = new DCustomAttribute();

            String name = aReader.readStringAsAttribute(aWrapper, "name");    
            value.setName(name);

            // The text is read back from the whole element and trimmed, so the whitespace written by
            // the encoder around the value does not reach it.
            String value_2 = aReader.readStringAsText(aWrapper);           
            value.setValue(value_2);            
        }
        else throw new DecodeException("DCustomAttributeXMLCodec");
        return(value);
    }

}
