/*
 * SAX handler that decodes one element's text into a Short. Each startElement checks for dbo.null,
 * characters accumulates text unless null was marked, and endElement parses the buffer. An element
 * with no text leaves the result null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShortSAXCodec extends SAXCodec
{
  private Short instance;
  private StringBuilder buffer;
  private boolean isNull = false;
  
  public ShortSAXCodec()
  {
  }
  
  public Object getResult()
  {
    return instance;
  }
  
  public void startElement(
      String uri,
      String localName,
      String qName,
      Attributes attributes)
    throws SAXException
  {
    String nil = attributes.getValue("dbo.null");
    if ("1".equals(nil))
    {
      isNull = true;
    }
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    if (!isNull)
    {
      if (buffer == null)
      {
        buffer = new StringBuilder(length);
      }
      buffer.append(ch, start, length);
    }
  }

  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    if (!isNull && buffer != null)
    {
      // The text is not trimmed, so surrounding whitespace makes parsing fail. Because parsing
      // runs at every end tag, the last one seen wins.
      instance = decode(buffer.toString());
    }
  }
  
  /**
   * Accepts an optional sign and decimal digits in the range -32768 to 32767; "40000" raises
   * NumberFormatException, which is wrapped as a SAXException.
   */
  public static Short decode(String value)
    throws SAXException
  {
    try
    {
      return new Short(value);
    }
    catch (NumberFormatException nex)
    {
      throw new SAXException(nex);
    }
  }

}
