/*
 * Serializes a DTemplateSet as an element holding two optional lists, DTemplateDirectory entries
 * under a directories wrapper and DTemplateInfo entries under a templateInfos wrapper, and
 * rebuilds it from such an element. Each entry is handed to the writer or reader by its element
 * name, and decoding adds entries in the order they appear, so the encoded order is kept.
 */
package com.dralelor.beehive.core.rapi.template;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DTemplateSetXMLCodec implements com.dralelor.beehive.foundation.xmlutil.XMLCodec
{
	@Override
	public void encodeAsElement(Object src, com.dralelor.beehive.foundation.xmlutil.XMLWriter writer, boolean encodeNull) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		encodeAsElement("DTemplateSet", src, writer, encodeNull);
	}

	@Override
	public void encodeAsElement(String tag, Object src, com.dralelor.beehive.foundation.xmlutil.XMLWriter writer, boolean encodeNull) throws com.dralelor.beehive.foundation.xmlutil.EncodeException
	{
		if(src != null)
		{
			DTemplateSet object = (DTemplateSet) src;

			writer.print( '<') ;
			writer.print(tag) ;
			// add necessary attributes first. This must
			// start with a space here when there are attributes
			writer.print(" dbo.type=\"com.dralelor.beehive.core.rapi.template.DTemplateSet\"") ;
			// close the tag here
			writer.println('>') ;


			Enumeration en;


			// An empty list writes no wrapper; the decoder then finds none and leaves that list
			// empty, so the round trip still matches.
			en = object.getDirectories();
			if(en.hasMoreElements())
			{
				writer.println("<directories>") ;
				while(en.hasMoreElements())
				{
					writer.printAsElement("DTemplateDirectory",  en.nextElement(), false) ;
				}
				writer.println("</directories>") ;
			}
			// end of encoding for directories


			en = object.getTemplateInfos();
			if(en.hasMoreElements())
			{
				writer.println("<templateInfos>") ;
				while(en.hasMoreElements())
				{
					writer.printAsElement("DTemplateInfo",  en.nextElement(), false) ;
				}
				writer.println("</templateInfos>") ;
			}
			// end of encoding for templateInfos

			writer.print('<') ;
			writer.print('/') ;
			writer.print(tag) ;
			writer.println('>') ;
		}
		else {
			if(encodeNull)
			{
				// This dbo.null marker is what decodeAsElement checks to return null.
				writer.print("<" + tag + " dbo.null=\"1\"/>") ;
			}
		}
	}

	@Override
	public Object decodeAsElement(Element element, com.dralelor.beehive.foundation.xmlutil.XMLReader reader) throws com.dralelor.beehive.foundation.xmlutil.DecodeException
	{
		DTemplateSet instance=null;
		NodeList nodeList =null;
		Element e = null;

		String tagAttr = null ;
		if(element != null)
		{
			tagAttr = element.getAttribute("dbo.null");
			// getAttribute gives a string even when the attribute is absent, so any value other
			// than 1 builds an instance.
			if(tagAttr.equals("1"))
			{
				return null;
			}
			else
			{
				instance = new DTemplateSet() ;

				// Each wrapper is found by scanning the direct children from the first one, so the
				// two searches are independent and the wrappers may come in either order; only the
				// first wrapper of each name is read.
				Node e2 = element.getFirstChild();
				if(e2 != null) {
				  while( !"directories".equals( e2.getNodeName() ) ) {
					  e2 = e2.getNextSibling();
					  if( e2 == null ) {
						  break;
					  }
				  }
				    if(e2 != null) {
						// Children with other names, including whitespace text nodes, are skipped,
						// so only DTemplateDirectory elements are cast to Element and decoded.
						for( Node e3 = e2.getFirstChild(); e3 != null; e3 = e3.getNextSibling() ) {
							if( !e3.getNodeName().equals( "DTemplateDirectory" ) ) {
								continue;
							}

							Object o = reader.readObjectAsElement((Element)e3);
							instance.addToDirectories((DTemplateDirectory) o);
						}
					}

				}
			  e2 = element.getFirstChild();
				if(e2 != null) {
				  while( !"templateInfos".equals( e2.getNodeName() ) ) {
					  e2 = e2.getNextSibling();
					  if( e2 == null ) {
						  break;
					  }
				  }
				    if(e2 != null) {
						for( Node e3 = e2.getFirstChild(); e3 != null; e3 = e3.getNextSibling() ) {
							if( !e3.getNodeName().equals( "DTemplateInfo" ) ) {
								continue;
							}

							Object o = reader.readObjectAsElement((Element)e3);
							instance.addToTemplateInfos((DTemplateInfo) o);
						}
					}

				}
				return instance;
			}

		}
		else
		{
			// A missing element is an error rather than a null result.
			throw new com.dralelor.beehive.foundation.xmlutil.DecodeException("DTemplateSetXMLCodec");
		}
	}
}
