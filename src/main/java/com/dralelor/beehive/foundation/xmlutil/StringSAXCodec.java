/*
 * SAX handler that collects an element's text into a String. An empty element yields "" and
 * dbo.null="1" yields null. Text from nested elements is appended as well, because characters is
 * not filtered by depth.
 */
package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StringSAXCodec extends SAXCodec
{
  private final StringBuilder instance;
  private boolean isNull = false;
  
  public StringSAXCodec()
  {
    instance = new StringBuilder();
  }
  
  public Object getResult()
  {
    if (isNull)
    {
      return null;
    }
    return instance.toString();
  }
  
  public void startElement(
      String uri,
      String localName,
      String qName,
      Attributes attributes)
    throws SAXException
  {
    // The marker is checked on every start tag, so a nested element carrying dbo.null="1" also
    // nulls the whole result.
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
      // A parser may split one text run across several calls, so each chunk is appended.
      instance.append(ch, start, length);
    }
  }

  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
  }
  
}
