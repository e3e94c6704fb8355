package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* XML object codec for the <code>com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty</code> object.
*/
public class DPipeletConfigPropertyXMLCodec implements XMLCodec 
{
	/**
	This method encodes a DPipeletConfigProperty object as an XML element.
	
	@param in Object to encode.
	@param xmlWriter XMLWriter object to output.
	@param setNull A boolean parameter indicating whether to write an element with the "dbo.null" attribute set to 1 for a null object
	*/
	public void encodeAsElement(Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
	    // Default tag is the class's simple name.
	    encodeAsElement("DPipeletConfigProperty", in, xmlWriter, setNull);
	}

	public void encodeAsElement(String tagName, Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
    	if(in != null)
    	{
    		DPipeletConfigProperty elem = (DPipeletConfigProperty) in;
    		xmlWriter.print('<');
    		xmlWriter.print(tagName);
	
    		xmlWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletConfigProperty\"");

            xmlWriter.println('>');

			// Key and value are always written, even when null, with setNull false. How
			// printAsElement treats a null string decides what appears in the output.
			String tmp_String = elem.getKey(); 
			xmlWriter.printAsElement("key", tmp_String, false);
			tmp_String = elem.getValue(); 
			xmlWriter.printAsElement("value", tmp_String, false);

			xmlWriter.print('<');
			xmlWriter.print('/');
			xmlWriter.print(tagName);
			xmlWriter.println('>');
    	}
    	else
		{
			if(setNull)
			{
			    xmlWriter.print("<"+ tagName +" dbo.null=\"1\"/>");
			}
		}
	}

	/**
	This method decodes an element to a DPipeletConfigProperty object.
	
	@param in Element to decode.
	@param reader XMLReader used to read the nested values.
	@return The decoded DPipeletConfigProperty object, or null if the element is marked with "dbo.null".
	@exception DecodeException If the element to decode is null.
	*/
	public Object decodeAsElement(Element in, XMLReader reader) throws DecodeException
	{
		DPipeletConfigProperty mon = null;
		NodeList evlist = null;

		Element inputElement = null;
		String as_null = null;

		if(in != null)
		{
			as_null = in.getAttribute("dbo.null");

			// Only the exact value "1" marks null. A missing attribute returns an empty string and
			// is not treated as null.
			if(as_null.equals("1"))
			{
				return null;
			}

			mon = new DPipeletConfigProperty();

			String fieldValue = null;
			// getElementsByTagName searches all descendants, not only direct children. The first
			// key anywhere below the element wins.
			evlist = in.getElementsByTagName("key");

			if(evlist != null)
			{
				inputElement = (Element) evlist.item(0);

				// A missing key element leaves the key unset instead of failing.
				if(inputElement != null)
				{
					fieldValue = reader.readStringAsElement(inputElement);
					mon.setKey(fieldValue);
				}
			}

			fieldValue = null;
			// Same lookup for value. A missing value element leaves the value unset.
			evlist = in.getElementsByTagName("value");
			if(evlist != null)
			{
				inputElement = (Element) evlist.item(0);

				if(inputElement != null)
				{
					fieldValue = reader.readStringAsElement(inputElement);
					mon.setValue(fieldValue);
				}
			}


			return mon;
		}
		else
		{
			// A null element throws, while an element marked dbo.null decodes to null.
			throw new DecodeException("DPipeletConfigPropertyXMLCodec");
		}
	}
}
