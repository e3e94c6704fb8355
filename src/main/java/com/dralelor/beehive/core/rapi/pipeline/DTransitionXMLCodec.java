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
 * XMLCodec implementation for DTransition objects.
 */
public class DTransitionXMLCodec implements XMLCodec {
    /**
     * the constructor.
     */
    public DTransitionXMLCodec() {
    }

    /**
     * this method XML encodes the passed object value using the passed XML writer. A null object value is tolerated if
     * writeNull is true,i.e. encoded as node with tag <objName> and attribute dbo.null="1".
     * 
     * @param obj the object to encode.
     * @param out the XML writer.
     * @param writeNull write a node for nulls.
     * @exception EncodeException if an encoding problem occurs.
     */
    public void encodeAsElement(Object obj, XMLWriter out, boolean writeNull) throws EncodeException {
        // The default element name is the simple class name, so output from this overload decodes
        // through the same tag the one-argument form implies.
        encodeAsElement("DTransition", obj, out, writeNull);
    }

    /**
     * this method XML encoded the passed object value using the passed object name and XML writer. A null object value
     * is tolerated if writeNull is true,i.e. encoded as node with tag <objName> and attribute dbo.null="1".
     * 
     * @param obj the object to encode.
     * @param objName hint regarding the XML element name to use.
     * @param out the XML writer.
     * @param writeNull write a node for nulls.
     * @exception EncodeException if an encoding problem occurs.
     */
    public void encodeAsElement(String objName, Object obj, XMLWriter out, boolean writeNull) throws EncodeException {
        if (obj != null) {
            DTransition object = (DTransition) obj;

            out.print('<');
            out.print(objName);
            out.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DTransition\"");
            String id = null;
            id = object.getId();
            out.printAsAttribute("id", id);
            out.println('>');

			String fromId = null;
			fromId = object.getFromId();
			out.printAsElement( "fromId", fromId, false );

			String fromConnector = null;
			fromConnector = object.getFromConnector();
			out.printAsElement( "fromConnector", fromConnector, false );

			String toId = null;
			toId = object.getToId();
			out.printAsElement( "toId", toId, false );

			String toConnector = null;
			toConnector = object.getToConnector();
			out.printAsElement( "toConnector", toConnector, false );

			String transactionControl = null;
			transactionControl = object.getTransactionControl();
			out.printAsElement( "transactionControl", transactionControl, false );

			// An empty enumeration writes no descriptions wrapper at all, and the decoder treats a
			// missing wrapper as no descriptions.
			Enumeration descriptions = null;
			descriptions = java.util.Collections.enumeration(object.getDescriptions());
			if( descriptions.hasMoreElements()) {
				out.println("<descriptions>");
				while ( descriptions.hasMoreElements() ) {
				    Object element = descriptions.nextElement();
					out.printAsElement( "DDescription", element, false );
				}
				out.println("</descriptions>");
			}

			// The display is nested one level deeper, inside a display wrapper, and the decoder
			// looks for that exact two-level shape.
			DTransitionDisplay display = null;
			display = object.getDisplay();
			if( display != null ) {
				out.println("<display>");
				out.printAsElement( "DTransitionDisplay", display, false );
				out.println("</display>");
			}

            out.print('<');
            out.print('/');
            out.print(objName);
            out.println('>');
        }
        else if (writeNull) {
            // With writeNull false a null object writes nothing, so the caller's element simply
            // disappears from the output.
            out.print("<" + objName + " dbo.null=\"1\"/>");
        }
    }

    /**
     * this method decodes the passed XML element into a object. If the elements qualifiedName attribute is equals
     * dbo.null="1" null must be returned.
     * 
     * @param element the XML element.
     * @param in the XML reader.
     * @return the decoded element instance.
     * @exception DecodeException for decode problems.
     */
    public Object decodeAsElement(Element element, XMLReader in) throws DecodeException {
        DTransition object = null;
        NodeList nodeList = null;
        Element itemElement = null;
        String strValue = null;
        if (element != null) {
            strValue = element.getAttribute("dbo.null");
            // getAttribute returns an empty string rather than null when the attribute is absent,
            // so this comparison does not need a null check.
            if (strValue.equals("1"))
                return null;

            object = new DTransition();
            String id = in.readStringAsAttribute(element, "id");
            object.setId(id);
 
 			// getElementsByTagName searches all descendants, not just direct children, so a nested
 			// element with the same tag could be picked up if it came first in document order.
 			nodeList = element.getElementsByTagName( "fromId" );
			if( nodeList != null ) 
			{
				// Only the first match is used; item(0) returns null on an empty list, which
				// leaves the field at its default.
				itemElement = (Element)nodeList.item(0);
				if( itemElement != null )
				{
					String fromId = in.readStringAsElement( itemElement );
					object.setFromId(fromId);
				}
			}			
 
 			nodeList = element.getElementsByTagName( "fromConnector" );
			if( nodeList != null ) 
			{
				itemElement = (Element)nodeList.item(0);
				if( itemElement != null )
				{
					String fromConnector = in.readStringAsElement( itemElement );
					object.setFromConnector(fromConnector);
				}
			}			
 
 			nodeList = element.getElementsByTagName( "toId" );
			if( nodeList != null ) 
			{
				itemElement = (Element)nodeList.item(0);
				if( itemElement != null )
				{
					String toId = in.readStringAsElement( itemElement );
					object.setToId(toId);
				}
			}			
 
 			nodeList = element.getElementsByTagName( "toConnector" );
			if( nodeList != null ) 
			{
				itemElement = (Element)nodeList.item(0);
				if( itemElement != null )
				{
					String toConnector = in.readStringAsElement( itemElement );
					object.setToConnector(toConnector);
				}
			}			
 
 			nodeList = element.getElementsByTagName( "transactionControl" );
			if( nodeList != null ) 
			{
				itemElement = (Element)nodeList.item(0);
				if( itemElement != null )
				{
					String transactionControl = in.readStringAsElement( itemElement );
					object.setTransactionControl(transactionControl);
				}
			}			
 
			// Unlike the scalar fields, descriptions and display are located among direct children
			// only, by walking siblings until the wrapper name matches.
			Node node = element.getFirstChild();
			if( node != null ){
				while(!"descriptions".equals(node.getNodeName())) {
					node = node.getNextSibling();
					if (node == null) {
					  break;
					}
				}

				if( node != null ) {
					node = node.getFirstChild();
					while( node != null ) 
					{		
						 // Whitespace text nodes and other unexpected children inside the wrapper
						 // are skipped; only DDescription elements are decoded.
						 if (node.getNodeName().equals("DDescription"))
						 {
							 DDescription child = (DDescription) in.readObjectAsElement((Element)node);
							 object.addToDescriptions(child);
						 } 
						 node = node.getNextSibling();
					}
				} 
			}    
 
			node = element.getFirstChild();
			if( node != null )
			{
				while (!"display".equals(node.getNodeName())) {
					node = node.getNextSibling();
					if (node == null) {
					  break;
					}
				}

				if( node != null )
				{
					node = node.getFirstChild();
					// Only the first DTransitionDisplay inside the wrapper is read; any later ones
					// are ignored.
					while (node != null && !"DTransitionDisplay".equals(node.getNodeName()))
					{
						node = node.getNextSibling();
					}

					if( node != null ) {
						DTransitionDisplay display = (DTransitionDisplay)
							in.readObjectAsElement((Element)node);
						object.setDisplay( display );
					}
				}	
			}

            return object;
        }
        else
            throw new DecodeException("DTransitionXMLCodec");
    }
}
