package com.dralelor.beehive.foundation.xmlutil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Decodes the XML representation of a Long.
 * 
 */
public class LongSAXCodec
    extends SAXCodec
{
    private Long instance;
    private StringBuilder buffer;
    private boolean isNull = false;

    /**
     * @return Actual long instance associated with this codec
     */
    public Long getLong()
    {
        return instance;
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String,
     * org.xml.sax.Attributes)
     */
    public void startElement(String namespaceURI, String localName, String rawName, Attributes atts)
        throws SAXException
    {
        String nil = atts.getValue( "dbo.null" );
        if( "1".equals( nil ) )
        {
            isNull = true;
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        if( !isNull )
        {
            // create if necessary to save space
            if( buffer == null )
            {
                buffer = new StringBuilder();
            }
            buffer.append( ch,
                           start,
                           length );
        }
    }

    /*
     * (non-Javadoc)
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String namespaceURI, String localName, String rawName)
        throws SAXException
    {
        // A nil element leaves a null result; one without text throws.
        if( !isNull && buffer != null )
        {
            // The whole buffered text is parsed untrimmed; surrounding whitespace causes a
            // SAXException.
            instance = decode( buffer.toString() );
        }
        else if( !isNull )
        {
            throw new SAXException( "Unexpected end." );
        }
    }

    /**
     * @return value decoded as a long
     */
    public Object getResult()
    {
        return instance;
    }

    public static Long decode(String s)
        throws SAXException
    {
        try
        {
            // Wraps NumberFormatException so callers see only SAXException.
            return new Long( s );
        }
        catch( NumberFormatException nex )
        {
            throw new SAXException( nex );
        }
    }
}
