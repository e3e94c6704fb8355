/*
 * Writes and reads a DPropertyEditor as XML. The root carries a fixed dbo.type attribute and is
 * followed by an editorClass element. When there is at least one parameter, a parameters wrapper
 * follows, holding one DPropertyEditorParameter element per list entry. Decoding reads editorClass
 * by tag name, then scans the root's direct children for the wrapper and decodes each parameter
 * element in order through the XMLReader. A null instance is written as dbo.null="1" only in deep
 * mode, and it decodes back to null.
 */
package com.dralelor.beehive.core.rapi.pipeline;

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
	DPropertyEditorXMLCodec codec class.
*/
public class DPropertyEditorXMLCodec implements XMLCodec
{
        public void encodeAsElement(Object inst, XMLWriter writer, boolean deep) throws EncodeException
        {
            encodeAsElement("DPropertyEditor", inst, writer, deep);
        }
        public void encodeAsElement(String elemName, Object inst, XMLWriter writer, boolean deep) throws EncodeException
	{
		if (inst != null)
		{
			DPropertyEditor obj = (DPropertyEditor) inst;

			writer.print('<');
			writer.print(elemName);
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor\"");
			writer.println('>');
			//element
			String editorClass = obj.getEditorClass();
			writer.printAsElement("editorClass",editorClass,false) ;
			// An empty parameters list writes no wrapper, and decoding such output adds no
			// parameters.
			Enumeration setparameters =  java.util.Collections.enumeration(obj.getParameters());

			if (setparameters.hasMoreElements())
			{
				writer.println("<parameters>");
				while(setparameters.hasMoreElements())
				{
					writer.printAsElement("DPropertyEditorParameter",setparameters.nextElement(),false);
				}
				writer.println("</parameters>");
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
		DPropertyEditor obj = null;
		NodeList klids = null;
		Element klid = null;
		String null_attr = null;
		if (elem == null)
		{
			throw new DecodeException("DPropertyEditorXMLCodec");
		}

		null_attr = elem.getAttribute("dbo.null");
		if (null_attr.equals("1")) {
			return null;
		} else
		{
			obj = new DPropertyEditor();
			//element
			String editorClass;
			// The search covers all descendants, and the first match in document order is used;
			// the encoder places editorClass before the parameters wrapper.
			klids = elem.getElementsByTagName("editorClass");
			if (klids != null)
			{
				klid = (Element) klids.item(0);

				if (klid != null)
				{
					editorClass = reader.readStringAsElement(klid);
					obj.setEditorClass(editorClass);
				}
			}
			// Only the root's direct children are checked, and the loop stops at the first one
			// named parameters; if none exists, params becomes null and nothing is added.
			Node params = elem.getFirstChild();
			if (params != null)
			{
				// get to parameters
				while (!"parameters".equals(params.getNodeName()))
				{
					params = params.getNextSibling();
					if (params == null) break;
				}

				if (params != null)
				{
					Node paras = params.getFirstChild();
					while (paras != null)
					{
						// Nodes with other names, including text nodes between elements, are
						// skipped.
						if (paras.getNodeName().equals("DPropertyEditorParameter"))
						{
							// The decoded object is cast to DPropertyEditorParameter, so a result
							// of any other type throws ClassCastException.
							DPropertyEditorParameter val = (DPropertyEditorParameter) reader.readObjectAsElement((Element) paras);
							obj.addToParameters(val);
						}
						paras = paras.getNextSibling();
					}

				}
			}
			return obj;
		}
	}
}
