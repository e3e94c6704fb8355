package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
* SAX codec that deserializes XML objects into Byte values
*/
public class ByteSAXCodec extends SAXCodec
{
	/**
	 * This stays null until endElement decodes the text, and it remains null for an element marked
	 * dbo.null="1".
	 */
	private Byte instance;
	private StringBuilder buffer;
	private boolean isNull = false;

   /**
    * Get the Byte value.
    * @return A Byte object representing the xml element.
    */
    public Byte getByte()
    {
       return instance;
    }

   /**
    * Get the result of the parse
    * @return Byte object representing the xml element
    */
	@Override
	public Object getResult()
	{
	   return instance;
	}

   /**
    * Start element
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
      String nil = attributes.getValue("dbo.null");
      // Only the exact value "1" marks a null; any other value, or no attribute, leaves decoding
      // on.
      if ("1".equals(nil))
      {
           isNull = true;
      }
   }

   /**
    * Receive notification of character data inside an element.
    * @param ch The characters.
    * @param start The start position in the character array.
    * @param length The number of characters to use from the character array.
    */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{

         if (! isNull)
         {
            if (buffer == null)
            {
               // Text may arrive in several calls, so it is buffered here and parsed once in
               // endElement.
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
      // An element with no character data and no dbo.null mark is an error rather than a null
      // value.
      if (!isNull && buffer != null)
      {
          instance = decode(buffer.toString());
      }
      else if (!isNull)
      {
         throw new SAXException("Unexpected end.");
      }
	}

   /**
    * Decode the character data into a Byte value.
    * @param text String representing the character data of an XML element
    * @return  Byte value for the given XML representation.
    * @exception SAXException - if the data cannot be decoded into a Byte value.
    */
   public static Byte decode(String text) throws SAXException
   {
     try
     {
       // Only decimal text from -128 to 127 is accepted; "128" and " 5" both raise
       // NumberFormatException.
       return new Byte(text);
     }
     catch (NumberFormatException nex)
     {
       throw new SAXException(nex);
     }
   }
}
