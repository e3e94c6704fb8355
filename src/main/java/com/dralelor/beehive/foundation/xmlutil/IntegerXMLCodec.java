/*
 * Converts Integer values to and from XML as an element with the number as text, an attribute, or
 * bare text. Encoders print straight to the writer and skip null values unless a nil marker is
 * requested. Decoders read a DOM Element, map dbo.null="1" to null, and report missing or
 * unparseable input as a DecodeException. The XMLReader overload ignores the reader.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.io.PrintWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IntegerXMLCodec implements XMLCodec
{

	public void encodeAsElement(Object obj, XMLWriter out, boolean nilifnull)
		throws EncodeException
	{
		encodeAsElement("Integer", obj, out, nilifnull);
	}
	
	/**
	 * Encode the object as an xml element.  
	 */
	public void encodeAsElement(String elementname, Object obj, XMLWriter out,  boolean nilifnull)
		throws EncodeException
	{
		//
		// If this is null, and nilifnull is set, then explicitly
		// state that this is a null
		//
		if (obj == null && nilifnull)
		{
			// Only with nilifnull set does a null obj leave any trace; otherwise nothing is
			// printed.
			out.println("<" + elementname +
				" dbo.null=\"1\"/>");
			return;
		}
		
		if (obj != null)
		{
			out.print("<" + elementname + ">");
			out.print(obj.toString());
			out.println("</" + elementname + ">");
		}
	}

	public void encodeAsAttribute(String attributename, Integer in, XMLWriter out)
	{
		if (in != null)
		{
			// This attribute writer takes an XMLWriter; the value 42 under the name count prints
			// count="42" with a space on each side.
			out.print(" " + attributename + "=\"" + in + "\" ");
		}		
	}

	public void encodeAsText(Integer in, PrintWriter out)
	{
		if (in != null)
			out.println(in);
	}
				

	/**
	 * @throws DecodeException
	 */
	public Object decodeAsElement(Element e, XMLReader xmlreader)
		throws DecodeException
	{
		return decodeAsElement(e);
	}

	public Integer decodeAsElement(Element element)
		throws DecodeException
	{
		String nullAttrValue = null;
		Integer value = null;
		String decoded = null;
		
		
		if (element != null) {
		    Node childNode = null;
		    
		    nullAttrValue = element.getAttribute("dbo.null");
		    if (nullAttrValue.equals("1")) 
		        return null;
		    
		    
		    if (element.hasChildNodes()) {
		        childNode = element.getFirstChild();
		        // The text is parsed untrimmed, so <Integer> 5 </Integer> throws here, while
		        // decodeAsText accepts it.
		        decoded = childNode.getNodeValue();

		        if (decoded != null) {
		            try {
		                value = new Integer(decoded);
		                return value;
		            } catch (NumberFormatException nex) {
		                // Out-of-range text such as 2147483648 also fails the parse and lands
		                // here.
		                throw new DecodeException("IntegerXMLCodec");
		            }
		        }
		         
		    }
		    
		}
		// Reached for a null element, an element with no children, or one whose first child has no
		// node value, such as a child element.
		throw new DecodeException("IntegerXMLCodec");
		
	}

	/**
	 * @throws DecodeException
	 */
	public Integer decodeAsAttribute(Element e, String attributename)
		throws DecodeException
	{
		//
		// If the attribute does not exist, return null
		//
		Attr a = null;
		String value = null;
		
		if (e != null)
		{
			a = e.getAttributeNode(attributename);
			// An absent attribute gives null, whereas a present one that does not parse throws.
			if (a != null)
			{
				value = a.getValue();
				if (value != null)
				{
					try
					{
						return new Integer(value);
					}
					catch (NumberFormatException nex)
					{
						throw new DecodeException("IntegerXMLCodec");
					}
				}
				else
				{
					throw new DecodeException("IntegerXMLCodec");
				}
			}
			else
			{
				// 
				// Attribute doesn't exist - return null
				//
				return null;
			}
		}
		else
			throw new DecodeException("IntegerXMLCodec");
		
	}

	public Integer decodeAsText(Element e)
		throws DecodeException
	{
		String value = null;
		String trimmedValue = null;
		Integer number = null;

		if (e != null)
		{
			// 
			// If child node exists and if child node is not an element.
			//
			if (e.hasChildNodes() && e.getFirstChild().getNodeType() != Node.ELEMENT_NODE)
			{
				// Empty elements, and elements whose first child is an element, return null here
				// instead of throwing; only a null element throws.
				value = e.getFirstChild().getNodeValue();
				if (value != null)
				{
					try
					{
						//
						// Value being trimmed in case of whitespaces exist
						//
						trimmedValue = value.trim();
						number = new Integer(trimmedValue);
					}
					catch (NumberFormatException nex)
					{
						throw new DecodeException("IntegerXMLCodec");
					}	
				}
			}
		}
		else
			throw new DecodeException("IntegerXMLCodec");
		
		return number;
	}

}
