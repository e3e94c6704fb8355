/*
 * Writes a DStopNode as XML text and reads one back from a DOM element, using the same layout on
 * both sides. The root element carries a dbo.type attribute and the id attribute. Inside it are a
 * name element, an optional descriptions wrapper with one DDescription element per entry, and an
 * optional display wrapper holding one DNodeDisplay element. A null value is written as an empty
 * root with dbo.null set to 1, which the decoder turns back into null, while a null DOM element
 * makes the decoder throw.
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

public class DStopNodeXMLCodec implements XMLCodec {


	/**
	 * Encode the specified object to a given Element
	 */
	public void encodeAsElement(Object value, XMLWriter writer, boolean isNull)
			throws EncodeException {
		// Uses the class's simple name as the root element name.
		encodeAsElement("DStopNode", value, writer, isNull);
	}

    /**
	 * Encode the specified object to a given Element
	 */
	public void encodeAsElement(String name, Object value,
								XMLWriter writer, boolean isNull)
				throws EncodeException {

		// When value is null and isNull is false, nothing at all is written, so the element is
		// simply absent.
		if (value != null) {
			DStopNode object = (DStopNode) value;
			writer.print('<');
			writer.print(name);
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DStopNode\"");
			String id = object.getId();
			writer.printAsAttribute("id", id);
			writer.println('>');
			String name0 = object.getName();
			writer.printAsElement("name", name0, false);
			Enumeration descriptions = java.util.Collections.enumeration(object.getDescriptions());
			// The descriptions wrapper is written only when there is at least one entry; the
			// decoder treats a missing wrapper as no descriptions.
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
	 * Decodes a DStopNode from the specified XML element
	 */
	public Object decodeAsElement(Element elem, XMLReader reader)
			throws DecodeException {

		DStopNode instance = null;
		NodeList nodes = null;
		Element element = null;
		String isNull = null;

		if (elem != null) {
		// DOM getAttribute returns an empty string rather than null when the attribute is absent,
		// so the equals call needs no null check.
		isNull = elem.getAttribute("dbo.null");
		if (isNull.equals("1")) {
		return null;
		}

		instance = new DStopNode();

		// decode attributes
		String id0 = reader.readStringAsAttribute(elem,"id");
		instance.setId(id0);

		// decode child elements
		nodes = elem.getElementsByTagName("name");
		if (nodes != null) {
		element = (Element)nodes.item(0);
		if (element != null && element.getParentNode() == elem)  {
		String name0 = reader.readStringAsElement(element);
		instance.setName(name0);
		}
		}

		// decode parent elements
		nodes = null;
		Node parent = null;
		Node child = elem.getFirstChild();
		if (child != null) {
			// Scans the direct children for the first one named descriptions. Text nodes between
			// elements are skipped because their node name never matches.
			while (!"descriptions".equals(child.getNodeName())) {
				child = child.getNextSibling();
				if (child == null) break;
			}
			if (child != null) {
				parent = child;
				child = parent.getFirstChild();
				for (; child != null; child = child.getNextSibling()) {
					// Only DDescription element children are decoded, in document order, so the
					// list keeps the order that encodeAsElement wrote.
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
				// Only the first DNodeDisplay child of the display wrapper is read.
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
		// A null element is an error here, unlike an element carrying dbo.null, which decodes to
		// null.
		throw new DecodeException("DStopNodeXMLCodec");
		}

		
		return instance;
	}

}
