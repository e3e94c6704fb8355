/*
 * Abstract SAX handler that builds a HashMap from a root element whose children are pair elements,
 * each holding a key element and then a value element. Every key or value element, with all its
 * nested content, is forwarded to a delegate SAXCodec chosen when it opens. elementLevel counts
 * the delegate's open elements; when it returns to zero, the delegate's result is taken as the key
 * or, if a key is already held, stored under that key. A root marked dbo.null="1" leaves getResult
 * null.
 */
package com.dralelor.beehive.foundation.xmlutil;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Converts a string representation of XML data into a Map
 */
public abstract class MapSAXCodec 
    extends SAXCodec
{
    /**
     * Created only when the root opens without the nil marker; endElement treats a null value here
     * on a non-nil root as a stream that never started.
     */
    private Map instance;
    private boolean inRoot = false;
    private boolean inPair = false;
    private boolean isNull = false;

    private SAXCodec delegate = null;
    private int elementLevel = 0;
    private Object key = null;
    private boolean gotKey = false;

    /*
     * @see IElementHandler#startElement(String, String, String, Attributes)
     */
    public void startElement( String namespaceURI, String localName, 
                              String rawName, Attributes atts) 
        throws SAXException
    {
        // While a delegate is active, every start tag belongs to it however deep, so the level
        // rises to match.
        if( this.delegate != null )
        {
            this.delegate.startElement( namespaceURI, localName, rawName, atts );
            this.elementLevel++;
        }
        else
        {
            if( !this.inRoot )
            {
                this.inRoot = true;

                String nil = atts.getValue( "dbo.null" );

                if( "1".equals(nil) )
                {
                    this.isNull = true;
                }
                else
                {
                    this.instance = new HashMap();
                }
            }
            else
            {
                // A pair start only clears the pending key and is not counted, which is why its
                // end tag takes the level to -1.
                if( "pair".equals( localName ) )
                {
                    this.inPair = true;
                    this.key = null;
                    return;
                }

                if( atts.getValue( "dbo.arrayType" ) != null )
                {
                    this.delegate = new ArraySAXCodec();
                }
                else
                {
                    // A null from the lookup means no codec matches this name and type, and the
                    // parse fails just below.
                    this.delegate = TypeCodecMapping.getSAXCodecforType( localName, 
                                                                         atts.getValue( "dbo.type" ) );
                }

                if( this.delegate == null )
                {
                    throw new SAXException( "No SAXCodec found for element: " + 
                                            localName + " dbo.type: " +
                                            atts.getValue( "dbo.type" ) );
                }

                this.delegate.startElement( namespaceURI, localName, rawName, atts );
                this.elementLevel++;
            }
        }
    }

    /*
     * @see IElementHandler#characters(char[], int, int)
     */
    public void characters( char[] ch, int start, int length )
        throws SAXException
    {
        if( this.delegate != null )
        {
            this.delegate.characters( ch, start, length );
        }
    }

    /*
     * @see IElementHandler#endElement(String, String, String)
     */    
    public void endElement( String namespaceURI, String localName, String rawName )
        throws SAXException
    {
        if( !this.isNull && this.instance == null )
        {
            throw new SAXException( "Unexpected end." );
        }

        this.elementLevel--;

        // Trace for <pair><String>a</String><Integer>1</Integer></pair>: each child raises the
        // level to 1 and back to 0, and the closing pair tag reaches -1 and is reset to 0.
        if( this.elementLevel == -1 && "pair".equals( localName ) )
        {
            this.elementLevel = 0;
            this.inPair = false;
            this.delegate = null;
        }

        if( this.delegate != null )
        {
            if( this.elementLevel == 0 )
            {
                this.delegate.endElement( namespaceURI, localName, rawName );

                Object obj = this.delegate.getResult();

                // gotKey alternates, so the first completed child is held as the key and the
                // second is put under it; a null from either child fails the parse rather than
                // being stored.
                if( this.gotKey )
                {
                    if( this.key == null || obj == null )
                    {
                        throw new SAXException( "cannot add null values to Hashtable " );
                    }

                    this.instance.put( this.key, obj );

                    this.gotKey = false;
                }
                else
                {
                    this.key = obj;
                    this.gotKey = true;
                }

                this.delegate = null;
            }
            else
            {
                this.delegate.endElement( namespaceURI, localName, rawName );
            }
        }
    }

    /**
     * @return value decoded as a Map
     */
    public Object getResult()
    {
        return this.instance;
    }
}
