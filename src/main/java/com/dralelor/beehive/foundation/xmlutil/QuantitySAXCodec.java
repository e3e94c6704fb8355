/*
 * SAX handler that rebuilds a Quantity from a root element with value and unit children. Flags
 * record which child is open, and characters appends text into a separate buffer for each child.
 * The closing root tag then builds the Quantity from the two strings. A dbo.null="1" root turns
 * every later event into a no-op and leaves the result null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.foundation.quantity.Quantity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class QuantitySAXCodec extends SAXCodec
{  
  private boolean isNull = false;
  private boolean inRoot = false;
  private boolean inUnit = false;
  private boolean inValue = false;
  private StringBuilder value;
  private StringBuilder unit;
  private Quantity instance;
  public QuantitySAXCodec()
  {
  }
  
  public Quantity getQuantity()
  {
    return instance;
  }
        
  @Override
  public Object getResult()
  {
    return instance;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    // Only the first element is checked for the null marker, and the name checks below still run
    // for that first element.
    if (!inRoot)
    {
      inRoot = true;
      String nil = attributes.getValue("dbo.null");
      if ("1".equals(nil))
      {
        isNull = true;
        return;
      }
    }
    if ("value".equals(localName))
    {
      inValue = true;
    }
    else if ("unit".equals(localName))
    {
      inUnit = true;
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    if (isNull)
    {
      return;
    }
    // Text outside both children, such as indentation around <value>, arrives with neither flag
    // set and is dropped.
    if (inValue)
    {
      if (value == null)
      {
        value = new StringBuilder(length);
      }
      value.append(ch, start, length);
    }
    else if (inUnit)
    {
      if (unit == null)
      {
        unit = new StringBuilder(length);
      }
      unit.append(ch, start, length);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (isNull)
    {
      return;
    }
    if (inValue && "value".equals(localName))
    {
      inValue = false;
    }
    else if (inUnit && "unit".equals(localName))
    {
      inUnit = false;
    }
    else if (value != null && unit != null)
    {
      instance = new Quantity(value.toString(), unit.toString());
    }
    else if (!isNull && instance == null)
    {
      String errorStr = "Unexpected end ";
      if (value == null)
      {
        errorStr += "; Quantity value is null ";
      }
      if (unit == null)
      {
        errorStr += "; Quantity unit is null ";
      }        
      throw new SAXException(errorStr);
    }
  }
}
