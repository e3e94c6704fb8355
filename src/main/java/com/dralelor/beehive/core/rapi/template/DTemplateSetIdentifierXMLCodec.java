/*
 * Writes a DTemplateSetIdentifier as an element with a dbo.type attribute and id and type
 * children, and reads one back from a DOM element. A null object becomes a self-closing
 * dbo.null="1" element only at the root. Decoding such an element returns null, and decoding a
 * null node throws DecodeException.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DTemplateSetIdentifierXMLCodec 
		implements XMLCodec
{
	/** 
	 * See XMLCodec.encodeAsElement(Object, XMLWriter, boolean).
	 * 
	 */
	public void encodeAsElement(Object object, XMLWriter buffer, boolean isRoot)
		throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		encodeAsElement("DTemplateSetIdentifier", object, buffer, isRoot);
	}

	/** 
	 * See XMLCodec.encodeAsElement(String, Object, XMLWriter, boolean).
	 * 
	 */
	public void encodeAsElement(String qName, Object object, 
    	XMLWriter buffer, boolean isRoot)
    	throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		if (object != null)
		{
			DTemplateSetIdentifier instance = (DTemplateSetIdentifier)object;
			
			buffer.print('<');
			buffer.print(qName);
			// A SAX reader appends SAXCodec to this value to pick the class that parses the
			// element.
			buffer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.template.DTemplateSetIdentifier\"");
			buffer.println('>');

			String id;
			id = instance.getId();
			buffer.printAsElement("id", id, false);
			// type is a primitive int, so it is always written.
			int type;
			type = instance.getType();
			buffer.printAsElement("type", type, false);
						
			buffer.print('<');
			buffer.print('/');
			buffer.print(qName);
			buffer.println('>');
		}
		else if (isRoot)
			buffer.print("<" + qName + " dbo.null=\"1\"/>");
	}

	/** 
	 * See XMLCodec.decodeAsElement(Element, XMLReader).
	 * 
	 */
	public Object decodeAsElement(Element node, XMLReader reader)
		throws com.dralelor.beehive.foundation.xmlutil.DecodeException
	{
		DTemplateSetIdentifier instance = null;

		NodeList list = null;
		Element element = null;
		String nodeName = null;

		if (node != null) 
		{
			// first check if the element is null
			nodeName = node.getAttribute("dbo.null");
			// getAttribute gives a string even when the attribute is absent, so only an explicit
			// "1" returns null.
			if (nodeName.equals("1"))
				return null;
			instance = new DTemplateSetIdentifier();

			String id;
			// The written element has no nested objects, so the descendant search finds this
			// element's own id; a missing id or type child leaves that field unset.
			list = node.getElementsByTagName("id");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					id = reader.readStringAsElement(element);
					instance.setId(id);
				}
			}
			int type;
			list = node.getElementsByTagName("type");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					type = reader.readPrimitiveIntAsElement(element);
					instance.setType(type);
				}
			}
		}
		else
			throw new DecodeException("DTemplateSetIdentifierXMLCodec");

		return instance;
	}
}
