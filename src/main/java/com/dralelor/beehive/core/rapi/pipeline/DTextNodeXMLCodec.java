/*
 * Writes a DTextNode as XML and reads it back from a DOM element. The root carries dbo.type and
 * the id attribute. It may hold a descriptions wrapper with one DDescription per entry and a
 * display wrapper with one DNodeDisplay element, and each wrapper is written only when it has
 * content. A null node is written as an empty element with dbo.null set to 1 and decodes back to
 * null, while a null DOM element makes the decoder throw.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTextNodeXMLCodec implements XMLCodec {


	/**
	 * Encode the specified object to a given Element
	 */
	public void encodeAsElement(Object value, XMLWriter writer, boolean isNull)
			throws EncodeException {
		encodeAsElement("DTextNode", value, writer, isNull);
	}

    /**
	 * Encode the specified object to a given Element
	 */
	public void encodeAsElement(String name, Object value,
								XMLWriter writer, boolean isNull)
				throws EncodeException {

		// A null value with isNull false writes nothing.
		if (value != null) {
			DTextNode object = (DTextNode) value;
			writer.print('<');
			writer.print(name);
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DTextNode\"");
			String id = object.getId();
			writer.printAsAttribute("id", id);
			writer.println('>');
			// Descriptions are written in the collection's iteration order, which the decoder
			// keeps when it adds them back.
			Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
			if (descriptions.hasMoreElements()) {
				writer.println("<descriptions>");
				while (descriptions.hasMoreElements()) {
					writer.printAsElement("DDescription", descriptions.nextElement(), false);
				}
				writer.println("</descriptions>");
			}
			DNodeDisplay display = object.getDisplay();
			if (display != null) {
				writer.println("<display>");
				writer.printAsElement("DNodeDisplay", display, false);
				writer.println("</display>");
			}
			writer.print('<');
			writer.print('/');
			writer.print(name);
			writer.println('>');
		} else if (isNull) {
			writer.print("<" + name + " dbo.null=\"1\"/>");
		}

	}


	/**
	 * Decodes a DTextNode from the specified XML element
	 */
	public Object decodeAsElement(Element elem, XMLReader reader)
			throws DecodeException {

		DTextNode instance = null;
		NodeList nodes = null;
		Element element = null;
		String isNull = null;

		if (elem != null) {
		// getAttribute returns an empty string when dbo.null is absent, so no null check is
		// needed.
		isNull = elem.getAttribute("dbo.null");
		if (isNull.equals("1")) {
		return null;
		}

		instance = new DTextNode();

		// decode attributes
		String id0 = reader.readStringAsAttribute(elem,"id");
		instance.setId(id0);

		// decode parent elements
		nodes = null;
		Node parent = null;
		Node child = elem.getFirstChild();
		if (child != null) {
			// Finds the first direct child named descriptions. If none exists, the loop ends with
			// child null and no descriptions are added.
			while (!"descriptions".equals(child.getNodeName())) {
				child = child.getNextSibling();
				if (child == null) break;
			}
			if (child != null) {
				parent = child;
				child = parent.getFirstChild();
				// Each DDescription child is read by the reader and added in document order. Other
				// children, such as whitespace text, are skipped.
				for (; child != null; child = child.getNextSibling()) {
					if (child.getNodeName().equals("DDescription")) {
						Object obj = reader.readObjectAsElement((Element)child);
						instance.addToDescriptions((DDescription)obj);
					}
				}
			}
		}

		// decode parent elements
		nodes = null;
		parent = null;
		child = elem.getFirstChild();
		if (child != null) {
			// A second scan from the first child looks for the display wrapper, whatever position
			// descriptions held.
			while (!"display".equals(child.getNodeName())) {
				child = child.getNextSibling();
				if (child == null) break;
			}
			if (child != null) {
				parent = child;
				child = parent.getFirstChild();
				// Only the first DNodeDisplay child is used.
				while (child != null && !"DNodeDisplay".equals(child.getNodeName())) {
					child = child.getNextSibling();
				}
				if (child != null) {
					Object obj = reader.readObjectAsElement((Element)child);
					instance.setDisplay((DNodeDisplay)obj);
				}
			}
		}

		} else {
		// A missing element is an error, unlike an element carrying dbo.null, which decodes to
		// null.
		throw new DecodeException("DTextNodeXMLCodec");
		}

		
		return instance;
	}

}
