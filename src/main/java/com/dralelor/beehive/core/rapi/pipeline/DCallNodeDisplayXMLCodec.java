/*
 * Converts a DCallNodeDisplay to and from XML through the XMLWriter and XMLReader helpers.
 * Encoding writes a root tag carrying the concrete class as dbo.type, then orientation, then the
 * center, outConnectors and size sections, each left out when empty. A null object becomes a
 * self-closing dbo.null tag, and only when writeNull is set. Decoding reverses this from a DOM
 * element: it finds center, outConnectors and size among the root's direct children, and returns
 * null for a dbo.null root.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import java.util.Enumeration;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DCallNodeDisplayXMLCodec
	implements XMLCodec
{
	public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull)
		throws EncodeException
	{
		// The default tag is the name the SAX codec treats as the root's end tag.
		encodeAsElement("DCallNodeDisplay", obj, out, writeNull);
	}

	public void encodeAsElement(String tag, Object obj, XMLWriter out, boolean writeNull)
		throws EncodeException
	{
		if( obj != null )
		{
			DCallNodeDisplay object = (DCallNodeDisplay)obj;
			out.print('<');
			out.print(tag);
			out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DCallNodeDisplay\"");
			out.println('>');

			String orientation = object.getOrientation();
			// Unlike the sections below, orientation is written without a null check; what a null
			// value produces is left to XMLWriter.
			out.printAsElement("orientation", orientation, false);

			DPoint center = object.getCenter();
			if( center != null )
			{
				out.println("<center>");
				out.printAsElement("DPoint", center, false);
				out.println("</center>");
			}

			Enumeration outConnectors = java.util.Collections.enumeration(object.getOutConnectors());
			// An empty connector list writes no outConnectors element at all, so decoding finds
			// none and leaves the list empty.
			if( outConnectors.hasMoreElements() )
			{
				out.println("<outConnectors>");
				while( outConnectors.hasMoreElements() )
				{
					out.printAsElement("DCustomConnector", outConnectors.nextElement(), false);
				}
				out.println("</outConnectors>");
			}

			DPoint size = object.getSize();
			if( size != null )
			{
				out.println("<size>");
				out.printAsElement("DPoint", size, false);
				out.println("</size>");
			}

			out.print('<');
			out.print('/');
			out.print(tag);
			out.println('>');
		}
		else if( writeNull )
		{
			// When writeNull is false, a null object produces no output; no newline follows the
			// null tag.
			out.print("<"+tag+" dbo.null=\"1\"/>");
		}
	}

	public Object decodeAsElement(Element root, XMLReader reader)
		throws DecodeException
	{
		DCallNodeDisplay instance = null;
		NodeList list = null;
		Element e = null;
		String att = null;

		if( root != null )
		{
			att = root.getAttribute("dbo.null");
			// DOM getAttribute returns an empty string, not null, for a missing attribute, so
			// calling equals on the result is fine.
			if( att.equals("1") ) {
				return null;
			}

			instance = new DCallNodeDisplay();

			//decode orientation
			NodeList orientationList = root.getElementsByTagName("orientation");
			// getElementsByTagName searches all descendants in document order, so the first
			// orientation anywhere under the root is used, even one nested deeper.
			if( orientationList != null ) {
				Element orientationElement = (Element)orientationList.item(0);
				if( orientationElement != null ) {
					String result = reader.readStringAsElement(orientationElement);
					instance.setOrientation(result);
				}
			}

			//decode center
			Node center = root.getFirstChild();
			if( center != null ) {
				// Walks the root's direct children, including text nodes, until one is named
				// center; if the end is reached, center stays null and the section is skipped.
				while( ! "center".equals(center.getNodeName()) ) {
					center = center.getNextSibling();
					if( center == null ) { break; }
				}
				if( center != null ) {
					Node centerElement = center.getFirstChild();
					while( ! "DPoint".equals(centerElement.getNodeName()) ) {
						centerElement = centerElement.getNextSibling();
					}
					if( centerElement != null ) {
						instance.setCenter((DPoint)reader.readObjectAsElement((Element)centerElement));
					}
				}
			}

			//decode outConnectors
			Node outConnectors = root.getFirstChild();
			if( outConnectors != null ) {
				while( ! "outConnectors".equals(outConnectors.getNodeName()) ) {
					outConnectors = outConnectors.getNextSibling();
					if( outConnectors == null ) { break; }
				}
				if( outConnectors != null ) {
					Node outConnectorsElement = outConnectors.getFirstChild();
					// Each DCustomConnector child is added in document order; whitespace text and
					// other nodes between them are passed over.
					while( outConnectorsElement != null ) {
						if( outConnectorsElement.getNodeName().equals("DCustomConnector") ) {
							instance.addToOutConnectors((DCustomConnector)reader.readObjectAsElement((Element)outConnectorsElement));
						}
						outConnectorsElement = outConnectorsElement.getNextSibling();
					}
				}
			}

			//decode size
			Node size = root.getFirstChild();
			if( size != null ) {
				while( ! "size".equals(size.getNodeName()) ) {
					size = size.getNextSibling();
					if( size == null ) { break; }
				}
				if( size != null ) {
					Node sizeElement = size.getFirstChild();
					while( ! "DPoint".equals(sizeElement.getNodeName()) ) {
						sizeElement = sizeElement.getNextSibling();
					}
					if( sizeElement != null ) {
						instance.setSize((DPoint)reader.readObjectAsElement((Element)sizeElement));
					}
				}
			}

			return instance;
		}
		else
		{
			// A null root is an error here, unlike a dbo.null root, which decodes to null.
			throw new DecodeException("DCallNodeDisplayXMLCodec");
		}
	}
}
