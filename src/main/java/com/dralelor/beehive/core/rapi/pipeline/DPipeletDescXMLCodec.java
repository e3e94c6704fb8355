package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* XML object codec for the <code>com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc</code> object.
*/
public class DPipeletDescXMLCodec implements XMLCodec 
{
	/**
	This method encodes a DPipeletDesc object as an XML element.
	
	@param in Object to encode.
	@param xmlWriter XMLWriter object to output.
	@param setNull A boolean parameter indicating whether to write an element with the "dbo.null" attribute set to 1 for a null object
	*/
	public void encodeAsElement(Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
	    encodeAsElement("DPipeletDesc", in, xmlWriter, setNull);
	}

	public void encodeAsElement(String tagName, Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
    	if(in != null)
    	{
    		DPipeletDesc elem = (DPipeletDesc) in;
    		xmlWriter.print('<');
    		xmlWriter.print(tagName);
	
    		xmlWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletDesc\"");

    		// The id and localeId are written as attributes, while the other fields become child
    		// elements. The SAX decoder reads them from the same places.
    		String attr_id = null;
    		attr_id = elem.getId();
    		xmlWriter.printAsAttribute("id", attr_id);
    		attr_id = elem.getLocaleId();
    		xmlWriter.printAsAttribute("localeId", attr_id);
            xmlWriter.println('>');

			// All three text fields are always written, with setNull false, regardless of their
			// values.
			String tmp_String = elem.getGroup(); 
			xmlWriter.printAsElement("group", tmp_String, false);
			tmp_String = elem.getDescription(); 
			xmlWriter.printAsElement("description", tmp_String, false);
			tmp_String = elem.getDisplayName(); 
			xmlWriter.printAsElement("displayName", tmp_String, false);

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
	This method decodes an element to a DPipeletDesc object.
	
	@param in Element to decode.
	@param reader XMLReader used to read the nested values.
	@return The decoded DPipeletDesc object, or null if the element is marked with "dbo.null".
	@exception DecodeException If the element to decode is null.
	*/
	public Object decodeAsElement(Element in, XMLReader reader) throws DecodeException
	{
		DPipeletDesc mon = null;
		NodeList evlist = null;

		Element inputElement = null;
		String as_null = null;

		if(in != null)
		{
			as_null = in.getAttribute("dbo.null");

			// Only the exact value "1" marks null. An absent attribute gives an empty string and
			// decoding continues.
			if(as_null.equals("1"))
			{
				return null;
			}

			mon = new DPipeletDesc();

     		mon.setId(reader.readStringAsAttribute(in, "id"));
     		mon.setLocaleId(reader.readStringAsAttribute(in, "localeId"));

			String fieldValue = null;
			// The lookup searches all descendants, and the first group element found is used. A
			// missing group element leaves the field unset.
			evlist = in.getElementsByTagName("group");

			if(evlist != null)
			{
				inputElement = (Element) evlist.item(0);

				if(inputElement != null)
				{
					fieldValue = reader.readStringAsElement(inputElement);
					mon.setGroup(fieldValue);
				}
			}

			fieldValue = null;
			// Same lookup for description. A missing description element leaves the field unset.
			evlist = in.getElementsByTagName("description");
			if(evlist != null)
			{
				inputElement = (Element) evlist.item(0);

				if(inputElement != null)
				{
					fieldValue = reader.readStringAsElement(inputElement);
					mon.setDescription(fieldValue);
				}
			}

			fieldValue = null;
			// Same lookup for displayName. A missing displayName element leaves the field unset.
			evlist = in.getElementsByTagName("displayName");
			if(evlist != null)
			{
				inputElement = (Element) evlist.item(0);

				if(inputElement != null)
				{
					fieldValue = reader.readStringAsElement(inputElement);
					mon.setDisplayName(fieldValue);
				}
			}


			return mon;
		}
		else
		{
			// A null element is rejected with an exception, unlike an element marked dbo.null.
			throw new DecodeException("DPipeletDescXMLCodec");
		}
	}
}
