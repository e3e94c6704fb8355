package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Streaming SAX decoder for a DDictionaryKeyBinding element; the root element creates the instance
 * and the key and alias children are each read by a StringSAXCodec delegate.
 */
public class DDictionaryKeyBindingSAXCodec extends SAXCodec
{

    /* (non-Javadoc)
     * @see com.dralelor.beehive.foundation.xmlutil.SAXCodec#getResult()
     */
    @Override
    public Object getResult()
    {
        return _instance;
    }

    /**
     * @see ContentHandler#startElement(String , String , String , Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // While a delegate is active every event goes to it and is counted, so nested elements of
        // key or alias never reach the dispatch below.
        if ( _delegate != null )
        {
            _delegate.startElement(uri, localName, qName, attributes);
            _elementLevel++;
            return;
        }

        // A dbo.null root has been seen; everything inside it is ignored and getResult stays null.
        if ( _isNull == true )
        {
            return;
        }

        // The first start event of this codec is always taken as the root, whatever its name.
        if ( _inRoot == false )
        {
            _inRoot = true;

            // Look for the dbo.null attribute on the main element
            String nil = attributes.getValue("dbo.null");
            // Only the exact value "1" marks null; a missing attribute or any other value creates
            // an instance.
            if ( "1".equals(nil) )
            {
                _isNull = true;
                return;
            }

            // Instantiate a new DDictionaryKeyBinding instance
            _instance = new DDictionaryKeyBinding();

        }
        else
        { // We have the root element
            // Unknown child elements are silently ignored, because no delegate is set for them.
            if ( "key".equals(localName) )
            {
                inKey = true;
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
            else if ( "alias".equals(localName) )
            {
                inAlias = true;
                _delegate = new StringSAXCodec();
                _delegate.startElement(uri, localName, qName, attributes);
                _elementLevel++;
            }
        }
    }

    /**
     * @see ContentHandler#characters(char[] , int , int )
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        if ( _isNull == true )
        {
            return;
        }
        if ( _delegate != null )
        {
            _delegate.characters(ch, start, length);
        }
    }

    /**
     * @see ContentHandler#endElement(String , String , String )
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if ( _isNull == true )
        {
            return;
        }
        // The level is decremented before the checks below, so the closing tag of key or alias
        // arrives here with level 0 and is told apart from a nested tag of the same name.
        if ( _delegate != null )
        {
            // count the element levels to track those which belong to other codecs
            _elementLevel--;
        }

        // The root name is tested first, so a child element named DDictionaryKeyBinding would also
        // reset _inRoot.
        if ( "DDictionaryKeyBinding".equals(localName) )
        {
            _inRoot = false;
        }
        else if ( ( inKey ) && ( "key".equals(localName) ) && _elementLevel == 0 )
        {
            // The delegate must see its own end tag before getResult is read, and is then dropped
            // so that later siblings are dispatched again.
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setKey(result);
            inKey = false;
            _delegate = null;
        }
        else if ( ( inAlias ) && ( "alias".equals(localName) ) && _elementLevel == 0 )
        {
            _delegate.endElement(uri, localName, qName);
            String result = (String) _delegate.getResult();
            _instance.setAlias(result);
            inAlias = false;
            _delegate = null;
        }
        else
        {
            if ( _delegate != null )
            {
                _delegate.endElement(uri, localName, qName);
            }
        }
    }

    /**
     * The instance of the type used as the data model for this codec
     */
    private DDictionaryKeyBinding       _instance      = null;

    /**
     * The delegation codec used to process inner element content
     */
    private SAXCodec                    _delegate      = null;

    /**
     * True if the value being processed is a null value
     */
    private boolean                     _isNull        = false;

    /**
     * The number of inner elements, from the point _delegate is set
     */
    private int                         _elementLevel  = 0;

    /**
     * True if the parser is inside the root tag but not inside any other tag
     */
    private boolean                     _inRoot        = false;
    /**
     * Set while the key delegate is active; cleared together with _delegate on the matching end
     * tag.
     */
    private boolean                     inKey          = false;
    private boolean                     inAlias        = false;
}
