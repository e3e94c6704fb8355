/*
 * Streaming SAX handler that rebuilds a StagingContent. The root start creates the instance,
 * stagingMode text goes through a StringSAXCodec, and each DomainStagingGroupAssignment inside
 * assignments goes to a sub-handler whose result is appended at that element's end. The current
 * sub-handler is held in _delegate, and _elementLevel counts the starts forwarded to it, so only
 * the end that returns the count to 0 completes a value. A nil root (dbo.null="1") stops all later
 * handling, and getResult then returns null.
 */
package com.dralelor.beehive.core.rapi.staging;

import com.dralelor.beehive.foundation.xmlutil.SAXCodec;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StagingContentSAXCodec extends com.dralelor.beehive.foundation.xmlutil.SAXCodec
{

  private com.dralelor.beehive.core.rapi.staging.StagingContent _instance = null;
  private com.dralelor.beehive.foundation.xmlutil.SAXCodec _delegate = null;
  private boolean _isNull = false;
  private int _elementLevel = 0;

  public Object getResult()
  {
    return _instance;
  }

  public void startElement( String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    if ( _delegate != null )
    {
        _delegate.startElement(uri, localName, qName, attributes);
        _elementLevel++;
        return;
    }

    if ( _isNull ) return;

    if ( !_inRoot )
    {
      _inRoot = true;
      String nil = attributes.getValue( "dbo.null" );
      if ( "1".equals(nil) )
      {
        _isNull = true;
        return;
      }

      _instance = new com.dralelor.beehive.core.rapi.staging.StagingContent();
    }
    else if ( "stagingMode".equals(localName) )
    {
        inStagingMode = true;
        _delegate = new com.dralelor.beehive.foundation.xmlutil.StringSAXCodec();
      	_delegate.startElement(uri, localName, qName, attributes);
      	_elementLevel++;
    }
    else if ( "assignments".equals(localName) )
    {
        // Only sets a flag; the wrapper itself is not delegated, and assignment elements outside
        // it are ignored.
        inAssignments = true;
    }
    else if ( inAssignments == true && "DomainStagingGroupAssignment".equals(localName) )
    {
        String type = attributes.getValue( "dbo.type" );
        if(type != null && type.length() > 0)
        {
            try
            {
                // The codec class name is the dbo.type value plus SAXCodec, so a type ending in
                // staging.DomainStagingGroupAssignment loads
                // staging.DomainStagingGroupAssignmentSAXCodec from this class's loader. Failures
                // to load, cast or instantiate it are rethrown as SAXException.
                Class<? extends SAXCodec> c = Class.forName(type+"SAXCodec", false, StagingContentSAXCodec.class.getClassLoader()).asSubclass(SAXCodec.class);
                _delegate = c.newInstance();
            }
            catch(Exception cex)
            {
                throw new SAXException(cex);
            }
        }
        else
        {
            // Used when dbo.type is missing or empty.
            _delegate = new com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignmentSAXCodec();
        }
      	_delegate.startElement(uri, localName, qName, attributes);
      	_elementLevel++;
    }
  }

  public void characters( char[] ch, int start, int length) throws SAXException
  {
    if ( _isNull ) return;

    if ( _delegate != null )
    {
      _delegate.characters(ch, start, length);
    }
  }

  public void endElement( String uri, String localName, String qName) throws SAXException
  {
    if ( _isNull ) return;

    if ( _delegate != null )
    {
    	_elementLevel--;
    }

    if ( "StagingContent".equals(localName) )
    {
        _inRoot = false;
    }
    else if ( inStagingMode && "stagingMode".equals(localName) && _elementLevel == 0 )
    {
        _delegate.endElement(uri,localName,qName);
        String result = (String)_delegate.getResult();
        _instance.setStagingMode(result);
        inStagingMode = false;
        _delegate = null;
    }
    else if ( "assignments".equals(localName) && _elementLevel == 0 )
    {
        inAssignments = false;
    }
    else if ( inAssignments && "DomainStagingGroupAssignment".equals(localName) && _elementLevel == 0 )
    {
        _delegate.endElement(uri,localName,qName);
        // With the default codec, a nil assignment element leaves the result null, and that null
        // is appended to the Vector.
        DomainStagingGroupAssignment result = (DomainStagingGroupAssignment)_delegate.getResult();
        _instance.addToAssignments(result);
        // Clearing the delegate lets the next assignment start with a new sub-handler.
        _delegate = null;
    }
	else if ( _delegate != null )
	{
        _delegate.endElement(uri,localName,qName);
    }
  }

  private boolean _inRoot = false;
  private boolean inStagingMode = false;
  private boolean inAssignments = false;
}
