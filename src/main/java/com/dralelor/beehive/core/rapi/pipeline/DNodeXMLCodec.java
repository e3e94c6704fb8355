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
* XML object codec for the <code>com.dralelor.beehive.core.rapi.pipeline.DNode</code> object.
*/
public class DNodeXMLCodec implements XMLCodec 
{
	/**
	This method encodes a DNode object as an XML element.
	
	@param in Object to encode.
	@param xmlWriter XMLWriter object to output.
	@param setNull A boolean parameter indicating whether to write an element with the "dbo.null" attribute set to 1 for a null object
	*/
	public void encodeAsElement(Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
	    encodeAsElement("DNode", in, xmlWriter, setNull);
	}

	/**
	 * Writes an element named tagName, so a caller can embed a DNode under another name. A null
	 * input writes nothing unless setNull is true.
	 */
	public void encodeAsElement(String tagName, Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
    	if(in != null)
    	{
    		DNode elem = (DNode) in;
    		xmlWriter.print('<');
    		xmlWriter.print(tagName);
	
    		// The dbo.type attribute names the concrete class, so a decoder can pick the matching
    		// codec by that name.
    		xmlWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DNode\"");

    		String attr_id = null;
    		attr_id = elem.getId();
    		xmlWriter.printAsAttribute("id", attr_id);
            xmlWriter.println('>');

			Enumeration descriptions = java.util.Collections.enumeration(elem.getDescriptions());
			
			// The descriptions wrapper is written only when there is at least one entry. An empty
			// collection leaves no element, and decoding then adds no descriptions.
			if(descriptions.hasMoreElements())
			{
			    xmlWriter.println("<descriptions>");
				while(descriptions.hasMoreElements())
				{
					Object descriptionsEntry = descriptions.nextElement();
					xmlWriter.printAsElement("DDescription", descriptionsEntry, false);
				}
				xmlWriter.println("</descriptions>");
			}

			// A null display writes no display wrapper at all. This is separate from the dbo.null
			// marker used for a null top-level object.
			DNodeDisplay tmp_DNodeDisplay = elem.getDisplay(); 
			if(tmp_DNodeDisplay != null)
			{
		        xmlWriter.println("<display>");
			    xmlWriter.printAsElement("DNodeDisplay", tmp_DNodeDisplay, false);
		        xmlWriter.println("</display>");
			}

			xmlWriter.print('<');
			xmlWriter.print('/');
			xmlWriter.print(tagName);
			xmlWriter.println('>');
    	}
    	else
		{
			if(setNull)
			{
			    // The null marker is self-closing and has no trailing newline, unlike the closing
			    // tag of a non-null object.
			    xmlWriter.print("<"+ tagName +" dbo.null=\"1\"/>");
			}
		}
	}

	/**
	This method decodes an element to a DNode object.
	
	@param in Element to decode.
	@param reader XMLReader used to read the nested values.
	@return The decoded DNode object, or null if the element is marked with "dbo.null".
	@exception DecodeException If the element to decode is null.
	*/
	public Object decodeAsElement(Element in, XMLReader reader) throws DecodeException
	{
		DNode mon = null;
		NodeList evlist = null;

		Element inputElement = null;
		String as_null = null;

		if(in != null)
		{
			as_null = in.getAttribute("dbo.null");

			// Only the exact value "1" means null. A missing dbo.null attribute yields an empty
			// string from getAttribute, so decoding goes on.
			if(as_null.equals("1"))
			{
				return null;
			}

			mon = new DNode();

     		mon.setId(reader.readStringAsAttribute(in, "id"));

            // Only the first direct child named descriptions is used. Any later descriptions
            // elements and deeper descendants are ignored.
            Node elem = null;
			elem = in.getFirstChild();
			while(elem != null)
            {
			    if ("descriptions".equals(elem.getNodeName()))
                {
                    break;
                }
                elem = elem.getNextSibling();         
            }

            if(elem != null)
            {
                Node eventHolder = elem.getFirstChild();

                while(eventHolder != null)
                {
			        // Children other than DDescription, such as whitespace text nodes, are
			        // skipped. The order of descriptions in the document is kept.
			        if(eventHolder.getNodeName().equals("DDescription"))
                    {
                        DDescription descriptions = (DDescription) reader.readObjectAsElement((Element) eventHolder); 
                        mon.addToDescriptions(descriptions);
                    }
                    eventHolder = eventHolder.getNextSibling();
                }
            }

      	 	Node inputElement2 = null;
    		inputElement2 = in.getFirstChild();
			while(inputElement2 != null)
			{
			    if ("display".equals(inputElement2.getNodeName()))
				{
					break;
				}
				inputElement2 = inputElement2.getNextSibling();			
			}

			if(inputElement2 != null)
			{ 
		     	Node inputElement3 = null;
				
				inputElement3 = inputElement2.getFirstChild();
	
				// Assumes the display element contains a DNodeDisplay child. If none is present,
				// the loop reaches a null node and getNodeName throws.
				while(!"DNodeDisplay".equals(inputElement3.getNodeName()))
				{
					inputElement3 = inputElement3.getNextSibling();
				}
			
				if(inputElement3 != null) 
				{
					DNodeDisplay tmp_DNodeDisplay = (DNodeDisplay) reader.readObjectAsElement((Element) inputElement3);
					mon.setDisplay(tmp_DNodeDisplay);
				}
			}



			return mon;
		}
		else
		{
			// A null element is an error here, while an element marked dbo.null decodes to null.
			throw new DecodeException("DNodeXMLCodec");
		}
	}
}
