/*
 * Converts a DDescription to and from XML through the writer and reader helpers. The element holds
 * no children: id and localeId travel only as attributes, beside a dbo.type attribute that names
 * the class. A null object writes a dbo.null="1" element only when useDBOType is true. Decoding
 * returns null for that marker and throws DecodeException when given no element.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DDescriptionXMLCodec implements XMLCodec
{
	public void encodeAsElement(Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		encodeAsElement("DDescription", obj, out, useDBOType);
	}

	public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		if (obj != null) 
		{
			DDescription object = (DDescription) obj;
			out.print('<');
			out.print(tag);
			out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DDescription\"");
			{
				String id = object.getId();
				out.printAsAttribute("id", id);
			}
			{
				String localeId = object.getLocaleId();
				out.printAsAttribute("localeId", localeId);
			}
			// The element is self-closing because it has no content; all its data sits in the
			// attributes written above.
			out.print('/');
			out.println('>');
		} 
		else 
		{
			if (useDBOType) 
			{
				out.print("<" + tag + " dbo.null=\"1\"/>");
			}
		}
	}

	public Object decodeAsElement(Element elementNode, XMLReader reader) throws DecodeException
	{
		DDescription instance = null;
		NodeList elements = null;
		Element element = null;
		String nullAttr = null;
		if (elementNode != null) 
		{
			nullAttr = elementNode.getAttribute("dbo.null");
			// A missing dbo.null gives an empty string from DOM getAttribute, so this comparison
			// never meets null.
			if (nullAttr.equals("1")) 
			{
				return null;
			}
			instance = new DDescription();
		}
		else 
		{
			// element is null
			// throw an exception
			throw new DecodeException("DDescriptionXMLCodec");
		}
		{
			// Code for id
			{
				String id = reader.readStringAsAttribute(elementNode, "id");
				instance.setId(id);
			}
		}
		{
			// Code for localeId
			{
				String localeId = reader.readStringAsAttribute(elementNode, "localeId");
				instance.setLocaleId(localeId);
			}
		}
		return instance;
	}
}
