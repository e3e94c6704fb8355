/*
 * Converts a DTemplateSetInfo to and from an XML element holding its name, readOnly flag and
 * optional set identifier. Encoding writes markup through an XMLWriter and marks a null object
 * with dbo.null="1" when asked, while decodeAsElement reads the same shape through an XMLReader
 * and maps that marker back to null. The identifier sits inside a templateSetIdentifier wrapper
 * around a DTemplateSetIdentifier element, and the decoder looks for exactly that two-level
 * nesting.
 */
package com.dralelor.beehive.core.rapi.template;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTemplateSetInfoXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec
{
	@Override
	public void encodeAsElement(Object src, com.dralelor.beehive.foundation.xmlutil.XMLWriter writer, boolean encodeNull) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		encodeAsElement("DTemplateSetInfo", src, writer, encodeNull);
	}

	@Override
	public void encodeAsElement(String tag, Object src, com.dralelor.beehive.foundation.xmlutil.XMLWriter writer, boolean encodeNull) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		if(src != null)
		{
			DTemplateSetInfo object = (DTemplateSetInfo) src;

			// dbo.type names the concrete class; the SAX codecs append SAXCodec to such a value to
			// choose the codec for a nested object.
			writer.print( '<') ;
			writer.print(tag) ;
			// add necessary attributes first. This must
			// start with a space here when there are attributes
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.template.DTemplateSetInfo\"") ;
			// close the tag here
			writer.println('>') ;


			String name = object.getName() ;
			writer.printAsElement("name", name, false) ;
			writer.printAsElement("readOnly", object.isReadOnly(), false) ;
			DTemplateSetIdentifier templateSetIdentifier = object.getTemplateSetIdentifier() ;
			// A null identifier writes no wrapper at all, so decoding leaves the identifier unset.
			if(templateSetIdentifier != null) {
				writer.println("<templateSetIdentifier>") ;
				writer.printAsElement("DTemplateSetIdentifier", templateSetIdentifier, false) ;
				writer.println("</templateSetIdentifier>") ;
			}

			writer.print('<') ;
			writer.print('/') ;
			writer.print(tag) ;
			writer.println('>') ;
		}
		else {
			if(encodeNull)
			{
				writer.print("<" + tag + " dbo.null=\"1\"/>") ;
			}
		}
	}

	@Override
	public Object decodeAsElement(Element element, com.dralelor.beehive.foundation.xmlutil.XMLReader reader) throws com.dralelor.beehive.foundation.xmlutil.DecodeException
	{
		DTemplateSetInfo instance=null;
		NodeList nodeList =null;
		Element e = null;

		String tagAttr = null ;
		if(element != null)
		{
			// DOM getAttribute returns a string even when the attribute is missing, so only an
			// explicit value of 1 gives null and anything else builds a new instance.
			tagAttr = element.getAttribute("dbo.null");
			if(tagAttr.equals("1"))
			{
				return null;
			}
			else
			{
				instance = new DTemplateSetInfo() ;
				// getElementsByTagName searches all descendants in document order and item(0)
				// takes the first match; a missing element leaves the field at its default.
				nodeList = element.getElementsByTagName("name");
				if(nodeList != null)
				{
					e = (Element) nodeList.item(0);
					if(e != null)
					{
						String result = reader.readStringAsElement(e);
						instance.setName(result);
					}
				}
				nodeList = element.getElementsByTagName("readOnly");
				if(nodeList != null)
				{
					e = (Element) nodeList.item(0);
					if(e != null)
					{
						boolean result = reader.readPrimitiveBooleanAsElement(e);
						instance.setReadOnly(result);
					}
				}

			  // Only direct children are scanned for the wrapper; text nodes are named #text and
			  // are passed over, and without a match e2 ends null and the identifier stays unset.
			  Node e2 = element.getFirstChild();
				if(e2 != null) {
				  while( !"templateSetIdentifier".equals( e2.getNodeName() ) ) {
					  e2 = e2.getNextSibling();
					  if( e2 == null ) {
						  break;
					  }
				    }
				    if(e2 != null) {
						Node e3 = e2.getFirstChild();
						while( e3 != null && !"DTemplateSetIdentifier".equals( e3.getNodeName() ) ) {
							e3 = e3.getNextSibling();
						}
						if(e3 != null) {
							Object result = reader.readObjectAsElement((Element)e3);
							instance.setTemplateSetIdentifier((DTemplateSetIdentifier) result);
						}
					}
				}

			}

		}
		else
		{
			// A null element throws, unlike the dbo.null marker, which decodes to null.
			throw new com.dralelor.beehive.foundation.xmlutil.DecodeException("DTemplateSetInfoXMLCodec");
		}
		return instance;
	}
}
