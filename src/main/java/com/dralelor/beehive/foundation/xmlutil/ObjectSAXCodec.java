/*
 * SAX handler that decodes one root element of any registered type. It chooses a codec from the
 * root's attributes and forwards every later event to that codec. On the first startElement,
 * dbo.null="1" makes the whole element null, dbo.arrayType selects ArraySAXCodec, and otherwise
 * TypeCodecMapping chooses by element name and dbo.type.
 */
package com.dralelor.beehive.foundation.xmlutil;

import com.dralelor.beehive.core.common.DObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ObjectSAXCodec extends SAXCodec
{
  
  private DObject instance = null;
  
  private boolean isNull = false;
  private boolean inRoot = false;
  private SAXCodec delegate = null;
  /**
   * Depth of elements open inside the delegate. It returns to 0 when the root element closes.
   */
  private int elementLevel = 0;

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
    if (isNull)
    {
      return;
    }
    if (delegate != null)
    {
      delegate.startElement(uri, localName, qName, attributes);
      elementLevel++;
      return;
    }

    if (!inRoot)
    {
      inRoot = true;
      String nil = attributes.getValue("dbo.null");
      if ("1".equals(nil))
      {
        isNull = true;
        return;
      }
      
      String arrayType = attributes.getValue( "dbo.arrayType" );
      if ( arrayType != null )
      {
    	  delegate = new ArraySAXCodec();
      }
      else
      {
    	  // This can return null for an unknown simple element name; events are then ignored and
    	  // the result stays null.
    	  delegate = TypeCodecMapping.getSAXCodecforType(localName, attributes.getValue("dbo.type"));
      }
      if (delegate != null)
      {
        delegate.startElement(uri, localName, qName, attributes);
        elementLevel++;
      }
    }
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    if (isNull)
    {
      return;
    }
    if (delegate != null)
    {
      delegate.characters(ch, start, length);
    }
  }

  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    if (delegate != null)
    {
      elementLevel--;
      delegate.endElement(uri, localName, qName);
      if (elementLevel == 0)
      {
        // The delegate's result must be a DObject or null, or this cast throws ClassCastException.
        instance = (DObject) delegate.getResult();
      }
    }
  }

}
