/*
 * Converts a DPropertyEditorParameterDesc to and from an XML element. Encoding writes an opening
 * tag with a fixed dbo.type marker and id and localeId attributes, then a nested value element,
 * then the closing tag; decoding rebuilds a fresh object from an Element through XMLReader
 * helpers. A null instance is written as a self-closing element carrying dbo.null="1", and only
 * when deep is set; decoding returns null for that marker.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
	DPropertyEditorParameterDescXMLCodec codec class.
*/
public class DPropertyEditorParameterDescXMLCodec implements XMLCodec
{
        public void encodeAsElement(Object inst, XMLWriter writer, boolean deep) throws EncodeException
        {
            // The class's simple name is used as the tag when the caller supplies none.
            encodeAsElement("DPropertyEditorParameterDesc", inst, writer, deep);
        }
        public void encodeAsElement(String elemName, Object inst, XMLWriter writer, boolean deep) throws EncodeException
	{
		if (inst != null)
		{
			DPropertyEditorParameterDesc obj = (DPropertyEditorParameterDesc) inst;

			writer.print('<');
			writer.print(elemName);
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameterDesc\"");
			//attribute
			String id = obj.getId();
			writer.printAsAttribute("id", id);
			//attribute
			String localeId = obj.getLocaleId();
			writer.printAsAttribute("localeId", localeId);
			writer.println('>');
			//element
			String value = obj.getValue();
			writer.printAsElement("value",value,false) ;
			writer.print('<');
			writer.print('/');
			writer.print(elemName);
			writer.println('>');

		} else if (deep) {
			// With deep false, a null instance emits nothing, so the enclosing element simply has
			// no such child.
			writer.print("<" + elemName + " dbo.null=\"1\"/>");
		}
	}

	public Object decodeAsElement(org.w3c.dom.Element elem, XMLReader reader) throws DecodeException
	{
		DPropertyEditorParameterDesc obj = null;
		NodeList klids = null;
		Element klid = null;
		String null_attr = null;
		if (elem == null)
		{
			throw new DecodeException("DPropertyEditorParameterDescXMLCodec");
		}

		null_attr = elem.getAttribute("dbo.null");
		// Only the exact value "1" marks a null; any other attribute value is decoded as a normal
		// object.
		if (null_attr.equals("1")) {
			return null;
		} else
		{
			obj = new DPropertyEditorParameterDesc();
			//attribute
			String id = reader.readStringAsAttribute(elem,"id");
			obj.setId(id);
			//attribute
			String localeId = reader.readStringAsAttribute(elem,"localeId");
			obj.setLocaleId(localeId);
			//element
			String value;
			// getElementsByTagName searches every descendant in document order, and only the first
			// match is read; when there is no value element, setValue is never called.
			klids = elem.getElementsByTagName("value");
			if (klids != null)
			{
				klid = (Element) klids.item(0);

				if (klid != null)
				{
					value = reader.readStringAsElement(klid);
					obj.setValue(value);
				}
			}
			return obj;
		}
	}
}
