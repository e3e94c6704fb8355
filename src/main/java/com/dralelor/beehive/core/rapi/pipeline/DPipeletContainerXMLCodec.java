package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.DecodeException;
import com.dralelor.beehive.foundation.xmlutil.EncodeException;
import com.dralelor.beehive.foundation.xmlutil.XMLCodec;
import com.dralelor.beehive.foundation.xmlutil.XMLReader;
import com.dralelor.beehive.foundation.xmlutil.XMLWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* XML object codec for the <code>com.dralelor.beehive.core.rapi.pipeline.DPipeletContainer</code> object.
*/
public class DPipeletContainerXMLCodec implements XMLCodec 
{
	/**
	This method encodes a DPipeletContainer object as an XML element.
	
	@param in Object to encode.
	@param xmlWriter XMLWriter object to output.
	@param setNull A boolean parameter indicating whether to write an element with the "dbo.null" attribute set to 1 for a null object
	*/
	public void encodeAsElement(Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
	    encodeAsElement("DPipeletContainer", in, xmlWriter, setNull);
	}

	public void encodeAsElement(String tagName, Object in, XMLWriter xmlWriter, boolean setNull) throws EncodeException
	{
    	if(in != null)
    	{
    		DPipeletContainer elem = (DPipeletContainer) in;
    		xmlWriter.print('<');
    		xmlWriter.print(tagName);
	
    		xmlWriter.print(" dbo.type=\"com.dralelor.beehive.core.rapi.pipeline.DPipeletContainer\"");

            xmlWriter.println('>');

		 	DPipelet tmp_DPipelet = elem.getPipelet(); 
		 	// A null pipelet writes no pipelet wrapper, and decoding then leaves the pipelet null.
		 	if(tmp_DPipelet != null)
		 	{
			    xmlWriter.println("<pipelet>");
				xmlWriter.printAsElement("DPipelet", tmp_DPipelet, false);
			    xmlWriter.println("</pipelet>");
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
			    xmlWriter.print("<"+ tagName +" dbo.null=\"1\"/>");
			}
		}
	}

	/**
	This method decodes an element to a DPipeletContainer object.
	
	@param in Element to decode.
	@param reader XMLReader used to read the nested values.
	@return The decoded DPipeletContainer object, or null if the element is marked with "dbo.null".
	@exception DecodeException If the element to decode is null.
	*/
	public Object decodeAsElement(Element in, XMLReader reader) throws DecodeException
	{
		DPipeletContainer mon = null;
		NodeList evlist = null;

		Element inputElement = null;
		String as_null = null;

		if(in != null)
		{
			as_null = in.getAttribute("dbo.null");

			if(as_null.equals("1"))
			{
				return null;
			}

			mon = new DPipeletContainer();

			Node inputElement3 = null;
			inputElement3 = in.getFirstChild();
			while(inputElement3 != null)
			{
			    // Only the first direct child named pipelet is examined.
			    if ("pipelet".equals(inputElement3.getNodeName()))
				{
					break;
				}
				inputElement3 = inputElement3.getNextSibling();
			}
			
			if(inputElement3 != null)
			{ 
	     		Node inputElement2 = null;
				inputElement2 = inputElement3.getFirstChild();
	
				// Assumes the pipelet wrapper contains a DPipelet child. Without one, the walk
				// reaches a null node and throws.
				while(!"DPipelet".equals(inputElement2.getNodeName()))
				{
					inputElement2 = inputElement2.getNextSibling();
				}
			
				if(inputElement2 != null) 
				{
					// The reader chooses the codec, which may depend on the element's dbo.type.
					DPipelet tmp_DPipelet = (DPipelet) reader.readObjectAsElement((Element) inputElement2);
					mon.setPipelet(tmp_DPipelet);
				}
			}



			return mon;
		}
		else
		{
			throw new DecodeException("DPipeletContainerXMLCodec");
		}
	}
}
