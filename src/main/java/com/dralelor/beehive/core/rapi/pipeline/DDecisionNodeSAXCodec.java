/*
 * Builds a decision node from SAX events, following the element layout that DDecisionNodeXMLCodec
 * writes. The first element is treated as the root and supplies the id attribute or the dbo.null
 * marker. Each of the four condition strings is read by a StringSAXCodec, while descriptions and
 * display items are read by codecs chosen from their dbo.type attribute. Only one delegate is
 * active at a time, and _elementLevel tracks depth inside it, so the closing tag at depth zero
 * hands the delegate's result to the instance.
 */
package com.dralelor.beehive.core.rapi.pipeline;

import com.dralelor.beehive.core.rapi.common.DDescription;
import com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec;
import com.dralelor.beehive.foundation.xmlutil.SAXCodec;
import com.dralelor.beehive.foundation.xmlutil.StringSAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DDecisionNodeSAXCodec extends SAXCodec
{


    public Object getResult()
    {

        return _instance;
    }

    public void startElement( String uri, String localName, String qName, Attributes attrs
            ) throws SAXException
    {
        // Once a delegate exists, every start tag belongs to it, even one whose name matches a
        // branch below. So a nested element cannot overwrite the node's own fields.
        if( _delegate != null )
        {
            _delegate.startElement( uri, localName, qName, attrs );
            _elementLevel++;
            return;
        }
        if( _isNull )
        {
            return;
        }
        // The id is read from an attribute of the root, which is where the DOM encoder writes it.
        if( ! _inRoot )
        {
             _inRoot = true;
             String nil = attrs.getValue( "dbo.null" );
             if( "1".equals(nil) )
             {
                 _isNull = true;
                 return;
             }
             String attr;
             
             _instance = new DDecisionNode();
                 attr = attrs.getValue( "id" );
                 _instance.setId( attr );
        }
        else if( "conditionKey".equals( localName ) )
        {
          inConditionKey = true;
          
          
          _delegate = new StringSAXCodec();
          _delegate.startElement( uri, localName, qName, attrs );
          _elementLevel++;
        }
        else if( "conditionValue".equals( localName ) )
        {
          inConditionValue = true;
          
          
          _delegate = new StringSAXCodec();
          _delegate.startElement( uri, localName, qName, attrs );
          _elementLevel++;
        }
        else if( "conditionOperator".equals( localName ) )
        {
          inConditionOperator = true;
          
          
          _delegate = new StringSAXCodec();
          _delegate.startElement( uri, localName, qName, attrs );
          _elementLevel++;
        }
        else if( "conditionItem".equals( localName ) )
        {
          inConditionItem = true;
          
          
          _delegate = new StringSAXCodec();
          _delegate.startElement( uri, localName, qName, attrs );
          _elementLevel++;
        }
        else if( "descriptions".equals( localName ) )
        {
          // The wrapper gets no delegate. It only enables the DDescription branch, so a
          // DDescription tag outside a descriptions wrapper is ignored.
          inDescriptions = true;
        }
        else if( inDescriptions && "DDescription".equals( localName ) )
        {
                // The codec class name is the dbo.type value with SAXCodec appended. For example,
                // com.dralelor.beehive.core.rapi.common.DDescription gives
                // com.dralelor.beehive.core.rapi.common.DDescriptionSAXCodec, which is created
                // through its no-argument constructor. Any loading or construction failure is
                // rethrown as a SAXException.
                String elementClassName = attrs.getValue( "dbo.type" );
                if ( elementClassName != null && elementClassName.length() > 0 )
                {
                    try
                    {
                        java.lang.Class c = Class.forName( elementClassName + "SAXCodec" );
                        _delegate = (SAXCodec)c.newInstance();
                    }
                    catch ( Exception cex )
                    {
                        throw new SAXException( cex );
                    }
                }
                else
                {
                     
                    // Without a dbo.type value, the default description codec is used.
                    _delegate = new DDescriptionSAXCodec();
                }
                // The start tag itself is forwarded so the delegate sees its own root element, and
                // the depth becomes 1.
                _delegate.startElement( uri, localName, qName, attrs );
                _elementLevel++;
        }
        else if( "display".equals( localName ) )
        {
          // Like descriptions, this wrapper only enables the DNodeDisplay branch below it.
          inDisplay = true;
        }
        else if( inDisplay && "DNodeDisplay".equals( localName ) )
        {
                String elementClassName = attrs.getValue( "dbo.type" );
                if ( elementClassName != null && elementClassName.length() > 0 )
                {
                    try
                    {
                        java.lang.Class c = Class.forName( elementClassName + "SAXCodec" );
                        _delegate = (SAXCodec)c.newInstance();
                    }
                    catch ( Exception cex )
                    {
                        throw new SAXException( cex );
                    }
                }
                else
                {
                     
                    _delegate = new DNodeDisplaySAXCodec();
                }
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
            // The depth is lowered before the tests, so a delegate's own closing tag arrives at
            // depth 0. For example, a conditionKey start tag sets depth 1, and its end tag returns
            // it to 0, which selects the conditionKey branch. Wrapper tags never had a delegate,
            // so they also end at depth 0.
            _elementLevel--;
        }
        if( "DDecisionNode".equals( localName ) )
        {
            _inRoot = false;
        }
        
        
        else if( inConditionKey && "conditionKey".equals( localName ) && _elementLevel == 0)
        {
            _delegate.endElement( uri, localName, qName );
            String result = (String)_delegate.getResult();
            _instance.setConditionKey(result);
            inConditionKey = false;
            _delegate = null;
        }
        else if( inConditionValue && "conditionValue".equals( localName ) && _elementLevel == 0)
        {
            _delegate.endElement( uri, localName, qName );
            String result = (String)_delegate.getResult();
            _instance.setConditionValue(result);
            inConditionValue = false;
            _delegate = null;
        }
        else if( inConditionOperator && "conditionOperator".equals( localName ) && _elementLevel == 0)
        {
            _delegate.endElement( uri, localName, qName );
            String result = (String)_delegate.getResult();
            _instance.setConditionOperator(result);
            inConditionOperator = false;
            _delegate = null;
        }
        else if( inConditionItem && "conditionItem".equals( localName ) && _elementLevel == 0)
        {
            _delegate.endElement( uri, localName, qName );
            String result = (String)_delegate.getResult();
            _instance.setConditionItem(result);
            inConditionItem = false;
            _delegate = null;
        }
        else if( "descriptions".equals( localName ) && _elementLevel == 0)
        {
            inDescriptions = false;
        }
        else if( inDescriptions && "DDescription".equals( localName ) && _elementLevel == 0)
        {
            // Each finished description is appended in arrival order. The delegate is then
            // cleared, so the next DDescription start tag creates a fresh codec.
            _delegate.endElement( uri, localName, qName );
            DDescription result = (DDescription)_delegate.getResult();
            _instance.addToDescriptions(result);
            _delegate = null;
        }
        else if( "display".equals( localName ) && _elementLevel == 0)
        {
            inDisplay = false;
        }
        else if( inDisplay && "DNodeDisplay".equals( localName ) && _elementLevel == 0)
        {
            _delegate.endElement( uri, localName, qName );
            DNodeDisplay result = (DNodeDisplay)_delegate.getResult();
            // The display is set rather than added, so a later DNodeDisplay replaces an earlier
            // one.
            _instance.setDisplay(result);
            _delegate = null;
        }
        else if( _delegate != null )
        {
       
            // Any other closing tag inside an active delegate is forwarded without touching the
            // instance.
            _delegate.endElement( uri, localName, qName );
            
        }
    }

    private DDecisionNode _instance = null;
    private SAXCodec _delegate = null;
    private boolean _isNull = false;
    private boolean _inRoot = false;
    private int _elementLevel = 0;

    
    /**
     * True between the descriptions start and end tags. It gates recognition of DDescription
     * children.
     */
    private boolean inDescriptions = false;

    
    private boolean inDisplay = false;

    
    /**
     * The four condition flags record which setter receives the active StringSAXCodec's result
     * when its closing tag arrives.
     */
    private boolean inConditionKey = false;

    
    private boolean inConditionValue = false;

    
    private boolean inConditionOperator = false;

    
    private boolean inConditionItem = false;

}
