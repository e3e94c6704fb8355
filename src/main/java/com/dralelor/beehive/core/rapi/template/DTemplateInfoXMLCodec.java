/*
 * Converts a DTemplateInfo to and from XML. Encoding writes an element with a dbo.type attribute,
 * then name, size, lastModified and readOnly children. A templateIdentifier wrapper around a
 * nested DTemplateIdentifier element follows only when an identifier is set. Decoding reads the
 * same shape from a DOM element: dbo.null="1" gives null, the four fields are looked up by tag,
 * and the wrapper is found among direct children before the reader decodes the nested element. A
 * null object is written as a dbo.null element only at the root.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTemplateInfoXMLCodec 
		implements XMLCodec
{
	/** 
	 * See XMLCodec.encodeAsElement(Object, XMLWriter, boolean).
	 * 
	 */
	public void encodeAsElement(Object object, XMLWriter buffer, boolean isRoot)
		throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		// Defaults the element name to DTemplateInfo; the overload lets a caller use another tag.
		encodeAsElement("DTemplateInfo", object, buffer, isRoot);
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
			DTemplateInfo instance = (DTemplateInfo)object;
			
			buffer.print('<');
			buffer.print(qName);
			// A SAX reader appends SAXCodec to this value to choose the parsing class, so it must
			// name this type.
			buffer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.template.DTemplateInfo\"");
			buffer.println('>');

			String name;
			name = instance.getName();
			buffer.printAsElement("name", name, false);
			// size, lastModified and readOnly are primitives and are always written; only the
			// identifier below is optional.
			long size;
			size = instance.getSize();
			buffer.printAsElement("size", size, false);
			long lastModified;
			lastModified = instance.getLastModified();
			buffer.printAsElement("lastModified", lastModified, false);
			boolean readOnly;
			readOnly = instance.isReadOnly();
			buffer.printAsElement("readOnly", readOnly, false);
			DTemplateIdentifier templateIdentifier;
			templateIdentifier = instance.getTemplateIdentifier();
			if (templateIdentifier != null)
			{
				buffer.println("<templateIdentifier>");
				buffer.printAsElement("DTemplateIdentifier", (Object)templateIdentifier, false);
				buffer.println("</templateIdentifier>");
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
		DTemplateInfo instance = null;

		NodeList list = null;
		Element element = null;
		String nodeName = null;

		if (node != null) 
		{
			// first check if the element is null
			nodeName = node.getAttribute("dbo.null");
			// getAttribute returns a string even when the attribute is absent, so only an explicit
			// "1" returns null.
			if (nodeName.equals("1"))
				return null;
			instance = new DTemplateInfo();

			String name;
			// This search covers all descendants, and the nested identifier has its own name
			// child. item(0) is this object's name because the encoder writes it before
			// templateIdentifier.
			list = node.getElementsByTagName("name");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					name = reader.readStringAsElement(element);
					instance.setName(name);
				}
			}
			// A missing element leaves the field as the new instance had it.
			long size;
			list = node.getElementsByTagName("size");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					size = reader.readPrimitiveLongAsElement(element);
					instance.setSize(size);
				}
			}
			long lastModified;
			list = node.getElementsByTagName("lastModified");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					lastModified = reader.readPrimitiveLongAsElement(element);
					instance.setLastModified(lastModified);
				}
			}
			boolean readOnly;
			list = node.getElementsByTagName("readOnly");
			if (list != null) {
				element = (Element)list.item(0);
				if (element != null) {
					readOnly = reader.readPrimitiveBooleanAsElement(element);
					instance.setReadOnly(readOnly);
				}
			}
			Node tmp_templateIdentifier,tmp;
			// Direct children are scanned by node name, with text nodes skipped, so only a wrapper
			// at this level is used.
			tmp_templateIdentifier = node.getFirstChild();
			if (tmp_templateIdentifier != null){
				while (!"templateIdentifier".equals(tmp_templateIdentifier.getNodeName())) {
					tmp_templateIdentifier = tmp_templateIdentifier.getNextSibling();
					if(tmp_templateIdentifier == null)
						break;
				}
				if(tmp_templateIdentifier != null){
					tmp = tmp_templateIdentifier.getFirstChild();
					while (!"DTemplateIdentifier".equals(tmp.getNodeName())) {
						tmp = tmp.getNextSibling();
					}
					if(tmp != null){
						DTemplateIdentifier templateIdentifier;
						templateIdentifier = (DTemplateIdentifier) reader.readObjectAsElement((Element)tmp);
						instance.setTemplateIdentifier(templateIdentifier);
					}
				}
			}
		}
		else
			throw new DecodeException("DTemplateInfoXMLCodec");

		return instance;
	}
}
