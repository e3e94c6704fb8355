/*
 * Writes a DDescriptionContainer through an XMLWriter and reads it back from a DOM element.
 * Encoding emits an element carrying dbo.type and a localeId child; when there are entries it adds
 * a descriptions wrapper with one DDescription element per entry. A null object becomes a
 * dbo.null="1" element only when useDBOType is set, and otherwise nothing is written. Decoding
 * reverses this, returns null for dbo.null="1" and throws DecodeException when given no element.
 */
package com.dralelor.beehive.core.rapi.common;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DDescriptionContainerXMLCodec implements XMLCodec
{
	public void encodeAsElement(Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		encodeAsElement("DDescriptionContainer", obj, out, useDBOType);
	}

	public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean useDBOType) throws EncodeException
	{
		if (obj != null) 
		{
			DDescriptionContainer object = (DDescriptionContainer) obj;
			out.print('<');
			out.print(tag);
			out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.common.DDescriptionContainer\"");
			out.println('>');
			{
				String localeId = object.getLocaleId();
				out.printAsElement("localeId", localeId, false);
			}
			{
				// An empty list writes no descriptions wrapper at all, and decoding then adds no
				// entries.
				Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
				if (descriptions.hasMoreElements()) 
				{
					out.println("<descriptions>");
					while (descriptions.hasMoreElements()) 
					{
						// Each entry is written through the writer's generic element path under
						// the DDescription tag, and decodeAsElement reads it back with
						// readObjectAsElement.
						out.printAsElement("DDescription", descriptions.nextElement(), false);
					}
					out.println("</descriptions>");
				}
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
		DDescriptionContainer instance = null;
		NodeList elements = null;
		Element element = null;
		String nullAttr = null;
		if (elementNode != null) 
		{
			nullAttr = elementNode.getAttribute("dbo.null");
			// DOM getAttribute returns an empty string when the attribute is absent, so this
			// comparison never meets null.
			if (nullAttr.equals("1")) 
			{
				return null;
			}
			instance = new DDescriptionContainer();
		}
		else
		{
			// element is null
			// throw an exception
			throw new DecodeException("DDescriptionContainerXMLCodec");
		}
		{
			// Code for localeId
			elements = elementNode.getElementsByTagName("localeId");
			// getElementsByTagName searches all descendants in document order, and only the first
			// localeId found is used.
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
							instance.setLocaleId(value);
						}
					}
				}
			}
		}
		{
			// Code for descriptions
			Node examinedNode = elementNode.getFirstChild();
			if (examinedNode != null) 
			{
				// Walks the direct children until one is named descriptions; if none is, the loop
				// ends with examinedNode null and no entries are read.
				while (!"descriptions".equals(examinedNode.getNodeName())) 
				{
					examinedNode = examinedNode.getNextSibling();
					if (examinedNode == null) 
					{
						break;
					}
				}
				if (examinedNode != null) 
				{
					examinedNode = examinedNode.getFirstChild();
					while (examinedNode != null) 
					{
						{
							// Only direct children named DDescription are decoded, so whitespace
							// text nodes between them are skipped.
							if (examinedNode.getNodeName().equals("DDescription")) 
							{
								instance.addToDescriptions((DDescription) reader.readObjectAsElement((Element) examinedNode));
							}
						}
						examinedNode = examinedNode.getNextSibling();
					}
				}
			}
		}
		return instance;
	}
}
