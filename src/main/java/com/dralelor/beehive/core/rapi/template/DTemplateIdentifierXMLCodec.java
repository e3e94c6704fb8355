/*
 * Converts a DTemplateIdentifier to and from XML. Encoding writes an element with a dbo.type
 * attribute and name and path children. Only when a template set identifier is set does it add a
 * templateSetIdentifier wrapper around a nested DTemplateSetIdentifier element. Decoding reads the
 * same shape from a DOM element: a dbo.null="1" marker returns null, name and path are looked up
 * by tag, and the wrapper is found among direct children. A null object is written as a dbo.null
 * element only at the root; elsewhere nothing is written.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTemplateIdentifierXMLCodec 
		implements XMLCodec
{
	/** 
	 * See XMLCodec.encodeAsElement(Object, XMLWriter, boolean).
	 * 
	 */
	public void encodeAsElement(Object object, XMLWriter buffer, boolean isRoot)
		throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		// Defaults the element name to DTemplateIdentifier; the overload lets a caller use another
		// tag.
		encodeAsElement("DTemplateIdentifier", object, buffer, isRoot);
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
			DTemplateIdentifier instance = (DTemplateIdentifier)object;
			
			buffer.print('<');
			buffer.print(qName);
			// DTemplateInfoSAXCodec appends SAXCodec to this value to load the class that parses
			// the element, so it must name this type.
			buffer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.template.DTemplateIdentifier\"");
			buffer.println('>');

			String name;
			name = instance.getName();
			buffer.printAsElement("name", name, false);
			String[] path;
			path = instance.getPath();
			buffer.printAsElement("path", path, false);
			DTemplateSetIdentifier templateSetIdentifier;
			templateSetIdentifier = instance.getTemplateSetIdentifier();
			// With no set identifier no wrapper is written, so the decoder finds none and leaves
			// the field unset.
			if (templateSetIdentifier != null)
			{
				buffer.println("<templateSetIdentifier>");
				buffer.printAsElement("DTemplateSetIdentifier", (Object)templateSetIdentifier, false);
				buffer.println("</templateSetIdentifier>");
			}
			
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
		DTemplateIdentifier instance = null;

		NodeList list = null;
		Element element = null;
		String nodeName = null;

		if (node != null) 
		{
			// first check if the element is null
			nodeName = node.getAttribute("dbo.null");
			// DOM getAttribute returns a string even when the attribute is absent, so equals
			// cannot fail here and only "1" yields a null result.
			if (nodeName.equals("1"))
				return null;
			instance = new DTemplateIdentifier();

			String name;
			list = node.getElementsByTagName("name");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					name = reader.readStringAsElement(element);
					instance.setName(name);
				}
			}
			String[] path;
			list = node.getElementsByTagName("path");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					path = (String[])reader.readObjectAsElement(element);
					instance.setPath(path);
				}
			}
			// Scans direct children by node name, skipping text nodes, so an element of the same
			// name deeper down is not matched.
			Node tmp_templateSetIdentifier,tmp;
			tmp_templateSetIdentifier = node.getFirstChild();
			if (tmp_templateSetIdentifier != null){
				while (!"templateSetIdentifier".equals(tmp_templateSetIdentifier.getNodeName())) {
					tmp_templateSetIdentifier = tmp_templateSetIdentifier.getNextSibling();
					if(tmp_templateSetIdentifier == null)
						break;
				}
				if(tmp_templateSetIdentifier != null){
					tmp = tmp_templateSetIdentifier.getFirstChild();
					while (!"DTemplateSetIdentifier".equals(tmp.getNodeName())) {
						tmp = tmp.getNextSibling();
					}
					if(tmp != null){
						DTemplateSetIdentifier templateSetIdentifier;
						templateSetIdentifier = (DTemplateSetIdentifier) reader.readObjectAsElement((Element)tmp);
						instance.setTemplateSetIdentifier(templateSetIdentifier);
					}
				}
			}
		}
		else
			throw new DecodeException("DTemplateIdentifierXMLCodec");

		return instance;
	}
}
