/*
 * Builds a custom connector from SAX events, element by element. The first element seen is taken
 * as the root: it either creates the instance or, when it carries dbo.null="1", makes the whole
 * result null. A name child is handed to a StringSAXCodec. _elementLevel counts open elements
 * inside that delegate, so only the closing tag back at depth zero ends it and stores the string
 * on the instance.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DCustomConnectorSAXCodec extends SAXCodec
{


    public Object getResult()
    {

        return _instance;
    }

    public void startElement( String uri, String localName, String qName, Attributes attrs
            ) throws SAXException
    {
        // While a delegate is active, every start tag goes to it and raises the depth, so nested
        // content never reaches the branches below.
        if( _delegate != null )
        {
            _delegate.startElement( uri, localName, qName, attrs );
            _elementLevel++;
            return;
        }
        // After a null-marked root, every later event is ignored and getResult returns null.
        if( _isNull )
        {
            return;
        }
        if( ! _inRoot )
        {
             _inRoot = true;
             String nil = attrs.getValue( "dbo.null" );
             if( "1".equals(nil) )
             {
                 _isNull = true;
                 return;
             }
             
             
             _instance = new DCustomConnector();
        }
        else if( "name".equals( localName ) )
        {
          inName = true;
          
          
          _delegate = new StringSAXCodec();
          _delegate.startElement( uri, localName, qName, attrs );
          _elementLevel++;
        }
    }

    public void characters( char[] chars, int start, int length
        ) throws SAXException
    {
        if( _isNull )
        {
            return;
        }
        if( _delegate != null )
        {
            _delegate.characters( chars, start, length );
        }
    }

    public void endElement( String uri, String localName, String qName
        ) throws SAXException
    {
        if( _isNull )
        {
            return;
        }
        if( _delegate != null )
        {
            // The depth is lowered before the checks, so the delegate's own closing tag is seen at
            // depth 0. For example, a name start tag sets depth 1, and its end tag returns it to
            // 0, which selects the name branch.
            _elementLevel--;
        }
        if( "DCustomConnector".equals( localName ) )
        {
            _inRoot = false;
        }
        
        
        else if( inName && "name".equals( localName ) && _elementLevel == 0)
        {
            _delegate.endElement( uri, localName, qName );
            String result = (String)_delegate.getResult();
            _instance.setName(result);
            inName = false;
            _delegate = null;
        }
        else if( _delegate != null )
        {
       
            // Any other closing tag inside the delegate is passed on without touching the
            // instance.
            _delegate.endElement( uri, localName, qName );
            
        }
    }

    private DCustomConnector _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private boolean _inRoot = false;
    private int _elementLevel = 0;

    
    private boolean inName = false;
}
