package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Rebuilds an Integer from the text of one element delivered in SAX events.
 */
public class IntegerSAXCodec extends SAXCodec
{
	private Integer instance;
	private StringBuilder buffer;
	private boolean isNull = false;

	/**
	 * Returns the result instance, we are only waiting for the complete status
	 * of the element
	 */
	public Object getResult()
	{
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String namespaceURI, String localName,
			String rawName, Attributes atts) throws SAXException
	{
		String nil = atts.getValue("dbo.null");
		if ("1".equals(nil))
		{
			isNull = true;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (!isNull)
		{
			// create if necessary to save space .. it is unlikely for there to
			// be
			// more than one characters() chunk, but it doesn't hurt to do this.
			if (buffer == null)
			{
				// SAX may split text into several characters() calls, so chunks are accumulated.
				buffer = new StringBuilder(length);
			}
			buffer.append(ch, start, length);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	public void endElement(String namespaceURI, String localName, String rawName)
			throws SAXException
	{
		// A nil element leaves a null result; an element with no text ends here with an exception.
		if (!isNull && buffer != null)
		{
			instance = decode(buffer.toString());
		}
		else if (!isNull)
		{
			throw new SAXException("Unexpected end.");
		}
	}

	public static Integer decode(String s) throws SAXException
	{
		try
		{
			// Text is not trimmed, so whitespace around the digits is a parse error.
			return new Integer(s);
		} catch (NumberFormatException nex)
		{
			throw new SAXException(nex);
		}
	}
}
