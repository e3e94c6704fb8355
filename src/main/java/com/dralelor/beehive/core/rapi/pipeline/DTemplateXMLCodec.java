/*
 * Writes a DTemplate as an XML element with templateName, dynamic and buffered child elements, and
 * reads those values back from a DOM element. A null template is written as an empty element with
 * dbo.null set to 1 and decodes back to null. A null element passed to the decoder raises a
 * DecodeException.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DTemplateXMLCodec implements XMLCodec {


	/**
	 * Encode the specified object to a given Element
	 */
	public void encodeAsElement(Object value, XMLWriter writer, boolean isNull)
			throws EncodeException {
		encodeAsElement("DTemplate", value, writer, isNull);
	}

    /**
	 * Encode the specified object to a given Element
	 */
	public void encodeAsElement(String name, Object value,
								XMLWriter writer, boolean isNull)
				throws EncodeException {

		// A null value with isNull false writes nothing.
		if (value != null) {
			DTemplate object = (DTemplate) value;
			writer.print('<');
			writer.print(name);
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DTemplate\"");
			writer.println('>');
			String templateName0 = object.getTemplateName();
			writer.printAsElement("templateName", templateName0, false);
			// Both boolean flags are always written, so a decoded template gets both values back.
			writer.printAsElement("dynamic", object.isDynamic(), false);
			writer.printAsElement("buffered", object.isBuffered(), false);
			writer.print('<');
			writer.print('/');
			writer.print(name);
			writer.println('>');
		} else if (isNull) {
			writer.print("<" + name + " dbo.null=\"1\"/>");
		}

	}


	/**
	 * Decodes a DTemplate from the specified XML element
	 */
	public Object decodeAsElement(Element elem, XMLReader reader)
			throws DecodeException {

		DTemplate instance = null;
		NodeList nodes = null;
		Element element = null;
		String isNull = null;

		if (elem != null) {
		// An absent dbo.null attribute yields an empty string from getAttribute, so no null check
		// is needed.
		isNull = elem.getAttribute("dbo.null");
		if (isNull.equals("1")) {
		return null;
		}

		instance = new DTemplate();

		// decode child elements
		nodes = elem.getElementsByTagName("templateName");
		if (nodes != null) {
		element = (Element)nodes.item(0);
		if (element != null)  {
		String templateName0 = reader.readStringAsElement(element);
		instance.setTemplateName(templateName0);
		}
		}

		// decode primitive child elements
		nodes = elem.getElementsByTagName("dynamic");
		if (nodes != null) {
		element = (Element)nodes.item(0);
		if (element != null)  {
		// If a flag element is absent, the setter is not called and the new template keeps its
		// field default of false.
		boolean dynamic0 = reader.readPrimitiveBooleanAsElement(element);
		instance.setDynamic(dynamic0);
		}
		}

		// decode primitive child elements
		nodes = elem.getElementsByTagName("buffered");
		if (nodes != null) {
		element = (Element)nodes.item(0);
		if (element != null)  {
		boolean buffered0 = reader.readPrimitiveBooleanAsElement(element);
		instance.setBuffered(buffered0);
		}
		}

		} else {
		throw new DecodeException("DTemplateXMLCodec");
		}

		
		return instance;
	}

}
