/*
 * SAX handler that builds a Vector from a root element whose child elements each hold one item.
 * The root's start creates the Vector unless it is marked dbo.null. Each child's start picks a
 * delegate codec, ArraySAXCodec for dbo.arrayType and otherwise one chosen by TypeCodecMapping,
 * and every event until that child closes goes to the delegate. elementLevel tracks depth inside
 * the current item: when it falls back to 0 the delegate's result is added, and -1 marks the close
 * of the root itself.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VectorSAXCodec extends SAXCodec
{
  private Vector instance;
  private boolean inRoot = false;
  private boolean isNull = false;
  private SAXCodec delegate = null;
  /**
   * 0 between items, positive inside an item, and -1 once the root has closed.
   */
  private int elementLevel = 0;

  public VectorSAXCodec()
  {
  }

  public Object getResult()
  {
    return instance;
  }

  public Vector getVector()
  {
    return instance;
  }

  @Override
  public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
  {
    // While an item is open, nested starts belong to that item's codec.
    if ( delegate != null )
    {
      delegate.startElement( uri, localName, qName, attributes );
      elementLevel++;
      return;
    }

    if ( !inRoot )
    {
      inRoot = true;
      String nil = attributes.getValue( "dbo.null" );
      if ( "1".equals( nil ) )
      {
        isNull = true;
      }
      else
      {
        instance = new Vector();
      }
    }
    else
    {
      String arrayType = attributes.getValue( "dbo.arrayType" );
      if ( arrayType != null )
      {
        delegate = new ArraySAXCodec();
      }
      else
      {
        delegate = TypeCodecMapping.getSAXCodecforType( localName, attributes.getValue( "dbo.type" ) );
      }
      if ( delegate != null )
      {
        delegate.startElement( uri, localName, qName, attributes );
        elementLevel++;
      }
      else
      {
        // Unlike ObjectSAXCodec, an item with no matching codec fails the parse.
        throw new SAXException("No Codec found for element: " + localName + " dbo.type: " + attributes.getValue( "dbo.type" ));
      }
    }
  }

  public void characters( char[] ch, int start, int length ) throws SAXException
  {
    // Text between items arrives with no delegate and is dropped.
    if ( delegate != null )
    {
      delegate.characters( ch, start, length );
    }
  }

  @Override
  public void endElement( String uri, String localName, String qName ) throws SAXException
  {
    // Trace for <V><Integer>5</Integer></V>: the start of V leaves the level at 0; the start of
    // Integer raises it to 1; the end of Integer lowers it to 0 and the item is added; the end of
    // V lowers it to -1.
    elementLevel--;
    // closing the vector's own root element
    if ( elementLevel == -1 )
    {
      delegate = null;
    }
    if ( delegate != null )
    {
      if ( elementLevel == 0 )
      {
        delegate.endElement( uri, localName, qName );
        // A null-marked item adds a null element, so positions are kept.
        instance.add( delegate.getResult() );
        delegate = null;
      }
      else
      {
        delegate.endElement( uri, localName, qName );
      }
    }
    // This throws only if an end tag arrives before any root start has set up the Vector or the
    // null marker.
    if ( !isNull && instance == null )
    {
      throw new SAXException( "Unexpected end." );
    }
  }

}
