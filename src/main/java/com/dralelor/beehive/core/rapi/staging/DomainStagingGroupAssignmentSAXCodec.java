/*
 * Streaming SAX handler that rebuilds one DomainStagingGroupAssignment from its XML element. The
 * first start event is taken as the root, and each known child is handed to a fresh StringSAXCodec
 * whose result is copied into the instance at the child's end. _delegate and _elementLevel track
 * which sub-handler owns the current events and how deep inside it they are, so nested tags reach
 * the delegate until its own element closes. A root marked dbo.null="1" turns every later event
 * into a no-op and leaves getResult null.
 */
package com.dralelor.beehive.core.rapi.staging;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DomainStagingGroupAssignmentSAXCodec extends com.dralelor.beehive.foundation.xmlutil.SAXCodec
{

  private com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment _instance = null;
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
        // Counts every start forwarded while a child is open; endElement decrements it, and only a
        // return to 0 ends the child.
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

      // Created only for a non-nil root, so getResult stays null until then.
      _instance = new com.dralelor.beehive.core.rapi.staging.DomainStagingGroupAssignment();
    }
    else if ( "domainName".equals(localName) )
    {
        inDomainName = true;
        _delegate = new com.dralelor.beehive.foundation.xmlutil.StringSAXCodec();
      	_delegate.startElement(uri, localName, qName, attributes);
      	// The level becomes 1 for the child's own tag, and its matching end brings it back to 0.
      	_elementLevel++;
    }
    else if ( "stagingGroupName".equals(localName) )
    {
        inStagingGroupName = true;
        _delegate = new com.dralelor.beehive.foundation.xmlutil.StringSAXCodec();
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

    if ( "DomainStagingGroupAssignment".equals(localName) )
    {
        _inRoot = false;
    }
    else if ( inDomainName && "domainName".equals(localName) && _elementLevel == 0 )
    {
        _delegate.endElement(uri,localName,qName);
        String result = (String)_delegate.getResult();
        _instance.setDomainName(result);
        inDomainName = false;
        _delegate = null;
    }
    else if ( inStagingGroupName && "stagingGroupName".equals(localName) && _elementLevel == 0 )
    {
        _delegate.endElement(uri,localName,qName);
        String result = (String)_delegate.getResult();
        _instance.setStagingGroupName(result);
        inStagingGroupName = false;
        _delegate = null;
    }
	else if ( _delegate != null )
	{
        // Ends of tags nested inside an open child go to the delegate without finishing the child.
        _delegate.endElement(uri,localName,qName);
    }
  }

  private boolean _inRoot = false;
  private boolean inDomainName = false;
  private boolean inStagingGroupName = false;
}
