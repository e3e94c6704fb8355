package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The following SAXCodec is is used to deserialize a boolean value from an Xml element.
 */
public class BooleanSAXCodec extends SAXCodec
{
	/** tag value. */
	public static String TRUE = "true";
    
    /** tag value. */
	public static String FALSE = "false";
    
    /**
     * Stays null for a dbo.null="1" element or one with no character data.
     */
    private Boolean instance;
	private StringBuilder buffer;
	private boolean isNull = false;

	/**
	 * Return the object which was formed
	 * @return A Boolean object whose value corrisponds to the XML element.
	 */
	@Override
	public Object getResult()
	{
		return instance;
	}

   /**
    * Get boolean value represented by XML block.
    */
	public Boolean getBoolean()
	{
		return instance;
	}

   /**
    * Start element processing.
    * @param uri A string containing the element's Namespace URI, or empty string if the element has no Namespace URI or if Namespace processing is not being performed.
    * @param localName A string containing the element's local name, or empty string if Namespace processing is not being performed.
    * @param qName A string containing the element's qualifled name, or empty string if qualified names are not available.
    * @param attributes The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
    */
	@Override
	public void startElement(String uri,
			String localName,
			String qName,
			Attributes attributes)
					throws SAXException
	{

       // Only the null marker is read here. Nothing in this class clears buffer or isNull, so one
       // instance decodes one element.
       String nil = attributes.getValue("dbo.null");

       if ("1".equals(nil))
       {
			isNull = true;
		}
		
	}

   /**
    * Receive notification of character data inside an element.
    * The parser will call this method to report each chunk of character data. SAX parsers may return all contiguous character data in a single chunk, or they may split it into several chunks; however, all of the characters in any single event must come from the same external entity, so that the Locator provides useful information.
    * @param ch The characters.
    * @param start The start position in the character array.
    * @param length The number of characters to use from the character array.
    */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{

		// A parser may split text into several chunks, so chunks are collected and decoded only at
		// the end tag. Text inside a null-marked element is ignored.
		if (! isNull)
		{
			if (buffer == null)
			{
				// The first chunk only sizes the buffer; the builder grows for later chunks.
				buffer = new StringBuilder(length);
			}
			buffer.append(ch, start, length);
		}
		
	}

   /**
    * End element.
    * @param uri A string containing the element's Namespace URI, or empty string if the element has no Namespace URI or if Namespace processing is not being performed.
    * @param localName A string containing the element's local name, or empty string if Namespace processing is not being performed.
    * @param qName A string containing the element's qualifled name, or empty string if qualified names are not available.
    */
	@Override
	public void endElement(String uri, String localName,
			String qName)
					throws SAXException
	{

		// An element with no characters leaves the result null instead of failing.
		if (!isNull && buffer != null)
		{
			instance = decode(buffer.toString());
		}
	}

	/**
	 * Decode a boolean value from character data for a node.
	 * @param text The string representing the character data of an xml element
	 * @return A boolean object for the given character data
	 */
	public static Boolean decode(String text) throws SAXException
	{

		// The match is exact, case-sensitive and untrimmed. "TRUE" or text wrapped in whitespace
		// such as "\n true\n" throws.
		if (TRUE.equals(text))
		{
			return Boolean.TRUE;
		}
		else if (FALSE.equals(text))
		{
			return Boolean.FALSE;
		}
		
		throw new SAXException("Invalid characters.");
	}
}
