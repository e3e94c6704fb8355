/*
 * Converts a DErrorState to and from XML, by default as a state element. Version, area and code
 * are written as attributes, with version under the name xmlns, while value and description become
 * child elements; a dbo.type attribute names the class. A null object writes a dbo.null="1"
 * element only when useDBOType is true. Decoding mirrors this layout, returns null for that marker
 * and throws DecodeException when the element itself is null.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DErrorStateXMLCodec implements XMLCodec
{
	public void encodeAsElement(Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		encodeAsElement("state", obj, out, useDBOType);
	}

	public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		if (obj != null) 
		{
			DErrorState object = (DErrorState) obj;
			out.print('<');
			out.print(tag);
			out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DErrorState\"");
			{
				String version = object.getVersion();
				// The version is written as xmlns, which XML namespaces treat as the default
				// namespace declaration of the element.
				out.printAsAttribute("xmlns", version);
			}
			{
				String area = object.getArea();
				out.printAsAttribute("area", area);
			}
			{
				String code = object.getCode();
				out.printAsAttribute("code", code);
			}
			// Closes the start tag after the last attribute and before the child elements.
			out.println('>');
			{
				String value = object.getValue();
				out.printAsElement("value", value, false);
			}
			{
				String description = object.getDescription();
				out.printAsElement("description", description, false);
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
		DErrorState instance = null;
		NodeList elements = null;
		Element element = null;
		String nullAttr = null;
		if (elementNode != null) 
		{
			// DOM getAttribute returns an empty string for a missing attribute, so this check
			// needs no null guard.
			nullAttr = elementNode.getAttribute("dbo.null");
			if (nullAttr.equals("1")) 
			{
				return null;
			}
			instance = new DErrorState();
		}
		else 
		{
			// element is null
			// throw an exception
			throw new DecodeException("DErrorStateXMLCodec");
		}
		{
			// Code for version
			{
				String version = reader.readStringAsAttribute(elementNode, "xmlns");
				instance.setVersion(version);
			}
		}
		{
			// Code for area
			{
				String area = reader.readStringAsAttribute(elementNode, "area");
				instance.setArea(area);
			}
		}
		{
			// Code for code
			{
				String code = reader.readStringAsAttribute(elementNode, "code");
				instance.setCode(code);
			}
		}
		{
			// Code for value
			elements = elementNode.getElementsByTagName("value");
			// Searches all descendants and keeps the first value element in document order; if
			// there is none, value stays null.
			if (elements != null) 
			{
				int count = 0;
				count = elements.getLength();
				if (count > 0) 
				{
					element = (Element) elements.item(0);
					if (element != null) 
					{
						{
							String value = reader.readStringAsElement(element);
							instance.setValue(value);
						}
					}
				}
			}
		}
		{
			// Code for description
			elements = elementNode.getElementsByTagName("description");
			// Description follows the same rule: the first match among the descendants is used,
			// and otherwise the field is left null.
			if (elements != null) 
			{
				int count = 0;
				count = elements.getLength();
				if (count > 0) 
				{
					element = (Element) elements.item(0);
					if (element != null) 
					{
						{
							String description = reader.readStringAsElement(element);
							instance.setDescription(description);
						}
					}
				}
			}
		}
		return instance;
	}
}
