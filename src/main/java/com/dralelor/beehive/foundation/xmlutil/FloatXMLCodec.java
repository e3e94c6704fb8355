/*
 * Converts Float values to and from XML in three shapes: an element whose text is the number, an
 * attribute, or bare text. Encoders print straight to the given writer and print nothing for a
 * null value unless a nil marker is requested. Decoders read a DOM Element, treat dbo.null="1" as
 * null, and report a missing or unparseable value as a DecodeException. The overload taking an
 * XMLReader ignores the reader and calls the single-argument decoder.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.io.PrintWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FloatXMLCodec implements XMLCodec
{

	public void encodeAsElement(Object obj, XMLWriter out, boolean nilifnull)
		throws EncodeException
	{
		encodeAsElement("Float", obj, out, nilifnull);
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
			// The nil marker is written only when nilifnull is set; with it cleared, a null obj
			// produces no output at all.
			out.println("<" + elementname +
				" dbo.null=\"1\"/>");
			return;
		}
		
		if (obj != null)
		{
			// For 1.5f this prints <Float>1.5</Float> and a line break, with the text taken from
			// Float.toString.
			out.print("<" + elementname + ">");
			out.print(obj.toString());
			out.println("</" + elementname + ">");
		}
	}

	public void encodeAsAttribute(String attributename, Float fl, PrintWriter out)
	{
		if (fl != null)
		{
			// The spaces on both sides let this sit between other attributes; name price with 2.5f
			// gives a space, price="2.5", and another space.
			out.print(" " + attributename + "=\"" + fl + "\" ");
		}		
	}

	public void encodeAsText(Float fl, PrintWriter out)
	{
		if (fl != null)
			out.println(fl);
	}
	
	public Object decodeAsElement(Element element, com.dralelor.beehive.foundation.xmlutil.XMLReader xmlreader)
		throws DecodeException
	{
		return decodeAsElement(element);
	}

	public Float decodeAsElement(Element element)
		throws DecodeException
	{
		String nullAttrValue = null;
		Float value = null;
		String decoded = null;
		
		
		if (element != null) {
		    Node childNode = null;
		    
		    // DOM getAttribute returns an empty string, not null, for a missing attribute, so this
		    // equals call cannot fail on absence.
		    nullAttrValue = element.getAttribute("dbo.null");
		    if (nullAttrValue.equals("1")) 
		        return null;
		    
		    
		    if (element.hasChildNodes()) {
		        // Only the first child is read; if it is an element rather than text, its node
		        // value is null and control falls to the exception below.
		        childNode = element.getFirstChild();
		        decoded = childNode.getNodeValue();

		        if (decoded != null) {
		            try {
		                value = new Float(decoded);
		                return value;
		            } catch (NumberFormatException nex) {
		                throw new DecodeException("FloatXMLCodec");
		            }
		        }
		         
		    }
		    
		}
		throw new DecodeException("FloatXMLCodec");
		
	}

	public Float decodeAsText(Element e)
		throws DecodeException
	{
		String value = null;
		String trimmedValue = null;
		Float flt = null;

		if (e != null)
		{
			// 
			// If child node exists and if child node is not an element.
			//
			if (e.hasChildNodes() && e.getFirstChild().getNodeType() != Node.ELEMENT_NODE)
			{
				// Unlike decodeAsElement, an empty element or one whose first child is an element
				// yields null here instead of an exception; only a null element throws.
				value = e.getFirstChild().getNodeValue();
				if (value != null)
				{
					try
					{
						//
						// Value being trimmed in case of whitespaces exist
						//
						trimmedValue = value.trim();
						flt = new Float(trimmedValue);
					}
					catch (NumberFormatException nex)
					{
						throw new DecodeException("FloatXMLCodec");
					}	
				}
			}
		}
		else
			throw new DecodeException("FloatXMLCodec");
		
		return flt;
	}

	/**
	 * @throws DecodeException
	 */
	public Float decodeAsAttribute(Element e, String attributename)
		throws DecodeException
	{
		//
		// If the attribute does not exist, return null
		//
		Attr a = null;
		String value = null;
		
		if (e != null)
		{
			// A missing attribute returns null, while a present but unparseable value throws, so
			// callers can tell absent from malformed.
			a = e.getAttributeNode(attributename);
			if (a != null)
			{
				value = a.getValue();
				if (value != null)
				{
					try
					{
						return new Float(value);
					}
					catch (NumberFormatException nex)
					{
						throw new DecodeException("FloatXMLCodec");
					}
				}
				else
				{
					throw new DecodeException("FloatXMLCodec");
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
			throw new DecodeException("FloatXMLCodec");
		
	}

}
