/*
 * Converts a DDomainRef to and from XML. Encoding writes an element carrying dbo.type with a
 * single domainName child, and decoding reads that child back. A null object becomes a
 * dbo.null="1" element only when useDBOType is true. Decoding returns null for that marker and
 * throws DecodeException when given no element.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DDomainRefXMLCodec implements XMLCodec
{
	public void encodeAsElement(Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		encodeAsElement("DDomainRef", obj, out, useDBOType);
	}

	public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		if (obj != null) 
		{
			DDomainRef object = (DDomainRef) obj;
			out.print('<');
			out.print(tag);
			out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DDomainRef\"");
			out.println('>');
			{
				String domainName = object.getDomainName();
				out.printAsElement("domainName", domainName, false);
			}
			out.print('<');
			out.print('/');
			out.print(tag);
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
		DDomainRef instance = null;
		NodeList elements = null;
		Element element = null;
		String nullAttr = null;
		String value = null;
		if (elementNode != null) 
		{
			nullAttr = elementNode.getAttribute("dbo.null");
			if (nullAttr.equals("1")) 
			{
				return null;
			}
		}
		else 
		{
			// element is null
			// throw an exception
			throw new DecodeException("DDomainRefXMLCodec");
		}
		{
			// Code for domainName
			elements = elementNode.getElementsByTagName("domainName");
			// getElementsByTagName searches every descendant, so the first domainName found wins;
			// if there is none, the value stays null.
			if (elements != null) 
			{
				int count = 0;
				count = elements.getLength();
				if (count > 0) 
				{
					element = (Element) elements.item(0);
					if (element != null) 
					{
						value = reader.readStringAsElement(element);
					}
				}
			}
		}
		// The instance is built only after the value has been read, because DDomainRef takes its
		// domainName in the constructor and has no setter for it.
		instance = new DDomainRef(value);
		return instance;
	}
}
