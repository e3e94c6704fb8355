/*
 * Writes and reads a DPropertyEditorParameter as XML. The root carries dbo.type and id attributes
 * and is followed by key and value elements. When there is at least one description, a
 * descriptions wrapper follows, holding one DDescription element per list entry in order. Decoding
 * builds a fresh object, reads key and value by tag name, then walks the root's direct children to
 * find the wrapper and decodes each DDescription inside it through the XMLReader. Null instances
 * use the dbo.null="1" marker, which is written only in deep mode.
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

/**
	DPropertyEditorParameterXMLCodec codec class.
*/
public class DPropertyEditorParameterXMLCodec implements XMLCodec
{
        public void encodeAsElement(Object inst, XMLWriter writer, boolean deep) throws EncodeException
        {
            encodeAsElement("DPropertyEditorParameter", inst, writer, deep);
        }
        public void encodeAsElement(String elemName, Object inst, XMLWriter writer, boolean deep) throws EncodeException
	{
		if (inst != null)
		{
			DPropertyEditorParameter obj = (DPropertyEditorParameter) inst;

			writer.print('<');
			writer.print(elemName);
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPropertyEditorParameter\"");
			//attribute
			String id = obj.getId();
			writer.printAsAttribute("id", id);
			writer.println('>');
			//element
			String key = obj.getKey();
			writer.printAsElement("key",key,false) ;
			//element
			String value = obj.getValue();
			writer.printAsElement("value",value,false) ;
			// The list is enumerated once; an empty list writes no wrapper at all, and decoding
			// then adds no descriptions, giving the same result.
			Enumeration setdescriptions =  java.util.Collections.enumeration(obj.getDescriptions());

			if (setdescriptions.hasMoreElements())
			{
				writer.println("<descriptions>");
				while(setdescriptions.hasMoreElements())
				{
					writer.printAsElement("DDescription",setdescriptions.nextElement(),false);
				}
				writer.println("</descriptions>");
			}
			writer.print('<');
			writer.print('/');
			writer.print(elemName);
			writer.println('>');

		} else if (deep) {
			writer.print("<" + elemName + " dbo.null=\"1\"/>");
		}
	}

	public Object decodeAsElement(org.w3c.dom.Element elem, XMLReader reader) throws DecodeException
	{
		DPropertyEditorParameter obj = null;
		NodeList klids = null;
		Element klid = null;
		String null_attr = null;
		if (elem == null)
		{
			throw new DecodeException("DPropertyEditorParameterXMLCodec");
		}

		null_attr = elem.getAttribute("dbo.null");
		if (null_attr.equals("1")) {
			return null;
		} else
		{
			obj = new DPropertyEditorParameter();
			//attribute
			String id = reader.readStringAsAttribute(elem,"id");
			obj.setId(id);
			//element
			String key;
			// getElementsByTagName also matches nested descendants, and item(0) is the first in
			// document order; the encoder writes key and value ahead of the descriptions wrapper.
			klids = elem.getElementsByTagName("key");
			if (klids != null)
			{
				klid = (Element) klids.item(0);

				if (klid != null)
				{
					key = reader.readStringAsElement(klid);
					obj.setKey(key);
				}
			}
			//element
			String value;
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
			// Only direct children are scanned, stopping at the first one named descriptions; if
			// there is none, descs ends as null and no descriptions are added.
			Node descs = elem.getFirstChild();
			if (descs != null)
			{
				// get to descriptions
				while (!"descriptions".equals(descs.getNodeName()))
				{
					descs = descs.getNextSibling();
					if (descs == null) break;
				}

				if (descs != null)
				{
					Node descr = descs.getFirstChild();
					while (descr != null)
					{
						// Any other node under the wrapper, such as a text node between elements,
						// is skipped.
						if (descr.getNodeName().equals("DDescription"))
						{
							// The reader's result is cast to DDescription, so an element that
							// decodes to another type throws ClassCastException.
							DDescription val = (DDescription) reader.readObjectAsElement((Element) descr);
							obj.addToDescriptions(val);
						}
						descr = descr.getNextSibling();
					}

				}
			}
			return obj;
		}
	}
}
